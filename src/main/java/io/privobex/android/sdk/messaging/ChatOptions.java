package io.privobex.android.sdk.messaging;

import java.util.List;

public class ChatOptions {

    public ChatMode mode;
    public String text;
    public int maxLength;
    public int pageSize;
    public List<ChatTag> rules;

    public ChatOptions (ChatMode mode,
                        String rawText,
                        int baseLength,
                        int extraLength,
                        int pageSize,
                        List<ChatTag> rules) {
        this.mode = mode;
        this.text = removeHashtags(rawText);
        // For example, a base of 100 and an extra of 20 give a maxLength of 120.
        this.maxLength = baseLength + extraLength;
        this.pageSize = pageSize;
        this.rules = rules;
    }

    /**
     * Removes every "p#" and every remaining "#": "p#a#b" becomes "ab". A null text throws.
     */
    static String removeHashtags(String text) {
        return text.replaceAll("p?#", "");
    }
}
