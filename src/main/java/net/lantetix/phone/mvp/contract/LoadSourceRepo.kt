package net.lantetix.phone.mvp.contract

import io.reactivex.Single

interface LoadSourceRepo {

    /**
     * The load source.
     */
    enum class LoadSource {
        RESOURCE,
        CACHE,
        REMOTE
    }

    /**
     * Holds a pair of strings, matching the start and end that loadSourceFor takes.
     */
    val range: Pair<String, String>?

    fun loadSource(): Single<LoadSource>

    /**
     * Emits a load source for the given range.
     *
     * @param start the start range
     * @param end the end range
     */
    fun loadSourceFor(start: String, end: String): Single<LoadSource>

}
