/*
 * Builds and reads back the rows of the lease fee and deposit editing screens, and formats a few
 * lease display strings. Each row-building method inflates a layout, stores its FeeInfo as the
 * root view's tag and wires delete or modify taps to a CallBack with ITEM_DEL or ITEM_MODIFY.
 * getFees, getDeposits, splitHydropower and changeHydropowerUnit later walk a container of such
 * rows, take the FeeInfo back from each tag, and read or restyle that row's widgets. Typed prices,
 * readings and counts are copied into the FeeInfo objects only by getFees and getDeposits, while
 * the rent checkbox writes isRentBill as soon as it changes.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.AddAndSubtractView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

import java.util.ArrayList;
import java.util.List;

public class LeaseUtils {

    /**
     * Copies each deposit row's edited price into the FeeInfo stored as that row's tag, plus the
     * counter value for per-item deposits, then returns those same tagged objects in row order.
     * Every child must be a LinearLayout whose tag is a FeeInfo, or the cast fails. The price is
     * read from the editor even when addDepositItemEdit hid it for isToAccount deposits.
     */
    public static List<FeeInfo> getDeposits(LinearLayoutCompat layout) {
        int childCount = layout.getChildCount();
        List<FeeInfo> feeInfoList = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            LinearLayout ll = (LinearLayout) layout.getChildAt(i);
            FeeInfo feeInfo = (FeeInfo) ll.getTag();
            DecimalLimit2EditText et_price = ll.findViewById(R.id.et_price);
            AddAndSubtractView addAndSubtractView = ll.findViewById(R.id.view_count);
            feeInfo.setPrice(et_price.getDouble());
            // Counts are written back only when getDepositByNum is non-zero, which matches the
            // rows where the counter is visible; otherwise depositNum keeps its earlier value.
            if (feeInfo.getDepositByNum() != 0) {
                feeInfo.setDepositNum(addAndSubtractView.getValueByInt());
            }
            feeInfoList.add(feeInfo);
        }
        return feeInfoList;
    }

    /**
     * Mutates and returns the tagged FeeInfo of every row. Type 1 rows take their begin reading,
     * and an empty field is stored as 0; all other rows take their price and a bill category from
     * the rent checkbox. Example with split true: a type 1 row gets category 1, a ticked other row
     * gets 0 and an unticked one gets 1; with split false every row gets 0.
     */
    public static List<FeeInfo> getFees(LinearLayoutCompat layout,boolean split){
        int childCount = layout.getChildCount();
        List<FeeInfo> feeInfoList = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            LinearLayout ll = (LinearLayout) layout.getChildAt(i);
            FeeInfo feeInfo = (FeeInfo) ll.getTag();
            // This is a provisional value: for non-type-1 rows it is overwritten below, so it only
            // survives on type 1 rows.
            feeInfo.setBillCategory(split ? 1 : 0);
            if (feeInfo.getFeeType() == 1){
                DecimalLimit2EditText et_begin_reading = ll.findViewById(R.id.et_begin_reading);
                // Checked before getDouble so that a blank field becomes a reading of 0.
                if (StringUtils.isEmpty(et_begin_reading.getText())){
                    feeInfo.setBeginAmount(0);
                }else {
                    feeInfo.setBeginAmount(et_begin_reading.getDouble());
                }
            }else {
                DecimalLimit2EditText et_price = ll.findViewById(R.id.et_price);
                AppCompatCheckBox cb_rent = ll.findViewById(R.id.cb_rent);
                // A ticked checkbox, or split being off, gives 0; only split with an unticked box
                // gives 1.
                feeInfo.setBillCategory(!split || cb_rent.isChecked() ? 0 : 1);

                feeInfo.setPrice(et_price.getDouble());
            }
            feeInfoList.add(feeInfo);
        }
        return feeInfoList;
    }

    /**
     * Shows the rent checkbox on non-type-1 rows only while split is on; type 1 rows are skipped.
     */
    public static void splitHydropower(LinearLayoutCompat layout,boolean split){
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout ll = (LinearLayout) layout.getChildAt(i);
            FeeInfo feeInfo = (FeeInfo) ll.getTag();
            if (feeInfo.getFeeType() != 1){
                AppCompatCheckBox cb_rent = ll.findViewById(R.id.cb_rent);
                cb_rent.setVisibility(split ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Relabels the unit text of every non-type-1 row. Type 3 rows always get the same fixed text;
     * the others get RoomUtils.getUnit with a unit code chosen from split and the checkbox.
     */
    public static void changeHydropowerUnit(LinearLayoutCompat layout,int fixedUnit,boolean split){
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout ll = (LinearLayout) layout.getChildAt(i);
            FeeInfo feeInfo = (FeeInfo) ll.getTag();
            if (feeInfo.getFeeType() != 1){
                TextView tv_unit = ll.findViewById(R.id.tv_unit);
                AppCompatCheckBox cb_rent = ll.findViewById(R.id.cb_rent);
                // Example: split on with the box unticked gives unit code 2; a ticked box, or
                // split off, gives fixedUnit.
                int unit = (!cb_rent.isChecked() && split) ? 2 : fixedUnit;

                if (feeInfo.getFeeType() == 3){
                    tv_unit.setText("账单中填写金额");
                }else {
                    tv_unit.setText(RoomUtils.getUnit(feeInfo.getFeeType(),unit));
                }
            }
        }
    }

    /**
     * Type 1 gets the reading layout and any other type gets the price layout; fixedUnit,
     * squareUnit and split only matter to the latter.
     */
    public static View addFeeItemAdd(Context context, FeeInfo feeInfo, int fixedUnit, int squareUnit,boolean split, CallBack callBack) {
        boolean isMeter = feeInfo.getFeeType() == 1;
        if (isMeter){
            return addMeterFee(context,feeInfo,callBack);
        }else {
            return addOtherFee(context,feeInfo,fixedUnit,squareUnit,split,callBack);
        }
    }


    /**
     * These are the opType values handed to CallBack: ITEM_DEL after the delete label is tapped,
     * and ITEM_MODIFY when a row or its change icon asks to be edited.
     */
    public static final int ITEM_DEL = 0;
    public static final int ITEM_MODIFY = 1;

    /**
     * Builds a type 1 fee row. For a fee being modified, the reading editor is hidden, the reading
     * is shown as read-only text, and the whole content container becomes the tap target;
     * otherwise only the name is tappable. Either tap first copies the editor's current value into
     * lastValue before the callback runs. The view is inflated with no parent, so the caller must
     * add it to a container.
     */
    private static View addMeterFee(Context context, FeeInfo fee, CallBack callBack) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lease_fee_reading_add, null);
        view.setTag(fee);
        // 平移容器
        ConstraintLayout cl_content = view.findViewById(R.id.cl_content);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_del = view.findViewById(R.id.tv_del);
        TextView tv_price = view.findViewById(R.id.tv_price);
        TextView tv_begin_reading = view.findViewById(R.id.tv_begin_reading);
        DecimalLimit2EditText et_begin_reading = view.findViewById(R.id.et_begin_reading);
        TextView tv_floor_account = view.findViewById(R.id.tv_floor_account);

        tv_name.setText(fee.getFeeName());
        tv_price.setText(StringUtils.double2Str(fee.getPrice()) + RoomUtils.getUnit(fee.getFeeType(), fee.getFeeUnit()));
        // 保底
        tv_floor_account.setText("保底" + StringUtils.double2Str(fee.getFloorAmount()) + RoomUtils.getFeeUnit(fee.getFeeUnit()));
        // 初始读数
        et_begin_reading.setVisibility(fee.isModifyFee() ? View.GONE : View.VISIBLE);
        // The editor is filled even when it is hidden, so in modify mode lastValue still receives
        // the stored begin amount.
        et_begin_reading.setText(StringUtils.double2Str(fee.getBeginAmount()));

        if (fee.isModifyFee()) {
            tv_begin_reading.setText("初始读数 " + StringUtils.double2Str(fee.getBeginAmount()));
            tv_begin_reading.setTextColor(CommonUtils.getColor(R.color.text_color2));
        }

        // 点击进入编辑
        if (fee.isModifyFee()) {
            cl_content.setOnClickListener(v -> {
                fee.setLastValue(et_begin_reading.getDouble());
                callBack.callBack(view,fee,ITEM_MODIFY);
            });
        } else {
            tv_name.setOnClickListener(v -> {
                fee.setLastValue(et_begin_reading.getDouble());
                callBack.callBack(view,fee,ITEM_MODIFY);
            });
        }

        // This tap only hands the content container and tv_del to ItemDeleteUtils.startMove; the
        // delete callback fires only after tv_del itself is tapped.
        iv_del.setOnClickListener(v -> {
            ItemDeleteUtils.startMove(cl_content, tv_del);
        });
        tv_del.setOnClickListener(v -> {
            // Clears the static row reference held by ItemDeleteUtils before the delete is
            // reported.
            ItemDeleteUtils.ll_curr_item = null;
            callBack.callBack(view,fee,ITEM_DEL);
        });

        return view;
    }


    /**
     * Builds a row for any fee type other than 1. The price editor is visible only for type 0 and
     * is INVISIBLE otherwise, so it keeps its space in the layout. Type 3 shows fixed text instead
     * of a unit, and the other types take their unit from split and isRentBill.
     */
    private static View addOtherFee(Context context, FeeInfo fee,int fixedUnit,int squareUnit,boolean split, CallBack callBack) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lease_fee_other_edit, null);
        view.setTag(fee);
        // 平移容器
        ConstraintLayout cl_content = view.findViewById(R.id.cl_content);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_del = view.findViewById(R.id.tv_del);
        DecimalLimit2EditText et_price = view.findViewById(R.id.et_price);
        TextView tv_unit = view.findViewById(R.id.tv_unit);
        AppCompatCheckBox cb_rent = view.findViewById(R.id.cb_rent);

        tv_name.setText(fee.getFeeName());
        et_price.setText(StringUtils.double2Str(fee.getPrice()));
        et_price.setVisibility(fee.getFeeType() == 0 ? View.VISIBLE : View.INVISIBLE);
        if (fee.getFeeType() == 3){
            tv_unit.setText("账单中填写金额");
        }else if (!split){
            tv_unit.setText(RoomUtils.getUnit(fee.getFeeType(),fixedUnit));
        }else {
            // Example: split on with isRentBill false gives getUnit(type, squareUnit); with
            // isRentBill true it gives getUnit(type, fixedUnit).
            int unit1 = fee.isRentBill ? fixedUnit : squareUnit;
            tv_unit.setText(RoomUtils.getUnit(fee.getFeeType(),unit1));
        }
        cb_rent.setChecked(fee.isRentBill);
        // Each toggle writes isRentBill straight into the tagged FeeInfo, so the choice is kept
        // before getFees runs. The label switches between fixedUnit and squareUnit regardless of
        // split, and type 3 labels are left as set above.
        cb_rent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int unit = isChecked ? fixedUnit : squareUnit;
            fee.isRentBill = isChecked;
            if (fee.getFeeType() != 3){
                tv_unit.setText(RoomUtils.getUnit(fee.getFeeType(),unit));
            }
        });

        iv_del.setOnClickListener(v -> {
            ItemDeleteUtils.startMove(cl_content, tv_del);
        });
        tv_del.setOnClickListener(v -> {
            ItemDeleteUtils.ll_curr_item = null;
            callBack.callBack(view,fee,ITEM_DEL);
        });

        return view;
    }


    /**
     * Builds a deposit row. Deposits with isToAccount show the price as read-only text in place of
     * the editor and unit label. When getDepositByNum is non-zero, the unit gains a suffix and a
     * counter limited to 1..99 is shown, seeded with getDepositNum.
     */
    public static View addDepositItemEdit(Context context, FeeInfo feeInfo, CallBack callBack) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lease_fee_deposits_edit, null);
        view.setTag(feeInfo);
        // 平移容器
        ConstraintLayout cl_content = view.findViewById(R.id.cl_content);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView tv_deposit_name = view.findViewById(R.id.tv_deposit_name);
        DecimalLimit2EditText et_price = view.findViewById(R.id.et_price);
        TextView tv_unit = view.findViewById(R.id.tv_unit);
        TextView tv_price = view.findViewById(R.id.tv_price);
        AddAndSubtractView addAndSubtractView = view.findViewById(R.id.view_count);
        TextView tv_del = view.findViewById(R.id.tv_del);

        tv_deposit_name.setText(feeInfo.getFeeName());
        tv_unit.setVisibility(feeInfo.isToAccount ? View.GONE : View.VISIBLE);
        et_price.setVisibility(feeInfo.isToAccount ? View.GONE : View.VISIBLE);
        tv_price.setVisibility(feeInfo.isToAccount ? View.VISIBLE : View.GONE);
        et_price.setText(StringUtils.double2Str(feeInfo.getPrice()));

        // Example: depositByNum 0 gives just the currency string; any other value appends "/" plus
        // a suffix, and the read-only price text reuses the same unit.
        String unit = CommonUtils.getString(R.string.text_unit_rmb) + (feeInfo.getDepositByNum() == 0 ? "" : "/" + "个");
        tv_unit.setText(unit);
        tv_price.setText(StringUtils.double2Str(feeInfo.getPrice()) + unit);
        addAndSubtractView.setVisibility(feeInfo.getDepositByNum() == 0 ? View.GONE : View.VISIBLE);
        addAndSubtractView.setValue(feeInfo.getDepositNum());
        addAndSubtractView.setminValue(1);
        addAndSubtractView.setMaxValue(99);

        iv_del.setOnClickListener(v -> {
            ItemDeleteUtils.startMove(cl_content, tv_del);
        });
        tv_del.setOnClickListener(v -> {
            ItemDeleteUtils.ll_curr_item = null;
            callBack.callBack(view,feeInfo,ITEM_DEL);
        });

        return view;
    }


    /**
     * Builds a read-only fee row, using the full or compact layout according to isDetail. The
     * price unit follows billCategory (1 gives squareUnit, anything else gives fixedUnit), except
     * that type 1 fees use their own feeUnit; type 3 shows fixed text in text_color2. Meter
     * details need type 1 and AuthorityUtils.checkPermissions(73), and the change icon also needs
     * isDetail.
     */
    public static View showFeeItem(Context ctx, FeeInfo fee, int fixedUnit,int squareUnit, boolean isDetail, CallBack callBack){
        View view = LayoutInflater.from(ctx).inflate(isDetail ? R.layout.item_fee_item_lease_detial : R.layout.item_fee_item_lease_detial_small, null);
        view.setTag(fee);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_price = view.findViewById(R.id.tv_price);
        TextView tv_floor_account = view.findViewById(R.id.tv_floor_account);
        LinearLayout ll_times = view.findViewById(R.id.ll_times);
        TextView tv_times = view.findViewById(R.id.tv_times);
        TextView tv_loss = view.findViewById(R.id.tv_loss);
        TextView tv_begin_reading = view.findViewById(R.id.tv_begin_reading);
        ImageView iv_meter_change = view.findViewById(R.id.iv_meter_change);
        Group group_meter = view.findViewById(R.id.group_meter);

        tv_name.setText(fee.getFeeName());
        String price = StringUtils.double2Str(fee.getPrice());
        if (fee.getFeeType() != 3){
            int unit = fee.getBillCategory() == 1 ? squareUnit : fixedUnit;
            tv_price.setText(price + "" + RoomUtils.getUnit(fee.getFeeType(), fee.getFeeType() == 1 ? fee.getFeeUnit() : unit));
            tv_price.setTextColor(CommonUtils.getColor(R.color.text_color1));
        }else {
            tv_price.setText("账单中填写金额");
            tv_price.setTextColor(CommonUtils.getColor(R.color.text_color2));
        }

        // Times uses INVISIBLE so it keeps its slot, while loss uses GONE. Example: times 1 with
        // loss 2 shows only the loss text.
        tv_times.setVisibility(fee.getTimes() != 1 && fee.getFeeType() == 1 ? View.VISIBLE : View.INVISIBLE);
        tv_loss.setVisibility(fee.getLoss() > 0 && fee.getFeeType() == 1 ? View.VISIBLE : View.GONE);
        tv_times.setText("倍率" + fee.getTimes());
        tv_loss.setText("表损率" + fee.getLoss() + "%");
        // Derived from the two visibilities set just above, so it must run after them; the wrapper
        // is GONE only when neither child is VISIBLE.
        ll_times.setVisibility(tv_times.getVisibility() != View.VISIBLE && tv_loss.getVisibility() != View.VISIBLE ?View.GONE : View.VISIBLE);

        // 初始读数
        tv_begin_reading.setText("初始读数" + StringUtils.double2Str(fee.getBeginAmount()) + RoomUtils.getFeeUnit(fee.getFeeUnit()));
        // 保底
        tv_floor_account.setText("保底" + StringUtils.double2Str(fee.getFloorAmount()) + "度");
        // 换表
        iv_meter_change.setVisibility(isDetail && fee.getFeeType() == 1 && AuthorityUtils.checkPermissions(73) ? View.VISIBLE : View.GONE);
        group_meter.setVisibility(!AuthorityUtils.checkPermissions(73) || fee.getFeeType() != 1 ? View.GONE : View.VISIBLE);
        iv_meter_change.setOnClickListener(v -> {
            // callBack may be null here, whereas the editing rows call it without a check.
            if (callBack != null){
                callBack.callBack(view,fee,ITEM_MODIFY);
            }
        });

        return view;
    }

    /**
     * Variant of showFeeItem with its own layout that takes no unit codes, permissions or
     * callback. Every non-type-3 price uses the fee's own feeUnit, the meter group appears only
     * for type 1, and the change icon is always hidden.
     */
    public static View showFeeItem(Context ctx, FeeInfo fee){
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_fee_item_ec_lease_detial, null);
        view.setTag(fee);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_price = view.findViewById(R.id.tv_price);
        TextView tv_floor_account = view.findViewById(R.id.tv_floor_account);
        TextView tv_begin_reading = view.findViewById(R.id.tv_begin_reading);
        ImageView iv_meter_change = view.findViewById(R.id.iv_meter_change);
        Group group_meter = view.findViewById(R.id.group_meter);

        tv_name.setText(fee.getFeeName());
        String price = StringUtils.double2Str(fee.getPrice());
        if (fee.getFeeType() != 3){
            tv_price.setText(price + RoomUtils.getUnit(fee.getFeeType(), fee.getFeeUnit()));
            tv_price.setTextColor(CommonUtils.getColor(R.color.text_color1));
        }else {
            tv_price.setText("账单中填写金额");
            tv_price.setTextColor(CommonUtils.getColor(R.color.text_color2));
        }
        // 初始读数
        tv_begin_reading.setText("初始读数" + StringUtils.double2Str(fee.getBeginAmount()) + RoomUtils.getFeeUnit(fee.getFeeUnit()));
        // 保底
        tv_floor_account.setText("保底" + StringUtils.double2Str(fee.getFloorAmount()) + "度");
        // 换表
        iv_meter_change.setVisibility(View.GONE);
        group_meter.setVisibility(fee.getFeeType() == 1 ? View.VISIBLE : View.GONE);

        return view;
    }


    /**
     * aheadType 1 uses format1 with rentCollDay. Any other aheadType ignores rentCollDay:
     * advanceNotice 0 gives format3 with maxSelect, and otherwise format4 (when dayOfMonth is set)
     * or format2 is used with the absolute advanceNotice and maxSelect. Example: aheadType 0,
     * advanceNotice -3 and dayOfMonth false give format2 filled with 3 and maxSelect.
     */
    public static String getRentCollDayStr(int aheadType, int rentCollDay, boolean dayOfMonth, int advanceNotice, int maxSelect) {
        String rcdStr = CommonUtils.getString(R.string.text_rent_coll_day_format1, rentCollDay);
        if (aheadType != 1) {
            if (advanceNotice == 0) {
                rcdStr = CommonUtils.getString(R.string.text_rent_coll_day_format3, maxSelect);
            }else {
                rcdStr = CommonUtils.getString(dayOfMonth ? R.string.text_rent_coll_day_format4 : R.string.text_rent_coll_day_format2, Math.abs(advanceNotice), maxSelect);
            }
        }
        return rcdStr;
    }

    /**
     * Returns "" for null or empty input. Exactly 11 characters with no '-' are split 3-4-4 with
     * spaces, so "12345678901" becomes "123 4567 8901"; anything else is returned unchanged.
     */
    public static String formatPhone(String phone) {
        String str = "";
        if (TextUtils.isEmpty(phone)){
            return str;
        }
        if (phone.length() == 11 && !phone.contains("-")){
            str = phone.substring(0,3) + " " + phone.substring(3,7) + " " + phone.substring(7);
        }else {
            str = phone;
        }
        return str;
    }

    /**
     * position 0 dials through DialogUtils, 1 opens an SMS composer with an smsto: URI, and 2
     * copies the number; any other position does nothing.
     */
    public static void opPhone(Context ctx, int position, String phone) {
        switch (position) {
            case 0:
                DialogUtils.callPhoneByNumber(ctx, phone);
                break;
            case 1:// 发送信息
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                ctx.startActivity(sendIntent);
                break;
            case 2:
                ToolUtils.copyStr(phone);
                break;
        }
    }

    /**
     * Receives row events as the row's root view, the FeeInfo tagged on that row, and ITEM_DEL or
     * ITEM_MODIFY.
     */
    public interface CallBack<T>{
        void callBack(View view, T t,int opType);
    }
}
