/*
 * Sticker suite or tag with an id, a name and string properties.
 */
package io.privobex.android.sdk.messaging;

import java.util.Map;

public class ChatTag {
    public String id;
    public String name;
    public Map<String, String> properties;
}
