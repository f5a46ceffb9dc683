/*
 * Shows two FinanceAddFragment pages, income and expenses, in a pager that cannot be swiped and is
 * bound to a tab bar with its own back button in place of the standard toolbar. On creation it
 * requests the income and expense type lists through CommonApiUtils, and each callback hands its
 * list to the matching fragment. Switching tabs tells both fragments whether the income tab is
 * current. The screen closes itself when an RxBus event with key 902 carries a state other than 1.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FragmentAdapter;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.fragment.FinanceAddFragment;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FinanceAddActivity extends BaseActivity {

    private Context mContext;
    private ImageButton iv_left;
    private TextView tv_right;
    private TabLayout mTabLayout;
    private CustomViewPager vp_show;
    private FragmentAdapter mAdapter;
    private FinanceAddFragment incomeFragment;
    private FinanceAddFragment expenseFragment;
    /**
     * Title order matches mFragments order: index 0 is income and index 1 is expenses, which the
     * tab listener's position test relies on.
     */
    private String[] titles = {CommonUtils.getString(R.string.text_income), CommonUtils.getString(R.string.text_expenses)};
    private List<Fragment> mFragments = new ArrayList<>();
    private List<IncomeTypeBean.IncomeType> incomes;
    private List<ExpensesTypeBean.ExpensesType> expenses;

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
        tv_right.setVisibility(View.GONE);
        // Both callbacks call hideLoading, so the indicator goes away when the first of the two
        // responses arrives.
        showLoading();
        CommonApiUtils.getIncomeTypeList(mContext, cb_income);
        CommonApiUtils.getExpensesType(mContext, cb_expenses);
    }

    private void initView() {
        incomeFragment = new FinanceAddFragment();
        expenseFragment = new FinanceAddFragment();

        mFragments.add(incomeFragment);
        mFragments.add(expenseFragment);

        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // With paging off, pages change only through the tabs.
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both fragments get the same flag, which is true only for tab position 0.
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

    CommonApiUtils.CallBack cb_income = o -> {
        // The cast relies on getIncomeTypeList delivering a list of IncomeType.
        incomes = (List<IncomeTypeBean.IncomeType>) o;
        incomeFragment.setIncomes(incomes);
        hideLoading();
    };

    CommonApiUtils.CallBack cb_expenses = o -> {
        expenses = (List<ExpensesTypeBean.ExpensesType>) o;
        expenseFragment.setExpenses(expenses);
        hideLoading();
    };

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // The payload is parsed as an int from its string form; for example "0" finishes the
        // screen and "1" keeps it open.
        if (rxBusEvent.getRxBusKey() == 902) {
            int openState = Integer.parseInt(rxBusEvent.getRxBusData().toString());
            if (openState != 1) {//关闭状态
                finish();
            }
        }
    }
}
