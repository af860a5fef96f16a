/*
 * Robolectric tests that pin the result code HttpErrorClassifier gives each failure and the delays
 * RetryPolicy posts between retries. A fake Call varies only in its canceled state, and the main
 * looper's virtual clock is advanced so delayed retries run without real waiting.
 */
package com.jalderio.android

import android.os.Looper
import com.jalderio.android.http.error.HttpErrorClassifier
import com.jalderio.android.retry.RetryPolicy
import com.squareup.moshi.JsonDataException
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Duration
import javax.net.ssl.SSLHandshakeException

/** Rules of the HTTP helpers the chatroom SDK rests on: how a failed call is classified, and how retries back off. */
@RunWith(RobolectricTestRunner::class)
class HttpLayerRulesTest {
    /**
     * execute throws and enqueue does nothing, so no network request happens; request only returns
     * a loopback URL.
     */
    private fun call(canceled: Boolean) = object : retrofit2.Call<Any> {
        override fun isCanceled() = canceled
        override fun execute(): retrofit2.Response<Any> = throw UnsupportedOperationException()
        override fun enqueue(callback: retrofit2.Callback<Any>) = Unit
        override fun isExecuted() = true
        override fun cancel() = Unit
        override fun clone(): retrofit2.Call<Any> = this
        override fun request(): Request = Request.Builder().url("http://127.0.0.1/").build()
    }

    @Test
    fun failuresAreClassifiedMostSpecificFirst() {
        // A canceled call gives 6 even for a timeout that alone gives 5, so cancellation is
        // checked before the exception type.
        assertEquals(6, HttpErrorClassifier.classify(call(true), SocketTimeoutException()))
        // SSLHandshakeException and UnknownHostException are IOException subclasses yet get their
        // own codes, ahead of the plain IOException code 1.
        assertEquals(8, HttpErrorClassifier.classify(call(false), SSLHandshakeException("bad cert")))
        assertEquals(3, HttpErrorClassifier.classify(call(false), UnknownHostException()))
        assertEquals(5, HttpErrorClassifier.classify(call(false), SocketTimeoutException()))
        assertEquals(1, HttpErrorClassifier.classify(call(false), IOException()))
        assertEquals(7, HttpErrorClassifier.classify(call(false), JsonDataException()))
        assertEquals(Int.MIN_VALUE, HttpErrorClassifier.classify(call(false), null))
    }

    @Test
    fun retriesBackOffExponentiallyUpToTheLimit() {
        var runs = 0
        // The action only counts its runs, so each assertion shows how many delayed retries have
        // fired.
        val policy = RetryPolicy { runs++ }
        policy.setMaxRetries(2)
        policy.setExponentialBackoff(true)
        val looper = shadowOf(Looper.getMainLooper())

        // The first retry fires at 1000 ms, not 999; the second at 2000, the doubled delay.
        assertTrue(policy.retry())
        looper.idleFor(Duration.ofMillis(999))
        assertEquals(0, runs)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(1, runs)

        assertTrue(policy.retry())
        looper.idleFor(Duration.ofMillis(1999))
        assertEquals(1, runs)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(2, runs)

        // With a limit of 2, a third retry is refused; reset allows retrying again.
        assertFalse(policy.retry())
        policy.reset()
        assertTrue(policy.canRetry())
    }
}
