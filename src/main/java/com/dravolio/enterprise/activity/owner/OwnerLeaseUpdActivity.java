/*
 * Edits one part of an owner lease, chosen by the updType extra: 0 for owner details, 1 for lease
 * terms, 2 for account and other details. initView places the matching edit fragment or fragments
 * and puts the lease into their arguments. onRightClick calls those fragments' data methods, then
 * sends this activity's lease to the matching OwnerApi modify call. For lease terms with no cycle
 * plan, getCyclePlans first fetches a plan and then saves in one chain. Each successful save posts
 * the lease under key 1002 and finishes.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.OwnerUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.LeaseBottomEditFragment;
import com.dravolio.enterprise.fragment.OwnerAccountEditFragment;
import com.dravolio.enterprise.fragment.OwnerInfoEditFragment;
import com.dravolio.enterprise.fragment.OwnerLeaseEditFragment;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.owner.OwnerCyclePlan;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主变更
 */
public class OwnerLeaseUpdActivity extends BaseActivity {

    private Context context;
    private OwnerLease lease;
    /**
     * Chooses both the fragments initView creates and the fragment fields onRightClick uses, so
     * the two switches must stay aligned; fields for fragments not chosen stay null.
     */
    private int updType;//0业主信息/1租约信息/2其他信息
    LeaseBottomEditFragment leaseBottomEditFragment;
    OwnerAccountEditFragment ownerAccountEditFragment;
    OwnerInfoEditFragment ownerInfoEditFragment;
    OwnerLeaseEditFragment ownerLeaseEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_lease_upd);
        context=this;
        lease = (OwnerLease) getIntent().getSerializableExtra("lease");
        updType = getIntent().getIntExtra("updType",0);
        setTopBarTitle("修改租约");
        setRightText(R.string.text_save);
        initView();
    }

    private void initView() {
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	Bundle bundle=new Bundle();
    	bundle.putSerializable("lease", lease);
    	
    	switch (updType) {
		case 0:
			setTopBarTitle("修改业主信息");
			transaction.replace(R.id.fl_content, ownerInfoEditFragment=new OwnerInfoEditFragment());
			ownerInfoEditFragment.setArguments(bundle);
			break;
		case 1:
			setTopBarTitle("修改租约信息");
			transaction.replace(R.id.fl_content, ownerLeaseEditFragment=new OwnerLeaseEditFragment());
			ownerLeaseEditFragment.setArguments(bundle);
			// Touching tv_transfer resets the lease fragment's side delete state. Returning false
			// leaves the touch unconsumed.
			findViewById(R.id.tv_transfer).setOnTouchListener((v, event) -> {
				ownerLeaseEditFragment.resetSideDel();
				return false;
			});
			break;
		case 2:
			setTopBarTitle("修改其他信息");
			// The account container is made visible only in this case. Both fragments go into the
			// single transaction committed below.
			findViewById(R.id.fl_account).setVisibility(View.VISIBLE);
			transaction.replace(R.id.fl_account, ownerAccountEditFragment=new OwnerAccountEditFragment());
			ownerAccountEditFragment.setArguments(bundle);
		
			transaction.replace(R.id.fl_content, leaseBottomEditFragment=new LeaseBottomEditFragment());
			leaseBottomEditFragment.setArguments(bundle);
			break;
		}
		
		transaction.commit();
	}
    
    @Override
    public void onRightClick() {
    	super.onRightClick();
    	Observable observable=null;
    	switch (updType) {
		case 0:
			// A failed check returns before showLoading, so nothing is sent and no loading is
			// shown.
			if (!ownerInfoEditFragment.CheckDatas()) return;
			ownerInfoEditFragment.getOwnerInfo();
			observable= OwnerApi.getInstance().modifyOwner(lease);
			break;
		case 1:
			ownerLeaseEditFragment.getOwnerLease();
			// An empty cycle plan list takes the getCyclePlans path, which shows its own loading
			// and performs the save itself, hence the early return.
			if (lease.getCyclePlan().size() == 0) {//说明没有自动生成账单
				getCyclePlans();
				return;
			} else {//说明账单已经生成
				// A positive result is the number of a period whose rent would be below zero. It
				// is shown to the user and the save is abandoned.
				int unUsePlanByRent = OwnerUtils.getUnUsePlanByRent(this.lease);
				if (unUsePlanByRent > 0) {
					ToolUtils.Toast_S("第" + unUsePlanByRent + "期账单租金不能小于0,请重新设置租金");
					return;
				}
				observable= OwnerApi.getInstance().modifyOwnerLease(lease);
			}
			break;
		case 2:
			ownerAccountEditFragment.getAccount();
			leaseBottomEditFragment.getRemind();
			observable= OwnerApi.getInstance().modifyOwnerOther(lease);
			break;
		}
		showLoading();
    	if (observable!=null) {
			observable.compose(RxSchedulers.io_main())
		    .compose(bindUntilEvent(ActivityEvent.DESTROY))
		    .subscribe(new BaseObserver<String>(context) {
				@Override
				protected void onHandleSuccess(Object result) {
					hideLoading();
					ToolUtils.Toast_S("修改成功");
					RxBus.getDefault().post(new RxBusEvent<>(1002, lease));
					finish();
				}
			});
    	}
		
	}
    
    /**
	 * 含租金的账单修改 生成账单
	 */
	private void getCyclePlans() {
		showLoading();
		OwnerApi.getInstance().getCyclePlan(lease,null)
		.compose(RxSchedulers.io_main())
		.compose(bindUntilEvent(ActivityEvent.DESTROY))
		.doOnNext(s -> {
			// In doOnNext the response is parsed as the plan list and the rent change history is
			// cut to the single entry from OwnerUtils.getFirstRentChange. Both are stored on lease
			// before the flatMap below sends it.
			List<OwnerCyclePlan> cyclePlan = new Gson().fromJson(s, new TypeToken<List<OwnerCyclePlan>>(){}.getType());
			List<RentChange> list = new ArrayList<>();
			list.add(OwnerUtils.getFirstRentChange(lease));
			lease.setRentChange(list);
			lease.setCyclePlan(cyclePlan);
		})
		.observeOn(Schedulers.io())
		.flatMap(s -> OwnerApi.getInstance().modifyOwnerLease(lease))
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new BaseObserver<String>(CommonUtils.getContext()) {
			@Override
			protected void onHandleSuccess(Object result) {
				RxBus.getDefault().post(new RxBusEvent<>(1002,lease));
				hideLoading();
				finish();
			
			}
		});
	}
    
}
