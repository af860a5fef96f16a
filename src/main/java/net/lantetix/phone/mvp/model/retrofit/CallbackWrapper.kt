/*
 * Wraps a Retrofit callback so that a response with a null body reaches the delegate as a failure
 * instead of a success.
 */
package net.lantetix.phone.mvp.model.retrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallbackWrapper<T>(
    private val reqTag: String,
    private val delegate: Callback<T>?
) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // A null delegate makes both paths no-ops.
        if (response.body() == null) {
            delegate?.onFailure(call, Throwable("$reqTag no response body"))
        } else {
            delegate?.onResponse(call, response)
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        delegate?.onFailure(call, t)
    }
}
