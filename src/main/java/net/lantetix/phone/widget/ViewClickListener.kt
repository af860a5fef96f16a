/*
 * Forwards a click on an action text row to the owning ProfileItemView's child listener, passing
 * the text view and the id widened to Long.
 */
package net.lantetix.phone.widget

import android.view.View
import android.widget.TextView

internal class ViewClickListener(private val textView: TextView, private val profileItemView: ProfileItemView, private val sequence: CharSequence, private val itemId: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        if (profileItemView.childClickListener != null) {
            profileItemView.childClickListener!!.onChildClick(textView, itemId.toLong())
        }
    }
}
