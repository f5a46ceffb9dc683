/*
 * Builds checkable fee and deposit rows for a lease or bill form, then reads the user's choices
 * back from them. Each builder inflates a row, stores its FeeInfo as the row's view tag, and wires
 * the checkbox so that toggling it calls FeeInfo.setChecked and enables or greys out the row's
 * inputs. getFeeItemSelector walks a container of such rows, copies the edited readings, counts
 * and advance switch into each tagged FeeInfo, and returns only the checked ones. The returned
 * list holds the same FeeInfo objects that the rows are tagged with.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

import java.util.ArrayList;
import java.util.List;

public class FeeItemUtils {
    /**
     * Deposit row. The quantity field and its multiplier sign appear only when getDepositByNum()
     * is non-zero, and the quantity stays disabled until the box is checked.
     */
    public static View addDepositItemSelector(Context context, FeeInfo feeInfo){
        View ll_item = LayoutInflater.from(context).inflate(R.layout.item_room_deposits_selector, null);
        ll_item.setTag(feeInfo);
        AppCompatCheckBox cb_select = ll_item.findViewById(R.id.cb_check);
        TextView tv_name = ll_item.findViewById(R.id.tv_name);
        TextView tv_price = ll_item.findViewById(R.id.tv_price);
        EditText et_count = ll_item.findViewById(R.id.et_count);
        TextView tv_x = ll_item.findViewById(R.id.tv_x);
        tv_name.setText(feeInfo.getFeeName());

        String price = StringUtils.double2Str(feeInfo.getPrice()) + CommonUtils.getString(R.string.text_unit_rmb);
        tv_price.setText(price);
        tv_x.setVisibility(feeInfo.getDepositByNum() == 0 ? View.GONE : View.VISIBLE);
        et_count.setVisibility(feeInfo.getDepositByNum() == 0 ? View.GONE : View.VISIBLE);
        et_count.setEnabled(false);

        // The listener is attached before setChecked, so restoring a checked fee runs it and
        // applies the checked colours. CompoundButton notifies only when the state actually
        // changes.
        cb_select.setOnCheckedChangeListener((v,isCheck)->{
            feeInfo.setChecked(isCheck);
            et_count.setEnabled(isCheck);
            tv_name.setTextColor(isCheck? CommonUtils.getColor(R.color.text_color1):
                    CommonUtils.getColor(R.color.text_color2));
            et_count.setTextColor(CommonUtils.getColor(isCheck? R.color.main_color:R.color.text_color2));
        });
        cb_select.setChecked(feeInfo.isChecked());
        return ll_item;
    }

    /**
     * Fee row for a lease. Type 1 (metered) fees show a starting-reading input and a floor-amount
     * line, and every other type shows the advance switch instead. payType supplies the unit for
     * non-metered fees.
     */
    public static View addFeeItemSelector(Context context, FeeInfo fee, int payType){
        View ll_item = LayoutInflater.from(context).inflate(R.layout.item_lease_fees_edit, null);
        ll_item.setTag(fee);
        AppCompatCheckBox cb_select = ll_item.findViewById(R.id.cb_check);
        TextView tv_name = ll_item.findViewById(R.id.tv_name);
        TextView tv_price = ll_item.findViewById(R.id.tv_price);
        TextView tv_bottom_price = ll_item.findViewById(R.id.tv_floor_account);
        LinearLayout ll_reading = ll_item.findViewById(R.id.ll_reading);
        TextView tv_begin_reading = ll_item.findViewById(R.id.tv_reading);
        DecimalLimit2EditText et_begin_reading = ll_item.findViewById(R.id.et_begin_reading);
        et_begin_reading.setText(StringUtils.double2Str(fee.getBeginAmount()));
        // The reading field and the switch start out enabled as the inverse of the fee's checked
        // flag. The checkbox listener overrides both once it fires.
        et_begin_reading.setEtEnabled(!fee.isChecked());
        LinearLayout ll_rentPaid = ll_item.findViewById(R.id.ll_rent);
        TextView tv_advance_pay = ll_item.findViewById(R.id.tv_rent_label);
        SwitchCompat switch_isAdvance = ll_item.findViewById(R.id.sc_rent);
        switch_isAdvance.setEnabled(!fee.isChecked());
        tv_name.setText(fee.getFeeName());

        // The price is the raw double concatenated to a string, so 3.5 gives "3.5" and 3.0 gives
        // "3.0"; the other rows format through double2Str instead.
        String strPrice = fee.getPrice()+"";
        // Metered fees (type 1) use their own feeUnit for the unit label, and other types use
        // payType. For example, type 0 with payType 2 calls getUnit(0, 2).
        tv_price.setText(strPrice+""+ RoomUtils.getUnit(fee.getFeeType(),
                fee.getFeeType() == 1? fee.getFeeUnit():payType));
        tv_bottom_price.setText("保底"+StringUtils.double2Str(fee.getFloorAmount())+
                RoomUtils.getFeeUnit(fee.getFeeUnit()));

        ll_reading.setVisibility(fee.getFeeType() == 1? View.VISIBLE: View.GONE);
        ll_rentPaid.setVisibility(fee.getFeeType() == 1? View.GONE:View.VISIBLE);
        tv_bottom_price.setVisibility(fee.getFeeType() == 1? View.VISIBLE:View.GONE);

        cb_select.setOnCheckedChangeListener((v,isCheck)->{
            fee.setChecked(isCheck);
            et_begin_reading.setEtEnabled(isCheck);
            // Checked rows prompt for an initial reading, and unchecked rows show the stored
            // beginning amount as the hint.
            et_begin_reading.setHint(isCheck? "请输入初始读数":StringUtils.double2Str(fee.getBeginAmount()));
            et_begin_reading.setTextColor(isCheck? CommonUtils.getColor(R.color.main_color) :
                    CommonUtils.getColor(R.color.text_color2));
            tv_name.setTextColor(isCheck? CommonUtils.getColor(R.color.text_color1):
                    CommonUtils.getColor(R.color.text_color2));
            tv_begin_reading.setTextColor(isCheck? CommonUtils.getColor(R.color.text_color1):
                    CommonUtils.getColor(R.color.text_color2));
            tv_advance_pay.setTextColor(isCheck? CommonUtils.getColor(R.color.text_color1):
                    CommonUtils.getColor(R.color.text_color2));
            switch_isAdvance.setEnabled(isCheck);
        });
        cb_select.setChecked(fee.isChecked());
        return ll_item;
    }

    public static View showDepositItem(Context context, FeeInfo feeInfo){
        View ll_item = LayoutInflater.from(context).inflate(R.layout.item_deposit_other,null);
        return showDepositNormalItem(feeInfo, ll_item);
    }

    public static View showDepositItemSmall(Context context, FeeInfo feeInfo){
        View ll_item = LayoutInflater.from(context).inflate(R.layout.item_deposit_other_small,null);
        return showDepositNormalItem(feeInfo, ll_item);
    }

    /**
     * Read-only deposit row shared by the normal and small layouts. The caller passes an already
     * inflated view that must contain tv_name, tv_price and tv_count. Per-item deposits
     * (getDepositByNum() == 1) add a per-piece suffix to the price and show the count.
     */
    public static View showDepositNormalItem(FeeInfo feeInfo, View ll_item){
        ll_item.setTag(feeInfo);
        TextView tv_name = ll_item.findViewById(R.id.tv_name);
        TextView tv_price = ll_item.findViewById(R.id.tv_price);
        TextView tv_count = ll_item.findViewById(R.id.tv_count);
        tv_name.setText(feeInfo.getFeeName());
        tv_price.setText(StringUtils.double2Str(feeInfo.getPrice())+"元"+
                (feeInfo.getDepositByNum() == 1 ? "/个" : ""));
        tv_count.setText(feeInfo.getDepositNumStr());
        tv_count.setVisibility(feeInfo.getDepositByNum() == 1 ? View.VISIBLE : View.GONE);
        return ll_item;
    }

    /**
     * Each child is cast to LinearLayout and its tag to FeeInfo, so the container must hold only
     * rows made by the selector builders above. Unchecked rows are still processed and mutated but
     * are left out of the result.
     */
    public static List<FeeInfo> getFeeItemSelector(LinearLayoutCompat ll_deposits, boolean isBill){
        int count = ll_deposits.getChildCount();
        List<FeeInfo> fees = new ArrayList<>();
        for (int i = 0;i < count;i++){
            LinearLayout ll_fee = (LinearLayout) ll_deposits.getChildAt(i);
            FeeInfo fee = (FeeInfo) ll_fee.getTag();
            // Default bill category is 1 for bills and 0 otherwise; only the advance-switch branch
            // below can change it.
            fee.setBillCategory(isBill ? 1 : 0);
            if(fee.getFeeType() == 1){
                DecimalLimit2EditText et_reading = ll_fee.findViewById(R.id.et_begin_reading);
                // An empty reading is stored as 0 rather than parsed.
                if(StringUtils.isEmpty(et_reading.getText())){
                    fee.setBeginAmount(0);
                }else {
                    fee.setBeginAmount(StringUtils.toDouble(et_reading.getText().toString()));
                }
            }else if(fee.getFeeType() == 2){
                EditText et_count = ll_fee.findViewById(R.id.et_count);
                // The deposit count defaults to 1 when blank. Non-numeric text makes
                // Integer.parseInt throw NumberFormatException.
                fee.setDepositNum(StringUtils.isTextEmpty(et_count)? 1:
                        Integer.parseInt(StringUtils.getViewStr(et_count)));
            }else {
                if(isBill){ //只有账单的时候才能设置是否收租金
                    SwitchCompat isAdvance = ll_fee.findViewById(R.id.sc_rent);
                    // Switch on gives category 0 and switch off gives 1.
                    fee.setBillCategory(isAdvance.isChecked() ? 0 : 1); //选中表示垫付
                }
            }
            if(fee.isChecked()){
                fees.add(fee);
            }
        }
        return fees;
    }

    public interface CallBack<T>{
        void callBack(T data);
    }
}
