/*
 * Adds selection to CommonAdapter by reading each caller row as a BaseBean and flipping its
 * checked flag. The caller's list goes to CommonAdapter for binding and is wrapped by Beans for
 * selection, so both see the same rows. Any row that is not a BaseBean throws ClassCastException
 * when a selection method reads it. Query methods walk the rows in list order, so their results
 * keep that order.
 */
package com.dravolio.enterprise.adapter.base;

import android.content.Context;

import com.dravolio.enterprise.model.BaseBean;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * 可选择的列表（单选、多选、全选），选中状态记在各行数据（BaseBean）上
 */
public abstract class BaseSelectAdapter<T> extends CommonAdapter<Object> {
    /**
     * 与调用方共用的数据，按 BaseBean 读取
     */
    protected final Beans mDatas;

    @SuppressWarnings("unchecked")
    public BaseSelectAdapter(Context context, List<T> datas, int layoutId) {
        // The unchecked cast lets convert receive each row as Object; the list itself is shared
        // with the caller.
        super(context, (List<Object>) datas, layoutId);
        mDatas = new Beans(datas);
    }

    /**
     * 切换一行的选中状态，其它行不变（多选）
     */
    public void checkSingle(int position) {
        BaseBean bean = mDatas.get(position);
        bean.setChecked(!bean.isChecked());
        // Only this row is redrawn, since no other flag changed.
        notifyItemChanged(position);
    }

    /**
     * 只选中这一行
     */
    public void cancelAllAndCheckSingle(int position) {
        for (BaseBean bean : mDatas) {
            bean.setChecked(false);
        }
        mDatas.get(position).setChecked(true);
        notifyDataSetChanged();
    }

    public void checkAll(boolean checked) {
        for (BaseBean bean : mDatas) {
            bean.setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * 空列表也算全选
     */
    public boolean isSelectAll() {
        for (BaseBean bean : mDatas) {
            if (!bean.isChecked()) return false;
        }
        return true;
    }

    public List<T> getSelects() {
        return select(false);
    }

    /**
     * 选中且可用的行
     */
    public List<T> getSelectsEnable() {
        return select(true);
    }

    /**
     * 第一个选中的行，没有为 null
     */
    public T getCheck() {
        List<T> selects = getSelects();
        // Returns the first checked row in list order.
        return selects.isEmpty() ? null : selects.get(0);
    }

    @SuppressWarnings("unchecked")
    private List<T> select(boolean enableOnly) {
        List<T> list = new ArrayList<>();
        for (BaseBean bean : mDatas) {
            // With enableOnly, checked rows whose enable flag is false are skipped.
            if (bean.isChecked() && (!enableOnly || bean.isEnable())) list.add((T) bean);
        }
        return list;
    }

    /**
     * 调用方列表的只读视图，每行转成 BaseBean
     */
    public static class Beans extends AbstractList<BaseBean> {
        private final List<?> list;

        Beans(List<?> list) {
            this.list = list;
        }

        @Override
        public BaseBean get(int index) {
            return (BaseBean) list.get(index);
        }

        @Override
        public int size() {
            // A null list counts as empty, so isSelectAll returns true and both select lists come
            // back empty.
            return list == null ? 0 : list.size();
        }
    }
}
