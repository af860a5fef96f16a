package net.lantetix.phone.logging

import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Checks if current thread is running in the Main Thread (UI thread)
 */
fun isMainThread(): Boolean = isOnMainLooper()

/**
 * Runs [block] when the source [Single] is subscribed. On the main thread [block] is executed
 * directly; otherwise it is executed on [scheduler] and the current thread waits for it.
 * The default [scheduler] is [AndroidSchedulers.mainThread].
 */
fun <T> Single<T>.doOnSubscribeAsync(
    scheduler: Scheduler = AndroidSchedulers.mainThread(),
    block: (Disposable) -> Unit
): Single<T> {
    // On the main thread the block sees the Disposable without a thread hop. Off it, the
    // subscribing thread blocks until the block has run on scheduler.
    return doOnSubscribe { disposable ->
        if (isMainThread()) {
            block(disposable)
        } else {
            // An exception from block becomes onError, which blockingGet rethrows, so the
            // subscription fails as if block had thrown inline.
            Single.create<Unit> {
                try {
                    block(disposable)
                    it.onSuccess(Unit)
                } catch (e: Exception) {
                    it.onError(e)
                }
            }.subscribeOn(scheduler).blockingGet()
        }
    }
}

/**
 * Runs [block] with the value when the source [Single] succeeds. On the main thread [block] is
 * executed directly; otherwise it is executed on [scheduler] and the current thread waits for it.
 * The default [scheduler] is [AndroidSchedulers.mainThread].
 */
fun <T> Single<T>.doOnSuccessAsync(
    scheduler: Scheduler = AndroidSchedulers.mainThread(),
    block: (T) -> Unit
): Single<T> {
    // Same pattern as doOnSubscribeAsync: the success is held until block finishes on scheduler.
    return doOnSuccess { t ->
        if (isMainThread()) {
            block(t)
        } else {
            Single.create<Unit> {
                try {
                    block(t)
                    it.onSuccess(Unit)
                } catch (e: Exception) {
                    it.onError(e)
                }
            }.subscribeOn(scheduler).blockingGet()
        }
    }
}

/**
 * Runs [block] with the error when the source [Single] fails. On the main thread [block] is
 * executed directly; otherwise it is executed on [scheduler] and the current thread waits for it.
 * The default [scheduler] is [AndroidSchedulers.mainThread].
 */
fun <T> Single<T>.doOnErrorAsync(
    scheduler: Scheduler = AndroidSchedulers.mainThread(),
    block: (Throwable) -> Unit
): Single<T> {
    return doOnError { error ->
        if (isMainThread()) {
            block(error)
        } else {
            Single.create<Unit> {
                try {
                    block(error)
                    it.onSuccess(Unit)
                } catch (e: Exception) {
                    it.onError(e)
                }
            }.subscribeOn(scheduler).blockingGet()
        }
    }
}

/**
 * Apply [block] to the input and returns transformed output. On the main thread [block] is
 * executed directly; otherwise it is executed on [scheduler] and the current thread waits for
 * the result. The default [scheduler] is [AndroidSchedulers.mainThread].
 */
fun <T, R> Single<T>.mapAsync(
    scheduler: Scheduler = AndroidSchedulers.mainThread(),
    block: (T) -> R
): Single<R> {
    // The scheduler argument matters only off the main thread. On it, block runs on the caller and
    // scheduler is never used.
    return map { t ->
        if (isMainThread()) {
            block(t)
        } else {
            // blockingGet returns block's value, so downstream receives R on the original thread,
            // not on scheduler.
            Single.create<R> {
                try {
                    it.onSuccess(block(t))
                } catch (e: Exception) {
                    it.onError(e)
                }
            }.subscribeOn(scheduler).blockingGet()
        }
    }
}

/**
 * Compares loopers, so a background thread with its own Looper, or with none, counts as not main.
 */
private fun isOnMainLooper(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
}
