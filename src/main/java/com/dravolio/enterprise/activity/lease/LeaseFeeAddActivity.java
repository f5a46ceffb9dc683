/*
 * Lets the user edit the price, floor amount, begin reading, times and loss of a FeeInfo passed in
 * through the intent, then sends the edited object back over RxBus and closes. onCreate reads the
 * "feeInfo" and "isFeeAdd" extras before initTopBar and initView, because both of them use these
 * values. The save item in the top bar calls onRightClick, which checks the times field before
 * saveFeeInfo copies every edited field back and posts the event.
 */
package com.dravolio.enterprise.activity.lease;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

public class LeaseFeeAddActivity extends BaseActivity {

    @BindView(R.id.tv_fee_name) TextView tv_fee_name;
    @BindView(R.id.et_price) DecimalLimit2EditText et_price;
    @BindView(R.id.tv_unit1) TextView tv_unit1;
    @BindView(R.id.et_floor_account) DecimalLimit2EditText et_floor_account;
    @BindView(R.id.et_times) DecimalLimit2EditText et_times;
    @BindView(R.id.et_loss) DecimalLimit2EditText et_loss;
    @BindView(R.id.tv_unit2) TextView tv_unit2;
    @BindView(R.id.et_begin_reading) DecimalLimit2EditText et_begin_reading;
    @BindView(R.id.tv_unit3) TextView tv_unit3;
    @BindView(R.id.group_meter) Group group_meter;
    @BindView(R.id.tv_des) TextView tv_des;
    @BindView(R.id.tv_des2) TextView tv_des2;

    /**
     * Comes from the "feeInfo" extra and must be present, since initView uses it without a null
     * check; saveFeeInfo changes this same instance and sends it as the event payload.
     */
    private FeeInfo feeInfo;
    private boolean isFeeAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lease_fee_add);
        feeInfo = (FeeInfo) getIntent().getSerializableExtra("feeInfo");
        // Defaults to true when the extra is missing. It chooses the title, where the begin
        // reading is prefilled from, whether tv_des2 is shown and which event key is posted.
        isFeeAdd = getIntent().getBooleanExtra("isFeeAdd", true);
        initTopBar();
        initView();
    }

    private void initTopBar(){
        setRightText(R.string.text_save);
        setTopBarTitle(isFeeAdd? R.string.text_fee_add : R.string.text_fee_modify);
    }

    private void initView(){
        tv_fee_name.setText(feeInfo.getFeeName());
        // Only the price field gets its decimal limit set here; the other fields keep whatever
        // limit the widget uses.
        et_price.setDecimalLimit(4);
        et_price.setText(StringUtils.double2Str(feeInfo.getPrice()));
        tv_unit1.setText(RoomUtils.getUnit(feeInfo.getFeeType(),feeInfo.getFeeUnit()));
        et_times.setText(StringUtils.double2Str(feeInfo.getTimes()));
        et_loss.setText(StringUtils.double2Str(feeInfo.getLoss()));
        et_floor_account.setText(StringUtils.double2Str(feeInfo.getFloorAmount()));
        tv_unit2.setText(RoomUtils.getFeeUnit(feeInfo.getFeeUnit()));
        // When adding, the begin reading is prefilled from the current value (getNowValue); when
        // modifying, it is prefilled from the stored begin amount.
        et_begin_reading.setText(StringUtils.double2Str(isFeeAdd? feeInfo.getNowValue() : feeInfo.getBeginAmount()));
        tv_unit3.setText(RoomUtils.getFeeUnit(feeInfo.getFeeUnit()));
        // The meter rows are shown only for fee type 1.
        group_meter.setVisibility(feeInfo.getFeeType() ==1 ? View.VISIBLE : View.GONE);
        et_begin_reading.setEtEnabled(!feeInfo.isToAccount);
        tv_des.setVisibility(feeInfo.isToAccount ? View.VISIBLE : View.GONE);
        // tv_des2 is shown only when modifying a fee that is not isToAccount. For example,
        // isFeeAdd false and isToAccount false makes it visible, while either one being true hides
        // it.
        tv_des2.setVisibility(isFeeAdd || feeInfo.isToAccount  ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if(ToolUtils.isFastClick())return;
        // Only a times value exactly equal to 0 stops the save with a toast; the other fields are
        // not checked.
        if (et_times.getDouble() == 0){
            ToolUtils.Toast_S("倍率必须大于0");
            return;
        }
        saveFeeInfo();
        ToolUtils.hideInput(this,tv_fee_name);
    }

    /**
     * Copies the five editable fields back onto the same FeeInfo before posting, so subscribers
     * get the edited values. Name, type and unit stay unchanged. Adding posts key 903 and
     * modifying posts 904, and then the screen closes.
     */
    private void saveFeeInfo(){
        feeInfo.setPrice(et_price.getDouble());
        feeInfo.setFloorAmount(et_floor_account.getDouble());
        feeInfo.setBeginAmount(et_begin_reading.getDouble());
        feeInfo.setTimes(et_times.getDouble());
        feeInfo.setLoss(et_loss.getDouble());
        RxBus.getDefault().post(new RxBusEvent<FeeInfo>(isFeeAdd ? 903 : 904, feeInfo));
        finish();
    }

}
