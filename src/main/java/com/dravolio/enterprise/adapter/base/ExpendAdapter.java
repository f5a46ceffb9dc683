/*
 * Shows a tree of BaseBean rows as one flat list, with each row's nodeId as its view type, so each
 * depth gets its own layout registered through addItemType. Expanding inserts a group's
 * descendants right after it by walking children recursively. Collapsing removes the following
 * rows that are deeper than the group, so the list order itself encodes the tree. The isExpend
 * flag on each bean guards both directions and must stay in step with what is in the list. A
 * group's selection toggle cascades into all its descendants, and a row's toggle recomputes its
 * nearest nodeId 0 row.
 */
package com.dravolio.enterprise.adapter.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表：树形数据（BaseBean，nodeId 0 为组，越深越大；子项在 children 里）平铺在一个 List 里显示。
 * 展开即把子项（连同子项的子项）插到组的后面，收起即移走组后面层级更深的行。
 * 行类型为 nodeId，布局用 addItemType 按类型登记
 */
public class ExpendAdapter<T> extends BaseSelectAdapter<T> {
    /**
     * Maps a nodeId to a layout resource id.
     */
    private final SparseIntArray layouts = new SparseIntArray();
    /**
     * convert rotates the group arrow only when this is true.
     */
    private boolean canExpend;
    private OnScrollToListener onScrollToListener;

    public ExpendAdapter(Context context, List<T> datas) {
        super(context, datas, 0);
    }

    public void addItemType(int viewType, int layoutId) {
        layouts.put(viewType, layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        // Group rows report type 0, so addItemType(0, layout) sets the group layout.
        return mDatas.get(position).getNodeId();
    }

    /**
     * 未登记的类型把 viewType 本身当作布局 id
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, layouts.get(viewType, viewType));
    }

    /**
     * 可展开时（setCanExpend），组行的箭头 iv_group 展开朝上、收起朝下
     */
    @Override
    public void convert(BaseViewHolder holder, Object item) {
        if (canExpend && holder.getItemViewType() == 0) {
            View arrow = holder.getView(R.id.iv_group);
            if (arrow != null) arrow.setRotation(((BaseBean) item).isExpend() ? 180 : 0);
        }
    }

    public void setCanExpend(boolean canExpend) {
        this.canExpend = canExpend;
    }

    /**
     * 展开后回调组所在位置，供调用方滚动
     */
    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    /**
     * 已展开则收起，否则展开（子项需先放进 children）
     */
    public void onExpandOrHide(BaseBean bean, int position) {
        if (bean.isExpend()) {
            onHideChildren(position);
        } else {
            onExpandChildren(position);
            // The scroll callback runs only after an expansion, once the rows are already inserted
            // and the adapter has been notified.
            if (onScrollToListener != null) onScrollToListener.scrollTo(position);
        }
    }

    public void onExpandChildren(int position) {
        expand(position);
        notifyDataSetChanged();
    }

    public void onHideChildren(int position) {
        hide(position);
        notifyDataSetChanged();
    }

    public void onExpandAll() {
        // Walks backwards so rows inserted after index i never shift the indices still to visit.
        // Rows just inserted are not revisited, and flatten has already marked their nested groups
        // expanded.
        for (int i = mDatas.size() - 1; i >= 0; i--) {
            if (hasChildren(mDatas.get(i))) expand(i);
        }
        notifyDataSetChanged();
    }

    public void onHideAll() {
        // Going forward works because hide at i removes only rows after i, so the next index is
        // the next row that stayed; rows that are not expanded return at once.
        for (int i = 0; i < mDatas.size(); i++) {
            hide(i);
        }
        notifyDataSetChanged();
    }

    /**
     * 在 position 处插入一行（已加进组的 children 的新子项）
     */
    public void onAddChild(int position, Object child) {
        // The new row must already be in the group's children and be deeper than the group, or a
        // later collapse and expand will not keep it.
        getmDatas().add(position, child);
        notifyDataSetChanged();
    }

    private void expand(int position) {
        BaseBean bean = mDatas.get(position);
        // An expanded bean already has its descendants in the list, so inserting them again would
        // duplicate them.
        if (bean.isExpend()) return;
        List<Object> rows = new ArrayList<>();
        flatten(bean, rows);
        // Example: a group at 0 with children floor A (rooms a1, a2) and floor B (no children)
        // gives rows A, a1, a2, B at positions 1 to 4.
        getmDatas().addAll(position + 1, rows);
    }

    private void flatten(BaseBean bean, List<Object> rows) {
        // The bean is marked expanded even when it has no children; children without children of
        // their own are added but not flagged.
        bean.setExpend(true);
        if (bean.getChildren() == null) return;
        for (Object child : bean.getChildren()) {
            rows.add(child);
            if (child instanceof BaseBean && hasChildren((BaseBean) child)) flatten((BaseBean) child, rows);
        }
    }

    private void hide(int position) {
        BaseBean bean = mDatas.get(position);
        if (!bean.isExpend()) return;
        bean.setExpend(false);
        List<Object> list = getmDatas();
        // Stops at the first row that is not deeper: with rows of nodeId 0,1,2,2,1,0, collapsing
        // the first group removes four rows and stops at the next group. Each removed row's flag
        // is cleared so a later expand flattens it again.
        while (position + 1 < list.size() && mDatas.get(position + 1).getNodeId() > bean.getNodeId()) {
            mDatas.get(position + 1).setExpend(false);
            list.remove(position + 1);
        }
    }

    private static boolean hasChildren(BaseBean bean) {
        return bean.getChildren() != null && !bean.getChildren().isEmpty();
    }

    /**
     * 所在组（上方最近的 nodeId 0 行）的位置，如房间所在的房产而非楼层；组行本身或没有时为 -1
     */
    public int findParentPos(int position) {
        if (mDatas.get(position).getNodeId() == 0) return -1;
        // Scans upward; with rows group(0), floor(1), room(2), findParentPos(2) returns 0.
        for (int i = position - 1; i >= 0; i--) {
            if (mDatas.get(i).getNodeId() == 0) return i;
        }
        return -1;
    }

    /**
     * 所在组的行；没有组行时（如 AddFloorActivity 的平铺列表）为没有子项的空 BaseBean
     */
    public BaseBean findParentItem(int position) {
        int parent = findParentPos(position);
        return parent < 0 ? new BaseBean() : mDatas.get(parent);
    }

    /**
     * 切换组的选中状态，组内各行随之
     */
    public void checkGroup(BaseBean bean) {
        bean.setChecked(!bean.isChecked());
        // Cascades into every descendant in children, including ones collapsed out of the list.
        checkChildren(bean, bean.isChecked());
        notifyDataSetChanged();
    }

    /**
     * 切换一行的选中状态，组内全选中时组也选中
     */
    public void checkContent(int position) {
        BaseBean bean = mDatas.get(position);
        // Only this row is toggled, not its descendants.
        bean.setChecked(!bean.isChecked());
        BaseBean parent = findParentItem(position);
        // The group becomes checked only when every BaseBean among its direct children is checked;
        // a group with null children stays unchecked.
        if (parent != null) parent.setChecked(isAllChecked(parent));
        notifyDataSetChanged();
    }

    @Override
    public void checkAll(boolean checked) {
        // Covers only rows currently in the list, but each one cascades into its hidden
        // descendants.
        for (BaseBean bean : mDatas) {
            bean.setChecked(checked);
            checkChildren(bean, checked);
        }
        notifyDataSetChanged();
    }

    private static void checkChildren(BaseBean bean, boolean checked) {
        if (bean.getChildren() == null) return;
        for (Object child : bean.getChildren()) {
            if (child instanceof BaseBean) {
                ((BaseBean) child).setChecked(checked);
                checkChildren((BaseBean) child, checked);
            }
        }
    }

    private static boolean isAllChecked(BaseBean parent) {
        if (parent.getChildren() == null) return false;
        for (Object child : parent.getChildren()) {
            if (child instanceof BaseBean && !((BaseBean) child).isChecked()) return false;
        }
        return true;
    }

    /**
     * 选中的子项（nodeId 不为 0 的行）
     */
    @SuppressWarnings("unchecked")
    public List<T> getChildSelects() {
        List<T> list = new ArrayList<>();
        for (BaseBean bean : mDatas) {
            // Collapsed rows are not in the list, so checked children hidden under a collapsed
            // group are not returned.
            if (bean.isChecked() && bean.getNodeId() != 0) list.add((T) bean);
        }
        return list;
    }

    public interface OnScrollToListener {
        void scrollTo(int position);
    }
}
