/*
 * Tracks which kinds of popup are showing. Each PopupType can be marked shown or not, queried on
 * its own, or checked against several types at once.
 */
package net.lantetix.phone.widget.bar;

public interface PopupManager {

    /**
     * Every type except IDLE has its own single bit, from 1 up to 32, while IDLE is 0.
     */
    enum PopupType {
        IDLE((byte) 0b0000000),
        PUSH((byte) 0b0000001),
        DEEP_LINK((byte) 0b0000010),
        SHOWCASE_VIEW((byte) 0b0000100),
        COVER_AD((byte) 0b0001000),
        CHANNEL_SUBSCRIPTION((byte) 0b0010000),
        IMAGE_PICKER((byte) 0b0100000);

        private byte value;

        PopupType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

    }

    void setShown(PopupType popupType, boolean shown);

    boolean isShown(PopupType popupType);

    boolean isAnyShown(PopupType... popupTypes);


}
