/*
 * Shows fee types as a list of check boxes in a RecyclerView. The adapter is built over the fees
 * field itself: setFees adds to that shared list and then refreshes, while getSelect and cleanAll
 * work through the adapter. By default, tapping an unchecked item clears all checks, marks that
 * item through checkSingle and reports it to the listener half a second later. After
 * setMultipleSelect, tapping an unchecked item marks it without clearing the others or reporting.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FeeTypeShowView extends LinearLayout {

    private Context mContext;

    private BaseSelectAdapter mAdapter;

    private RecyclerView rv_fees;

    private List<FeeInfo> fees;

    private boolean isMultipleSelect;

    private ItemClickListener itemClickListener;

    public FeeTypeShowView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public FeeTypeShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_fee_type_show, this, true);
        rv_fees = (RecyclerView) findViewById(R.id.rv_fees);

        fees = new ArrayList<>();
        // Each row shows the fee's name, checked state and enabled state. Items whose node id is 0
        // get a top margin of 20 raw pixels, while the 48 dp row height is converted to pixels.
        mAdapter = new BaseSelectAdapter(mContext, fees, R.layout.item_single_select) {
            @Override
            public void convert(BaseViewHolder h, Object item) {
                FeeInfo feeInfo = (FeeInfo) item;
                h.setText(R.id.cb_check, feeInfo.getFeeName());
                h.setChecked(R.id.cb_check, feeInfo.isChecked());
                h.setEnable(R.id.cb_check, feeInfo.isEnable());
                h.setEnable(R.id.ll_item, feeInfo.isEnable());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dip2px(mContext, 48));
                FrameLayout ll_item = (FrameLayout) h.getView(R.id.ll_item);
                if (feeInfo.getNodeId() == 0) {
                    layoutParams.setMargins(0, 20, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                ll_item.setLayoutParams(layoutParams);
            }
        };
        rv_fees.setLayoutManager(new LinearLayoutManager(mContext));
        rv_fees.setAdapter(mAdapter);
        // Tapping a checked item only unchecks and redraws it, in either mode, and the listener is
        // not called.
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            FeeInfo feeInfo = fees.get(position);
            if (feeInfo.isChecked()) {
                feeInfo.setChecked(false);
                mAdapter.notifyItemChanged(position);
            } else {
                if (!isMultipleSelect) {
                    cleanAll();
                    if (itemClickListener != null) {
                        // The delayed call runs on a Handler for the current thread's looper. The
                        // item is looked up by position again when the call fires, so it reads
                        // whatever fees holds at that index after 500 ms.
                        new Handler().postDelayed(() ->
                                itemClickListener.itemClick(fees.get(position)), 500);
                    }
                }
                mAdapter.checkSingle(position);
            }
        });
    }

    /**
     * This is a one-way switch: nothing here sets isMultipleSelect back to false.
     */
    public void setMultipleSelect() {
        isMultipleSelect = true;
    }

    /**
     * Appends rather than replaces, so calling it twice keeps the first batch. Only the entries
     * are copied; the passed list itself is not kept.
     */
    public void setFees(List<FeeInfo> fees) {
        this.fees.addAll(fees);
        mAdapter.notifyDataSetChanged();
    }

    public List<FeeInfo> getSelect() {
        return mAdapter.getSelectsEnable();
    }

    public void cleanAll() {
        mAdapter.checkAll(false);
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(FeeInfo feeInfo);
    }


}
