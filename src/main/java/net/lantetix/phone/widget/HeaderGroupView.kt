/*
 * Plain FrameLayout that can be inflated from XML and adds no behavior.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class HeaderGroupView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

}
