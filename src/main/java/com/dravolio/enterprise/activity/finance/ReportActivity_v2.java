/*
 * A two-tab report screen with its own top bar, pairing a ReportFragment and a
 * ProfitReportFragment in a pager. The filter button opens FinanceFilterActivity with the shared
 * resFilter. On return the chosen fields are copied into resFilter and pushed to the report
 * fragment through loadFees. The filter button is shown on the first tab and hidden on the profit
 * tab, so the filter only ever reaches the report fragment.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FragmentAdapter;
import com.dravolio.enterprise.fragment.finance.ProfitReportFragment;
import com.dravolio.enterprise.fragment.finance.ReportFragment;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 收支报表
 */
public class ReportActivity_v2 extends BaseActivity {

    private Context mContext;
    private ImageButton iv_left;
    private TextView tv_right;
    private TabLayout mTabLayout;
    private CustomViewPager vp_show;
    private FragmentAdapter mAdapter;
    /**
     * Tab titles in pager order, read once when the activity object is created.
     */
    private String[] titles = {CommonUtils.getString(R.string.text_report_title),
            CommonUtils.getString(R.string.text_report_profit_title)};

    private FinanceFilterInfo resFilter = new FinanceFilterInfo();
    private ReportFragment reportFragment;
    private ProfitReportFragment profitReportFragment;
    /**
     * Page order is fixed by initView: index 0 is the report fragment and index 1 is the profit
     * fragment.
     */
    private List<Fragment> mFragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report_v2);
        mContext = this;
        // initTopBar must run first, because initView attaches mTabLayout and toggles tv_right,
        // which it looks up.
        initTopBar();
        initView();
    }

    private void initTopBar() {
        // The base toolbar is hidden; the back button, tabs and filter button come from this
        // layout instead.
        hideToolBar();
        mTabLayout = findViewById(R.id.tl_diy);
        iv_left = findViewById(R.id.iv_left);
        tv_right = findViewById(R.id.tv_right);
        iv_left.setOnClickListener(view -> finish());
        tv_right.setOnClickListener(view -> filterClick());
    }


    private void filterClick() {
        Intent intent = new Intent(mContext, FinanceFilterActivity.class);
        Bundle bundle = new Bundle();
        // -1 is written into the filter before it is passed on, as in the single-page report
        // screen.
        resFilter.setIncomeOrExpenses(-1);
        bundle.putSerializable("filter", resFilter);
        bundle.putBoolean("isWasteBook", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void initView() {
        reportFragment = new ReportFragment();
        profitReportFragment = new ProfitReportFragment();
        mFragments.add(reportFragment);
        mFragments.add(profitReportFragment);
        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // Paging is turned off on the pager, and the tabs are linked to it just below.
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);
        vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the profit tab, where the filter button is hidden.
                if (position == 1) {
                    tv_right.setVisibility(View.GONE);
                } else {
                    tv_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setRightText(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size.
        drawable.setBounds(
                0,
                0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tv_right.setCompoundDrawables(drawable, null, null, null);
        tv_right.setBackground(getResources().getDrawable(R.drawable.ripple_action_back));
    }


    private FinanceFilterInfo tempFilter = new FinanceFilterInfo();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the filter screen opened by filterClick.
        if (resultCode == RESULT_OK && requestCode == 0) {
            tempFilter = (FinanceFilterInfo) data.getSerializableExtra("filter");
            resFilter.setHouseId(tempFilter.getHouseId());
            resFilter.setHouseName(tempFilter.getHouseName());
            resFilter.setRoomId(tempFilter.getRoomId());
            resFilter.setRoomName(tempFilter.getRoomName());
            resFilter.setIncomeOrExpenses(tempFilter.getIncomeOrExpenses());
            // This screen copies the single category and receipt path fields, not the list and
            // multi-select fields.
            resFilter.setCategory(tempFilter.getCategory());
            resFilter.setReceiptPathId(tempFilter.getReceiptPathId());
            resFilter.setReviewStatus(tempFilter.getReviewStatus());
            // Only the report fragment is reloaded; the profit fragment does not receive the
            // filter.
            reportFragment.loadFees(resFilter);
            // Shows the filled icon when the merged filter reports an active filter.
            setRightText(resFilter.isFilter() ? R.drawable.ic_filter_white_full : R.drawable.ic_filter_write);
        }
    }
}
