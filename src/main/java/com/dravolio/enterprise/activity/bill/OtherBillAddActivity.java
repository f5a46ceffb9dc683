/*
 * Adds a bill from a screen with two tabs, each backed by its own OtherBillAddFragment: the first
 * is titled receivable and the second payable. On creation it requests the income and expense type
 * lists from CommonApiUtils, and each callback passes its list to the matching fragment. The tab
 * listener keeps currPos and both fragments' income flags in step with the selected tab. The save
 * button forwards to whichever fragment currPos selects, and a bus event with key 902 closes the
 * screen.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FragmentAdapter;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.fragment.OtherBillAddFragment;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OtherBillAddActivity extends BaseActivity {

    private Context mContext;
    private String[] titles = {CommonUtils.getString(R.string.text_receivable), CommonUtils.getString(R.string.text_payable)};
    private TabLayout mTabLayout;
    private ImageButton iv_left;
    private TextView tv_right;
    private CustomViewPager vp_show;
    private FragmentAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private OtherBillAddFragment incomeFragment;
    private OtherBillAddFragment expenseFragment;
    /**
     * Index of the selected tab. It starts at 0, so a save before any tab change goes to
     * incomeFragment.
     */
    private int currPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_finance_add);
        initTopBar();

        initView();
    }

    private void initTopBar() {
        hideToolBar();
        mTabLayout = findViewById(R.id.mTabLayout);
        iv_left = findViewById(R.id.iv_left);
        tv_right = findViewById(R.id.tv_right);
        iv_left.setOnClickListener(view -> finish());
        tv_right.setOnClickListener(view -> onSave());
        // The loading view is hidden in cb_expenses, so it disappears once the expense types
        // arrive, whether or not the income types have arrived yet.
        showLoading();
        // Both callbacks write into the fragments that initView creates, and onCreate calls
        // initView right after this method, so neither callback may fire before initView has
        // returned.
        CommonApiUtils.getIncomeTypeList(mContext, cb_income);
        CommonApiUtils.getExpensesType(mContext, cb_expenses);
    }

    private void onSave() {
        if (currPos == 0) {
            incomeFragment.otherBillAdd();
        } else {
            expenseFragment.otherBillAdd();
        }
    }

    private void initView() {
        incomeFragment = new OtherBillAddFragment();
        expenseFragment = new OtherBillAddFragment();
        mFragments.add(incomeFragment);
        mFragments.add(expenseFragment);

        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // With swiping off, the visible page changes only through the tabs, so currPos, which the
        // tab listener sets, matches the fragment on screen.
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currPos = tab.getPosition();
                // Both fragments get the same flag, which is true only when the first tab is
                // selected. For example, tapping tab 1 sets currPos to 1 and both flags to false.
                incomeFragment.setIncome(tab.getPosition() == 0);
                expenseFragment.setIncome(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private List<IncomeTypeBean.IncomeType> incomes;
    private List<ExpensesTypeBean.ExpensesType> expenses;

    CommonApiUtils.CallBack cb_income = (o) -> {
        incomes = (List<IncomeTypeBean.IncomeType>) o;
        incomeFragment.setIncomes(incomes);
    };

    CommonApiUtils.CallBack cb_expenses = (o) -> {
        expenses = (List<ExpensesTypeBean.ExpensesType>) o;
        expenseFragment.setExpenses(expenses);
        hideLoading();
    };

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        if (event.getRxBusKey() == 902) {
            finish();
        }
    }
}
