/*
 * Chatroom settings; the channel code is stripped of hashtag markers and guest and member counts
 * are summed into one user count.
 */
package io.privobex.android.sdk.messaging;

import java.util.List;

public class ChatOptions {

    public ChatMode mode;
    public String channelCode;
    public int userCount;
    public int inputInterval;
    public List<ChatTag> stickerSuites;

    public ChatOptions (ChatMode mode,
                        String channelCode,
                        int guestCount,
                        int memberCount,
                        int inputInterval,
                        List<ChatTag> stickerSuites) {
        this.mode = mode;
        this.channelCode = removeHashtags(channelCode);
        // For example, 100 guests and 20 members give a userCount of 120.
        this.userCount = guestCount + memberCount;
        this.inputInterval = inputInterval;
        this.stickerSuites = stickerSuites;
    }

    static String removeHashtags(String text) {
        // Removes every "#" and a "p" right before one; for example "p#news#live" becomes
        // "newslive".
        return text.replaceAll("p?#", "");
    }
}
