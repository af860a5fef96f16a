/*
 * Models a chat user. Builder fills it from a server UserModel, with anonymous set when the user
 * id is empty and the role parsed from its string. The Parcel path rebuilds the same fields in
 * write order and recomputes anonymous the same way. Equality and hashing go by label alone.
 */
package io.privobex.android.sdk.messaging;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.jalderio.android.util.AppUtils;

import io.privobex.android.sdk.messaging.http.MessagingEndpoint;

import java.io.IOException;

import org.json.JSONObject;

public final class User implements Parcelable {

    /**
     * Label given by the no-argument Builder when none is set.
     */
    private static final Integer LABEL_DEFAULT = -1;

    private boolean anonymous;
    private String userId;
    private String name;
    private String avatar;
    private Role role;
    private Integer label;
    private String status;

    private static final String TAG = AppUtils.formatTag(User.class.getSimpleName());

    /**
     * Parses the JSONObject through Moshi into a UserModel; on an IOException it prints the trace
     * and returns null.
     */
    static User fromJson(JSONObject json) {
        User user = null;

        JsonAdapter<MessagingEndpoint.UserModel> object = new Moshi.Builder()
                .build()
                .adapter(MessagingEndpoint.UserModel.class);

        try {
            MessagingEndpoint.UserModel response = object.fromJson(json.toString());

            user = new User.Builder(response).build();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Changes status in place on an existing user and returns it for chaining; isActive reads it.
     */
    User setStatus(String status) {
        this.status = status;
        return this;
    }

    static class Builder {
        /**
         * A Builder made with no model stays anonymous until its fields say otherwise.
         */
        private boolean anonymous = true;
        private String userId;
        private String name;
        private String avatar;
        private Role role;
        private Integer label = LABEL_DEFAULT;
        private String status;

        Builder() {
        };

        Builder(MessagingEndpoint.UserModel model) {
            this.userId = model.userId;
            // A null or empty userId marks the user anonymous; any non-empty id makes it
            // non-anonymous.
            this.anonymous = TextUtils.isEmpty(model.userId);
            this.name = model.name;
            this.avatar = model.avatar;
            // As in the Parcel path, a missing or unknown role gives NORMAL.
            this.role = Role.fromString(model.role);
            // Replaces the -1 default with the model's label, which may be null.
            this.label = model.label;
            this.status = model.status;
        }

        Builder setLabel(Integer label) {
            this.label = label;
            return this;
        }

        Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        User build() {
            return new User(this);
        }
    }

    private User(Builder builder) {
        userId = builder.userId;
        anonymous = builder.anonymous;
        name = builder.name;
        avatar = builder.avatar;
        role = builder.role;
        label = builder.label;
        status = builder.status;
    }

    protected User(Parcel in, ClassLoader loader) {
        userId = in.readString();
        // anonymous is not written to the parcel; it is recomputed from userId, matching the model
        // path.
        anonymous = TextUtils.isEmpty(userId);
        name = in.readString();
        avatar = in.readString();
        // The role is read back from the name written by writeToParcel.
        role = Role.fromString(in.readString());
        label = in.readInt();
        status = in.readString();
    }

    public String getName() {
        return name;
    }

    public User setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public Integer getLabel() {
        return label;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Role getRole() {
        return role;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  User) {
            Integer objLabel = ((User) obj).getLabel();
            // Two users are equal when their labels are equal, regardless of id, name or role.
            return this.getLabel().equals(objLabel);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the label only, consistent with equals, with 0 for a null label.
        return label != null ? label.hashCode() : 0;
    }

    public boolean isActive() {
        // True only for the exact string "ACTIVE"; null or any other value is inactive.
        return this.status != null && this.status.equals("ACTIVE");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: userId, name, avatar, role name, label,
        // status.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(role.name());
        dest.writeInt(label);
        dest.writeString(status);
    }

    public static final Parcelable.Creator<User> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<User>() {
        @Override
        public User createFromParcel(Parcel in, ClassLoader loader) {
            return new User(in, loader);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    });
}
