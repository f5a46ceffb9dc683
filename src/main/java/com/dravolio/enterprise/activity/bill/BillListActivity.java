/*
 * Shows uncollected and collected bills in two fragments inside a tab pager that cannot be swiped,
 * and runs a batch-edit mode on the uncollected one. editType holds the current mode. The
 * top-right text either opens a popup to choose print, send or to-account, or cancels the active
 * mode, and every change passes through changeMenu and then billUFragment.setEditType. An RxBus
 * event with key 411 also resets the mode. The add button depends on permission 98 and opens
 * OtherBillAddActivity; page changes show it only on the first tab when no batch mode is active.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FragmentAdapter;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.fragment.BillCollectFragment;
import com.dravolio.enterprise.fragment.BillUnCollectFragment;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.dravolio.enterprise.widgets.popupWindow.BillBatchOpPopup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class BillListActivity extends BaseActivity {

    private ImageButton iv_left;
    private TextView tv_right;
    private Context mContext;
    private TabLayout mTabLayout;
    private CustomViewPager vp_show;
    private FragmentAdapter mAdapter;
    private String[] titles = {CommonUtils.getString(R.string.text_uncollect),
            CommonUtils.getString(R.string.text_collect)
    };
    private List<Fragment> mFragments;
    private FloatingActionButton fab_add;
    /**
     * Holds one of the BATCH_* values and starts at 0, which is BATCH_CANCEL, meaning no batch
     * mode.
     */
    private int editType;

    /**
     * changeMenu treats any value above BATCH_CANCEL as an active batch mode.
     */
    public static int BATCH_CANCEL = 0;
    public static int BATCH_TO_ACCOUNT = 1;
    public static int BATCH_TO_SEND = 2;
    public static int BATCH_TO_PRINT = 3;
    private BillBatchOpPopup bv_op_popup;
    private BillUnCollectFragment billUFragment;
    private BillCollectFragment billCFragment;
    /**
     * Computed once from permissions 88 and 89 so that onPageSelected can restore the button
     * without checking again.
     */
    private boolean isShowRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_list);
        mContext = this;
        mFragments = new ArrayList<>();
        initTopBar();
        initView();
    }

    private void initTopBar() {
        hideToolBar();
        mTabLayout = findViewById(R.id.tab_layout);
        iv_left = findViewById(R.id.iv_left);
        tv_right = findViewById(R.id.tv_right);
        iv_left.setOnClickListener(view -> finish());
        isShowRight = AuthorityUtils.checkPermissions(88) ||
                AuthorityUtils.checkPermissions(89);
        tv_right.setVisibility(isShowRight ? View.VISIBLE : View.GONE);
        tv_right.setOnClickListener(view -> {
            // The same text toggles between states: with no mode it opens the popup, and during a
            // mode it cancels back to BATCH_CANCEL.
            if (editType == BATCH_CANCEL)
                showMenu();
            else {
                editType = BATCH_CANCEL;
                changeMenu();
                // Only the uncollected fragment receives edit modes; the collected fragment is
                // never told.
                billUFragment.setEditType(editType);
            }
        });
    }

    private void showMenu() {
        bv_op_popup = new BillBatchOpPopup(mContext);
        // An id outside the three cases leaves editType unchanged but still closes the popup and
        // refreshes the menu.
        bv_op_popup.addViewClickListener(id -> {
            switch (id) {
                case R.id.tv_bill_batch_print:
                    editType = BATCH_TO_PRINT;
                    break;
                case R.id.tv_bill_batch_send:
                    editType = BATCH_TO_SEND;
                    break;
                case R.id.tv_bill_batch_to_account:
                    editType = BATCH_TO_ACCOUNT;
                    break;
            }
            bv_op_popup.dismiss();
            changeMenu();
            billUFragment.setEditType(editType);
        });
        bv_op_popup.setBackground(R.color.transparent_half1).setPopupGravity(Gravity.BOTTOM).showPopupWindow(tv_right);
    }

    private void changeMenu() {
        if (editType > BATCH_CANCEL)
            tv_right.setText(R.string.text_cancel);
        else
            tv_right.setText(R.string.text_batch);
        // The add button returns only when batch mode ends and permission 98 is held; it is hidden
        // during any batch mode.
        if(editType == BATCH_CANCEL && AuthorityUtils.checkPermissions(98))
            fab_add.show();
        else
            fab_add.hide();
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // Key 411 resets batch mode exactly as a manual cancel does.
        if (rxBusEvent.getRxBusKey() == 411) {
            editType = BATCH_CANCEL;
            changeMenu();
            billUFragment.setEditType(editType);
        }
    }

    private void initView() {
        fab_add = findViewById(R.id.fab_add);
        if (AuthorityUtils.checkPermissions(98))
            fab_add.show();
        billUFragment = new BillUnCollectFragment();
        billCFragment = new BillCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("toAccountStatus", 0);
        billUFragment.setArguments(bundle);
        mFragments.add(billUFragment);
        // A fresh Bundle is needed here; reusing the first one would overwrite the uncollected
        // fragment's toAccountStatus with 1.
        bundle = new Bundle();
        bundle.putInt("toAccountStatus", 1);
        billCFragment.setArguments(bundle);
        mFragments.add(billCFragment);
        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // With swiping off, pages change only through the tabs.
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);
        vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The batch button is never shown on the collected tab (position 1).
                if (position == 1)
                    tv_right.setVisibility(View.GONE);
                else
                    tv_right.setVisibility(isShowRight? View.VISIBLE : View.GONE);
                if(position == 0 && editType == BATCH_CANCEL && AuthorityUtils.checkPermissions(98))
                    fab_add.show();
                else
                    fab_add.hide();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        fab_add.setOnClickListener(view -> actionOtherBillAdd());
    }

    /**
     * 创建其他账单
     */
    private void actionOtherBillAdd() {
        startActivity(new Intent(mContext, OtherBillAddActivity.class));
    }

}
