/*
 * Lists owner leases in three tabs, each an OwnerListFragment with filterType 0, 1 or 2, and keeps
 * the tab labels and per-tab counts current. initView builds the fragments and hands the titles
 * array and the counts list to FragmentAdapter. loadTitle and loadCount then fill those same
 * objects from server responses and call notifyDataSetChanged. Counts reload whenever a
 * lease-changing RxBus event arrives. The top-bar buttons open search or history, or leave the
 * screen.
 */
package com.dravolio.enterprise.activity.owner;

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
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.OwnerListFragment;
import com.dravolio.enterprise.model.CalcSet;
import com.dravolio.enterprise.model.owner.OwnerLeases;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class OwnerListActivity extends BaseActivity {
    private Context context;
    private TabLayout tabLayout;
    private CustomViewPager vp_show;
    private ImageButton iv_left,iv_search,iv_his;
    private FragmentAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<Integer> counts;
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_list);
        context=this;
        initTopBar();
        initView();
        // Both loads run after initView, because their callbacks use titles, counts and mAdapter,
        // which initView creates.
        loadTitle();
        loadCount();
    }

    View.OnClickListener onClickListener = v -> {
        if(ToolUtils.isFastClick())return;
        // intent stays null for the back button, so only search and history start a new activity.
        Intent intent = null;
        switch(v.getId()) {
            case R.id.iv_search://搜索
                intent = new Intent(context, SingleSearchActivity.class);
                intent.putExtra("searchType", 3);
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_his:
                intent = new Intent(context, OwnerListHisActivity.class);
                break;
        }
        if(intent != null)startActivity(intent);
    };

    private TextView tv_lease_title;
    private void initTopBar() {
        hideToolBar();
        iv_left = findViewById(R.id.iv_left);
        iv_search = findViewById(R.id.iv_search);
        iv_his = findViewById(R.id.iv_his);
        tv_lease_title = findViewById(R.id.tv_lease_title);
        tv_lease_title.setText(R.string.text_owner_title);
        iv_left.setOnClickListener(onClickListener);
        iv_search.setOnClickListener(onClickListener);
        iv_his.setOnClickListener(onClickListener);
    }
    private void initView() {
        titles = CommonUtils.getStringArray(R.array.owner_list_tab);
        // counts starts empty, so the adapter has no numbers until loadCount's response arrives.
        counts = new ArrayList<>();
        iniFragment();
        vp_show =  findViewById(R.id.vp_show);
        tabLayout =  findViewById(R.id.tab_lease);
        mAdapter = new FragmentAdapter(context, getSupportFragmentManager(), mFragments, titles, counts);//加载adapter
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);
        // With an offscreen limit of 3 and only three fragments, the ViewPager keeps every tab's
        // fragment once it is created.
        vp_show.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(vp_show);
        // The add row is shown only when AuthorityUtils.checkPermissions(210) passes; otherwise it
        // is set to GONE and takes no space.
        findViewById(R.id.ll_add_bg).setVisibility(AuthorityUtils.checkPermissions(210) ? View.VISIBLE:View.GONE);
    }
    //获取标题
    private void loadTitle() {
        SettingApi.getInstance().getCalcSet()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        CalcSet set=CalcSet.objectFromData(result.toString());
                        // Only the second tab label is replaced, built from the configured owner
                        // expiry day count; a value of 30 gives "30天内到期". The element is written
                        // into the same array the adapter was given.
                        titles[1]=set.getOwnerExpireDay()+"天内到期";
                        mAdapter.notifyDataSetChanged();
                    }
                });

    }
    /**
     * Tab position i gets filterType i, so the order of R.array.owner_list_tab must match this
     * numbering.
     */
    private void iniFragment() {
        for (int i = 0; i < 3; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("filterType", i);
            OwnerListFragment fragment = new OwnerListFragment();
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
    }

    /**
     * 获取不同状态数量
     */
    private void loadCount() {
        OwnerApi.getInstance().getLeaseCount()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // The list is cleared and refilled rather than reassigned, keeping the
                        // object FragmentAdapter was given. The order of leases.getCounts()
                        // decides which tab shows which number.
                        counts.clear();
                        OwnerLeases leases = OwnerLeases.objectFromData(result.toString());
                        counts.addAll(leases.getCounts());
                        mAdapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if(ToolUtils.isFastClick())return;
        // After the fast-click guard, every item click opens OwnerAddActivity, whichever view was
        // clicked.
        startActivity(new Intent(context, OwnerAddActivity.class));
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Lease-changing events, including 1002 from the edit screen, reload the tab counts.
            // The events that reload counts here include 1006, which the renew screen
            // posts.
            case 1001:
            case 1002:
            case 1004:
            case 1005:
            case 1006:
                loadCount();
                break;
            // Other keys cause no reload here.
            default:
                break;
        }
    }
}
