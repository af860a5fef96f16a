/* Stand-in for mediarouter-v7's MediaRouteButton (not served): the cast button's view. A click stands for the route picker:
 * with no session it chooses the Cast stand-in's device (a session starts; nothing when no device is found, see CastContext),
 * with one it stops casting. */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true); // as the real button's style does: a tap reaches this button, not its parent
    }

    @Override
    public boolean performClick() {
        super.performClick();
        SessionManager sessions = CastContext.getSharedInstance(getContext()).getSessionManager();
        if (sessions.getCurrentCastSession() == null) {
            sessions.startSession();
        } else {
            sessions.endCurrentSession(true);
        }
        return true;
    }
}
