/*
 * Inflates a page layout once as a hidden view, then lets callers attach it to a root container
 * and show or hide it. The view starts GONE, so attaching it alone does not show it;
 * setVisibilityState makes it appear.
 */
package net.lantetix.phone.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import net.lantetix.phone.util.Logger;

public abstract class PageView {

    protected View view;

    public PageView(Context context, int pageLayoutId) {
        // Inflating with no parent gives the view no layout params; attachToView supplies
        // MATCH_PARENT for both sides.
        this.view = LayoutInflater.from(context).inflate(pageLayoutId, null, false);
        this.view.setVisibility(View.GONE);
    }

    public void attachToView(View root) {
        if (root == null) {
            Logger.logWarn("PageViewMgr", "[onAttachToView] root is null...");
            return;
        }

        // A view can have only one parent, so it is added only when it has none; attaching twice
        // to the same root does nothing.
        ViewParent p = view.getParent();
        if (p != null) {
            if (p == root) {// already attached to root
                Logger.logDebug("PageViewMgr", "[onAttachToView] already attached to root");
            } else {
                Logger.logWarn("PageViewMgr", "[onAttachToView] attach fail, because already attached to " + p);
            }
            return;
        }

        // The root must be a ViewGroup, or this cast throws ClassCastException.
        ViewGroup insertRoot = (ViewGroup) root;
        insertRoot.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setVisibilityState(int visibility) {
        if (view == null) {
            return;
        }

        // Calls setVisibility only on a change, so repeating the same state does nothing.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public boolean isVisible() {
        if (view == null) {
            return false;
        }

        return view.getVisibility() == View.VISIBLE;
    }
}
