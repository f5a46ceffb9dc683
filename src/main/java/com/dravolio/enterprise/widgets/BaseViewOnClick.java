/*
 * Base layout for views that forward clicks. Subclasses can attach the protected onClickListener
 * to child views, and each click passes the clicked view to the one registered ItemClickListener.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BaseViewOnClick extends LinearLayout {
    public BaseViewOnClick(Context context) {
        super(context);
    }

    public BaseViewOnClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ItemClickListener {
        void itemClick(View view);
    }

    private ItemClickListener itemClickListener;

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Clicks that arrive before a listener is registered are ignored, and a later
     * addItemClickListener call replaces the earlier listener.
     */
    protected OnClickListener onClickListener = v -> {
        if (itemClickListener != null)
            itemClickListener.itemClick(v);
    };

}
