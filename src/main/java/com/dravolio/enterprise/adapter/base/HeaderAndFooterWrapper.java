/*
 * Puts fixed header views in front of another adapter's rows and shifts every later position down
 * by the header count before delegating view type, creation and binding. Header view types start
 * at a large base so they stay apart from the inner adapter's types.
 */
package com.dravolio.enterprise.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 给列表加头部：头部 view 排在最前，其后是被包装的适配器的行（位置减去头部数后交给它）。
 * 数据变化后需 notify 本包装
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_TYPE_BASE = 100000;

    private final SparseArray<View> headers = new SparseArray<>();
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
    }

    public void addHeaderView(View view) {
        // Keys grow with each add, and SparseArray keeps its keys sorted, so keyAt(position)
        // returns headers in the order they were added.
        headers.put(HEADER_TYPE_BASE + headers.size(), view);
    }

    public int getHeadersCount() {
        return headers.size();
    }

    /**
     * 没有调用方加尾部，恒为 0
     */
    public int getFootersCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadersCount()) return headers.keyAt(position);
        return inner.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View header = headers.get(viewType);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the header view.
        if (header != null) return new RecyclerView.ViewHolder(header) {
        };
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header views arrive already built and have nothing to bind.
        if (position < getHeadersCount()) return;
        inner.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + inner.getItemCount();
    }
}
