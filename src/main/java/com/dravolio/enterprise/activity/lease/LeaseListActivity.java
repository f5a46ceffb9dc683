/*
 * Shows leases in three tabs that all use LeaseListFragment, filled by one request that returns
 * all, due and overdue leases together with their counts. onCreate builds the pager before
 * loadTitle and loadData, because both callbacks write into the titles array and counts list the
 * FragmentAdapter was built with and then call notifyDataSetChanged. Custom buttons replace the
 * toolbar for back, search and history. The add entry appears only with permission 50, and RxBus
 * events either reload the lists or close the screen.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.SingleSearchActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FragmentAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.LeaseListFragment;
import com.dravolio.enterprise.model.CalcSet;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.LeaseCountBean;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同列表界面
 */
public class LeaseListActivity extends BaseActivity {

    private Context mContext;

    private CustomViewPager vp_show;
    private TabLayout mTabLayout;
    private FragmentAdapter mAdapter;//viewpage adapter

    /**
     * Tab order is fixed: index 0 is all, 1 is due soon and 2 is overdue. setLeases and counts
     * follow the same order.
     */
    private LeaseListFragment allFragment, soonExpireFragment, haveExpireFragment;
    private List<Fragment> mFragments = new ArrayList<>();

    private String[] titles;
    /**
     * Given to the adapter and refilled in tab order by loadData.
     */
    private List<Integer> counts;

    private ImageButton iv_left, iv_search, iv_his;
    private TextView tv_lease_title;

    private List<HouseInfo> alls, dues,overdues;

    private LeaseCountBean leaseCountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lease_list);
        mContext = this;
        initTopBar();
        initView();
        loadTitle();
        loadData();
        setAuthority();
    }

    private void initTopBar(){
        hideToolBar();
        iv_left = (ImageButton)findViewById(R.id.iv_left);
        iv_search = (ImageButton)findViewById(R.id.iv_search);
        iv_his = (ImageButton)findViewById(R.id.iv_his);
        tv_lease_title = (TextView)findViewById(R.id.tv_lease_title);
        tv_lease_title.setText(R.string.text_index_lease);
        iv_left.setOnClickListener(onClickListener);
        iv_search.setOnClickListener(onClickListener);
        iv_his.setOnClickListener(onClickListener);
    }

    private void setAuthority() {
        findViewById(R.id.ll_lease_add).setVisibility(AuthorityUtils.checkPermissions(50) ? View.VISIBLE : View.GONE);
    }

    private void initView(){
        titles = CommonUtils.getStringArray(R.array.lease_status);
        counts = new ArrayList<>();
        allFragment = new LeaseListFragment();
        soonExpireFragment = new LeaseListFragment();
        haveExpireFragment = new LeaseListFragment();
        mFragments.add(allFragment);
        mFragments.add(soonExpireFragment);
        mFragments.add(haveExpireFragment);
        vp_show = (CustomViewPager)findViewById(R.id.vp_show);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mAdapter = new FragmentAdapter(mContext,getSupportFragmentManager(),mFragments,titles,counts);
        vp_show.setAdapter(mAdapter);
        // Swiping between pages is turned off, so pages change only through the tabs. With three
        // pages, an offscreen limit of 3 keeps every fragment alive when switching tabs.
        vp_show.setPagingEnabled(false);
        vp_show.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(vp_show);
    }

    private void loadTitle(){
        SettingApi.getInstance().getCalcSet().compose(RxSchedulers.io_main()).compose(bindUntilEvent( ActivityEvent.DESTROY )).subscribe(new BaseObserver<String>(mContext){
            @Override
            protected void onHandleSuccess(Object data) {
                CalcSet calcSet = CalcSet.objectFromData(data.toString());
                // Only the second tab's title changes: it becomes the expire-day setting followed
                // by a fixed suffix, so a setting of 30 gives "30" plus that suffix.
                titles[1] = calcSet.getLeaseExpireDay() + "天内到期";
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets all three lists to empty before the request. The loading indicator is hidden only in
     * the success callback.
     */
    private void loadData(){
        alls = new ArrayList<>();
        dues = new ArrayList<>();
        overdues = new ArrayList<>();
        showLoading();
        LeaseApi.getInstance().getAppLeaseList(0,0,0).compose(RxSchedulers.io_main()).compose(bindUntilEvent( ActivityEvent.DESTROY )).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object data) {
                hideLoading();
                leaseCountBean = LeaseCountBean.objectFromData(data.toString());
                alls = leaseCountBean.getAll();
                dues = leaseCountBean.getDue();
                overdues = leaseCountBean.getOverdue();
                allFragment.setLeases(alls,0);
                soonExpireFragment.setLeases(dues,1);
                haveExpireFragment.setLeases(overdues,2);
                // Cleared before being refilled so repeated loads do not add extra entries. For
                // example, counts of 12, 3 and 1 give [12, 3, 1].
                counts.clear();
                counts.add(leaseCountBean.getAllCount());
                counts.add(leaseCountBean.getDueCount());
                counts.add(leaseCountBean.getOverdueCount());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    View.OnClickListener onClickListener = view -> {
        if(ToolUtils.isFastClick())return;
        // Stays null for the back button, so only search and history start a new screen.
        Intent intent = null;
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_search:
                intent = new Intent(mContext, SingleSearchActivity.class);
                // Search type 0 here, while the history screen sends 1.
                intent.putExtra("searchType", 0);
                break;
            case R.id.iv_his:
                intent = new Intent(mContext, LeaseHisActivity.class);
                break;

        }
        if(intent != null){
            startActivity(intent);
        }
    };

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if(ToolUtils.isFastClick())return;
        // Starts the first step of adding a lease, after the same fast-click guard the top-bar
        // buttons use.
        startActivity(new Intent(mContext,LeaseAddStepOActivity.class));
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()){
            // Keys 412, 543 and 813, also handled by LeaseHisActivity, together with 312 and 803,
            // reload every tab; key 546 closes this screen.
            case 312:
            case 412:
            case 543:
            case 803:
            case 813:
                loadData();
                break;
            case 546:
                finish();
                break;
        }
    }

}
