/*
 * Builds and shows the app's Material dialogs: tip and confirm prompts, date, time and number
 * pickers, rent-cycle and collection-day pickers, fee, equipment and key/value selection lists,
 * share targets and dial prompts. Each public method builds or inflates its content and shows a
 * MaterialDialog. When the user confirms or taps an item, it writes a label back to a passed
 * TextView, hands a result to a CallBack, or both. Picker results travel through static fields
 * (mYear, mMonth, mDay, mHour, mMinute, rent_length, deposit_length, isSure, type): listeners
 * update them and confirm handlers read them, so the code assumes only one such dialog is open at
 * a time. Number pickers are set up through setNumberPicker, whose values are 1-based positions
 * into their label arrays.
 */
package com.dravolio.enterprise.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.WebViewActivity;
import com.dravolio.enterprise.adapter.BillFeeGuaranteeAdapter;
import com.dravolio.enterprise.adapter.ConfigItemAdapter;
import com.dravolio.enterprise.adapter.ECTypeSelAdapter;
import com.dravolio.enterprise.adapter.FeeItemAdapter;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.model.sd.SmartHouse;
import com.dravolio.enterprise.widgets.FeeTypeShowView;
import com.dravolio.enterprise.widgets.ItemListView;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {


    /**
     * Title and content are string resource ids; the single confirm button only closes the dialog,
     * and nothing is reported back.
     */
    public static void ShowTipDialog(Context context, int title, int content) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.text_sure)
                .show();
    }

    /**
     * Same tip dialog, taking literal text instead of resource ids.
     */
    public static void ShowTipDialog(Context context, String title, String content) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.text_sure)
                .show();
    }

    /**
     * With an empty webUrl the dialog has only an acknowledge button; otherwise it gets a cancel
     * button plus a view-details button.
     */
    public static void ShowNoticeDialog(Context context, String title, String content, String webUrl) {
        if (StringUtils.isEmpty(webUrl)) {
            new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .positiveText(R.string.text_know)
                    .show();
        } else {
            new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .negativeText(R.string.text_cancel)
                    .positiveText(R.string.text_check_detail)
                    .onPositive((dialog, which) -> {
                        // Opens WebViewActivity and passes the url under the extra key "webUrl".
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", webUrl);
                        context.startActivity(intent);
                    })
                    .show();
        }

    }


    /**
     * Only the confirm button reports; cancel closes silently. Because CallBack is used raw, the
     * callback receives which, the MaterialDialogs DialogAction of the pressed button, not an int.
     */
    public static void ShowSelectDialog(Context context, int title, int content, CallBack callBack) {
        new MaterialDialog.Builder(context).title(title)
                .content(content)
                .negativeText(R.string.text_cancel)
                .onPositive((dialog, which) -> callBack.callBack(which))
                .positiveText(R.string.text_sure)
                .show();
    }

    /**
     * Unlike the resource-id overload, confirm here reports the integer 1 rather than the button
     * action.
     */
    public static void ShowSelectDialog(Context context, String title, String content, CallBack callBack) {
        new MaterialDialog.Builder(context).title(title)
                .content(content)
                .negativeText(R.string.text_cancel)
                .onPositive((dialog, which) -> callBack.callBack(1))
                .positiveText(R.string.text_sure)
                .show();
    }

    /**
     * Both buttons report, cancel with 0 and confirm with 1, and a tap outside the dialog does not
     * close it. callBack must be non-null because neither handler checks it.
     */
    public static void ShowSelectDialogUnCancel(Context context, String title, String content, CallBack callBack) {
        new MaterialDialog.Builder(context).title(title)
                .content(content)
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> callBack.callBack(0))
                .onPositive((dialog, which) -> callBack.callBack(1))
                .positiveText(R.string.text_sure)
                .canceledOnTouchOutside(false)
                .show();
    }




    /**
     * Selected year, month and day, shared between getDatePick and the date dialogs. The month is
     * kept 1-based, while DatePicker works with 0-based months.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;

    /**
     * Inflates the date picker and seeds the shared date fields from the TextView's text, which
     * must read year-month-day with numeric parts. The dialog that hosts the returned view reads
     * mYear, mMonth and mDay in its confirm handler.
     */
    private static View getDatePick(Context context, TextView date, int tip, String minDate, String maxDate) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_date_picker, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_date);
        // Each bound is parsed as yyyy-MM-dd and applied only when given, so an empty string
        // leaves that side of the range open.
        if (!StringUtils.isEmpty(minDate)) {
            datePicker.setMinDate(CalendarUtils.getDateByFormat(minDate, "yyyy-MM-dd").getTime());
        }
        if (!StringUtils.isEmpty(maxDate)) {
            datePicker.setMaxDate(CalendarUtils.getDateByFormat(maxDate, "yyyy-MM-dd").getTime());
        }
        NumPickerUtils.resizePikcer(datePicker);
        // A tip of 0 means no explanatory line; any other value is a string resource shown above
        // the picker.
        if (tip == 0) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(CommonUtils.getString(tip));
        }
        String strDate;
        // StringUtils.isEmpty is checked on the view itself before its text is read; when either
        // check finds nothing, the picker starts from the CalendarUtils current date.
        if (StringUtils.isEmpty(date)) {
            strDate = "";
        } else {
            strDate = date.getText().toString();
        }
        if (StringUtils.isEmpty(strDate)) {
            mYear = CalendarUtils.getCurYear();
            mMonth = CalendarUtils.getCurMonth();
            mDay = CalendarUtils.getCurDay();
        } else {
            // Splits on "-" and parses the first three parts. Fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            String[] str = strDate.split("-");
            mYear = Integer.parseInt(str[0]);
            mMonth = Integer.parseInt(str[1]);
            mDay = Integer.parseInt(str[2]);
        }
        // Converts between the stored 1-based month and the picker's 0-based month. A text month
        // of 3 goes in as 2, and picking index 2 stores 3 again.
        datePicker.init(mYear, mMonth - 1, mDay, (dp, y, m, d) -> {
            mYear = y;
            mMonth = m + 1;
            mDay = d;
        });
        return view;
    }


    /**
     * Shared hour and minute in 24-hour form. Every time-picker listener here writes them, and the
     * time, remind and date-time confirm handlers read them.
     */
    private static int mHour;
    private static int mMinute;

    /**
     * The TextView must hold hour:minute with numeric parts. That text seeds both the picker and
     * the shared fields, and the listener keeps the fields current while the user scrolls.
     */
    private static View getTimePick(Context context, TextView time) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_picker, null);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp_time);
        NumPickerUtils.resizePikcer(timePicker);
        String strTime = time.getText().toString();
        String[] str = strTime.split(":");
        mHour = Integer.parseInt(str[0]);
        mMinute = Integer.parseInt(str[1]);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener((picker, hour, minute) -> {
            mHour = hour;
            mMinute = minute;
        });
        return view;
    }

    /**
     * Seeds the picker from whatever mHour and mMinute already hold, so callers must set those
     * fields before building this view.
     */
    private static View getTimePick(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_picker, null);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp_time);
        NumPickerUtils.resizePikcer(timePicker);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener((picker, hour, minute) -> {
            mHour = hour;
            mMinute = minute;
        });
        return view;
    }



    /**
     * The confirm handler joins the shared fields unpadded, for example 9 and 5 as "9:5".
     * CalendarUtils.getDateStrByFormat then reformats that with the HH:mm pattern before it goes
     * back into the TextView.
     */
    public static void ShowTimeDialog(Context context, int title, TextView time) {
        new MaterialDialog.Builder(context).title(title)
                .customView(getTimePick(context, time), false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> time.setText(CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")))
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * Picks a monthly day or the rent-day option from 32 labels. Index 0 is the rent-day text and
     * indexes 1 to 31 are "1号" to "31号", so picker value v shows label v - 1.
     */
    public static void ShowBeginDay(Context context, int title, TextView view, int select, CallBack callBack) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_number_picker_unit, null);
        NumberPicker np = (NumberPicker) v.findViewById(R.id.np_num);
        TextView tvUnit = (TextView) v.findViewById(R.id.tv_unit);
        tvUnit.setVisibility(View.GONE);
        // select is a day number, with -1 meaning the rent-day option. -1 gives value 1, and
        // select 5 gives value 6, which shows "5号".
        int sel = select == -1 ? 1 : select + 1;
        String[] number = new String[32];
        for (int i = 0; i < 32; i++) {
            if (i == 0) {
                number[0] = CommonUtils.getString(R.string.text_rent_day);
            } else {
                number[i] = i + "号";
            }
        }
        setNumberPicker(np, sel, 1, 32, number);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    String str;
                    // Value 1 maps back to the rent-day text, and value 6 becomes "5号". The
                    // callback gets the raw picker value, so a chosen day 5 is reported as 6.
                    if (np.getValue() == 1) {
                        str = CommonUtils.getString(R.string.text_rent_day);
                    } else {
                        str = (np.getValue() - 1) + "号";
                    }
                    view.setText(str);
                    if (callBack != null) {
                        callBack.callBack(np.getValue());
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * Offers 1 to number with the unit appended. Picker value v shows v followed by the unit, so
     * the written label and the callback value carry the same number; select is a value in
     * 1..number.
     */
    public static void Showadvanceay(Context context, int title, TextView view, int select, int number, String unit, CallBack callBack) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_number_picker_unit, null);
        NumberPicker np = (NumberPicker) v.findViewById(R.id.np_num);
        TextView tvUnit = (TextView) v.findViewById(R.id.tv_unit);
        tvUnit.setVisibility(View.GONE);
        String[] strings = new String[number];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (i + 1) + unit;
        }
        setNumberPicker(np, select, 1, number, strings);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    view.setText(np.getValue() + unit);
                    if (callBack != null) {
                        callBack.callBack(np.getValue());
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * With isAdd the range gains a leading zero: number 3 gives labels 0 to 3 on values 1 to 4,
     * and confirm subtracts 1 so the label's number is reported. Without isAdd, labels run 1 to 3
     * and the value is reported unchanged.
     */
    public static void showPlanDate(Context context, int title, TextView view, int select, int number, String unit, boolean isAdd, CallBack callBack) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_number_picker_unit, null);
        NumberPicker np = (NumberPicker) v.findViewById(R.id.np_num);
        TextView tvUnit = (TextView) v.findViewById(R.id.tv_unit);
        tvUnit.setVisibility(View.GONE);
        if (isAdd) {
            number = number + 1;
        }
        String[] strings = new String[number];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (isAdd ? 0 : 1) + i + unit;
        }
        // select is a picker value, not a label, so with isAdd a select of 1 shows the "0" entry.
        setNumberPicker(np, select, 1, number, strings);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    int v2;
                    if (isAdd) {
                        v2 = np.getValue() - 1;
                    } else {
                        v2 = np.getValue();
                    }
                    view.setText(v2 + unit);
                    if (callBack != null) {
                        callBack.callBack(v2);
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * Label counts of the current rent and deposit wheels, set by createCycleNp. deposit_length
     * doubles as the value of the custom-deposit entry, which is always the last deposit value.
     */
    static int rent_length;
    static int deposit_length;


    /**
     * Rent-cycle picker with three wheels: months paid, deposit count and settlement unit.
     * RoomUtils turns settlementUnit into a wheel index and later turns the chosen index back into
     * a unit. The callback receives int[]{rent, deposit, unit}, and callBack must be non-null.
     */
    public static void ShowPaymentPeriods(Context context, int title, TextView view, int rentCycle, int depositCycle, int settlementUnit, boolean isToAccount, CallBack callBack) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_rent_cycle_picker, null);
        NumberPicker npRent = (NumberPicker) v.findViewById(R.id.np_rent_num);
        NumberPicker npDeposit = (NumberPicker) v.findViewById(R.id.np_deposit_num);
        NumberPicker npUnit = (NumberPicker) v.findViewById(R.id.np_unit);
        int settlementIdx = RoomUtils.getSettlementIdx(settlementUnit);
        createCycleNp(npRent, npDeposit, npUnit, rentCycle, depositCycle, settlementIdx, isToAccount);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    int rent = npRent.getValue();
                    // The last deposit entry is the custom-deposit option, so choosing it reports
                    // a deposit of 0. With the default 13 deposit entries, value 13 becomes 0.
                    int deposit = npDeposit.getValue() == deposit_length ? 0 : npDeposit.getValue();
                    int unit = RoomUtils.getRealSettlementUnit(npUnit.getValue());
                    if (view != null) {
                        view.setText(RoomUtils.getRentCycle(deposit, rent, unit));
                    }
                    callBack.callBack(new int[]{rent, deposit, unit});
                })
                .negativeText(R.string.text_cancel)
                .show();

        // These rules run after show() and act on the already-built views. A rent cycle of 0 locks
        // the unit and deposit wheels, and settlementUnit 4 locks the rent and deposit wheels.
        npUnit.setEnabled(rentCycle != 0);
        npDeposit.setEnabled(rentCycle != 0);
        if (settlementUnit == 4) {
            npRent.setEnabled(false);
            npDeposit.setEnabled(false);
        }
        // Each unit change rebuilds the rent and deposit wheels at the new unit's lengths. With
        // isToAccount, choosing the last unit rebuilds with rent 1 and deposit 0 and locks both
        // wheels. Any other unit unlocks them and carries over the current values, which
        // createCycleNp caps at the new lengths.
        npUnit.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (isToAccount && newVal == npUnit.getMaxValue()) {
                npRent.setEnabled(false);
                npDeposit.setEnabled(false);
                createCycleNp(npRent, npDeposit, npUnit, 1, 0, newVal, isToAccount);
            } else {
                npRent.setEnabled(true);
                npDeposit.setEnabled(true);
                createCycleNp(npRent, npDeposit, npUnit, npRent.getValue(), npDeposit.getValue(), newVal, isToAccount);
            }
        });

    }


    /**
     * Sizes and labels the three cycle wheels for a settlement index: 1 gives 180 rent and 181
     * deposit entries, 2 gives 18 and 19, and anything else 12 and 13. It overwrites rent_length
     * and deposit_length, which the confirm handler reads later.
     */
    private static void createCycleNp(NumberPicker npRent, NumberPicker npDeposit, NumberPicker npUnit, int rentValue, int dpValue, int settlementIdx, boolean isToAccount) {
        switch (settlementIdx) {
            case 1:
                rent_length = 180;
                deposit_length = 181;
                break;
            case 2:
                rent_length = 18;
                deposit_length = 19;
                break;
            default:
                rent_length = 12;
                deposit_length = 13;
        }

        String[] rent = new String[rent_length];
        String[] deposit = new String[deposit_length];
        // With isToAccount the unit wheel uses the longer settlement_unit_more list, whose last
        // value is the extra unit that the change listener checks for.
        String[] unit = CommonUtils.getStringArray(R.array.settlement_unit);
        if (isToAccount) {
            unit = CommonUtils.getStringArray(R.array.settlement_unit_more);
        }

        // the last deposit entry stands for a custom deposit
        for (int i = 0; i < deposit_length; i++) {
            deposit[i] = "押" + (i + 1);
            // Breaking at the last deposit slot, index rent_length, leaves rent with exactly
            // rent_length labels. With the default sizes, rent shows "付1" to "付12" and deposit
            // shows "押1" to "押12" plus the custom entry.
            if (i == deposit_length - 1) {
                deposit[i] = "押金自定义";
                break;
            }
            rent[i] = "付" + (i + 1);
        }
        // Incoming values above the new length are capped, so a rent of 24 under the default unit
        // becomes 12.
        int rv = rentValue > rent_length ? rent_length : rentValue;
        int dv = dpValue > deposit_length ? deposit_length : dpValue;
        setNumberPicker(npRent, rv, 1, rent_length, rent);
        setNumberPicker(npDeposit, dv, 1, deposit_length, deposit);
        // The unit wheel's value is the settlement index itself, so index 2 selects the second
        // unit label.
        setNumberPicker(npUnit, settlementIdx, 1, unit.length, unit);
    }



    /**
     * Variant without a deposit wheel that never uses the to-account unit list. On confirm it
     * keeps depositCycle only while the unit wheel's value equals settlementUnit as passed, and
     * reports 0 otherwise; callBack must be non-null.
     */
    public static void ShowPaymentPeriodsByBillIsToAccount(Context context, int title, TextView view, int rentCycle, int depositCycle, int settlementUnit, CallBack callBack) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_rent_cycle_picker, null);
        NumberPicker npRent = (NumberPicker) v.findViewById(R.id.np_rent_num);
        NumberPicker npDeposit = (NumberPicker) v.findViewById(R.id.np_deposit_num);
        NumberPicker npUnit = (NumberPicker) v.findViewById(R.id.np_unit);
        int settlementIdx = RoomUtils.getSettlementIdx(settlementUnit);
        createCycleNp(npRent, npDeposit, npUnit, rentCycle, depositCycle, settlementIdx, false);
        npDeposit.setVisibility(View.GONE);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    int deposit = depositCycle;
                    int rent = npRent.getValue();
                    if (npUnit.getValue() != settlementUnit) {
                        deposit = 0;
                    }
                    int unit = RoomUtils.getRealSettlementUnit(npUnit.getValue());
                    if (view != null) {
                        view.setText(RoomUtils.getRentCycle(deposit, rent, unit));
                    }
                    callBack.callBack(new int[]{rent, deposit, unit});
                })
                .negativeText(R.string.text_cancel)
                .show();
    }



    /**
     * Rent-collection-day picker. Type 2 shows the month and day wheels, and other types show a
     * days-ahead wheel. The result is int[]{type, month count or -1, day, days ahead, 1 when the
     * month offset is positive else 0}.
     */
    public static void showRentDay(Context context, int title, TextView view, int advanceType, boolean isEdit, int monthInterval, int monthDay, int advanceDay, CallBack callBack) {
        // Days ahead count from 0 but picker values start at 1, so 0 days becomes value 1, which
        // shows "0天"; confirm subtracts 1 again.
        advanceDay = advanceDay + 1;
        View v = LayoutInflater.from(context).inflate(R.layout.view_rent_coll_day_picker, null);
        NumberPicker npAdvanceType = (NumberPicker) v.findViewById(R.id.np_advance_type);
        NumberPicker npMonth = (NumberPicker) v.findViewById(R.id.np_month);
        NumberPicker npDay = (NumberPicker) v.findViewById(R.id.np_day);
        NumberPicker npAdvanceDay = (NumberPicker) v.findViewById(R.id.np_advance_day);
        String[] advanceTypeArray = CommonUtils.getStringArray(R.array.advance_type);
        String[] monthArray = CommonUtils.getStringArray(R.array.fixed_months);
        String[] dayArray = CommonUtils.getStringArray(R.array.all_days);
        String[] advanceDayArray = new String[100];
        for (int i = 0; i < advanceDayArray.length; i++) {
            advanceDayArray[i] = i + "天";
        }
        // Month-wheel value 13 stands for an offset of 0. The interval is added when isEdit is
        // true and subtracted otherwise, so an interval of 2 gives 15 when editing and 11 when
        // not.
        int defMonth = 13;
        if (monthInterval > 0) {
            defMonth = isEdit ? 13 + monthInterval : 13 - monthInterval;
        }
        setNumberPicker(npAdvanceType, advanceType, 1, advanceTypeArray.length, advanceTypeArray);
        setNumberPicker(npMonth, defMonth, 1, monthArray.length, monthArray);
        setNumberPicker(npDay, monthDay, 1, dayArray.length, dayArray);
        setNumberPicker(npAdvanceDay, advanceDay, 1, 100, advanceDayArray);
        changeNpMD(npMonth, npDay, npAdvanceDay, advanceType==2);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    int type = npAdvanceType.getValue();
                    // Type 1 has no month and reports -1. Otherwise the value minus 13 gives the
                    // signed offset, for example 15 gives 2 and 11 gives -2; the array carries its
                    // absolute value, and the sign goes into the last slot.
                    int month = type == 1 ? -1 : npMonth.getValue() - 13;
                    int day = npDay.getValue();
                    int sday = npAdvanceDay.getValue() - 1;
                    if (view != null) {
                        view.setText(LeaseUtils.getRentCollDayStr(type, sday, month > 0, month, day));
                    }
                    callBack.callBack(new int[]{type, (type == 1 ? -1 : Math.abs(month)), day, sday, month > 0 ? 1 : 0});
                })
                .negativeText(R.string.text_cancel)
                .show();
        // Reapplies wheel visibility whenever the type changes, using the same type-2 rule as the
        // initial call.
        npAdvanceType.setOnValueChangedListener((picker, oldVal, newVal) -> changeNpMD(npMonth, npDay, npAdvanceDay, newVal==2));
    }

    /**
     * Shows the month and day wheels and hides the days-ahead wheel when isMonth is true, and the
     * reverse otherwise.
     */
    private static void changeNpMD(NumberPicker npMonth, NumberPicker npDay, NumberPicker npAdvanceDay, boolean isMonth) {
        npMonth.setVisibility(isMonth ? View.VISIBLE : View.GONE);
        npDay.setVisibility(isMonth ? View.VISIBLE : View.GONE);
        npAdvanceDay.setVisibility(isMonth ? View.GONE : View.VISIBLE);
    }



    /**
     * Reminder picker with a days-ahead wheel and a 24-hour time picker seeded from hour and
     * minute. It reports int[]{days ahead, hour, minute}.
     */
    public static void ShowRemindDialog(Context context, int title, TextView textView, int startDay, int hour, int minute, CallBack callBack) {
        mHour = hour;
        mMinute = minute;
        View v = LayoutInflater.from(context).inflate(R.layout.view_lease_remind_picker, null);
        NumberPicker npDay = (NumberPicker) v.findViewById(R.id.np_remind_day);
        TimePicker timePicker = (TimePicker) v.findViewById(R.id.tp_time);
        NumPickerUtils.resizePikcer(timePicker);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener((view, hour1, minute1) -> {
            mHour = hour1;
            mMinute = minute1;
        });
        // Label 0 is "当天" (the same day) and label i is "提前i天" (i days ahead). startDay 3
        // therefore maps to value 4, and confirm subtracts 1 to get 3 back.
        String[] day = new String[31];
        for (int i = 0; i < day.length; i++) {
            if (i == 0) {
                day[i] = "当天";
                continue;
            }
            day[i] = "提前" + i + "天";
        }
        setNumberPicker(npDay, startDay + 1, 1, day.length, day);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    int day1 = npDay.getValue() - 1;
                    // Zero days uses the same-day tip string; any other count goes into the
                    // days-ahead tip together with the HH:mm time.
                    if (day1 == 0) {
                        textView.setText(StringUtils.formatStr(R.string.text_remind_today_time_tip, CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")));
                    } else {
                        textView.setText(StringUtils.formatStr(R.string.text_remind_time_tip, day1, CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")));
                    }
                    if (callBack != null) {
                        callBack.callBack(new int[]{day1, mHour, mMinute});
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * Sets up a picker whose values min..max index the display labels. When array is non-empty, it
     * must hold at least max - min + 1 entries.
     */
    private static void setNumberPicker(NumberPicker picker, int current, int min, int max, String[] array) {
        NumPickerUtils.setDividerColor(picker);
        // Clears the old labels before changing the range. Without this, a picker reused with a
        // larger range, as the cycle wheels are, would index past the end of its previous, shorter
        // label array.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(current);
        picker.setWrapSelectorWheel(true);
        // Blocks focus on the picker's inner edit field, so no keyboard opens and values are
        // chosen only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (array != null && array.length != 0) {
            picker.setDisplayedValues(array);
        }
    }

    /**
     * Share sheet for a bill. The wjz entry is listed first only when isToAccount and startTime
     * are both 0; the wx, zfb and sms entries always follow.
     */
    public static void billSend(Context context, int isBind, int isToAccount, int startTime, CallBack callBack) {
        List<KeyValueInfo<Integer>> list = new ArrayList<>();
        KeyValueInfo wjz = new KeyValueInfo<>(R.drawable.ic_send_flj, R.string.text_wjz);
        KeyValueInfo wx = new KeyValueInfo<>(R.drawable.ic_send_wx, R.string.text_wechat);
        KeyValueInfo zfb = new KeyValueInfo<>(R.drawable.ic_send_zfb, R.string.text_alipay);
        KeyValueInfo sms = new KeyValueInfo<>(R.drawable.ic_send_sms, R.string.text_sms);
        if (isToAccount == 0 && startTime == 0) {
            list.add(wjz);
        }
        list.add(wx);
        list.add(zfb);
        list.add(sms);
        CommonAdapter<KeyValueInfo<Integer>> adapter = new CommonAdapter<KeyValueInfo<Integer>>(context, list, R.layout.item_bill_send) {
            @Override
            public void convert(BaseViewHolder holder, KeyValueInfo<Integer> item) {
                holder.setImageResource(R.id.iv_icon, item.key);
                holder.setText(R.id.tv_content, item.value);
                // Only the first row, and only when the wjz entry is present, shows the hot badge
                // and the binding status label.
                holder.setVisible(R.id.iv_hot, holder.getLayoutPosition() == 0 && isToAccount == 0 && startTime == 0);
                TextView tvStatus = (TextView) holder.getView(R.id.tv_wjz_status);
                tvStatus.setVisibility(holder.getLayoutPosition() == 0 && isToAccount == 0 && startTime == 0 ? View.VISIBLE : View.GONE);
                // With isBind 1 the status keeps the layout's text in the wjz state color.
                // Otherwise it reads "(未绑定租客)" (tenant not bound) in a grey text color.
                if (isBind == 1) {
                    tvStatus.setTextColor(CommonUtils.getColor(R.color.state_wjz));
                } else {
                    tvStatus.setText("(未绑定租客)");
                    tvStatus.setTextColor(CommonUtils.getColor(R.color.text_color3));
                }
            }
        };
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.text_send)
                .adapter(adapter, new LinearLayoutManager(context))
                .negativeText(R.string.text_cancel)
                .build();
        adapter.setOnItemClickListener((parent, view, position) -> {
            if (callBack != null) {
                // Positions are normalized so each target keeps a fixed code: wjz 0, wx 1, zfb 2,
                // sms 3. When wjz is absent, a tap on wx at position 0 is shifted to 1.
                int pos = isToAccount == 1 || startTime == 1 ? position + 1 : position;
                callBack.callBack(pos);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Date picker with no upper bound. The TextView both seeds the picker and receives the result,
     * which is also passed to the callback as a String.
     */
    public static void ShowDateDialog(Context context, TextView tv, int title, int str, String minDate, CallBack callBack) {
        new MaterialDialog.Builder(context)
                .title(title)
                .customView(getDatePick(context, tv, str, minDate, ""), false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    // Joins the shared fields unpadded with "-" and hands that to
                    // CalendarUtils.getDateStrByFormat with an empty pattern. The resulting string
                    // goes to the TextView and to the callback.
                    String str1 = mYear + "-" + mMonth + "-" + mDay;
                    String date = CalendarUtils.getDateStrByFormat(str1, "");
                    if (!StringUtils.isEmpty(tv)) {
                        tv.setText(date);
                    }
                    if (callBack != null) {
                        callBack.callBack(date);
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }

    /**
     * Resolves the title resource through the context and delegates to the String-title overload.
     */
    public static void ShowDateDialog(Context context, TextView tv, int title, int str, String minDate, String maxDate, CallBack callBack) {
        String strTitle = context.getString(title);
        ShowDateDialog(context, tv, strTitle, str, minDate, maxDate, callBack);
    }


    /**
     * Date picker bounded by minDate and maxDate, both in yyyy-MM-dd and each optional.
     */
    public static void ShowDateDialog(Context context, TextView tv, String strTitle, int str, String minDate, String maxDate, CallBack callBack) {
        new MaterialDialog.Builder(context)
                .title(strTitle)
                .customView(getDatePick(context, tv, str, minDate, maxDate), false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    String str1 = mYear + "-" + mMonth + "-" + mDay;
                    String date = CalendarUtils.getDateStrByFormat(str1, "");
                    if (!StringUtils.isEmpty(tv)) {
                        tv.setText(date);
                    }
                    if (callBack != null) {
                        callBack.callBack(date);
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * The TextView must hold a date and a time separated by one space, as year-month-day and
     * hour:minute. All five numbers are parsed into the shared fields before any view is built, so
     * text in any other shape throws here.
     */
    public static void showDataTimeDialog(Context context, TextView textView, String strTitle) {
        String strDateTime = textView.getText().toString();
        String[] str = strDateTime.split(" ");
        String strDate = str[0];
        String strTime = str[1];
        String[] date = strDate.split("-");
        String[] time = strTime.split(":");
        mYear = Integer.parseInt(date[0]);
        mMonth = Integer.parseInt(date[1]);
        mDay = Integer.parseInt(date[2]);
        mHour = Integer.parseInt(time[0]);
        mMinute = Integer.parseInt(time[1]);
        View v = LayoutInflater.from(context).inflate(R.layout.view_date_time, null);
        DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker);
        datePicker.init(mYear, mMonth - 1, mDay, (dp, y, m, d) -> {
            mYear = y;
            mMonth = m + 1;
            mDay = d;
        });
        TimePicker timePicker = (TimePicker) v.findViewById(R.id.timePicker);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            mHour = hour;
            mMinute = minute;
        });
        // The resize helpers run after both pickers are initialized and apply to the date picker
        // and the time picker alike.
        NumPickerUtils.resizePikcer(datePicker);
        NumPickerUtils.resizePickerDate(datePicker);
        NumPickerUtils.resizePickerTime(timePicker);
        NumPickerUtils.resizePikcer(timePicker);
        // Confirm writes the result back in the same date-space-time shape, with each part
        // reformatted through CalendarUtils.
        new MaterialDialog.Builder(context)
                .title(strTitle)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> textView.setText(CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "") + " " + CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")))
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * 1-based position of the last item picked in the array-based ShowTypeDialog; no other method
     * here updates it.
     */
    public static int type;


    /**
     * List dialog built from a string-array resource; a title of 0 means no title. The dialog is
     * shown before the click listener is attached because that listener dismisses this dialog
     * object.
     */
    public static void ShowTypeDialog(Context context, int contentId, int title, TextView tv, CallBack callBack) {
        ItemListView itemListView = new ItemListView(context);
        itemListView.setItems(CommonUtils.getStringArray(contentId));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (title != 0) {
            builder.title(title);
        }
        MaterialDialog dialog = builder.customView(itemListView, false).show();
        itemListView.addItemClickListener((text, position) -> {
            if (!StringUtils.isEmpty(tv)) {
                tv.setText(text);
            }
            if (callBack != null) {
                // The callback receives the 0-based position, unlike the 1-based type field.
                callBack.callBack(position);
            }
            dialog.dismiss();
        });
    }

    /**
     * Plain list over data. A tap stores position + 1 in type, writes the item text to tv, which
     * must be non-null, and reports the 0-based position.
     */
    public static void ShowTypeDialog(Context context, int title, String[] data, TextView tv, CallBack callBack) {
        new MaterialDialog.Builder(context).title(title)
                .items(data)
                .itemsCallback((dialog, itemView, position, text) -> {
                    type = position + 1;
                    tv.setText(data[position]);
                    if (callBack != null) {
                        callBack.callBack(position);
                    }
                })
                .show();
    }

    /**
     * Multi-select of fees. Each fee in allFees whose id matches a room fee is disabled and takes
     * that fee's roomFeeId, price and floor amount, so allFees is changed in place; every other
     * fee is enabled. Confirm reports the adapter's selected items.
     */
    public static void showFeeItems(Context context, int title, List<FeeInfo> allFees, List<FeeInfo> roomFees, CallBack callBack) {
        for (FeeInfo allFee : allFees) {
            allFee.setEnable(true);
            for (FeeInfo room : roomFees) {
                if (allFee.getFeeId() == room.getFeeId()) {
                    allFee.setEnable(false);
                    allFee.setRoomFeeId(room.getRoomFeeId());
                    allFee.setPrice(room.getPrice());
                    allFee.setFloorAmount(room.getFloorAmount());
                }
            }
        }
        FeeItemAdapter adapter = new FeeItemAdapter(context, allFees, R.layout.item_multi_select);
        new MaterialDialog.Builder(context)
                .title(title)
                .adapter(adapter, new LinearLayoutManager(context))
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    if (callBack != null) {
                        callBack.callBack(adapter.getSelects());
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> {
                    // Cancel unchecks every item, so the in-place list carries no selection into
                    // its next showing.
                    adapter.checkAll(false);
                    dialog.dismiss();
                })
                .show();
        adapter.setOnItemClickListener((parent, view, position) -> adapter.checkSingle(position));
    }


    /**
     * Marks fees the same way as showFeeItems, but cancel only closes the dialog and leaves any
     * checks on the items.
     */
    public static void updRoomEquipment(Context context, int title, List<FeeInfo> allFees, List<FeeInfo> roomFees, CallBack callBack) {
        for (FeeInfo allFee : allFees) {
            allFee.setEnable(true);
            for (FeeInfo room : roomFees) {
                if (allFee.getFeeId() == room.getFeeId()) {
                    allFee.setEnable(false);
                    allFee.setRoomFeeId(room.getRoomFeeId());
                    allFee.setPrice(room.getPrice());
                    allFee.setFloorAmount(room.getFloorAmount());
                }
            }
        }
        FeeItemAdapter adapter = new FeeItemAdapter(context, allFees, R.layout.item_multi_select);
        new MaterialDialog.Builder(context)
                .title(title)
                .adapter(adapter, new LinearLayoutManager(context))
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    if (callBack != null) {
                        callBack.callBack(adapter.getSelects());
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
        adapter.setOnItemClickListener((parent, view, position) -> adapter.checkSingle(position));
    }


    /**
     * Multi-select of equipment. Items whose equipment id appears in roomEquip are disabled and
     * all others enabled; that flag is the only change made to allEquip.
     */
    public static void showConfigItems(Context context, int title, List<RoomEquipment> allEquip, List<RoomEquipment> roomEquip, CallBack callBack) {
        //拿到房间已有的配置名称
        for (RoomEquipment all : allEquip) {
            all.setEnable(true);
            for (RoomEquipment room : roomEquip) {
                if (all.getEquipmentId() == room.getEquipmentId()) {
                    all.setEnable(false);
                }
            }
        }
        ConfigItemAdapter adapter = new ConfigItemAdapter(context, allEquip, R.layout.item_multi_select);
        new MaterialDialog.Builder(context)
                .title(title)
                .adapter(adapter, new LinearLayoutManager(context))
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    if (callBack != null) {
                        callBack.callBack(adapter.getSelects());
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
        adapter.setOnItemClickListener((parent, view, position) -> adapter.checkSingle(position));
    }

    /**
     * 收入 or支出  - 多选
     */
    public static void showIncomeOrExpensesMultiple(Context context, int title, List<FeeInfo> fees, CallBack callBack) {
        // Auto-dismiss is off so the neutral clear button can reset the selection without closing
        // the dialog. Confirm and cancel therefore dismiss explicitly, and confirm dismisses
        // before it reports the selection.
        FeeTypeShowView feeTypeShowView = new FeeTypeShowView(context);
        feeTypeShowView.setFees(fees);
        feeTypeShowView.setMultipleSelect();
        new MaterialDialog.Builder(context)
                .title(title)
                .customView(feeTypeShowView, false)
                .autoDismiss(false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.callBack(feeTypeShowView.getSelect());
                    }
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .autoDismiss(false)
                .neutralText(R.string.text_clean)
                .onNeutral((dialog, which) -> feeTypeShowView.cleanAll())
                .show();
    }

    /**
     * 收入 or支出  - 单选
     */
    public static void showIncomeOrExpensesSingle(Context context, int title, List<FeeInfo> fees, CallBack callBack) {
        // Single-select variant with no confirm button: tapping a fee reports it at once and
        // closes the dialog. callBack must be non-null.
        FeeTypeShowView feeTypeShowView = new FeeTypeShowView(context);
        feeTypeShowView.setFees(fees);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .customView(feeTypeShowView, false)
                .autoDismiss(false)
                .negativeText(R.string.text_cancel)
                .onNegative((dialog2, which) -> dialog2.dismiss())
                .show();
        feeTypeShowView.addItemClickListener(feeInfo -> {
            callBack.callBack(feeInfo);
            dialog.dismiss();
        });
    }

    /**
     * Every guarantee fee is enabled, and those whose no-floor amount is 0 start checked. Confirm
     * reports the adapter's checked items.
     */
    public static void showBillFeeGuarantee(Context context, int title, List<FeeInfo> fees, CallBack callBack) {
        for (FeeInfo guarantee : fees) {
            guarantee.setEnable(true);
            if (guarantee.getNoFloorAmount() == 0) {
                guarantee.setChecked(true);
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        BillFeeGuaranteeAdapter adapter = new BillFeeGuaranteeAdapter(context, fees, R.layout.item_multi_switch);
        // Auto-dismiss is turned off below, so each button handler closes the dialog itself.
        new MaterialDialog.Builder(context)
                .title(title)
                .adapter(adapter, layoutManager)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.callBack(adapter.getCeheckDatas());
                    }
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .autoDismiss(false)
                .show();
        adapter.setOnItemClickListener((parent, view, position) -> adapter.checkSingle(position));
    }


    /**
     * Confirm opens the dialer with the service number filled in. ACTION_DIAL does not place the
     * call, so no call permission is needed.
     */
    public static void CallServerPhone(Context context) {
        new MaterialDialog.Builder(context)
                .title("拨打服务热线400-000-0000")
                .content("服务时间:周一至周五 09:30 - 17:30")
                .positiveText(R.string.text_call)
                .onPositive((dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                    context.startActivity(intent);
                })
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * Shows the number for confirmation, then opens the dialer with it prefilled through a tel:
     * URI.
     */
    public static void callPhoneByNumber(Context context, String number) {
        new MaterialDialog.Builder(context)
                .title(R.string.text_confirm_number)
                .content(number)
                .positiveText(R.string.text_call)
                .onPositive((dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    context.startActivity(intent);
                })
                .negativeText(R.string.text_cancel)
                .show();
    }


    /**
     * Two-option single-choice list. Only the first two strings of the dataId array are used,
     * keyed 0 and 1, so the array needs at least two entries; the option whose key equals selPos
     * starts checked.
     */
    public static void showECTypeDialog(Context context, int title, int dataId, int hasSign, int selPos, CallBack callBack) {
        String[] content = CommonUtils.getStringArray(dataId);
        ArrayList<KeyValueInfo<Integer>> content2 = new ArrayList<>();
        content2.add(new KeyValueInfo<Integer>(0, content[0]));
        content2.add(new KeyValueInfo<Integer>(1, content[1]));
        for (KeyValueInfo<Integer> list : content2) {
            list.setChecked(false);
            if (list.key == selPos) {
                list.setChecked(true);
            }
        }
        ECTypeSelAdapter adapter = new ECTypeSelAdapter(R.layout.item_multi_select, content2);
        new MaterialDialog.Builder(context)
                .title(title)
                .adapter(adapter, new LinearLayoutManager(context))
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    // The callback receives the key, 0 or 1, of the first selected option.
                    if (callBack != null && !adapter.getSelects().isEmpty()) {
                        // Nothing is reported if nothing is selected.
                        callBack.callBack(((KeyValueInfo) adapter.getSelects().get(0)).key);
                    }
                    dialog.dismiss();
                })
                .neutralColor(CommonUtils.getColor(R.color.text_color3))
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> {
                    adapter.checkAll(false);
                    dialog.dismiss();
                })
                .show();
        // A tap clears every check before checking the tapped option, so at most one option stays
        // selected.
        adapter.setOnItemClickListener((adapter1, view, position) -> adapter.cancelAllAndCheckSingle(position));
    }

    /**
     * Contract share sheet with wx at position 0 and sms at position 1. It has no cancel button,
     * so a tap or an outside dismissal closes it.
     */
    public static void ecSend(Context context, CallBack callBack) {
        List<KeyValueInfo<Integer>> list = new ArrayList<>();
        KeyValueInfo wx = new KeyValueInfo<>(R.drawable.ic_send_wx, R.string.text_wechat);
        KeyValueInfo sms = new KeyValueInfo<>(R.drawable.ic_send_sms, R.string.text_sms);
        list.add(wx);
        list.add(sms);
        CommonAdapter<KeyValueInfo<Integer>> adapter = new CommonAdapter<KeyValueInfo<Integer>>(context, list, R.layout.item_bill_send) {
            @Override
            public void convert(BaseViewHolder holder, KeyValueInfo<Integer> item) {
                holder.setImageResource(R.id.iv_icon, item.key);
                holder.setText(R.id.tv_content, item.value);
                holder.setVisible(R.id.iv_hot, false);
            }
        };
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("发送合同")
                .adapter(adapter, new LinearLayoutManager(context))
                .build();
        adapter.setOnItemClickListener((parent, view, position) -> {
            if (callBack != null) {
                callBack.callBack(position);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Text input whose allowed length minLen..maxLen is set through inputRangeRes, with
     * colorPrimary as the range color. The input callback is empty; the text is read from the edit
     * field when confirm is pressed.
     */
    public static void showInputDialog(Context context, String title, String prefill, String hint, int minLen, int maxLen, CallBack callBack) {
        new MaterialDialog.Builder(context)
                .title(title)
                .inputRangeRes(minLen, maxLen, R.color.colorPrimary)
                .input(hint, prefill, (dialog, input) -> {})
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    String txt = dialog.getInputEditText().getText().toString();
                    if (callBack != null) {
                        callBack.callBack(txt);
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Lists smart houses by device title. A tap writes the title to textView when one is given,
     * passes the SmartHouse to callBack, which must be non-null, and closes the list.
     */
    public static void showSDBindHouseSelect(Context context, String title, List<SmartHouse> houseList, TextView textView, CallBack callBack) {
        BaseQuickAdapter mAdapter = new BaseQuickAdapter<SmartHouse, com.chad.library.adapter.base.viewholder.BaseViewHolder>(R.layout.item_single_click_text, houseList) {
            @Override
            protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, SmartHouse item) {
                holder.setText(R.id.tv_item, item.getDeviceTitle());
            }
        };
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .adapter(mAdapter, new LinearLayoutManager(context))
                .show();
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (textView != null) {
                textView.setText(houseList.get(position).getDeviceTitle());
            }
            callBack.callBack(houseList.get(position));
            dialog.dismiss();
        });
    }

    /**
     * Resolves both string resources and delegates to the String overload.
     */
    public static void showDelDialog(Context context, int strTitle, int strContent, CallBack callBack) {
        showDelDialog(context, CommonUtils.getString(strTitle), CommonUtils.getString(strContent), callBack);
    }

    /**
     * Delete confirmation. An empty title shows "提示" (notice); confirm reports which, the pressed
     * button's DialogAction, and cancel reports nothing.
     */
    public static void showDelDialog(Context context, String strTitle, String strContent, CallBack callBack) {
        new MaterialDialog.Builder(context)
                .title(R.string.text_dlg_title)
                .title(TextUtils.isEmpty(strTitle)? "提示" : strTitle)
                .content(strContent)
                .negativeText(R.string.text_cancel)
                .positiveText(R.string.text_del)
                .onPositive((dialog, which) -> {
                    if (callBack != null) {
                        callBack.callBack(which);
                    }
                })
                .show();
    }

    /**
     * Same tap flow as showSDBindHouseSelect for KeyValueInfo items labelled by value.toString(),
     * so each value must be non-null.
     */
    public static void showInfoListSelect(Context context, String title, List<KeyValueInfo> list, TextView textView, CallBack callBack) {
        BaseQuickAdapter mAdapter = new BaseQuickAdapter<KeyValueInfo, com.chad.library.adapter.base.viewholder.BaseViewHolder>(R.layout.item_single_click_text, list) {
            @Override
            protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, KeyValueInfo item) {
                holder.setText(R.id.tv_item, item.value.toString());
            }
        };
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .adapter(mAdapter, new LinearLayoutManager(context))
                .show();
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (textView != null) {
                textView.setText(list.get(position).value.toString());
            }
            callBack.callBack(list.get(position));
            dialog.dismiss();
        });
    }

    /**
     * 确认或取消
     */
    public static void showSureOrCancelDialog(Context context, String title, String content, String btnSure, CallBack callBack) {
        // Reports 0 for confirm and 1 for cancel, the reverse of ShowSelectDialogUnCancel. An
        // empty btnSure keeps the default confirm text.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(TextUtils.isEmpty(btnSure) ? CommonUtils.getString(R.string.text_sure) : btnSure)
                .onPositive((dialog, action2) -> {
                    if (callBack != null) {
                        callBack.callBack(0);
                    }
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, action) -> {if (callBack != null) {
                    callBack.callBack(1);
                }})
                .show();
    }

    /**
     * 确认或取消
     */
    public static void showSureOrCancelDialog(Context context, String title, String content, CallBack callBack) {
        // Same 0-for-confirm, 1-for-cancel reporting, with the default confirm text.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, action2) -> {
                    if (callBack != null) {
                        callBack.callBack(0);
                    }
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, action) -> {if (callBack != null) {
                    callBack.callBack(1);
                }})
                .show();
    }

    /**
     * Single-select shortcut with no multiple mode and an empty tip.
     */
    public static void showKeyValueSelect(Context context, String title, String hint, List<KeyValueInfo> list, CallBack callBack) {
        showKeyValueSelect(context, title, hint, list, false, "", callBack);
    }

        /**
         * 单选或多选
         * @param isMultiple 是否多选
         * @param tips 如果是多选, 没选中的弹出提示
         */
    public static void showKeyValueSelect(Context context, String title, String hint, List<KeyValueInfo> list, boolean isMultiple, String tips, CallBack callBack) {
        // In multiple mode, snapshots the items already checked on entry so that leaving without
        // confirming can restore them.
        List<KeyValueInfo> originList = new ArrayList<>();
        if (isMultiple) {
            for (KeyValueInfo info :list) {
                if (info.isChecked()) {
                    originList.add(info);
                }
            }
        }
        // Selection state lives in the checked flags of the passed KeyValueInfo items, so choices
        // change list in place.
        BaseSelectAdapter adapter2 = new BaseSelectAdapter(context, list, R.layout.item_single_select) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                KeyValueInfo bean = (KeyValueInfo) o;
                holder.setText(R.id.cb_check, bean.value);
                holder.setChecked(R.id.cb_check, bean.isChecked());
            }
        };
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Auto-dismiss is off in multiple mode, so an empty selection can show the tip and keep
        // the dialog open; in single mode either button closes it.
        builder.title(title)
                .adapter(adapter2, new LinearLayoutManager(context))
                .positiveText("确认")
                .onPositive((dialog, which) -> {
                    if (isMultiple) {
                        List<KeyValueInfo> selects = adapter2.getSelects();
                        // With nothing checked, the tips toast appears and the return skips
                        // dismiss, so the user can keep choosing.
                        if (selects.size() == 0) {
                            ToolUtils.Toast_S(tips);
                            return;
                        }
                        // Tells the dismiss listener that the choice was confirmed, so it keeps
                        // the new checks.
                        isSure = true;
                        if (callBack != null) {
                            callBack.callBack(selects);
                        }
                    } else {
                        // Single mode reports the adapter's checked item and does not set isSure.
                        KeyValueInfo selected = (KeyValueInfo) adapter2.getCheck();
                        if (callBack != null) {
                            callBack.callBack(selected);
                        }
                    }
                    dialog.dismiss();
                })
                .negativeText("取消")
                .onNegative((dialog, which) -> dialog.dismiss())
                .dismissListener(dialog -> {
                    // An unconfirmed dismissal resets each item's check to whether its key is in
                    // the snapshot. In single mode the snapshot is empty and isSure is never set,
                    // so any dismissal leaves every item unchecked.
                    if (!isSure) { // 更改为原始数据
                        for (KeyValueInfo info :list) {
                            info.setChecked(false);
                            for (KeyValueInfo originInfo :originList) {
                                if (info.key == originInfo.key) {
                                    info.setChecked(true);
                                }
                            }
                        }
                    }
                    // Resets the static flag so the next dialog starts unconfirmed.
                    isSure = false;
                })
                .autoDismiss(!isMultiple);
        if (!TextUtils.isEmpty(hint)) {
            builder.content(hint);
        }
        builder.show();
        // Multiple mode toggles the tapped item; single mode clears all checks and then checks
        // only the tapped one.
        adapter2.setOnItemClickListener((adapter1, view, position) -> {
            if (isMultiple) {
                adapter2.checkSingle(position);
            } else {
                adapter2.cancelAllAndCheckSingle(position);
            }
        });
    }

    /**
     * Static flag set by a multiple-mode confirm, then read and cleared by showKeyValueSelect's
     * dismiss listener.
     */
    static boolean isSure;

    /**
     * content must be non-null. The lock time-out message is replaced with guidance to check the
     * phone's Bluetooth link to the lock, move the phone closer or switch to the gateway method;
     * any other text is shown as given.
     */
    public static void ShowTTSErrorDialog(Context context, String title, String content) {
        if (content.equals("lock connect time out")) {
            content = "请检查手机和门锁的蓝牙连接，并将手机靠近门锁，或将操作方式切换成网关。";
        }
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.text_sure)
                .show();
    }

    /**
     * Number picker over generateArray(star, max) labels. The callback gets the picker value, a
     * 1-based position, not the number shown: for -3..3, value 4 shows "1" and reports 4.
     */
    public static void ShowNumDialog(Context context, int title, TextView view, int star, int max, int select, CallBack callBack) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_number_picker_unit, null);
        NumberPicker np = (NumberPicker) v.findViewById(R.id.np_num);
        TextView tvUnit = (TextView) v.findViewById(R.id.tv_unit);
        tvUnit.setVisibility(View.GONE);
        String[] arr = generateArray(star, max);
        setNumberPicker(np, select, 1, arr.length, arr);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    if (callBack != null) {
                        callBack.callBack(np.getValue());
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }

    // values from start to end as strings, leaving out 0
    public static String[] generateArray(int start, int end) {
        // Counts start..end inclusive, minus one slot when the range crosses zero, since 0 is
        // skipped. Example: -3..3 gives 3 - (-3) + 0 = 6 entries ("-3","-2","-1","1","2","3");
        // 1..5 gives 5 entries. A negative start with a negative end keeps every slot.
        int size = end - start + (start < 0 && end >= 0 ? 0 : 1);
        String[] resultArray = new String[size];
        int index = 0;
        // index advances only when a value is written, so skipping 0 leaves no gap between "-1"
        // and "1".
        for (int i = start; i <= end; i++) {
            if (i != 0) {
                resultArray[index] = i + "";
                index++;
            }
        }
        return resultArray;
    }

    /**
     * Same picker as ShowNumDialog with caller-supplied labels; select and the reported value are
     * 1-based positions into arr.
     */
    public static void ShowNumDialog2(Context context, int title, int select, String[] arr, CallBack callBack) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_number_picker_unit, null);
        NumberPicker np = (NumberPicker) v.findViewById(R.id.np_num);
        TextView tvUnit = (TextView) v.findViewById(R.id.tv_unit);
        tvUnit.setVisibility(View.GONE);
        setNumberPicker(np, select, 1, arr.length, arr);
        new MaterialDialog.Builder(context).title(title)
                .customView(v, false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    if (callBack != null) {
                        callBack.callBack(np.getValue());
                    }
                })
                .negativeText(R.string.text_cancel)
                .show();
    }

    /**
     * Result callback shared by every dialog here. Because the methods use it raw, the payload
     * type depends on the method: an Integer position or code, an int[], a String, a selection
     * list, a model object or a DialogAction.
     */
    public interface CallBack<T> {
        public void callBack(T t);
    }

}
