/*
 * Base RecyclerView adapter that inflates one layout for every row, binds row data through convert
 * and forwards whole-row taps to an optional listener. Each holder gets its click handler when it
 * is created. The handler reads the holder's current position and view type at tap time, so
 * recycled rows report their present position.
 */
package com.dravolio.enterprise.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 单一行布局的列表适配器：子类在 convert 里绑定一行。
 * 与调用方共用同一个 List，改动数据后由调用方 notify
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    private final List<T> mDatas;
    private final int layoutId;
    private OnItemClickListener onItemClickListener;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses layoutId; createHolder is protected and takes the
        // layout as a parameter.
        return createHolder(parent, layoutId);
    }

    /**
     * 整行点击回调的位置是行在 RecyclerView 中的位置（getLayoutPosition），
     * 外面包了头部（XRecyclerView 的刷新头、HeaderAndFooterWrapper）时调用方需减去头部数
     */
    protected BaseViewHolder createHolder(ViewGroup parent, int layoutRes) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getLayoutPosition();
            // Taps are dropped when no listener is set, when the holder has no position, or when
            // isEnabled rejects the row's view type.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION && isEnabled(holder.getItemViewType())) {
                onItemClickListener.onItemClick(v, holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Rows are read from the shared list at bind time, so callers must notify after changing
        // it.
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(BaseViewHolder holder, T t);

    /**
     * 该类型的行是否响应整行点击
     */
    protected boolean isEnabled(int viewType) {
        return true;
    }

    /**
     * Returns the list the caller passed in, not a copy.
     */
    public List<T> getmDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BaseViewHolder holder, int position);
    }
}
