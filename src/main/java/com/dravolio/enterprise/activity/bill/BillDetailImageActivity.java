/*
 * Builds a hidden image of one bill from intent extras, then snapshots it and hands the bitmap to
 * the WeChat or Alipay share manager before finishing. onCreate reads the extras, initView binds
 * the views, and setData fills the title, type label, fee rows and remark. When a QR URL is given,
 * Glide loads it first and sharing waits for that load; otherwise sharing starts at once. sendBill
 * waits 100 ms, captures the scroll view, shares and finishes with RESULT_OK, while a failed QR
 * load finishes with RESULT_CANCELED instead.
 */
package com.dravolio.enterprise.activity.bill;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.manager.AlipayShareManager;
import com.dravolio.enterprise.manager.WXShareManager;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.FileUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.ExchangeRoomBillDetailView;
import com.dravolio.enterprise.widgets.RemarkView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillDetailImageActivity extends Activity {

    private ScrollView sv_image_content;
    private TextView tv_title, tv_type, tv_qr, tv_expire_date;
    private LinearLayout ll_content, ll_fees;
    private BillInfo bill;              //账单
    /**
     * Picks both the type label and which variant of the bill's fee data is read; type 2 uses the
     * bill's image header map and its category string.
     */
    private int billType;
    private ImageView iv_code, iv_image_to_account;
    private String qrCodeUrl, qrCodeTime;
    /**
     * Values other than 0 and 1 share nothing, yet sendBill still finishes with RESULT_OK.
     */
    private int sendType;               //0 分享到微信 1 分享到支付宝
    /**
     * Replaced in initView by the string array; setData reads indexes 0 to 3 directly and billType
     * + 3, which gives 4, 6 or 7.
     */
    private String[] billTypes = new String[8];
    /**
     * Reloaded from Config on each createLeaseFee call and passed to the attached-fee rows and the
     * exchange-room view.
     */
    List<Integer> hidePrices, hideNum;
    private RemarkView view_image_remark;
    private ExchangeRoomBillDetailView view_exchange_room;
    private RelativeLayout ll_bottom;
    /**
     * A value of 2 swaps the QR caption for the landlord-payment text and blanks the expiry line.
     */
    private int billViewQR;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_bill_image);
        // setData reads bill without a null check, so this extra is required.
        bill = (BillInfo) getIntent().getSerializableExtra("bill");
        billType = getIntent().getIntExtra("billType", 0);
        qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");
        qrCodeTime = getIntent().getStringExtra("qrCodeTime");
        sendType = getIntent().getIntExtra("sendType", 0);
        billViewQR = getIntent().getIntExtra("billViewQR", 0);
        initView();
        setData();
    }

    private void initView() {
        sv_image_content = findViewById(R.id.sv_image_content);
        tv_title = findViewById(R.id.tv_title);
        tv_type = findViewById(R.id.tv_type);
        ll_content = findViewById(R.id.ll_content);
        ll_fees = findViewById(R.id.ll_fees);
        iv_code = findViewById(R.id.iv_code);
        tv_qr = findViewById(R.id.tv_qr);
        tv_expire_date = findViewById(R.id.tv_expire_date);
        view_image_remark = findViewById(R.id.view_image_remark);
        view_exchange_room = findViewById(R.id.view_exchange_room);
        ll_bottom = findViewById(R.id.ll_bottom);
        iv_image_to_account = findViewById(R.id.iv_image_to_account);
        billTypes = CommonUtils.getStringArray(R.array.billType);
        // INVISIBLE, unlike GONE, keeps the scroll view measured and laid out while it is not
        // drawn on screen.
        sv_image_content.setVisibility(View.INVISIBLE);
    }

    public void setData() {
        // With 3 periods, a billIndex other than 2 and a customer name, the title becomes "3期  "
        // followed by the house/room text and "-" plus the customer name.
        String line = mContext.getString(R.string.text_line, bill.getHouseName(), bill.getRoomName());
        if (!TextUtils.isEmpty(bill.getCustomerName()))
            line += "-" + bill.getCustomerName();
        // billIndex 2 never gets the period prefix; the same value also selects the type label,
        // the to-account icon and whether the received-amount row appears.
        if (bill.getBillIndex() != 2 && bill.getBillPeriods() > 0) {
            line = bill.getBillPeriods() + "期  " + line;
        }
        tv_title.setText(line);
        // For type 0 the label comes from billIndex and billCategory: index 2 gives billTypes[1],
        // category 0 gives [2], category 1 gives [3], and anything else gives [0].
        if (billType == 0) {
            if (bill.getBillIndex() == 2)
                tv_type.setText(billTypes[1]);
            else if (bill.getBillCategory() == 0) {
                tv_type.setText(billTypes[2]);
            } else if (bill.getBillCategory() == 1) {
                tv_type.setText(billTypes[3]);
            } else
                tv_type.setText(billTypes[0]);
        } else if (billType == 1 || billType == 3 || billType == 4) {
            // For example, billType 3 shows billTypes[6]; a billType outside 0 to 4 leaves the
            // label untouched.
            tv_type.setText(billTypes[billType + 3]);
        } else if (billType == 2) {
            tv_type.setText(bill.getBillCategoryStr());
        }
        createLeaseFee(billType);
        showToAccountImg();
        String remark = bill.getRemark() + "\n" + Config.getBillRemark();
        view_image_remark.setVisibility(StringUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        view_image_remark.setRemark(remark);
        // Sharing starts only after the QR image has loaded, so it is part of the snapshot. If the
        // load fails, this activity finishes without sharing.
        if (!StringUtils.isEmpty(qrCodeUrl)) {
            Glide.with(this).load(qrCodeUrl).into(
                    new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            //加载成功之后回调
                            iv_code.setImageDrawable(resource);
                            // The drawable is set before sharing so the snapshot includes the QR
                            // code.
                            sendBill();
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
            );
            // The expiry text and caption are set right after the load is started, well before the
            // delayed snapshot runs.
            tv_expire_date.setText(billViewQR != 2 ? "二维码过期时间：" + qrCodeTime : "");
            tv_qr.setText(billViewQR != 2 ? "微信中长按图片识别你的专属\n二维码,随时查账单、交房租" : "长按图片识别房东收款二维码\n给房东转账");
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.GONE);
            // Without a QR URL the bottom area is removed and sharing starts straight away.
            sendBill();
        }
    }

    /**
     * Shows the cleaned icon for billIndex 2 and the to-account icon otherwise, but only when
     * toAccountStatus is 1.
     */
    private void showToAccountImg() {
        if (bill.getToAccountStatus() == 1) {
            iv_image_to_account.setImageResource(bill.getBillIndex() == 2 ? R.drawable.ic_bill_clean : R.drawable.ic_bill_toaccount);
            iv_image_to_account.setVisibility(View.VISIBLE);
        } else
            iv_image_to_account.setVisibility(View.GONE);
    }

    /**
     * 创建账单Item
     *
     * @param type 账单类型
     */
    private void createLeaseFee(int type) {
        hidePrices = Config.getHidePrices();
        hideNum = Config.getHideNum();
        // Clearing first means that a repeated call rebuilds the header rows instead of appending
        // to them.
        ll_content.removeAllViews();
        // Type 2 reads the image header map; every other type passes the type through to
        // getBillTop.
        LinkedHashMap<String, String> content = type == 2 ? bill.getBillImageTop() : bill.getBillTop(type);
        for (Map.Entry<String, String> item : content.entrySet()) {
            ll_content.addView(BillUtils.createSingleItem(mContext, item.getKey(), item.getValue(), R.color.text_color2, R.color.text_color2, 13, 32));
        }
        // createFeeTop also clears ll_fees, so the rows that follow appear in this order under the
        // heading: rents, arrears, other fees, bill details, reserves, attached fees, broken
        // equipment, then totals.
        createFeeTop();
        List<FeeInfo> leaseFees = bill.getRents(type);//净租
        if (leaseFees != null && leaseFees.size() > 0) {
            for (FeeInfo fee : leaseFees) {
                String name = fee.getFeeName();
                // Only fee type 2 with depositByNum 1 gets a count suffix; for example, name "A"
                // with depositNum 2 becomes "A x2".
                if (fee.getFeeType() == 2 && fee.getDepositByNum() == 1)
                    name += " x" + fee.getDepositNum();
                ll_fees.addView(BillUtils.createSingleItem(mContext, name, StringUtils.double2Str(fee.getTotalMoney()), R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }
        LinkedHashMap<String, String> backDebt = bill.getArrearsDetail(type);//补欠
        if (backDebt != null) {
            for (Map.Entry<String, String> map : backDebt.entrySet()) {
                ll_fees.addView(BillUtils.createSingleItem(mContext, map.getKey(), map.getValue(), R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }
        LinkedHashMap<String, String> backOthers = bill.getOtherDetail(type);//其他费用
        if (backOthers != null) {
            for (Map.Entry<String, String> map : backOthers.entrySet()) {
                ll_fees.addView(BillUtils.createSingleItem(mContext, map.getKey(), map.getValue(), R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }
        List<FeeInfo> billDetails = bill.getBillDetails();
        if (billDetails != null) {
            for (FeeInfo fee : billDetails) {
                // Bill detail rows always carry the " x" count suffix, with no type check.
                ll_fees.addView(BillUtils.createSingleItem(mContext, fee.getFeeName() + " x" + fee.getDepositNum(),
                        StringUtils.double2Str(fee.getTotalMoney()), R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }
        LinkedHashMap<String, String> backReserves = bill.getReserveDetail(type);//预留款项
        if (backReserves != null) {
            for (Map.Entry<String, String> map : backReserves.entrySet()) {
                ll_fees.addView(BillUtils.createSingleItem(mContext, map.getKey(), map.getValue(), R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }
        //附加费
        List<FeeInfo> attafFees = bill.getLeaseFees(type);
        if (attafFees != null && attafFees.size() > 0) {
            for (FeeInfo fee : attafFees) {
                // Attached fees go through the hide lists, unlike the rows above, which show their
                // amounts as given.
                ll_fees.addView(BillUtils.createBillFeeViewHide(fee, mContext, hidePrices, hideNum));
            }
        }
        if (bill.getLeaseEquipment() != null && bill.getLeaseEquipment().size() > 0) {
            for (BillInfo.LeaseEquipment equipment : bill.getLeaseEquipment()) {
                if (equipment.getPrice() != null) {
                    for (BillInfo.Price price : equipment.getPrice()) {
                        // A price with a broken value of 0 adds no row, so only broken equipment
                        // charges are listed.
                        if (price.getBroken() == 0)
                            continue;
                        ll_fees.addView(BillUtils.createEquipment(equipment, price));
                    }
                }
            }
        }
        // Without an attached bill the exchange-room view keeps whatever visibility the layout
        // gives it.
        if (bill.getAttachBill() != null) {
            view_exchange_room.setVisibility(View.VISIBLE);
            view_exchange_room.setData(bill.getAttachBill(), hidePrices, hideNum, true);
        }
        createFeeBottom(type);
    }

    private void createFeeTop() {
        ll_fees.removeAllViews();
        ll_fees.addView(addTitle());
        ll_fees.addView(addDashLine());
    }

    private void createFeeBottom(int billType) {
        ll_fees.addView(addDashLine());
        ll_fees.addView(addItem("合计", StringUtils.double2Str(bill.getTotalMoney()), R.color.text_color17, R.color.text_color17, 15, 48));
        // The received amount appears only for to-account bills whose billIndex is not 2 and whose
        // type is neither 2 nor 4.
        if (bill.getToAccountStatus() == 1 && bill.getBillIndex() != 2 && billType != 2 && billType != 4) {//实收
            ll_fees.addView(addItem("实到金额", StringUtils.double2Str(bill.getReceiveAmount()), R.color.text_color17, R.color.text_color17, 15, 48));
        }
    }

    private TextView addTitle() {
        TextView tvHead = new TextView(mContext);
        tvHead.setHeight(ScreenUtils.dip2px(mContext, 40));
        tvHead.setGravity(Gravity.CENTER_VERTICAL);
        tvHead.setText("费用明细");
        tvHead.setPadding(ScreenUtils.dip2px(mContext, 16), 0, 0, 0);
        tvHead.setTextColor(CommonUtils.getColor(R.color.text_color2));
        return tvHead;
    }

    /**
     * height is converted from dp to pixels, while textSize is passed to the row unchanged.
     */
    private SuperTextView addItem(String left, String right, int leftColor, int rightColor, int textSize, int height) {
        SuperTextView item = new SuperTextView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(mContext, height));
        item.setLeftString(left)
                .setRightString(right)
                .setLeftTextColor(CommonUtils.getColor(leftColor))
                .setLeftTextSize(textSize)
                .setRightTextColor(CommonUtils.getColor(rightColor))
                .setRightTextSize(textSize)
                .setDividerLineType(0);
        item.setLayoutParams(params);
        return item;
    }

    private TextView addDashLine() {
        // The line is 2 pixels high, not dp, with 16 dp margins on both sides.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        int margin = ScreenUtils.dip2px(mContext, 16);
        params.setMargins(margin, 0, margin, 0);
        TextView line = new TextView(mContext);
        line.setBackgroundResource(R.drawable.bg_dashed);
        line.setLayoutParams(params);
        return line;
    }

    /**
     * 发送帐单到微信/支付宝
     */
    private void sendBill() {
        WXShareManager shareManager = WXShareManager.getInstance(mContext);
        AlipayShareManager alipayShareManager = AlipayShareManager.getInstance(mContext);
        // The 100 ms post runs after work already queued on this thread's looper, such as layout
        // passes requested by the views filled above.
        new Handler().postDelayed(() -> {
            switch (sendType) {
                case 1:
                    Bitmap bitmap = ScreenUtils.snapShotScrollView(mContext, sv_image_content, null);
                    alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentPic(bitmap));
                    break;
                case 0:
                    // Only the WeChat path writes the snapshot to a timestamped file under
                    // FileUtils.createPath; the Alipay case passes a null path and shares the
                    // bitmap alone.
                    String path = FileUtils.createPath(mContext) + "/flj_bill" + System.currentTimeMillis() + ".jpg";
                    bitmap = ScreenUtils.snapShotScrollView(mContext, sv_image_content, path);
                    shareManager.shareByWeixin(shareManager.new ShareContentPic(bitmap, false, path), 0);
                    break;
            }
            // Runs after either share call, so the caller gets RESULT_OK whether or not a share
            // case matched.
            setResult(RESULT_OK);
            finish();
        }, 100);
    }
}
