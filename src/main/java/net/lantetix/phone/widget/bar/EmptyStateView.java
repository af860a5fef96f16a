package net.lantetix.phone.widget.bar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.lantetix.phone.widget.WarningPageView;

public interface EmptyStateView {

    void setEmptyText(final int resId);

    void setErrorText(final int resId);

    void setReloadButtonClickListener(final WarningPageView.OnButtonClickListener listener);

    void setCloseVisible(boolean visible);

    void setReloadVisible(boolean visible);

    void setCloseButtonClickListener(final View.OnClickListener listener);

    void setIconRes(int resId);

    void setSearchTag(CharSequence tag);

    void showEmpty();

    void setLoading(boolean loading);

    void setListAdapter(RecyclerView.Adapter adapter);

}
