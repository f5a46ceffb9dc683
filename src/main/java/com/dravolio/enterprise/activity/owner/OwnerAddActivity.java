/*
 * Collects the data for a new owner lease through four fragments and then opens the cycle-plan
 * screen. All four fragments get one Bundle that holds the activity's OwnerLease under "lease".
 * The top-bar right button runs actionCyclePlan, which checks the info fragment first and then
 * calls each fragment's getter. Only after that does it read the rooms and rent plans from
 * ownerLease. An RxBus event with key 1001 closes the screen.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.OwnerUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.fragment.LeaseBottomEditFragment;
import com.dravolio.enterprise.fragment.OwnerAccountEditFragment;
import com.dravolio.enterprise.fragment.OwnerInfoEditFragment;
import com.dravolio.enterprise.fragment.OwnerLeaseEditFragment;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.ToolUtils;

/**
 * 新增  房东 合同
 */
public class OwnerAddActivity extends BaseActivity {
    private Context context;
    /**
     * Created when the activity is built, so the same object is ready to go into the fragments'
     * Bundle and later into the cycle-plan Bundle.
     */
    private OwnerLease ownerLease = new OwnerLease();
    private OwnerInfoEditFragment fragment_info_edit;
    private OwnerLeaseEditFragment fragment_edit;
    private OwnerAccountEditFragment fragment_account;
    private LeaseBottomEditFragment fragment_bottom_edit;
    private ScrollView sv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_add);
        context = this;
        setTopBarTitle(R.string.text_owner_add);
        setRightText(R.string.text_next);
        initView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        actionCyclePlan();
    }

    private void initView() {
        sv_content = findViewById(R.id.sv_content);
        // Any touch on the scroll area calls resetSideDel on the lease fragment. Returning false
        // leaves the event unconsumed, so scrolling still works.
        sv_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fragment_edit.resetSideDel();
                return false;
            }
        });
        initFragment();
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // One Bundle is shared by every fragment, so all of them get the same "lease" entry.
        Bundle bundle = new Bundle();
        bundle.putSerializable("lease", ownerLease);
        fragment_info_edit = new OwnerInfoEditFragment();
        ft.replace(R.id.fragment_info_edit, fragment_info_edit);
        fragment_info_edit.setArguments(bundle);
        fragment_edit = new OwnerLeaseEditFragment();
        ft.replace(R.id.fragment_edit, fragment_edit);
        fragment_edit.setArguments(bundle);
        fragment_account = new OwnerAccountEditFragment();
        ft.replace(R.id.fragment_account, fragment_account);
        fragment_account.setArguments(bundle);
        fragment_bottom_edit = new LeaseBottomEditFragment();
        ft.replace(R.id.fragment_bottom_edit, fragment_bottom_edit);
        fragment_bottom_edit.setArguments(bundle);
        // The fragment fields are assigned before this commit, so actionCyclePlan can call them
        // even though the transaction is applied later.
        ft.commit();
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) {
        }
    }

    private void actionCyclePlan() {
        // A failed check stops here, before any fragment getter runs or any later check is made.
        if (!fragment_info_edit.CheckDatas())
            return;
        fragment_info_edit.getOwnerInfo();
        fragment_edit.getOwnerLease();
        fragment_account.getAccount();
        fragment_bottom_edit.getRemind();

        // Rooms are read only after the getters above have run. An empty list keeps the user on
        // this screen.
        if (ownerLease.getRooms().size() == 0) {
            ToolUtils.Toast_S("请选择签约房间");
            return;
        }
        // A positive result is shown as the period number in the message, for example 3 gives
        // "第3期…". A result of zero or below lets the flow go on.
        int tag = OwnerUtils.getUnUsePlanByRent(ownerLease);
        if (tag > 0) {
            ToolUtils.Toast_S("第" + tag + "期账单租金不能小于0,请重新设置租金");
            return;
        }


        Bundle bundle = new Bundle();
        bundle.putSerializable("ownerLease", ownerLease);
        // opType 0 is the value this screen sends to OwnerCyclePlanListActivity.
        bundle.putInt("opType", 0);
        startActivity(OwnerCyclePlanListActivity.class, bundle);

    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Key 1001 closes this screen. Any other key is left to the base class only.
        if (event.getRxBusKey() == 1001) {
            finish();
        }
    }

}
