/*
 * Finishes itself as soon as it is created, so it never shows content of its own.
 */
package net.lantetix.phone.mvp.view.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class TransparentActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
