package com.dravolio.enterprise.utils.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.NumPickerUtils;

public class BillDialogUtil {
    /**
     * 账单周期-自定义周期
     *
     * @param context
     * @param titleId
     * @param paramOne
     * @param paramTwo
     * @param callBack
     */
    public static void showOtherBillPeriods(Context context, int titleId, int paramOne, int paramTwo, DialogUtils.CallBack callBack) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_rent_cycle_picker, null);
        NumberPicker np_rent_num = contentView.findViewById(R.id.np_rent_num);
        NumberPicker np_deposit_num = contentView.findViewById(R.id.np_deposit_num);
        NumberPicker np_unit = contentView.findViewById(R.id.np_unit);

        np_rent_num.setVisibility(View.GONE);
        // The unit picker uses values 1..2, month and year, while callers pass and receive 2 for
        // month and 1 for year, hence 3 minus the unit here and on confirm.
        createCycleNp(np_deposit_num, np_unit, paramOne, 3 - paramTwo);
        new MaterialDialog.Builder(context)
                .title(titleId)
                .customView(contentView, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    // Result is {count, unit}, where unit is 2 for month and 1 for year.
                    int[] data = {np_deposit_num.getValue(), 3 - np_unit.getValue()};
                    callBack.callBack(data);
                })
                .negativeText(R.string.text_cancel)
                .show();

        // Changing the unit rebuilds the count range and resets the count to 1.
        np_unit.setOnValueChangedListener((picker, oldVal, newVal) -> {
            createCycleNp(np_deposit_num, np_unit, 1, newVal);
        });
    }

    private static void createCycleNp(NumberPicker np_deposit_num, NumberPicker np_unit, int num, int position) {
        // Months allow 1..18; years (position 2, which the picker only reaches as a value of 2)
        // allow 1..12.
        int numLists = 18;
        String[] numArrays = {"月", "年"};
        if (position == 2) {
            numLists = 12;
        }
        String[] numArray = new String[numLists];
        for (int i = 0, k = numArray.length; i < k; i++) {
            int safeNum = i + 1;
            numArray[i] = "" + safeNum;
        }
        setNumberPicker(np_deposit_num, num, 1, numArray.length, numArray);
        setNumberPicker(np_unit, position, 1, 2, numArrays);
    }

    private static void setNumberPicker(NumberPicker numberPicker, int position, int min, int max, String[] disPlays) {
        NumPickerUtils.setDividerColor(numberPicker);//修改虚线
        // Displayed values are cleared before changing min and max, because the old labels array
        // may be shorter than the new range, which NumberPicker rejects.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        numberPicker.setValue(position);
        numberPicker.setWrapSelectorWheel(true);// 循环滚动
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 禁止编辑，不允许弹出键盘以及Cursor
        if (disPlays == null || disPlays.length == 0) return;
        numberPicker.setDisplayedValues(disPlays);
    }
}
