/*
 * Holds one parsed deep link as plain mutable fields and carries it between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor share one fixed order: type, the three
 * ids, then referer. CREATOR connects the two for the platform.
 */
package net.lantetix.phone.modules.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parsed deep link: its type (see DeepLinkUtil), up to three numeric path ids and the referer
 * query parameter. Ids that were not in the link stay 0.
 */
public class DeepLinkBean implements Parcelable {

    private int type;
    private long id;
    private long secondaryId;
    private long tertiaryId;
    private String referer;

    /**
     * type stays 0 and referer stays null until they are set.
     */
    public DeepLinkBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. Adding a field means changing both, or
     * every later value is read from the wrong position.
     */
    protected DeepLinkBean(Parcel in) {
        type = in.readInt();
        id = in.readLong();
        secondaryId = in.readLong();
        tertiaryId = in.readLong();
        referer = in.readString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(long secondaryId) {
        this.secondaryId = secondaryId;
    }

    public void setTertiaryId(long tertiaryId) {
        this.tertiaryId = tertiaryId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(id);
        dest.writeLong(secondaryId);
        dest.writeLong(tertiaryId);
        // writeString accepts null, so a missing referer comes back as null after the round trip.
        dest.writeString(referer);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<DeepLinkBean> CREATOR = new Creator<DeepLinkBean>() {
        @Override
        public DeepLinkBean createFromParcel(Parcel in) {
            return new DeepLinkBean(in);
        }

        @Override
        public DeepLinkBean[] newArray(int size) {
            return new DeepLinkBean[size];
        }
    };

    @Override
    public String toString() {
        return "DeepLinkBean{type=" + type + ", id=" + id + ", secondaryId=" + secondaryId
                + ", tertiaryId=" + tertiaryId + ", referer=" + referer + "}";
    }
}
