/*
 * Shows a lease's rent adjustments as a card list and lets the user delete them or open the add
 * screen to edit the whole set. Data comes either from the server, when the lease already has
 * bills sent to account, or from the lease passed in the intent. After each load, edit or delete,
 * the list is recalculated through BillUtils, the parallel period list is rebuilt and the adapter
 * is refreshed. Edits and deletes are broadcast on RxBus under key 1003.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.LeaseRentChange;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaseRentUpdListActivity extends BaseActivity {
	@BindView(R.id.rv_rent_upds)
	public EmptyRecyclerView rv_rent_upds;
	@BindView(R.id.view_empty)
	public EmptyStatusView view_empty;
	private Context mContext;
	private LeaseInfo leaseInfo;
	/**
	 * Bill periods of every entry in rentChanges, in the same order; handed to the add screen and
	 * kept in step by setSelBillPeriods or by removal on delete.
	 */
	private List<Integer> selectBillPeriods = new ArrayList<>();
	BaseSelectAdapter mAdapter;
	/**
	 * After bindViews this list instance is never replaced, only cleared and refilled, because it
	 * is the one given to the adapter and to BillUtils.
	 */
	List<LeaseRentChange> rentChanges;
	/**
	 * Sorts by bill period descending, so periods 3 and 7 order as 7 then 3.
	 */
	Comparator<LeaseRentChange> comparator = (o1, o2) -> o2.getBillPeriods() - o1.getBillPeriods();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_rent_upd_list);
		mContext = this;
		leaseInfo = (LeaseInfo) getIntent().getSerializableExtra("leaseInfo");
		setTopBarTitle("租金调整");
		bindViews();
		loadData();
	}

	private void bindViews() {
		rentChanges = new ArrayList<>();
		rv_rent_upds = findViewById(R.id.rv_rent_upds);
		view_empty = findViewById(R.id.view_empty);
		rv_rent_upds.setEmptyView(view_empty);
		initAdapter();
		rv_rent_upds.setLayoutManager(new LinearLayoutManager(mContext));
		rv_rent_upds.setAdapter(mAdapter);
		// The add button is hidden when the lease's settlement unit is 4.
		findViewById(R.id.tv_btn).setVisibility(leaseInfo.getSettlementUnit() != 4 ? View.VISIBLE : View.GONE);
	}

	private void initAdapter() {
		// Indexed by the change type, so types must be 0 to 4; type 4 is the signing entry.
		String[] status = {"涨租", "降租", "续租涨", "续租降", "签约"};
		mAdapter = new BaseSelectAdapter(mContext, rentChanges, R.layout.item_rent_change) {
			@Override
			public void convert(BaseViewHolder helper, Object item) {
				LeaseRentChange rentChange = (LeaseRentChange) item;
				String rent = StringUtils.double2Str(rentChange.getRent()) + "元";
				// A signing entry shows only its rent as the amount; other types show the change
				// amount and the new rent in brackets, coloured by the change's sign.
				if (rentChange.getType() == 4) {
					helper.setTextColor(R.id.tv_rent_change, R.color.text_color1);
					helper.setText(R.id.tv_rent_change, rent);
				} else {
					if (rentChange.getChangeMoney() == 0) {
						rent = "(" + rent + ")";
						helper.setTextColor(R.id.tv_rent_change, R.color.text_color1);
					} else if (rentChange.getChangeMoney() > 0) {
						rent = "(涨为" + rent + ")";
						helper.setTextColor(R.id.tv_rent_change, R.color.state_color4);
					} else {
						rent = "(降为" + rent + ")";
						helper.setTextColor(R.id.tv_rent_change, R.color.state_color2);
					}
					helper.setText(R.id.tv_rent_change, getRentChange(rentChange));
				}
				helper.setText(R.id.tv_status, status[rentChange.getType()]);
				helper.setText(R.id.tv_begin_date, rentChange.getBillPeriods() + "期账单 " + rentChange.getBillDate());
				helper.setText(R.id.tv_rent, rent);
				helper.setVisible(R.id.tv_delete, rentChange.getDelStatus() == 1);
				helper.setVisible(R.id.tv_curr, false);
				helper.setText(R.id.tv_begin_date_label, rentChange.getType() == 4 ? "签约日期" : "生效日期");
				helper.setText(R.id.tv_rent_change_label, rentChange.getType() == 4 ? "签约金额" : "调整金额");
				helper.setVisible(R.id.tv_rent, rentChange.getType() != 4);
				CardView cardView = helper.getView(R.id.cardview);
				// Entries with delete status 0 are dimmed, and only status 1 shows the delete
				// button.
				if (rentChange.getDelStatus() == 0) {
					cardView.setAlpha(0.8f);
				} else {
					cardView.setAlpha(1.0f);
				}
				helper.setOnClickListener(R.id.tv_delete, v -> {
					String msg = "此操作将删除第" + rentChange.getBillPeriods() + "期的租金调整, 是否继续?";
					DialogUtils.ShowSelectDialog(mContext, "提醒", msg, v1 -> delRentChange(rentChange));
				});
			}
		};
	}

	/**
	 * Builds the change amount text; for percentage changes it shows the absolute rate scaled by
	 * 100 before the percent sign, with the money amount in brackets, so a rate of -0.05 shows 5
	 * before the percent sign.
	 */
	private String getRentChange(LeaseRentChange rentChange) {
		String str = StringUtils.double2Str(rentChange.getChangeMoney()) + "元";
		if (rentChange.getIsScale() == 1) {
			String scale = StringUtils.double2Str(AccountUtils.mul(Math.abs(rentChange.getChangeRate()), 100)) + "%(" + StringUtils.double2Str(rentChange.getChangeMoney()) + "元)";
			str = scale;
		}
		return str;
	}

	/**
	 * 删除租金调整, 删除后若有账单租金小于0则不允许删除
	 */
	private void delRentChange(LeaseRentChange rentChange) {
		// Refuses the delete if removing this period would leave some later bill's rent below
		// zero.
		LeaseRentChange change = getUnDelChange(rentChange.getBillPeriods());
		if (change != null) {
			ToolUtils.Toast_S("删除失败，删除后第" + change.getBillPeriods() + "期账单租金小于0");
			return;
		}
		// Only leases with bills already sent to account need the server to delete; otherwise the
		// change lives only in memory and is removed locally.
		if (leaseInfo.getToAccountBillCount() > 0) {
			showLoading();
			LeaseApi.getInstance().delRentChange(rentChange.getRaiseRentId())
					.compose(RxSchedulers.io_main())
					.compose(bindUntilEvent(ActivityEvent.DESTROY))
					.subscribe(new BaseObserver<String>(mContext) {
						@Override
						protected void onHandleSuccess(Object data) {
							delRentChangeSuccess(rentChange);
							hideLoading();
						}
					});
		} else {
			delRentChangeSuccess(rentChange);
		}
	}

	/**
	 * With a single entry there is nothing after it to check, so deletion is allowed. A previous
	 * rent of 0 falls back to the lease's base rent.
	 */
	private LeaseRentChange getUnDelChange(int begPeriods) {
		if (rentChanges.size() == 1) {
			return null;
		}
		double prevRent = BillUtils.getPreviousRent(rentChanges, begPeriods);
		double rent = prevRent == 0 ? leaseInfo.getRent() : prevRent;
		LeaseRentChange rentChange = BillUtils.getUnDelChange(rentChanges, rent, begPeriods);
		return rentChange;
	}

	private void delRentChangeSuccess(LeaseRentChange rentChange) {
		// Recalculates the following entries while the deleted entry is still in the list, then
		// removes it.
		rentChangeCaleByPeriods(rentChange.getBillPeriods());
		rentChanges.remove(rentChange);
		// Looks up the position first so remove(int) drops that entry instead of treating the
		// period number as an index.
		selectBillPeriods.remove(selectBillPeriods.indexOf(rentChange.getBillPeriods()));
		mAdapter.notifyDataSetChanged();
		postRentChangeUpd();
	}

	/**
	 * A period of 0 means recalculate from the last entry, which is the lowest period after the
	 * descending sort, using that entry's own rent. Otherwise the base is the rent before the
	 * given period, or the lease rent if that is 0.
	 */
	private void rentChangeCaleByPeriods(int begPeriods) {
		if (rentChanges.size() == 1) {
			return;
		}
		double rent;
		if (begPeriods == 0) {
			LeaseRentChange rentChange = rentChanges.get(rentChanges.size() - 1);
			begPeriods = rentChange.getBillPeriods();
			rent = rentChange.getRent();
		} else {
			double prevRent = BillUtils.getPreviousRent(rentChanges, begPeriods);
			rent = prevRent == 0 ? leaseInfo.getRent() : prevRent;
		}
		BillUtils.setNextChanges(rentChanges, rent, begPeriods);
	}

	private void loadData() {
		if (leaseInfo.getToAccountBillCount() > 0) {
			loadRentUpdLog();
		} else {
			// With no local changes the list stays empty, so the empty view shows.
			if (leaseInfo.getRentChanges().size() == 0) {
				return;
			}
			rentChanges.clear();
			rentChanges.addAll(leaseInfo.getRentChanges());
			setSelBillPeriods();
			if (rentChanges.size() > 0) {
				rentChangeCaleByPeriods(0);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void loadRentUpdLog() {
		showLoading();
		LeaseApi.getInstance().getRaiseRentLog(leaseInfo.getLeaseId())
				.compose(RxSchedulers.io_main())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new BaseObserver<String>(mContext, "GET_RAISE_RENT_BILL") {
					@Override
					protected void onHandleSuccess(Object data) {
						rentChanges.clear();
						rentChanges.addAll((Collection<? extends LeaseRentChange>) data);
						mAdapter.notifyDataSetChanged();
						if (rentChanges.size() > 0) {
							rentChangeCaleByPeriods(0);
						}

						setSelBillPeriods();
						hideLoading();
					}
				});
	}

	private void setSelBillPeriods() {
		selectBillPeriods.clear();
		for (LeaseRentChange rentChange : rentChanges) {
			selectBillPeriods.add(rentChange.getBillPeriods());
		}
	}

	@OnClick(R.id.tv_btn)
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("leaseInfo", leaseInfo);
		bundle.putSerializable("rentChanges", (Serializable) rentChanges);
		bundle.putSerializable("selectBillPeriods", (Serializable) selectBillPeriods);
		// The add screen returns the full edited list, which replaces the current one and is
		// sorted before recalculation, because the recalculation starts from the last entry.
		startActivityForResult(LeaseRentUpdAddActivity.class, bundle, 0, intent -> {
			rentChanges.clear();
			List<LeaseRentChange> changes = (List<LeaseRentChange>) intent.getSerializableExtra("rentChanges");
			rentChanges.addAll(changes);
			Collections.sort(rentChanges, comparator);
			if (rentChanges.size() > 0) {
				rentChangeCaleByPeriods(0);
			}
			setSelBillPeriods();
			mAdapter.notifyDataSetChanged();
			postRentChangeUpd();
		});
	}

	@Override
	protected void acceptRxBus(RxBusEvent busEvent) {
		super.acceptRxBus(busEvent);
		// Event key 812 triggers a reload from the server.
		if (busEvent.getRxBusKey() == 812) {
			loadRentUpdLog();
		}
	}

	private void postRentChangeUpd() {
		RxBus.getDefault().post(new RxBusEvent<>(1003, rentChanges));
	}
}
