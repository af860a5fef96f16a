/* Stand-in for mediarouter-v7's MediaRouteButton (not served): the cast button's view; no cast route is ever found, so it shows nothing. */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
