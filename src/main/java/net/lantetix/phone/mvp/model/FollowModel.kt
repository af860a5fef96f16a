/*
 * Keeps, per numeric key, a list of followed ids stored as one comma-separated string in the event
 * preference. Every operation reads the list through getIds, edits a copy and writes it back with
 * saveIds, so nothing is cached between calls.
 */
package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * Manages persistence of participants followed by the user.
 */
class FollowModel(logTag: String, private val preference: IEtPreference = ProviderRegistry.preference) : BaseModel(logTag),FavoriteStore {

    override fun getIds(key: Long): List<Long> {
        var participants: MutableList<Long> = mutableListOf()
        val data: String = preference.getEventPreference().getFollowedParticipants(key).orEmpty()
        // Entries that fail to parse are logged and skipped, and zeros are dropped, so '12,x,0,7'
        // yields [12, 7].
        if (data.isNotBlank()) {
            val keys = data.split(",")
            participants = ArrayList(keys.size)
            for (participant in keys) {
                try {
                    participants.add(java.lang.Long.parseLong(participant))
                } catch (e: NumberFormatException) {
                    logger.warn("[getFollowedParticipants] ${e.message}")
                }

            }
        }
        return participants.filter { it != 0L }
    }

    override fun contains(key: Long, id: Long): Boolean {
        return getIds(key).contains(id)
    }

    override fun add(key: Long, id: Long) {
        val lists = getIds(key).toMutableList()
        // Duplicates are not added, and an unchanged list is not rewritten.
        if (!lists.contains(id)) {
            lists.add(id)
            saveIds(key, lists)
        }
    }

    override fun remove(key: Long, id: Long) {
        val lists = getIds(key).toMutableList()
        // This removes only the first match, and it saves even when the id was absent.
        lists.remove(id)
        saveIds(key, lists)
    }

    // stores the ids as a comma separated string
    private fun saveIds(channel: Long, lists: List<Long>) {
        val builder = StringBuilder()
        val iterator = lists.iterator()
        while (iterator.hasNext()) {
            val id = iterator.next()
            builder.append(id)
            // An empty list is stored as an empty string, which getIds reads back as no ids.
            if (iterator.hasNext()) {
                builder.append(",")
            }
        }
        preference.getEventPreference().setFollowedParticipants(channel, builder.toString())
    }

    companion object
}
