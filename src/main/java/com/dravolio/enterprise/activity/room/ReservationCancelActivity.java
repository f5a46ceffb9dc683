/*
 * Cancels a room reservation, either with a deposit refund or without one. The reservation id,
 * receipt path id, receipt date and deposit come from the launching intent, and the refund amount
 * is prefilled with the deposit. The deposit switch sets returnDeposit and swaps the refund
 * section for the cancel-date row, and that flag decides which date, amount and path the confirm
 * button sends to cancelReserve. Receipt paths arrive through acceptRxBus and fill receiptTypes
 * for the picker. A successful cancel posts event 302 with ReserveInfo.Cancel before the screen
 * closes.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

import io.reactivex.Observable;

public class ReservationCancelActivity extends BaseActivity {
	private Context          mContext;
	private SwitchCompat     mSc_deposit;
	private TextView         mTv_cancel_date;
	private LinearLayout      mLl_cancel_date;
	private LinearLayoutCompat mLl_reimburse;
	private DecimalLimit2EditText mEt_reimburse_money;
	private TextView         mTv_reimburse_date;
	private TextView         mTv_reimburse_type;
	private String           receiptDate;
	private double           deposit;
	/**
	 * Starts false and becomes true once the first path list has been handled, so true means the
	 * first load has already happened.
	 */
	private boolean          isFirst;
	private boolean          returnDeposit;
	private int              reserveId;
	private int              receiptPathId;
	private String[]         receiptTypes;
	/**
	 * Path sent with a refund: the first path after the first load, then whatever event 525
	 * selects.
	 */
	private int              returnReceiptPathId;
	/**
	 * Last list received under key 103; receiptTypes is built from it, so an index into one is an
	 * index into the other.
	 */
	List<ReceiptPathInfo> paths = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_room_reservation_cancel);
		reserveId = getIntent().getIntExtra("reserveId", 0);
		receiptPathId = getIntent().getIntExtra("receiptPathId", 0);
		receiptDate = getIntent().getStringExtra("receiptDate");
		deposit = getIntent().getDoubleExtra("deposit", 0.0);
		mContext = this;
		initTopBar();
		initView();
		// The path list is requested right away so a default refund path is already set before the
		// user opens the picker.
		CommonApiUtils.getReceiptPath(mContext);
	}

	private void initTopBar() {
		setTopBarTitle(R.string.text_reservation_cancel);
	}

	private void initView() {
		mSc_deposit = findViewById(R.id.sc_deposit);
		mLl_cancel_date = findViewById(R.id.ll_cancel_date);
		mTv_cancel_date = findViewById(R.id.tv_cancel_date);
		mLl_reimburse = findViewById(R.id.ll_reimburse);
		mEt_reimburse_money = findViewById(R.id.et_reimburse_money);
		mTv_reimburse_date = findViewById(R.id.tv_reimburse_date);
		mTv_reimburse_type = findViewById(R.id.tv_reimburse_type);
		mTv_cancel_date.setText(CalendarUtils.getDateStrByFormat());
		mTv_reimburse_date.setText(CalendarUtils.getDateStrByFormat());
		// Only this listener writes returnDeposit, and confirm reads it to choose the request
		// payload.
		mSc_deposit.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				mLl_reimburse.setVisibility(View.VISIBLE);
				mLl_cancel_date.setVisibility(View.GONE);
				returnDeposit = true;
			}else{
				mLl_reimburse.setVisibility(View.GONE);
				mLl_cancel_date.setVisibility(View.VISIBLE);
				returnDeposit = false;
			}
		});
		// Example: a deposit of 500.0 prefills the refund field with the deposit formatted by
		// double2Str, so a full refund needs no typing.
		mEt_reimburse_money.setText(StringUtils.double2Str(deposit));
	}

	@Override
	public void onItemClick(View v) {
		super.onItemClick(v);
		if(ToolUtils.isFastClick()) return;
		switch(v.getId()){
			case R.id.ll_cancel_date:
				// Both date pickers get the day after the reservation's receipt date as a bound.
				DialogUtils.ShowDateDialog(mContext, mTv_cancel_date, R.string.text_cancel_date, 0,
						CalendarUtils.addDay(receiptDate, 1), null);
				break;
			case R.id.ll_reimburse_date:
				DialogUtils.ShowDateDialog(mContext, mTv_reimburse_date, R.string.text_reimburse_date,
						0, CalendarUtils.addDay(receiptDate, 1), null);
				break;
			case R.id.ll_reimburse_type:
				CommonApiUtils.getReceiptPath(mContext);
				break;
			case R.id.btn_sure:
				double reimburse_money = mEt_reimburse_money.getDouble();
				// The amount is checked only when refunding. For example, with a deposit of 500 an
				// entry of 600 shows a toast and stops, while 500 goes through.
				if(reimburse_money > deposit && returnDeposit){
					ToolUtils.Toast_S("定金退款金额不能大于已收金额");
					mEt_reimburse_money.setFocusable(true);
					return;
				}
				Observable<String> observable;
				// A refund sends the refund date, the entered amount and the chosen refund path; a
				// plain cancel sends the cancel date, 0 and the reservation's original receipt
				// path.
				if(returnDeposit){
					observable = HouseApi.getInstance().cancelReserve(reserveId, returnDeposit,
							StringUtils.getViewStr(mTv_reimburse_date), reimburse_money,
							returnReceiptPathId);
				}else{
					observable = HouseApi.getInstance().cancelReserve(reserveId, returnDeposit,
							StringUtils.getViewStr(mTv_cancel_date), 0,
							receiptPathId);
				}
				observable.compose(RxSchedulers.io_main()).compose(
						bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver(mContext) {
					@Override
					protected void onHandleSuccess(Object baseResponse) {
						// ReservationDetailActivity finishes when it receives key 302, so both
						// screens close after a successful cancel.
						RxBus.getDefault().post(new RxBusEvent(302,
								ReserveInfo.Cancel));
						finish();
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	protected void acceptRxBus(RxBusEvent busEvent) {
		super.acceptRxBus(busEvent);
		switch(busEvent.getRxBusKey()){
			case 103:
				hideLoading();
				paths = (List) busEvent.getRxBusData();
				// The names are stored in the same order as the paths for the type picker dialog.
				receiptTypes = new String[paths.size()];
				for(int i = 0; i < paths.size(); i++){
					receiptTypes[i] = paths.get(i).getReceiptPathName();
				}
				// The first load only preselects the default path; later loads open the picker
				if(!isFirst){
					isFirst = true;
					returnReceiptPathId = paths.get(0).getReceiptPathId();
					mTv_reimburse_type.setText(paths.get(0).getReceiptPathName());
				}else{
					DialogUtils.ShowTypeDialog(mContext, R.string.text_receipt_date, receiptTypes,
							mTv_reimburse_type, null);
				}
				break;
			case 104:
				hideLoading();
				break;
			case 525:
				// The payload is the index picked in receiptTypes, mapped back to a path id
				// through the same index in paths.
				int posion = (int) busEvent.getRxBusData();
				returnReceiptPathId = paths.get(posion).getReceiptPathId();
				break;
		}
	}

}
