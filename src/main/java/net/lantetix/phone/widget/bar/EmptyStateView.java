/*
 * Controls a placeholder for an empty or failed list. It holds empty and error text by resource
 * id, a search tag, a warning-page state and a progress indicator, and it can show or hide with or
 * without animation. It also takes reload and close click listeners and a list adapter.
 */
package net.lantetix.phone.widget.bar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.lantetix.phone.widget.WarningPageView;

public interface EmptyStateView {

    void setEmptyText(final int resId);

    void setErrorText(final int resId);

    void setReloadButtonClickListener(final WarningPageView.OnButtonClickListener listener);

    void setProgressVisible(boolean visible);

    void hide(boolean animate);

    void setCloseButtonClickListener(final View.OnClickListener listener);

    void setWarningPageState(int state);

    void setSearchTag(CharSequence tag);

    void close();

    void show(boolean animate);

    void setListAdapter(RecyclerView.Adapter adapter);

}
