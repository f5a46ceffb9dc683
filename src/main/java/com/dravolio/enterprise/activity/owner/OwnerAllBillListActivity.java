/*
 * Shows an owner's bills in two tabs, each an OwnerBillListFragment whose "filterType" is its tab
 * index. Swiping between pages is turned off, so the tabs are the only way to switch. The
 * right-hand text toggles batch-pay mode, but only the first fragment is told about it. That text
 * is shown only when permission 229 is granted and the first tab is selected. An RxBus event with
 * key 10013 puts the screen back into the non-batch mode.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.os.Bundle;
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
import com.dravolio.enterprise.fragment.OwnerBillListFragment;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 房东租约所有账单
 */
public class OwnerAllBillListActivity extends BaseActivity {
    private Context context;
    private TabLayout mTabLayout;
    private CustomViewPager vp_show;
    private ImageButton iv_left;
    private TextView tv_right;
    private FragmentAdapter mAdapter;
    /**
     * The order here matches the fragment order: index 0 is the unpaid tab and index 1 the paid
     * tab.
     */
    private String[] titles = {CommonUtils.getString(R.string.text_unpay), CommonUtils.getString(R.string.text_pay)};
    private List<Fragment> mFragments = new ArrayList<>();
    private boolean isShowRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_list);
        context = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        hideToolBar();
        mTabLayout = findViewById(R.id.tab_layout);
        iv_left = findViewById(R.id.iv_left);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.text_batch_to_pay);
        iv_left.setOnClickListener(v -> finish());
        // Permission 229 is read once, when the screen is created. The page listener reuses this
        // value.
        isShowRight = AuthorityUtils.checkPermissions(229);
        tv_right.setVisibility(isShowRight ? View.VISIBLE : View.GONE);
        tv_right.setOnClickListener(v -> {
            // editType starts at 0, which is BATCH_CANCEL. The first tap sets BATCH_TO_PAY and
            // shows "cancel"; the next tap sets it back and shows "batch to pay".
            if (editType == BATCH_CANCEL) {
                editType = BATCH_TO_PAY;
                tv_right.setText(R.string.text_cancel);
            } else {
                editType = BATCH_CANCEL;
                tv_right.setText(R.string.text_batch_to_pay);
            }
            ((OwnerBillListFragment)mFragments.get(0)).setEditType(editType);
        });

    }

    private void initView() {
        // Must run before the adapter is built, because the adapter gets mFragments as it is at
        // that point.
        iniFragment();
        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);
        // Called after setAdapter so the tabs take their labels from the adapter's titles.
        mTabLayout.setupWithViewPager(vp_show);
        vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The paid tab never shows the batch button. Going back to tab 0 shows it again
                // only if permission 229 was granted.
                if (position == 1) {
                    tv_right.setVisibility(View.GONE);
                } else {
                    tv_right.setVisibility(isShowRight ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state){
            }


        });
    }

    private void iniFragment() {
        // Builds exactly two fragments, with filterType 0 and 1, in the same order as titles.
        for (int i = 0; i < 2; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("filterType", i);
            OwnerBillListFragment fragment = new OwnerBillListFragment();
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
    }

    /**
     * Defaults to 0, which equals BATCH_CANCEL, so the screen opens outside batch mode.
     */
    private int editType;
    public static int BATCH_CANCEL = 0;
    public static int BATCH_TO_PAY = 1;

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Key 10013 resets the mode, the label and the first fragment together, so they stay in
        // agreement.
        if (event.getRxBusKey() == 10013) {
            editType = BATCH_CANCEL;
            tv_right.setText(R.string.text_batch_to_pay);
            ((OwnerBillListFragment)mFragments.get(0)).setEditType(editType);
        }
    }
}
