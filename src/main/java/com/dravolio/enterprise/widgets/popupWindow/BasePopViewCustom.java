package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;

/**
 * Base of the app's popups: views registered with setOnClickListener(this) report their id to the
 * ViewClickListener; the listener decides whether to dismiss.
 */
public class BasePopViewCustom extends BasePopupWindow implements View.OnClickListener {

    private ViewClickListener viewClickListener;

    public BasePopViewCustom(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void addViewClickListener(ViewClickListener listener) {
        viewClickListener = listener;
    }

    /**
     * Only the id is reported, and dismissing is left to the listener. Before a listener is added,
     * clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        if (viewClickListener != null) {
            viewClickListener.onViewClick(v.getId());
        }
    }

    public interface ViewClickListener {
        void onViewClick(int viewId);
    }
}
