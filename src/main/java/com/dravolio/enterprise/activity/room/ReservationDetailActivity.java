/*
 * Shows one reservation and offers actions on it: print, cancel, convert into a lease, view
 * voucher photos and edit the remark. The detail is fetched with reserveId and roomId from the
 * intent and parsed into info, which every later action reads. For statuses above Already, a
 * status header with title and money labels is built and the operation row is hidden. Permission
 * checks hide the contract, print and cancel buttons. RxBus key 543 reloads the data, and keys
 * 302, 549 and 803 close the screen, so a successful cancel in ReservationCancelActivity also
 * closes this page.
 */
package com.dravolio.enterprise.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.BluetoothPrintActivity;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.lease.LeaseAddStepOActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.List;

public class ReservationDetailActivity extends BaseActivity {
	private int                    reserveId;
	private int                    roomId;
	private ScrollView             sc_content;
	private TextView               tv_reservation_status;
	private LinearLayout            ll_top;
	private LinearLayoutCompat       ll_operation;
	private TextView               tv_reservation_house;
	private TextView               tv_reservation_date;
	private TextView               tv_receipt_date;
	private TextView               tv_receipt_type;
	private TextView               tv_reservation_people;
	private TextView               tv_reservation_phone;
	private TextView               tv_reservation_deposit;
	private RemarkView view_remark;
	private TextView               tv_periods;
	private TextView               tv_rent;
	private TextView               tv_rent_label;
	private LinearLayout            ll_pay_remark;
	private TextView               tv_pay_remark;
	private ConstraintLayout cl_content;
	private ShapeTextView          tv_photo_count;
	private ImageView              iv_image_add;
	private TextView               tv_billNo;
	private TextView               tv_postUserName;
	private TextView               tv_operation;
	private Context                mContext;
	/**
	 * Null until the first response arrives; click handlers read it without checking, so the
	 * action buttons depend on the data having loaded.
	 */
	private ReserveInfo            info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_room_reservation_detial);
		reserveId = getIntent().getIntExtra("reserveId", 0);
		roomId = getIntent().getIntExtra("roomId", 0);
		mContext = this;
		setTopBarTitle(R.string.text_reservation_detial);
		initView();
		setAuthority();
	}

	/**
	 * Permission codes map to views here: 50 hides the contract button, 38 the print button and 37
	 * the cancel button. Hiding is the only gate, because onItemClick does not check permissions
	 * again.
	 */
	private void setAuthority() {
		if(!AuthorityUtils.checkPermissions(50)){
			findViewById(R.id.tv_contract).setVisibility(View.GONE);
		}
		if(!AuthorityUtils.checkPermissions(38)){
			findViewById(R.id.tv_text_print).setVisibility(View.GONE);
		}
		if(!AuthorityUtils.checkPermissions(37)){
			findViewById(R.id.tv_reservation_cancel).setVisibility(View.GONE);
		}
	}

	private void initView() {
		sc_content = findViewById(R.id.sc_content);
		tv_reservation_status = findViewById(R.id.tv_reservation_status);
		ll_top = findViewById(R.id.ll_top);
		ll_operation = findViewById(R.id.ll_operation);
		tv_reservation_house = findViewById(R.id.tv_reservation_house);
		tv_reservation_date = findViewById(R.id.tv_reservation_date);
		tv_receipt_date = findViewById(R.id.tv_receipt_date);
		tv_receipt_type = findViewById(R.id.tv_receipt_type);
		tv_reservation_people = findViewById(R.id.tv_reservation_people);
		tv_reservation_phone = findViewById(R.id.tv_reservation_phone);
		tv_reservation_deposit = findViewById(R.id.tv_reservation_deposit);
		view_remark = findViewById(R.id.view_remark);
		tv_periods = findViewById(R.id.tv_periods);
		tv_rent = findViewById(R.id.tv_rent);
		tv_rent_label = findViewById(R.id.tv_rent_label);
		ll_pay_remark = findViewById(R.id.ll_pay_remark);
		tv_pay_remark = findViewById(R.id.tv_pay_remark);
		cl_content = findViewById(R.id.cl_content);
		tv_photo_count = findViewById(R.id.tv_photo_count);
		iv_image_add = findViewById(R.id.iv_image_add);
		tv_billNo = findViewById(R.id.tv_billNo);
		tv_postUserName = findViewById(R.id.tv_postUserName);
		tv_operation = findViewById(R.id.tv_operation);
		// Loading starts only after every view is bound, because the async success handler writes
		// into all of them.
		loadData();
	}

	private void loadData() {
		HouseApi.getInstance().getReserveDetail(reserveId, roomId).compose(
				RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(
				new BaseObserver<String>(mContext) {
					@Override
					protected void onHandleSuccess(Object baseResponse) {
						// reserveId is replaced with the id from the server, and later remark
						// updates and cancel requests use that value.
						info = ReserveInfo.objectFromData(baseResponse.toString());
						reserveId = info.getReserveId();
						// Reservations past Already get a status header; createBody hides the
						// operation row under the same condition.
						if(info.getReserveStatus() > ReserveInfo.Already){
							createTop();
						}
						createBody();
					}
				});
	}

	@SuppressLint("SetTextI18n")
	private void createTop() {
		tv_reservation_status.setVisibility(View.VISIBLE);
		tv_reservation_status.setText(info.getStatusValue().value);
		tv_reservation_status.setTextColor(CommonUtils.getColor(info.getStatusValue().key));
		// CheckIn status uses the check-in titles, and any other status past Already uses the
		// cancel titles.
		List<String> titles = info.getReserveStatus() == ReserveInfo.CheckIn ? info.getCheckInTop() :
				info.getCancelTop();
		// The header is cleared so a reload through key 543 does not duplicate labels; the money
		// label is added first, ahead of the titles.
		ll_top.removeAllViews();
		createMoneyLabel();
		for(String item: titles){
			ll_top.addView(createTopText(item));
		}
	}

	@SuppressLint("SetTextI18n")
	private void createMoneyLabel() {
		TextView tv_text = createTopText("");
		// A non-zero hedging amount wins over everything else. Otherwise a money label appears
		// only for a cancelled reservation, and other statuses get none.
		if(info.getHedgingMoney() != 0){
			tv_text.setText(createSpanBuilder(getString(R.string.text_hedging_money),
					StringUtils.double2Str(info.getHedgingMoney()) + "元", R.color.text_color17));
			tv_text.setTextColor(CommonUtils.getColor(R.color.text_color2));
			ll_top.addView(tv_text);
		}else if(info.getReserveStatus() == ReserveInfo.Cancel){
			if(info.getReturnMoney() != 0){
				// Math.abs shows the refund as a positive amount whatever sign the server returns;
				// a refund of exactly 0 shows the no-refund text.
				tv_text.setText(createSpanBuilder(getString(R.string.text_reimburse_money),
						StringUtils.double2Str(Math.abs(info.getReturnMoney())) + "元",
						R.color.state_color2));
				tv_text.setTextColor(CommonUtils.getColor(R.color.text_color2));
			}else{
				tv_text.setText(R.string.text_reimburse_null);
				tv_text.setTextColor(CommonUtils.getColor(R.color.text_color2));
			}
			ll_top.addView(tv_text);
		}
	}

	/**
	 * The colour span starts at fixed index 6 and runs to the end, so the part that gets coloured
	 * depends on the formatted title-and-colon prefix filling the first six characters.
	 */
	private SpannableStringBuilder createSpanBuilder(String title, String price, int Collor) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(StringUtils.formatStr(R.string.text_colon, title, price));
		ForegroundColorSpan span = new ForegroundColorSpan(CommonUtils.getColor(Collor));
		builder.setSpan(span, 6, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Builds one header chip: 12sp centred text, 4dp padding on every side, a 10dp start margin
	 * and 2dp top and bottom margins. It is used for both the title labels and the money label.
	 */
	public TextView createTopText(String title) {
		TextView textView = new TextView(mContext);
		textView.setGravity(Gravity.CENTER);
		textView.setText(title);
		textView.setTextSize(12);
		textView.setTextColor(CommonUtils.getColor(R.color.text_color2));
		int padding = ScreenUtils.dip2px(mContext, 4);
		ViewCompat.setPaddingRelative(textView, padding, padding, padding, padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 2), 0,
				ScreenUtils.dip2px(mContext, 2));
		textView.setLayoutParams(params);
		return textView;
	}

	@SuppressLint("SetTextI18n")
	private void createBody() {
		// Actions are offered only while the status is at or below Already.
		ll_operation.setVisibility(info.getReserveStatus() > ReserveInfo.Already ? View.GONE : View.VISIBLE);
		tv_reservation_house.setText(StringUtils.formatStr(R.string.text_line, info.getHouseName(), info.getRoomName()));
		tv_reservation_people.setText(info.getCustomerName());
		tv_reservation_phone.setText(info.getPhone());
		tv_reservation_date.setText(info.getCheckInDate());
		tv_reservation_deposit.setText(StringUtils.double2Str(info.getDeposit()));
		tv_receipt_date.setText(info.getReceiptDate());
		tv_receipt_type.setText(info.getReceiptPathName());
		view_remark.setRemark(info.getRemark());
		tv_rent.setText(StringUtils.double2Str(info.getRent()));
		tv_rent_label.setText(RoomUtils.getRentUnit(info.getSettlementUnit()));
		tv_periods.setText(RoomUtils.getRentCycle(info.getDepositNum(), info.getRentNum(), info.getSettlementUnit()));
		tv_pay_remark.setText(info.getPayRemark());
		ll_pay_remark.setVisibility(TextUtils.isEmpty(info.getPayRemark()) ? View.GONE : View.VISIBLE);
		// The voucher area is shown only when at least one picture exists.
		cl_content.setVisibility(info.getVoucherPics().size() > 0 ? View.VISIBLE : View.GONE);
		PictureUtils.showImages(mContext, info.getVoucherPics(), tv_photo_count, iv_image_add);
		tv_billNo.setText(info.getBillNo());
		tv_postUserName.setText(info.getPostUserName());
		tv_operation.setText(info.getCreateTime());
		// The remark is editable only for status 0 and with permission 35.
		view_remark.setUpd(info.getReserveStatus() == 0 && AuthorityUtils.checkPermissions(35));
		// A true value means the user entered edit mode, so the page scrolls down to keep the
		// remark field in view; false means save, which sends the update.
		view_remark.addSaveRemarkClick((isEdit) -> {
			if(isEdit){
				sc_content.scrollTo(0, 1000);
			}else{
				remarkUpd();
			}
		});
	}

	private void remarkUpd() {
		HouseApi.getInstance().updReserve(reserveId, view_remark.getRemark()).compose(
				RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(
				new BaseObserver<String>(mContext) {
					@Override
					protected void onHandleSuccess(Object baseResponse) {
						// Edit mode ends only after the server accepts the change, so a failed
						// save leaves the remark editable.
						view_remark.setEdit(false);
					}
				});
	}

	@Override
	public void onItemClick(View v) {
		super.onItemClick(v);
		// Rapid repeated taps are dropped so a button cannot start the same screen or request
		// twice.
		if(ToolUtils.isFastClick()) return;
		switch(v.getId()){
			case R.id.iv_image_add: {
				Intent intent = new Intent(mContext, PhotoListActivity.class);
				Bundle bundle = new Bundle();
				// The voucher list must be a Serializable implementation for this cast to pass it
				// to the photo viewer, which opens it display-only.
				bundle.putSerializable("images", (Serializable) info.getVoucherPics());
				bundle.putBoolean("isDisplay", true);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case R.id.tv_text_print: {
				// The print title joins house, room and customer with two spaces and ends with a
				// blank line; the body text comes from BillUtils.
				String share = info.getHouseName() + "  " + info.getRoomName() + "  " + info.getCustomerName() + "\n\n";
				String message =
						BillUtils.getPrintReserveStr(info, true);
				Intent intent = new Intent(mContext, BluetoothPrintActivity.class);
				intent.putExtra("messageTitle", share);
				intent.putExtra("messageStr", message);
				startActivity(intent);
				break;
			}
			case R.id.tv_reservation_cancel: {
				// These extras are exactly the ones ReservationCancelActivity reads, and the
				// deposit becomes its prefilled refund amount.
				Intent intent = new Intent(mContext, ReservationCancelActivity.class);
				intent.putExtra("reserveId", reserveId);
				intent.putExtra("receiptPathId", info.getReceiptPathId());
				intent.putExtra("receiptDate", info.getReceiptDate());
				intent.putExtra("deposit", info.getDeposit());
				startActivity(intent);
				break;
			}
			case R.id.tv_contract:
				// A room already rented (status 1) or flagged as not for rent (status 1) stops the
				// lease conversion with a toast.
				if(info.getRentalStatus() == 1){
					ToolUtils.Toast_S(getString(R.string.text_room_rent_already, info.getHouseName(),
							info.getRoomName()));
					return;
				}
				if(info.getNoCheckinStatus() == 1){
					ToolUtils.Toast_S("此房间已设置禁租");
					return;
				}
				Intent intent = new Intent(mContext, LeaseAddStepOActivity.class);
				Bundle bundle = new Bundle();
				// The whole reservation is passed along with separate customer, room and rent
				// fields for the first lease step.
				bundle.putSerializable("reserveInfo", info);
				intent.putExtras(bundle);
				intent.putExtra("name", info.getCustomerName());
				intent.putExtra("phone", info.getPhone());
				intent.putExtra("houseName", info.getHouseName());
				intent.putExtra("roomName", info.getRoomName());
				intent.putExtra("reserveRoomId", info.getRoomId());
				intent.putExtra("reserveId", info.getReserveId());
				intent.putExtra("depositNum", info.getDepositNum());
				intent.putExtra("rentNum", info.getRentNum());
				intent.putExtra("settlementUnit", info.getSettlementUnit());
				intent.putExtra("rent", info.getRent());
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void acceptRxBus(RxBusEvent busEvent) {
		super.acceptRxBus(busEvent);
		switch(busEvent.getRxBusKey()){
			// Key 543 refetches the data, which rebuilds the header and body. Key 302 comes from a
			// successful cancel, and 549 and 803 also close this screen.
			case 543:
				loadData();
				break;
			case 302:
			case 549:
				ReservationDetailActivity.this.finish();
				break;
			case 803:
				finish();
				break;
			default:
				break;
		}
	}
}
