/*
 * Keeps a most-recent-first list of at most 20 used sticker keys, plus a key-to-URL map for them,
 * drawn from the merged properties of all given tags. The constructor reads the saved key list as
 * JSON from SharedPreferenceStore, maps each key to its URL and drops keys no tag still defines.
 * addHistory moves or inserts a key at the front, trims the list to 20 and reports each change to
 * the listener after the list is updated, which is the order the grid adapter's notifications
 * need. persist writes the key list back as JSON.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.text.TextUtils;

import android.support.v4.util.ArrayMap;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.privobex.android.sdk.messaging.ChatTag;
import io.privobex.android.sdk.messaging.ui.sticker.panel.listener.HistoryChangeListener;
import io.privobex.android.sdk.messaging.ui.sticker.panel.preference.SharedPreferenceStore;
import io.privobex.android.sdk.messaging.ui.sticker.panel.preference.SharedPreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StickerHistory {
    private final ArrayMap<String, String> allStickers = new ArrayMap<>();
    private ArrayMap<String, String> historyMapping;
    private List<String> historyKeys = new ArrayList<>();
    private HistoryChangeListener listener;

    public StickerHistory(List<ChatTag> allTags) {
        for (ChatTag tag : allTags) {
            // When two tags share an properties key, the later tag's value wins.
            allStickers.putAll(tag.properties);
        }
        historyMapping = loadHistory();
        pruneMissing();
    }

    private ArrayMap<String, String> mapHistory(List<String> keys) {
        final ArrayMap<String, String> history = new ArrayMap<>();
        // The decoded list itself becomes historyKeys, so pruneMissing and addHistory later change
        // that list in place.
        historyKeys = keys;
        for (String s : historyKeys) {
            history.put(s, allStickers.get(s));
        }
        return history;
    }

    private ArrayMap<String, String> loadHistory() {
        final String stringJson;
        final SharedPreferenceStore sharedPreference = SharedPreferenceStore.getInstance();
        stringJson = sharedPreference.getString(SharedPreferenceUtil.Module.STICKER,
                SharedPreferenceUtil.SubModule.HISTORY_STICKERS_MAPPING);
        if (!TextUtils.isEmpty(stringJson)) {
            final Moshi moshi = new Moshi.Builder().build();
            final JsonAdapter<List> jsonAdapter = moshi.adapter(List.class);
            List ids = null;
            try {
                // A malformed string throws IOException, is printed, and leaves ids null, giving
                // an empty history; historyKeys then stays its initial empty list.
                ids = jsonAdapter.fromJson(stringJson);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null == ids) {
                return new ArrayMap<>();
            } else {
                return mapHistory(ids);
            }
        } else {
            return new ArrayMap<>();
        }
    }

    private void pruneMissing() {
        // Walking from the end keeps removals from shifting elements that have not been checked
        // yet.
        for (int i = historyKeys.size() - 1; i >= 0; --i) {
            final String historyKey = historyKeys.get(i);
            if (!allStickers.containsKey(historyKey)) {
                historyKeys.remove(historyKey);
                historyMapping.remove(historyKey);
            }
        }
    }

    public Map<String, String> getHistoryMapping() {
        return historyMapping;
    }

    public void setListener(HistoryChangeListener listener) {
        this.listener = listener;
    }

    /**
     * For example, with keys [a, b, c], addHistory("c") reports removal at 2 and insertion at 0,
     * giving [c, a, b]; a new key that makes the list 21 long removes the key at index 20 and
     * reports that removal, so each call trims at most one entry.
     */
    public void addHistory(String key) {
        if (historyMapping.containsKey(key)) {
            final int index = historyKeys.indexOf(key);
            historyKeys.remove(key);
            if (listener != null) {
                listener.onItemRemoved(key, index);
            }
        } else {
            // A key no tag defines is still added, mapped to null.
            historyMapping.put(key, allStickers.get(key));
        }
        historyKeys.add(0, key);
        if(listener != null){
            listener.onItemInserted(key, 0);
        }
        if (historyKeys.size() > 20) {
            String toRemove = historyKeys.get(20);
            historyKeys.remove(toRemove);
            historyMapping.remove(toRemove);
            if (listener != null) {
                listener.onItemRemoved(toRemove, 20);
            }
        }
    }

    public List<String> getHistoryKeys() {
        return historyKeys;
    }

    public void save() {
        persist();
    }

    public void persist() {
        // An empty list is never written, so whatever list was stored earlier stays in
        // preferences.
        if (historyKeys.size() <= 0) {
            return;
        }
        final Moshi moshi = new Moshi.Builder().build();
        final JsonAdapter<List> jsonAdapter = moshi.adapter(List.class);
        final String json = jsonAdapter.toJson(historyKeys);
        final SharedPreferenceStore sharedPreference = SharedPreferenceStore.getInstance();
        sharedPreference.putString(SharedPreferenceUtil.Module.STICKER,
                SharedPreferenceUtil.SubModule.HISTORY_STICKERS_MAPPING, json);
    }

    public int getHistorySize() {
        // -1 is returned only when either field is null; otherwise the list size.
        if (null == historyMapping || null == historyKeys) {
            return -1;
        } else {
            return historyKeys.size();
        }
    }
}
