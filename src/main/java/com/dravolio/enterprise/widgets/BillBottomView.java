/*
 * Shows a bar of text buttons below a bill and passes each tap on to one listener as the tapped
 * view's id. Construction inflates the layout and makes this view the click handler of all eight
 * buttons. showOperation first uses setBtnShow to pick which buttons are visible for the given
 * type. It then enables each one from AuthorityUtils permission checks and the bill's status
 * fields, so it has to be called again whenever the bill changes.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.BillInfo;

public class BillBottomView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private TextView tv_check_apply;
    private TextView tv_to_clean;
    private TextView tv_to_account;
    private TextView tv_be_back;
    private TextView tv_meter_reading;
    private TextView tv_print;
    private TextView tv_send;
    private TextView tv_more;
    /**
     * Single receiver of bottomClick; it stays null until addBottomClickListener is called, and
     * until then taps are dropped.
     */
    BottomClickListener bottomClickLisenter;

    public BillBottomView(Context context) {
        super(context);

        this.mContext = context;
        initView();
    }

    public BillBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_bill_bottom, this, true);
        tv_check_apply = findViewById(R.id.tv_check_apply);
        tv_to_clean = findViewById(R.id.tv_to_clean);
        tv_to_account = findViewById(R.id.tv_to_account);
        tv_be_back = findViewById(R.id.tv_be_back);
        tv_meter_reading = findViewById(R.id.tv_meter_reading);
        tv_print = findViewById(R.id.tv_print);
        tv_send = findViewById(R.id.tv_send);
        tv_more = findViewById(R.id.tv_more);

        tv_check_apply.setOnClickListener(this);
        tv_to_clean.setOnClickListener(this);
        tv_to_account.setOnClickListener(this);
        tv_be_back.setOnClickListener(this);
        tv_meter_reading.setOnClickListener(this);
        tv_print.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    /**
     * Type values 0 to 4 choose a visibility set; any other value leaves visibility as it was but
     * still updates enabled states. billInfo must be non-null, since its fields feed most rules.
     * For example, type 0 with bill index 2 shows clean, be-back, meter-reading and send, hides
     * account and print, and shows more only when isCharge is true; with any other index, account
     * replaces clean.
     */
    public void showOperation(int type, BillInfo billInfo, boolean isCharge) {
        switch (type) {
            case 0:
                if (billInfo.getBillIndex() == 2)
                    setBtnShow(true, false, true, true, true, false, isCharge);
                else
                    setBtnShow(false, true, true, true, true, false, isCharge);
                break;
            case 1:
                setBtnShow(false, true, false, false, true, false, isCharge);
                break;
            case 2:
                // Type 2 shows account only for categories above 1, always shows send and print,
                // and hides more whatever isCharge is.
                setBtnShow(false, billInfo.getBillCategory() > 1, false, false, true, true, false);
                break;
            case 3:
                setBtnShow(false, true, false, false, true, false, isCharge);
                break;
            case 4:
                setBtnShow(false, false, false, false, true, true, false);
                break;
        }

        // Permission 56 picks the clean label; with only permission 57 the button can still be
        // enabled, but it then shows the other label.
        if (AuthorityUtils.checkPermissions(56))
            tv_to_clean.setText(mContext.getString(R.string.text_to_clean));
        else
            tv_to_clean.setText(mContext.getString(R.string.text_index_throw_lease));
        tv_to_clean.setEnabled((AuthorityUtils.checkPermissions(56) ||
                AuthorityUtils.checkPermissions(57))
                && billInfo.getToAccountStatus() != 1 && billInfo.getLeaseStatus() == 0 && !billInfo.isThrowALease());

        tv_to_account.setEnabled(AuthorityUtils.checkPermissions(85) &&
                billInfo.getToAccountStatus() != 1
                && billInfo.getLeaseStatus() == 0);

        // Be-back needs permission 86 and a bill that is not index 2, has account and arrear
        // status other than 1, lease status 0 and no attached bill; failing any one of these
        // disables it.
        tv_be_back.setEnabled(AuthorityUtils.checkPermissions(86) &&
                billInfo.getBillIndex() != 2 &&
                billInfo.getToAccountStatus() != 1 && billInfo.getArrearStatus() != 1 &&
                billInfo.getLeaseStatus() == 0 && billInfo.getAttachBill() == null);

        tv_meter_reading.setEnabled(AuthorityUtils.checkPermissions(87) &&
                billInfo.getToAccountStatus() != 1
                && billInfo.getArrearStatus() != 1 && billInfo.getLeaseStatus() == 0 && !billInfo.isThrowALease());

        tv_send.setEnabled(AuthorityUtils.checkPermissions(88));
        // Print is checked against permission 101 for type 2 and against 89 for every other type.
        if (type == 2) {
            tv_print.setEnabled(AuthorityUtils.checkPermissions(101));
        } else {
            tv_print.setEnabled(AuthorityUtils.checkPermissions(89));
        }
    }


    /**
     * Covers seven buttons; tv_check_apply is never touched here, so its visibility stays as the
     * layout sets it.
     */
    private void setBtnShow(boolean isToClean, boolean isToAccount, boolean isBeBack, boolean isMeterReading, boolean isSend, boolean isPrint, boolean isShowMore) {
        tv_to_clean.setVisibility(isToClean ? VISIBLE : GONE);
        tv_to_account.setVisibility(isToAccount ? VISIBLE : GONE);
        tv_be_back.setVisibility(isBeBack ? VISIBLE : GONE);
        tv_meter_reading.setVisibility(isMeterReading ? VISIBLE : GONE);
        tv_send.setVisibility(isSend ? VISIBLE : GONE);
        tv_print.setVisibility(isPrint ? VISIBLE : GONE);
        tv_more.setVisibility(isShowMore ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap is ignored; with one, the caller tells buttons apart by
        // comparing the id with the R.id values looked up in initView.
        if (bottomClickLisenter != null) {
            bottomClickLisenter.bottomClick(v.getId());
        }
    }

    /**
     * Returns the instance already wired in initView; setting another click listener on it would
     * stop its taps reaching bottomClick.
     */
    public TextView getMoreView() {
        return tv_more;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addBottomClickListener(BottomClickListener bottomClickLisenter) {
        this.bottomClickLisenter = bottomClickLisenter;
    }

    public interface BottomClickListener {
        public void bottomClick(int resId);
    }
}
