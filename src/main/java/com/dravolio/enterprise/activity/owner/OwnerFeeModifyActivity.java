/*
 * An Android screen that edits an owner lease's fee items, rent period and advance-billing days,
 * then saves them through OwnerApi. onCreate reads the lease from the intent, fills the views, and
 * sorts its cycle plans into the first unpaid plan, the paid plans and the paid rent changes. It
 * then inflates one editable row per fee into ll_fees. Before saving or opening the plan screen,
 * getOwnerLease copies the edited fields back into the lease. When no cycle plan is held, a new
 * one is fetched first; otherwise only unpaid plans and rent changes from the first unpaid period
 * onward are sent.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.OwnerUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.owner.OwnerCyclePlan;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 业主端 变更收费项目
 */

public class OwnerFeeModifyActivity extends BaseActivity {
	private Context context;
	private OwnerLease ownerLease;
	/**
	 * Holds the reference returned by the lease in onCreate; the fee-selection callback clears and
	 * refills this same list.
	 */
	private List<FeeInfo> fees;
	private int depositNum;
	private int rentNum;
	/**
	 * A value of 4 hides the payment-period row and the advance-days row in initData.
	 */
	private int settlementUnit;
	private LinearLayoutCompat ll_fees;
	private LinearLayout ll_bill_start_date_ahead;
	private EditText et_bill_start_date_ahead;
	private SuperTextView stv_payment_periods, stv_cycle_plan;
	private static final int CHANGE_RENT_PERIOD = 1;
	/**
	 * An empty list means a plan must be fetched from the server before saving or opening the plan
	 * screen. Confirming a rent-period change clears it, and acceptRxBus replaces it.
	 */
	List<OwnerCyclePlan> ownerCyclePlans = new ArrayList<>();
	/**
	 * Stays -1 until arrivedAdvanceDays stores the lease value; getOwnerLease shifts bill dates
	 * only when this is at least 0 and differs from the new value.
	 */
	private int oldAdvanceDays = -1;
	/**
	 * Filled once in initData; requestCyclePlan puts these paid plans ahead of a freshly fetched
	 * plan.
	 */
	private List<OwnerCyclePlan> payPlans = new ArrayList<>();
	private List<RentChange> payRentChanges = new ArrayList<>();
	/**
	 * Stays null when no plan is unpaid; it is sent to getCyclePlan and is the period cutoff in
	 * setResChangeAndPlan.
	 */
	OwnerCyclePlan firstUnPayPlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_owner_fee_modify);
		context = this;
		// The intent must carry a Serializable OwnerLease under "lease"; a missing extra gives
		// null, and the next line then throws.
		ownerLease = (OwnerLease) getIntent().getSerializableExtra("lease");
		fees = ownerLease.getLeaseFees();
		setTopBarTitle(R.string.text_lease_upd);
		setRightText(R.string.text_save);
		// bindViews must run before initData, which writes into the views, and addFees needs
		// ll_fees bound.
		bindViews();
		initData();
		addFees();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		modifyLeaseFee();
	}

	/**
	 * 绑定view
	 */
	private void bindViews() {
		ll_fees = findViewById(R.id.ll_fees);
		stv_payment_periods = findViewById(R.id.stv_payment_periods);
		ll_bill_start_date_ahead = findViewById(R.id.ll_bill_start_date_ahead);
		et_bill_start_date_ahead = findViewById(R.id.et_bill_start_date_ahead);
		stv_cycle_plan = findViewById(R.id.stv_cycle_plan);
	}

	/**
	 * 获取传递过来的租约信息 组装页面数据
	 */
	private void initData() {
		depositNum = ownerLease.getDepositNum();
		rentNum = ownerLease.getRentNum();
		settlementUnit = ownerLease.getSettlementUnit();
		stv_payment_periods.setRightString(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
		// 按天计费隐藏交租周期
		stv_payment_periods.setVisibility(settlementUnit != 4 ? View.VISIBLE : View.GONE);
		ll_bill_start_date_ahead.setVisibility(settlementUnit != 4 ? View.VISIBLE : View.GONE);
		arrivedAdvanceDays();
		ownerCyclePlans = ownerLease.getCyclePlan();
		OwnerUtils.setCyclePlan(ownerCyclePlans, ownerLease.getRentChange());
		// These three scans read ownerCyclePlans and the lease's rent changes; payStatus 0 marks
		// an unpaid entry and 1 a paid one.
		getFirstUnPay();
		getPayPlans();
		getPayRentChanges();
		setAuthority();
	}

	/**
	 * 获取第一个未支付周期
	 */
	private void getFirstUnPay() {
		for (OwnerCyclePlan cyclePlan : ownerCyclePlans) {
			if (cyclePlan.getPayStatus() == 0) {
				firstUnPayPlan = cyclePlan;
				break;
			}
		}
	}

	/**
	 * 获取已支付的周期
	 */
	private void getPayPlans() {
		for (OwnerCyclePlan cyclePlan : ownerCyclePlans) {
			if (cyclePlan.getPayStatus() == 1) {
				payPlans.add(cyclePlan);
			}
		}
	}

	/**
	 * 获取已支付的变更
	 */
	private void getPayRentChanges() {
		List<RentChange> allChange = ownerLease.getRentChange();
		for (RentChange rentChange : allChange) {
			if (rentChange.getPayStatus() == 1) {
				payRentChanges.add(rentChange);
			}
		}
	}

	/**
	 * 设置变更和排出计划权限
	 */
	private void setAuthority() {
		boolean flag = AuthorityUtils.checkPermissions(213);
		if (flag) {
			// With permission 213, the cycle-plan entry is shown only for a lease whose id is
			// nonzero.
			stv_cycle_plan.setVisibility(ownerLease.getId() != 0 ? View.VISIBLE : View.GONE);
		} else {
			stv_cycle_plan.setVisibility(View.GONE);
		}
	}

	/**
	 * 给费项列表添加子费项
	 */
	private void addFees() {
		for (FeeInfo feeInfo : fees) {
			addItem(feeInfo, ll_fees);
		}
	}

	/**
	 * 添加子费项
	 */
	private void addItem(FeeInfo feeInfo, final LinearLayoutCompat ll_fees) {
		if (ll_fees == null) {
			return;
		}
		final View view = LayoutInflater.from(context).inflate(R.layout.item_room_deposits_edit, null);
		// The FeeInfo is kept as the row's tag so getItems can recover it and write the edited
		// amount into it.
		view.setTag(feeInfo);
		final LinearLayout ll_curr_item = view.findViewById(R.id.ll_curr_item);
		ImageView iv_del = view.findViewById(R.id.iv_del);
		TextView tv_fee_name = view.findViewById(R.id.tv_fee_name);
		DecimalLimit2EditText et_price = view.findViewById(R.id.et_price);
		// Shows the absolute amount, so a stored negative amount appears without its sign.
		et_price.setText(StringUtils.double2Str(Math.abs(feeInfo.getFeeMoney())));
		TextView tv_delete = view.findViewById(R.id.tv_delete);
		tv_fee_name.setText(feeInfo.getFeeName());

		// The icon only starts the ItemDeleteUtils slide; the row is removed when tv_delete is
		// tapped.
		iv_del.setOnClickListener(v -> ItemDeleteUtils.startMove(ll_curr_item, tv_delete));

		tv_delete.setOnClickListener(v -> {
			// Clears the static current-item reference in ItemDeleteUtils before the row leaves
			// the layout.
			ItemDeleteUtils.ll_curr_item = null;
			ll_fees.removeView(view);
		});

		ll_fees.addView(view);
	}

	/**
	 * 点击保存 修改租约信息 更新费项
	 */
	private void modifyLeaseFee() {
		// Runs first so the lease carries the current rent period, settlement unit and advance
		// days before the fee rows are read.
		getOwnerLease();
		ownerLease.setLeaseFees(getItems(ll_fees));
		showLoading();
		if (ownerCyclePlans.size() == 0) {
			ownerLease.setRentChange(new ArrayList<RentChange>());
			// The plan is fetched starting from firstUnPayPlan and parsed from JSON into the lease
			// in doOnNext. flatMap then sends updLeaseAndFee on an IO thread, so an error in the
			// fetch skips the update.
			OwnerApi.getInstance().getCyclePlan(ownerLease, firstUnPayPlan).compose(RxSchedulers.io_main())
					.compose(bindUntilEvent(ActivityEvent.DESTROY)).doOnNext(s -> {
				List<OwnerCyclePlan> cyclePlans = new Gson().fromJson(s, new TypeToken<List<OwnerCyclePlan>>() {
				}.getType());
				ownerLease.setCyclePlan(cyclePlans);
			}).observeOn(Schedulers.io()).flatMap(s -> OwnerApi.getInstance().updLeaseAndFee(ownerLease))
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<String>(CommonUtils.getContext()) {
				@Override
				protected void onHandleSuccess(Object data) {
					// 修改成功 通知列表界面刷新
					RxBus.getDefault().post(new RxBusEvent<>(1002, null));
					hideLoading();
					finish();
				}
			});
		} else {
			// Trims the lease to unpaid plans and later rent changes, then sends only the update
			// call.
			setResChangeAndPlan();
			OwnerApi.getInstance().updLeaseAndFee(ownerLease).compose(RxSchedulers.io_main())
					.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<String>(context) {
				@Override
				protected void onHandleSuccess(Object data) {
					// 修改成功 通知列表界面刷新
					RxBus.getDefault().post(new RxBusEvent<>(1002, null));
					finish();
				}
			});
		}
	}

	/**
	 * 设置变更和计划
	 */
	private void setResChangeAndPlan() {
		List<RentChange> changes = new ArrayList<>();
		List<OwnerCyclePlan> cyclePlans = new ArrayList<>();
		if (firstUnPayPlan != null) {
			List<RentChange> sourceChanges = ownerLease.getRentChange();
			for (RentChange rentChange : sourceChanges) {
				// Example: if the first unpaid plan is period 3, changes at periods 3 and 4 are
				// kept and one at period 2 is dropped; with no unpaid plan, no change is kept.
				if (rentChange.getBillPeriods() >= firstUnPayPlan.getBillPeriods()) {
					changes.add(rentChange);
				}
			}
		}
		List<OwnerCyclePlan> sourcePlans = ownerLease.getCyclePlan();
		for (OwnerCyclePlan cyclePlan : sourcePlans) {
			if (cyclePlan.getPayStatus() == 0) {
				cyclePlans.add(cyclePlan);
			}
		}
		ownerLease.setRentChange(changes);
		ownerLease.setCyclePlan(cyclePlans);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(View view) {
		super.onItemClick(view);
		// Repeated taps within the fast-click window are ignored.
		if (ToolUtils.isFastClick()) {
			return;
		}
		switch (view.getId()) {
			case R.id.stv_fee_add:
				CommonApiUtils.getExpensesType(context, expensesTypeCallBack);
				break;
			case R.id.stv_payment_periods:
				checkRentChangesAndTurn(CHANGE_RENT_PERIOD);
				break;
			case R.id.stv_cycle_plan:
				requestCyclePlan();
				break;
		}
	}

	private void checkRentChangesAndTurn(int changeType) {
		// The only caller here passes CHANGE_RENT_PERIOD, so the title names the rent period.
		String title = getString(R.string.text_cycle_plan_change_content, changeType == CHANGE_RENT_PERIOD ? "交租周期" : "提前交租天数");
		if (ownerCyclePlans.size() > 0) {
			DialogUtils.ShowSelectDialogUnCancel(context, "提醒", title, result -> {
				// Only result 1 clears the held plan, which forces a refetch on the next save or
				// plan view; any other result leaves everything unchanged.
				if ((int) result == 1) {
					ownerCyclePlans.clear();
					rentChangesDoTurn(changeType);
				}
			});
		} else {
			rentChangesDoTurn(changeType);
		}
	}

	private void rentChangesDoTurn(int changeType) {
		if (changeType == CHANGE_RENT_PERIOD) {
			// The selection reaches PaymentPeriodsCallBack, which updates the fields that
			// getOwnerLease later copies into the lease.
			DialogUtils.ShowPaymentPeriodsByBillIsToAccount(context, R.string.text_rent_periods,
					stv_payment_periods.getRightView(), rentNum, depositNum, settlementUnit, PaymentPeriodsCallBack);
		}
	}

	/**
	 * 获取排出计划并且跳转界面
	 */
	private void requestCyclePlan() {
		getOwnerLease();
		if (ownerCyclePlans.size() == 0) {
			showLoading();
			OwnerApi.getInstance().getCyclePlan(ownerLease, firstUnPayPlan).compose(RxSchedulers.io_main())
					.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<String>(context) {
				@Override
				protected void onHandleSuccess(Object data) {
					hideLoading();
					// The list becomes paid plans followed by the fetched plans, and the rent
					// changes are reset to the paid ones.
					ownerCyclePlans.addAll(payPlans);
					ownerCyclePlans.addAll(new Gson().fromJson(data.toString(), new TypeToken<List<OwnerCyclePlan>>() {
					}.getType()));
					ownerLease.setRentChange(payRentChanges);
					ownerLease.setCyclePlan(ownerCyclePlans);
					actionCyclePlan();
				}
			});
		} else {
			actionCyclePlan();
		}
	}

	private void actionCyclePlan() {
		// Reassigned because acceptRxBus may have replaced ownerCyclePlans since the last call.
		ownerLease.setCyclePlan(ownerCyclePlans);
		Intent intent = new Intent(context, OwnerCyclePlanListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ownerLease", ownerLease);
		bundle.putInt("opType", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 获取费项回调
	CommonApiUtils.CallBack<List<ExpensesTypeBean.ExpensesType>> expensesTypeCallBack = expensesTypes -> {
		hideLoading();
		if (expensesTypes != null) {
			// getItems runs here too, so amounts typed into the rows are written into their
			// FeeInfo objects before FeeUtils merges them.
			FeeUtils.getFeesByExpense(expensesTypes, fees, getItems(ll_fees), false);
			DialogUtils.showIncomeOrExpensesMultiple(context, R.string.text_fee_fixed_other, fees, this.FeeSelect_CB);
		}
	};

	// 费项选择回调
	DialogUtils.CallBack<List<FeeInfo>> FeeSelect_CB = data -> {
		// Fills the shared fee list with the selection, then addFees appends a row to ll_fees for
		// each fee in it.
		fees.clear();
		fees.addAll(data);
		addFees();
	};

	// 交租周期修改回调
	DialogUtils.CallBack PaymentPeriodsCallBack = data -> {
		int[] ints = (int[]) data;
		// The array order is rent count, deposit count, settlement unit; these values reach the
		// lease only through getOwnerLease.
		rentNum = ints[0];
		depositNum = ints[1];
		settlementUnit = ints[2];
	};

	/**
	 * 获取费项列表
	 */
	private List<FeeInfo> getItems(LinearLayoutCompat ll_fees) {
		int childCount = ll_fees.getChildCount();
		List<FeeInfo> itemList = new ArrayList<>();
		for (int i = 0; i < childCount; i++) {
			// Each child must be a LinearLayout row from addItem with a FeeInfo tag; the fee type
			// of each item is set to 0.
			LinearLayout view = (LinearLayout) ll_fees.getChildAt(i);
			FeeInfo feeInfo = (FeeInfo) view.getTag();
			DecimalLimit2EditText et_price = view.findViewById(R.id.et_price);
			feeInfo.setFeeMoney(et_price.getDouble());
			feeInfo.setFeeType(0);
			itemList.add(feeInfo);
		}
		return itemList;
	}

	private void getOwnerLease() {
		ownerLease.setRentNum(rentNum);
		ownerLease.setDepositNum(depositNum);
		ownerLease.setSettlementUnit(settlementUnit);
		// An empty field counts as 0 days.
		ownerLease.setAdvanceDays(StringUtils.toInt(StringUtils.getViewStr(et_bill_start_date_ahead)));
		for (OwnerCyclePlan cyclePlan : ownerLease.getCyclePlan()) {
			if (cyclePlan.getPayStatus() == 0){
				// 未支付周期的账单日期随提前交租天数的修改而调整
				if (oldAdvanceDays >= 0 && oldAdvanceDays != ownerLease.getAdvanceDays()) {
					cyclePlan.setBillDate(CalendarUtils.addDay(cyclePlan.getRentStart(), -ownerLease.getAdvanceDays()));
				}
			}
		}
		// Stored so that a later call with no further edit does not shift the dates again.
		oldAdvanceDays = ownerLease.getAdvanceDays();
	}

	private void arrivedAdvanceDays() {
		// Concatenating with an empty string turns the int into text for the field.
		et_bill_start_date_ahead.setText(ownerLease.getAdvanceDays() + "");
		oldAdvanceDays = ownerLease.getAdvanceDays();
	}

	@Override
	protected void acceptRxBus(RxBusEvent event) {
		super.acceptRxBus(event);
		// Key 10012 delivers an OwnerLease whose plans and rent changes replace this screen's, so
		// later saves and plan views use them.
		if (event.getRxBusKey() == 10012) {
			OwnerLease lease = (OwnerLease) event.getRxBusData();
			ownerCyclePlans = lease.getCyclePlan();
			ownerLease.setRentChange(lease.getRentChange());
			ownerLease.setCyclePlan(ownerCyclePlans);
		}
	}
}
