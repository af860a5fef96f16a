/*
 * Keeps one shared ordering of channel tabs. The tab list from the server is split into a
 * displayed list and a hidden list, using id lists saved per user key in two preference stores,
 * and each rebuild notifies java.util.Observable observers. Server data comes in through
 * updateServerChList and saved id lists through mergeWithLocalChannelList; both end in sortChList,
 * which reads the ids back from the stores, so saving comes before sorting.
 * updateChannelSubscription stores and publishes lists the caller has already arranged.
 * ChannelStore does all reading and writing of the id lists as JSON arrays keyed by the user key.
 */
package net.lantetix.phone.mainpages.channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import com.google.gson.reflect.TypeToken;

import net.lantetix.phone.mvp.data.bean.TabBean;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.JsonUtils;
import net.lantetix.phone.util.Logger;

import org.json.JSONArray;

/**
 * 取得頻道排序列表。
 */
public class ChannelOrderManager extends Observable {
    private static final String TAG = ChannelOrderManager.class.getSimpleName();
    /**
     * Single instance, created on first access; the user key inside it is read only once, so every
     * later call uses the key taken at that first access.
     */
    private static ChannelOrderManager instance;
    /**
     * Preference key for both stored id lists, taken from EtAppController at construction and
     * written as String.valueOf(userKey).
     */
    private final long userKey;
    /**
     * Last server list as passed in, kept by reference; sortChList changes the sort value of the
     * beans it holds.
     */
    private ArrayList<TabBean> serverChList;
    /**
     * Results of the last rebuild or of updateChannelSubscription; the getters hand out these same
     * list objects, not copies.
     */
    private ArrayList<TabBean> sortedList;
    private ArrayList<TabBean> hiddenList;

    private ChannelOrderManager() {
        userKey = EtAppController.INSTANCE.getNewsMenuId();
    }

    public static ChannelOrderManager getInstance() {
        if (instance == null) {
            instance = new ChannelOrderManager();
        }
        return instance;
    }

    public void updateServerChList(IEtPreference prefHolder, ArrayList<TabBean> chList) {
        Logger.logDebug(TAG, "[updateServerChList]");
        // Stored by reference, not copied, so changes the caller later makes to chList show up in
        // the next sort.
        serverChList = chList;
        sortChList(prefHolder);
    }

    /**
     * Rebuilds sortedList and hiddenList from serverChList and the saved id lists, then notifies
     * observers. A null or empty server list still notifies, with both lists replaced by empty
     * lists.
     */
    private void sortChList(IEtPreference prefHolder) {
        Logger.logDebug(TAG, "[sortChList]");
        if (serverChList == null || serverChList.size() == 0) {
            sortedList = new ArrayList<>(1);
            hiddenList = new ArrayList<>(1);
            // Observable ignores notifyObservers unless setChanged was called first, so this step
            // is what lets observers learn of the empty result.
            setChanged();
            notifyObservers();
            Logger.logDebug(TAG, "[sortChList], chList is empty!");
            return;
        }

        // true reads the displayed tab settings store and false the hidden one; each comes
        // back as an empty list when nothing parses.
        ArrayList<Long> sortedIds = ChannelStore.loadIds(prefHolder, userKey, true);
        ArrayList<Long> hiddenIds = ChannelStore.loadIds(prefHolder, userKey, false);

        int size = serverChList.size();
        // ArrayList.clone copies only the list, so sortedList and serverChList hold the same
        // TabBean objects and the sort values set below apply to both.
        sortedList = (ArrayList<TabBean>) serverChList.clone();
        ArrayList<TabBean> hiddenTabs = new ArrayList<>(size);
        if (sortedIds.size() == 0) { //沒有存任何資料時
            // With no saved order, on-top tabs get -3, new tabs -2 and all others the list size;
            // with 5 tabs every value is -3, -2 or 5.
            for (TabBean tabBean : serverChList) {
                if (tabBean.isOnTop()) {
                    tabBean.setSortValue(-3);
                } else if (tabBean.isNew()) {
                    tabBean.setSortValue(-2);
                } else {
                    tabBean.setSortValue(size);
                }
            }
        } else {
            // Example with 5 tabs, saved sorted ids [30, 10] and hidden ids [20]: tab 30 gets 0,
            // tab 10 gets 1, tab 20 moves to hiddenTabs with 0, and any other tab gets 5. An
            // on-top tab gets -3 and is never hidden, because it is checked before the hidden ids.
            for (TabBean tabBean : serverChList) {
                if (tabBean.isOnTop()) {
                    tabBean.setSortValue(-3);
                } else {
                    long id = tabBean.getId();
                    // The hidden id list is checked first, so a tab present in both saved lists
                    // ends up in hiddenList with its hidden index.
                    int index = hiddenIds.indexOf(id);
                    if (index >= 0) {
                        hiddenTabs.add(tabBean);
                        tabBean.setSortValue(index);
                    } else {
                        index = sortedIds.indexOf(id);
                        if (index >= 0) {
                            tabBean.setSortValue(index);
                        } else {
                            tabBean.setSortValue(size);
                        }

                    }

                }
            }

            // removeAll matches through TabBean.equals, so tabs moved into hiddenTabs leave sortedList.
            // When no sorted ids are saved, hiddenTabs stays empty even if hidden ids exist.
            sortedList.removeAll(hiddenTabs);
            // The hidden tabs are sorted on their own with TabBean's natural ordering, after they
            // have left sortedList.
            Collections.sort(hiddenTabs);
        }

        // Runs in both branches, after every tab's sort value is set, using TabBean's natural
        // ordering.
        Collections.sort(sortedList);
        hiddenList = hiddenTabs;
        setChanged();
        notifyObservers();
    }

    /**
     * Writes both id lists before sortChList, which reads them back from the same stores. A null
     * or empty list is stored as an empty string.
     */
    public void mergeWithLocalChannelList(IEtPreference prefHolder, List<Long> sortedIds, List<Long> hiddenIds) {
        Logger.logDebug(TAG, "[mergeWithLocalChannelList]");
        ChannelStore.saveIds(prefHolder, userKey, sortedIds, true);
        ChannelStore.saveIds(prefHolder, userKey, hiddenIds, false);
        sortChList(prefHolder);
    }

    /**
     * Takes the caller's lists as the new state without re-sorting or touching sort values, saves
     * their ids in list order and notifies; the next sortChList call replaces these lists again.
     */
    public void updateChannelSubscription(IEtPreference prefHolder, ArrayList<TabBean> sortedList, ArrayList<TabBean> hiddenList) {
        Logger.logDebug(TAG, "[updateChannelSubscription]");
        this.sortedList = sortedList;
        this.hiddenList = hiddenList;
        ChannelStore.saveTabs(prefHolder, userKey, sortedList, true);
        ChannelStore.saveTabs(prefHolder, userKey, hiddenList, false);
        setChanged();
        notifyObservers();
    }

    public ArrayList<TabBean> getSortedList() {
        return sortedList;
    }

    public ArrayList<TabBean> getHiddenList() {
        return hiddenList;
    }

    /**
     * Static helpers for the two id stores; in every method normal true selects the displayed-tab
     * store and false the hidden-tab store.
     */
    public static class ChannelStore {

        public static ArrayList<Long> loadIds(IEtPreference prefHolder, long userKey, boolean normal) {

            ArrayList<Long> subscription = null;
            if (normal) {
                String subsJson = prefHolder.getTabSettingsDisplayedPreference().getPreference().getString(String.valueOf(userKey), "");
                subscription = JsonUtils.INSTANCE.fromJsonType(subsJson, new TypeToken<ArrayList<Long>>() {}.getType());
            } else {
                String subsJson = prefHolder.getTabSettingsHidePreference().getPreference().getString(String.valueOf(userKey), "");
                subscription = JsonUtils.INSTANCE.fromJsonType(subsJson, new TypeToken<ArrayList<Long>>() {}.getType());

            }

            // A null result from the JSON parse becomes an empty list, which sortChList treats as
            // nothing saved.
            if (subscription == null) {
                subscription = new ArrayList<>(1);
            }
            return subscription;
        }

        private static void saveTabs(IEtPreference prefHolder, long userKey, ArrayList<TabBean> tabs, boolean normal) {
            String sortedIdsStr = "";
            // Only ids are kept, in list order; tabs with ids 30 and 10 are stored as [30,10].
            if (tabs != null && tabs.size() > 0) {
                ArrayList<Long> tabIds = new ArrayList<Long>(tabs.size());
                for (TabBean tab : tabs) {
                    tabIds.add(tab.getId());
                }

                sortedIdsStr = new JSONArray(tabIds).toString();
            }

            savePref(prefHolder, userKey, sortedIdsStr, normal);
        }

        private static void saveIds(IEtPreference prefHolder, long userKey, List<Long> ids, boolean normal) {
            String idsStr = "";
            if (ids != null && ids.size() > 0) {
                idsStr = new JSONArray(ids).toString();
            }

            savePref(prefHolder, userKey, idsStr, normal);
        }

        private static void savePref(IEtPreference prefHolder, long userKey, String str, boolean normal) {
            Logger.logDebug(TAG, "[SavePref] idsStr: ", str, ", isSortedList: ", normal);
            if (normal) {
                prefHolder.getTabSettingsDisplayedPreference().getPreference().putString(String.valueOf(userKey), str);
            } else {
                prefHolder.getTabSettingsHidePreference().getPreference().putString(String.valueOf(userKey), str);
            }
        }

        /**
         * Returns the stored string without parsing it, or an empty string when the key has no
         * value.
         */
        public static String loadRawIds(IEtPreference prefHolder, long userKey, boolean normal) {
            if (normal) {
                return prefHolder.getTabSettingsDisplayedPreference().getPreference().getString(String.valueOf(userKey), "");
            } else {
                return prefHolder.getTabSettingsHidePreference().getPreference().getString(String.valueOf(userKey), "");
            }
        }
    }

}
