/*
 * Holds one metadata key and its value, copied from a MetadataResponse entry.
 */
package io.privobex.android.sdk.messaging;

import io.privobex.android.sdk.messaging.http.MessagingEndpoint;

public class KeyValue {
    private String key;
    private Object value;

    KeyValue(MessagingEndpoint.MetadataResponse.MetaEntry entry) {
        // Takes the entry's key and value as they are, with no checks.
        this(entry.key, entry.value);
    }

    private KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
