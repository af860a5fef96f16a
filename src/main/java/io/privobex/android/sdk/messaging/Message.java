/*
 * Models a chat message. Builder turns a MessageModel from the server into a Message: it parses
 * the creation date, picks text or a JSON form of a structured value, normalizes the status and
 * builds the sender. build() then looks the text up in an optional localization map. Messages
 * travel through a Parcel, read back in write order, and act as a CharSequence over their text;
 * equality goes by id alone.
 */
package io.privobex.android.sdk.messaging;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.privobex.android.sdk.messaging.http.MessagingEndpoint;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class models a chat message
 */
public final class Message implements Parcelable, CharSequence {

    private String id;
    private String status;
    private long createdAt;
    private String text;
    private User sender;

    private String localizedText;
    private boolean localized;

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other corrupts every field after the change.
     */
    protected Message(Parcel in, ClassLoader loader) {
        id = in.readString();
        text = in.readString();
        createdAt = in.readLong();
        sender = in.readParcelable(User.class.getClassLoader());
        localizedText = in.readString();
        localized = in.readByte() != 0;
    }

    private Message(Builder builder) {
        id = builder.id;
        status = builder.status;
        text = builder.text;
        createdAt = builder.createdAt;
        sender = builder.sender;

        // Localization matches on the exact original text; for example text "hi" with a map entry
        // "hi" to "hola" gives localizedText "hola", otherwise localized stays false and
        // localizedText null.
        if (builder.localizations != null && builder.localizations.containsKey(builder.text)) {
            localized = true;
            localizedText = builder.localizations.get(builder.text);
        }
    }

    /**
     * Re-serializes the JSONObject and parses it with Moshi into a MessageModel; malformed JSON
     * prints the stack trace and returns null, so callers must handle null.
     */
    static Message fromJson(JSONObject obj,  SimpleArrayMap<String, String> localizations) {
        String json = obj.toString();

        JsonAdapter<MessagingEndpoint.MessageModel> object = new Moshi.Builder()
                .build()
                .adapter(MessagingEndpoint.MessageModel.class);

        try {
            MessagingEndpoint.MessageModel response = object.fromJson(json);

            return new Message.Builder(response, localizations).build();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class Builder {

        private String id;
        private String status;
        private long createdAt;
        /**
         * Defaults to empty, and setText ignores null, so a built message never has null text.
         */
        private String text = "";
        private User sender;
        private SimpleArrayMap<String, String> localizations;

        Builder(MessagingEndpoint.MessageModel response) {
            this(response, MessagingErrors.getDateParser());
        }

        /**
         * Parses through the date-parser constructor first, then stores the map; the map is read
         * only in build().
         */
        Builder(MessagingEndpoint.MessageModel response, SimpleArrayMap<String, String> localizations) {
            this(response);
            this.localizations = localizations;
        }

        /**
         * Falls back to JSON when the text field is null: a List value ["x","y"] becomes the text
         * ["x","y"], a Map becomes a JSON object, and any other value leaves the text empty.
         */
        Builder(MessagingEndpoint.MessageModel response, MessagingErrors.DateParser parser) {
            long timestamp = parser.parse(response.createdDate);

            String text = null;

            this.id = response.id;
            // Non-text values are serialized back to JSON
            text = response.text != null ? response.text :
                    (response.value instanceof Map ?
                            new Moshi.Builder()
                                    .build()
                                    .adapter(Map.class)
                                    .toJson((Map) response.value)
                           : (response.value instanceof List ?
                            new Moshi.Builder()
                                    .build()
                                    .adapter(List.class)
                                    .toJson((List) response.value) : null));

            // With no creator in the model the sender stays null.
            this.setStatus(response.status)
                    .setCreatedAt(timestamp)
                    .setText(text)
                    .setSender(response.creator != null ? new User.Builder(response.creator).build() : null);
        }

        public Builder(String id) {
            this.id = id;
        }

        public Builder setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        Builder setLocalizations(SimpleArrayMap<String, String> localizations) {
            this.localizations = localizations;
            return this;
        }

        public Builder setSender(User sender) {
            this.sender = sender;
            return this;
        }

        public Builder setText(String text) {
            if(text != null) {
                this.text = text;
            }
            return this;
        }

        public Message build() {
            return new Message(this);
        }

        Builder setStatus(String status) {
            // Only exact "DELETED" or "ACTIVE" are kept; null, empty or any other value, such as
            // "active" in lower case, becomes "UNKNOWN".
            if(!TextUtils.isEmpty(status)) {
                switch (status) {
                    case "DELETED":
                    case "ACTIVE":
                        this.status = status;
                        return this;
                }
            }
            this.status = "UNKNOWN";
            return this;
        }
    }

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getText() {
        return text;
    }

    public User getSender() {
        return sender;
    }

    public boolean isLocalized() {
        return localized;
    }

    public String getLocalizedText() {
        return localizedText;
    }

    @Override
    public char charAt(int index) {
        // Returns the zero char when text is null instead of throwing.
        return text == null ? 0 : text.charAt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when this id is non-null and matches the other message's id; a message
        // without an id equals nothing, not even itself.
        if (getId() != null && obj instanceof Message) {
            String msgId = ((Message) obj).getId();
            return getId().equals(msgId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals, with 0 for a null id.
        return getId() == null ? 0 : getId().hashCode();
    }

    @Override
    public int length() {
        return text == null ? 0 : text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text == null ? "" : text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor.
        dest.writeString(id);
        dest.writeString(text);
        dest.writeLong(createdAt);
        dest.writeParcelable(sender, flags);
        dest.writeString(localizedText);
        dest.writeByte((byte) (localized ? 1 : 0));
    }

    public static final Parcelable.Creator<Message> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<Message>() {
        @Override
        public Message createFromParcel(Parcel in, ClassLoader loader) {
            return new Message(in, loader);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    });
}
