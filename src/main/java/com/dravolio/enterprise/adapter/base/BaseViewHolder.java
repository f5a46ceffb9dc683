/*
 * Wraps one list row and looks each child view up by id only once, caching it so that every bind
 * can set text, colour, visibility, checks, images and listeners without repeated findViewById
 * calls.
 */
package com.dravolio.enterprise.adapter.base;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.utils.CommonUtils;

/**
 * 列表行：按 id 缓存子控件，并提供常用的设置方法
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id; an id not found in the row is stored as null and searched again on the
     * next call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setText(int viewId, int stringRes) {
        TextView view = getView(viewId);
        // stringRes is a string resource id; use the CharSequence overload for literal text.
        view.setText(stringRes);
    }

    /**
     * colorRes 为颜色资源 id（R.color.xxx）
     */
    public void setTextColor(int viewId, int colorRes) {
        TextView view = getView(viewId);
        // The id is resolved through CommonUtils.getColor before being applied.
        view.setTextColor(CommonUtils.getColor(colorRes));
    }

    public void setTextColorRes(int viewId, int colorRes) {
        // Behaves the same as setTextColor and takes the same colour resource id.
        setTextColor(viewId, colorRes);
    }

    /**
     * 不显示时为 GONE
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 不显示时为 INVISIBLE（仍占位）
     */
    public void setInVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setEnable(int viewId, boolean enable) {
        getView(viewId).setEnabled(enable);
    }

    public void setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
    }

    public void setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
    }

    public void setImageResource(int viewId, int imageRes) {
        ImageView view = getView(viewId);
        view.setImageResource(imageRes);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
