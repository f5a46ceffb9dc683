/*
 * Static helpers for lease bills: they work out cycle end dates and status labels, order, filter
 * and diff fee lists, recalculate chained rent changes, inflate Android row views for fees, and
 * assemble plain-text receipts for printing. getPrintStr routes a numeric bill type to one of five
 * receipt builders, which append sections to a StringBuffer, may add a print-time footer, log the
 * text and return it; most of them also call getRemarkStr for the shared remark block.
 * Meter-reading fees (type 1) get the same usage figure in views and receipts: the reading
 * difference times the multiplier times one plus the loss percentage. Lists of fee ids, read from
 * Config for receipts or passed in for views, decide which price and usage figures are greyed or
 * left out. Several methods write back into the objects they receive, so callers see lists
 * reordered and fees or rent changes updated in place.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.LeaseRentChange;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.model.setting.AttachBillInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账单工具方法类
 */
public class BillUtils {

    /**
     * 传入一个开始日期，根据周期计算结束日期
     *
     * @param startDate 开始日期
     * @param billInfo  账单
     * @return 周期结束日期
     */
    public static String getCycleDateByStart(String startDate, BillInfo billInfo) {
        String cycleEndDate = null;
        // The end date is the start plus settlementCycle units of the kind picked by
        // settlementUnit; for example, unit 5 with cycle 2 moves the date forward 2 × 3 = 6
        // months.
        int settlementCycle = billInfo.getSettlementCycle();
        int settlementUnit = billInfo.getSettlementUnit();
        switch (settlementUnit) {
            case 1: {//1天
                cycleEndDate = CalendarUtils.addDay(startDate, settlementCycle);
                break;
            }
            case 2: {//2月
                cycleEndDate = CalendarUtils.addMonth(startDate, settlementCycle);
                break;
            }
            case 5: {//5季
                // Quarters are counted as three months each, so a cycle of 1 quarter equals
                // addMonth(startDate, 3).
                cycleEndDate = CalendarUtils.addMonth(startDate, settlementCycle * 3);
                break;
            }
            case 3: {//3年
                cycleEndDate = CalendarUtils.addYear(startDate, settlementCycle);
                break;
            }
        }
        // Month, quarter and year cycles are made inclusive by stepping back one day, so a
        // one-month cycle starting on the 1st ends on the last day of that month. Day cycles skip
        // this step, so a 30-day cycle ends exactly 30 days after the start.
        if (settlementUnit != 1) {
            cycleEndDate = CalendarUtils.addDay(cycleEndDate, -1);
        }
        return cycleEndDate;
    }

    /**
     * 账单是否符合周期
     *
     * @param billInfo 账单
     */
    public static boolean billIsNotSatisfyCycle(BillInfo billInfo) {
        // Unit 4 (the per-time unit in the comment) has no calendar length, so such a bill returns
        // true without any date arithmetic.
        if (billInfo.getSettlementUnit() == 4) {//次
            return true;
        }
        String beginDate = billInfo.getRentBeginDate();
        String endDate = billInfo.getRentEndDate();
        // The end of one full cycle counted from the rent begin date is compared with the bill's
        // own rent end date.
        String cycleEndDate = getCycleDateByStart(beginDate, billInfo);
        int compare = CalendarUtils.compare(endDate, cycleEndDate);
        // Only a compare result of -1 gives false; any other result, including 0 for identical
        // dates, gives true.
        return compare == -1 ? false : true;
    }


    /**
     * 获取账单状态
     *
     * @param billInfo 账单
     */
    public static String getBillStatus(BillInfo billInfo) {
        String status;
        // The checks run in priority order: a received bill reads "已到帐" even if its arrear flag is
        // also 1; only when it is not received does the arrear flag pick "已拖欠", otherwise "未到帐".
        if (billInfo.getToAccountStatus() == 1) {
            status = "已到帐";
        } else if (billInfo.getArrearStatus() == 1) {
            status = "已拖欠";
        } else {
            status = "未到帐";
        }
        // Bills with index 2 replace the label above with a two-way result based only on
        // toAccountStatus. For example, toAccountStatus 0 with arrearStatus 1 gives "未清算" rather
        // than "已拖欠".
        if (billInfo.getBillIndex() == 2) {
            status = billInfo.getToAccountStatus() == 1 ? "已清算" : "未清算";
        }
        return status;
    }


    /**
     * 把费用排序
     */
    public static List<FeeInfo> sortFee(List<FeeInfo> originFees) {
        // Null or empty input returns a new empty list rather than the argument, so only non-empty
        // lists are reordered in place.
        if (originFees == null || originFees.size() == 0) {
            return new ArrayList<FeeInfo>();
        }
        //分类
        List<FeeInfo> rentFees = new ArrayList<>();
        List<FeeInfo> readingFees = new ArrayList<>();
        List<FeeInfo> depositFees = new ArrayList<>();
        List<FeeInfo> defaultFees = new ArrayList<>();
        List<FeeInfo> keyFees = new ArrayList<>();
        List<FeeInfo> utilitiesFees = new ArrayList<>();
        List<FeeInfo> otherFees = new ArrayList<>();
        // Each fee is bucketed by type, and any type outside 0–5 (for example 6 or 7) falls into
        // the default bucket. Inside a bucket the input order is kept.
        for (FeeInfo fee : originFees) {
            switch (fee.getFeeType()) {
                case 0:
                    defaultFees.add(fee);
                    break;
                case 1://抄表
                    readingFees.add(fee);
                    break;
                case 2:
                    depositFees.add(fee);
                    break;
                case 3:
                    otherFees.add(fee);
                    break;
                case 4:
                    keyFees.add(fee);
                    break;
                case 5:
                    utilitiesFees.add(fee);
                    break;
                default:
                    rentFees.add(fee);
                    break;
            }
        }
        // The caller's list is cleared and refilled, so the argument itself is reordered and the
        // returned reference is that same object. The final order is type 2, 5, 1, 3, 0, every
        // other type, then 4; for example, types [4, 1, 2, 6] become [2, 1, 6, 4].
        originFees.clear();
        originFees.addAll(depositFees);
        originFees.addAll(utilitiesFees);
        originFees.addAll(readingFees);
        originFees.addAll(otherFees);
        originFees.addAll(defaultFees);
        originFees.addAll(rentFees);
        originFees.addAll(keyFees);
        return originFees;
    }

    /**
     * 按费用类型筛选费用
     *
     * @param originFees 费用列表
     * @param feeType    费用类型
     */
    public static List<FeeInfo> getFeeByType(List<FeeInfo> originFees, int feeType) {
        // A fresh list is returned even for null or empty input; matching fees keep their input
        // order and the input list is not modified.
        List<FeeInfo> result = new ArrayList<>();
        if (originFees == null || originFees.size() == 0) {
            return result;
        }
        // The match is an exact int comparison, so a type absent from the list gives an empty
        // result.
        for (FeeInfo info : originFees) {
            if (info.getFeeType() == feeType) {
                result.add(info);
            }
        }
        return result;
    }


    /**
     * 生成账单费用项
     *
     * @param feeInfo 费用
     */
    public static View createBillFeeView(FeeInfo feeInfo, Context context, List<Integer> pricesHideBills, List<Integer> hideNumBills) {
        View itemView;
        // Type 1 fees use the reading layout, with price, reading range, minimum and
        // multiplier/loss rows; every other type uses the simple name-and-amount layout.
        if (feeInfo.getFeeType() == 1) {//抄表费用
            itemView = LayoutInflater.from(context).inflate(R.layout.item_billdetail_fee_reading, null);
            TextView tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
            TextView tv_item_price = (TextView) itemView.findViewById(R.id.tv_item_price);
            TextView tv_item_money = (TextView) itemView.findViewById(R.id.tv_item_money);
            TextView tv_read_value = (TextView) itemView.findViewById(R.id.tv_read_value);
            TextView tv_floor_account = (TextView) itemView.findViewById(R.id.tv_floor_account);
            TextView tv_times = (TextView) itemView.findViewById(R.id.tv_times);
            TextView tv_loss = (TextView) itemView.findViewById(R.id.tv_loss);
            LinearLayout ll_times = (LinearLayout) itemView.findViewById(R.id.ll_times);
            String unit = RoomUtils.getFeeUnit(feeInfo.getFeeUnit());
            // Usage is (now − last) from AccountUtils.sub with argument 2, times the multiplier
            // times (1 + loss/100). For example, now 120, last 100, multiplier 2 and loss 0 gives
            // 20 × 2 = 40.
            double useNumReal = AccountUtils.mul(AccountUtils.sub(feeInfo.getNowValue(), feeInfo.getLastValue(),2), feeInfo.getTimes() * (1 + feeInfo.getLoss() / 100));
            String readInfo;
            // When the minimum exceeds the computed usage, the reading text shows the range and
            // the actual usage, and the minimum goes into its own view. Otherwise the usage with
            // its unit leads and the minimum view is cleared. For example, minimum 50 with usage
            // 40 takes the first branch.
            if (feeInfo.getFloorAmount() > useNumReal) {
                //实际用量小于保底值
                readInfo = String.format("(%s~%s  实际用量%s)", StringUtils.double2Str(feeInfo.getLastValue()),
                        StringUtils.double2Str(feeInfo.getNowValue()), StringUtils.double2Str(useNumReal));
                tv_floor_account.setText(String.format("保底:%s%s", StringUtils.double2Str(feeInfo.getFloorAmount()), unit));
            } else {
                readInfo = String.format("(%s%s, %s~%s)", StringUtils.double2Str(useNumReal), unit, StringUtils.double2Str(feeInfo.getLastValue()),
                        StringUtils.double2Str(feeInfo.getNowValue()));
                tv_floor_account.setText("");
            }
            tv_item_name.setText(feeInfo.getFeeName());
            tv_item_price.setText(String.format("(%s元/%s)", StringUtils.double2Str(feeInfo.getPrice()), unit));
            tv_read_value.setText(readInfo);
            tv_item_money.setText(StringUtils.double2Str(feeInfo.getTotalMoney()));
            // A fee whose id is in the list stays visible but is drawn in text_color3 instead of
            // text_color1; a null list leaves the layout's colour unchanged.
            if (pricesHideBills != null) {
                tv_item_price.setTextColor(CommonUtils.getColor(pricesHideBills.contains(feeInfo.getFeeId()) ? R.color.text_color3 : R.color.text_color1));
            }
            if (hideNumBills != null) {
                // One colour is shared by the reading text and the minimum text, so both follow
                // hideNumBills together.
                int color = CommonUtils.getColor(hideNumBills.contains(feeInfo.getFeeId()) ? R.color.text_color3 : R.color.text_color1);
                tv_read_value.setTextColor(color);
                tv_floor_account.setTextColor(color);
            }
            // The multiplier row shows only when the multiplier differs from 1, and the loss row
            // only when loss is above 0; their container is hidden when neither shows.
            tv_times.setVisibility((feeInfo.getTimes() != 1 && feeInfo.getFeeType() == 1) ? View.VISIBLE : View.GONE);
            tv_loss.setVisibility((feeInfo.getLoss() > 0 && feeInfo.getFeeType() == 1) ? View.VISIBLE : View.GONE);
            tv_times.setText("倍率:" + StringUtils.double2Str(feeInfo.getTimes()));
            tv_loss.setText("表损率:" + StringUtils.double2Str(feeInfo.getLoss()) + "%");
            ll_times.setVisibility((tv_times.getVisibility() == View.VISIBLE || tv_loss.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        } else {//其它费用
            itemView = LayoutInflater.from(context).inflate(R.layout.item_billdetail_fee_other, null);
            TextView tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
            TextView tv_item_money = (TextView) itemView.findViewById(R.id.tv_item_money);
            // Type 2 fees get " x" plus their deposit count after the name, so name A with count 2
            // becomes "A x2"; every other type shows the name alone.
            tv_item_name.setText(feeInfo.getFeeName() + (feeInfo.getFeeType() == 2 ? " x" + feeInfo.getDepositNum() : ""));
            tv_item_money.setText(StringUtils.double2Str(feeInfo.getTotalMoney()));
        }
        // The fee is stored as the view tag, so code holding the row can get back the FeeInfo it
        // was built from.
        itemView.setTag(feeInfo);
        return itemView;
    }

    /**
     * 生成账单费用项
     *
     * @param feeInfo 费用
     */
    public static View createBillFeeViewHide(FeeInfo feeInfo, Context context, List<Integer> pricesHide, List<Integer> hideNum) {
        View itemView;
        // The construction matches createBillFeeView, but list membership removes views (GONE)
        // instead of greying them.
        if (feeInfo.getFeeType() == 1) {//抄表费用
            itemView = LayoutInflater.from(context).inflate(R.layout.item_billdetail_fee_reading, null);
            TextView tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
            TextView tv_item_price = (TextView) itemView.findViewById(R.id.tv_item_price);
            TextView tv_item_money = (TextView) itemView.findViewById(R.id.tv_item_money);
            TextView tv_read_value = (TextView) itemView.findViewById(R.id.tv_read_value);
            TextView tv_floor_account = (TextView) itemView.findViewById(R.id.tv_floor_account);
            TextView tv_times = (TextView) itemView.findViewById(R.id.tv_times);
            TextView tv_loss = (TextView) itemView.findViewById(R.id.tv_loss);
            LinearLayout ll_times = (LinearLayout) itemView.findViewById(R.id.ll_times);
            String unit = RoomUtils.getFeeUnit(feeInfo.getFeeUnit());
            String readInfo;
            // The same usage formula as createBillFeeView, so both variants show the same usage
            // and minimum decision for a given fee.
            double useNumReal = AccountUtils.mul(AccountUtils.sub(feeInfo.getNowValue(), feeInfo.getLastValue(),2), feeInfo.getTimes() * (1 + feeInfo.getLoss() / 100));
            if (feeInfo.getFloorAmount() > useNumReal) {
                //实际用量小于保底值
                readInfo = String.format("(%s~%s  实际用量%s)", StringUtils.double2Str(feeInfo.getLastValue()),
                        StringUtils.double2Str(feeInfo.getNowValue()), StringUtils.double2Str(useNumReal));
                tv_floor_account.setText(String.format("保底:%s%s", StringUtils.double2Str(feeInfo.getFloorAmount()), unit));
            } else {
                readInfo = String.format("(%s%s, %s~%s)", StringUtils.double2Str(useNumReal), unit, StringUtils.double2Str(feeInfo.getLastValue()),
                        StringUtils.double2Str(feeInfo.getNowValue()));
                tv_floor_account.setText("");
            }
            tv_item_name.setText(feeInfo.getFeeName());
            tv_item_price.setText(String.format("(%s元/%s)", StringUtils.double2Str(feeInfo.getPrice()), unit));
            tv_read_value.setText(readInfo);
            tv_item_money.setText(StringUtils.double2Str(feeInfo.getTotalMoney()));
            // A null list hides nothing. An id found in pricesHide hides the price, and one found
            // in hideNum hides both the reading text and the minimum text.
            tv_item_price.setVisibility(pricesHide != null && pricesHide.contains(feeInfo.getFeeId()) ? View.GONE : View.VISIBLE);
            tv_read_value.setVisibility(hideNum != null && hideNum.contains(feeInfo.getFeeId()) ? View.GONE : View.VISIBLE);
            tv_floor_account.setVisibility(hideNum != null && hideNum.contains(feeInfo.getFeeId()) ? View.GONE : View.VISIBLE);
            tv_times.setVisibility((feeInfo.getTimes() != 1 && feeInfo.getFeeType() == 1) ? View.VISIBLE : View.GONE);
            tv_loss.setVisibility((feeInfo.getLoss() > 0 && feeInfo.getFeeType() == 1) ? View.VISIBLE : View.GONE);
            tv_times.setText("倍率:" + StringUtils.double2Str(feeInfo.getTimes()));
            tv_loss.setText("表损率:" + StringUtils.double2Str(feeInfo.getLoss()) + "%");
            // A fee with hidden usage also loses the multiplier/loss row even when those values
            // would show; otherwise the row follows the same rule as the two texts inside it.
            if (hideNum != null && hideNum.contains(feeInfo.getFeeId())) {
                ll_times.setVisibility(View.GONE);
            } else {
                ll_times.setVisibility((tv_times.getVisibility() == View.VISIBLE || tv_loss.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            }

        } else {//其它费用
            itemView = LayoutInflater.from(context).inflate(R.layout.item_billdetail_fee_other, null);
            TextView tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
            TextView tv_item_money = (TextView) itemView.findViewById(R.id.tv_item_money);
            // Type 2 fees again show their deposit count after the name, matching the non-hiding
            // variant.
            tv_item_name.setText(feeInfo.getFeeName() + (feeInfo.getFeeType() == 2 ? " x" + feeInfo.getDepositNum() : ""));
            tv_item_money.setText(StringUtils.double2Str(feeInfo.getTotalMoney()));
        }
        itemView.setTag(feeInfo);
        return itemView;
    }

    /**
     * Inflates the simple name-and-amount layout with the context from CommonUtils instead of one
     * passed in, and shows the equipment name with this price entry's compensation amount; no tag
     * is set on the row.
     */
    public static View createEquipment(BillInfo.LeaseEquipment equipment,BillInfo.Price price){
        View itemView = LayoutInflater.from(CommonUtils.getContext()).inflate(R.layout.item_billdetail_fee_other, null);
        TextView tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
        TextView tv_item_money = (TextView) itemView.findViewById(R.id.tv_item_money);
        tv_item_name.setText(equipment.getEquipmentName());
        tv_item_money.setText(StringUtils.double2Str(price.getCompensationPrice()));
        return itemView;
    }

    /**
     * 对比费用，获取（新增、修改、删除）变化的费用列表
     *
     * @param oldFees 原费用
     * @param newFees 新费用
     */
    public static List<FeeInfo> getStatusList(List<FeeInfo> oldFees, List<FeeInfo> newFees) {
        // The diff matches fees by name only, so a renamed fee shows up as one "del" and one
        // "add". The result holds the input objects themselves with their status field changed.
        List<FeeInfo> resultList = new ArrayList<>();
        // Null lists count as empty: null old fees mark every new fee "add", and null new fees
        // mark every old fee "del".
        if (oldFees == null) oldFees = new ArrayList<>();
        if (newFees == null) newFees = new ArrayList<>();
        Map<String, FeeInfo> oldMap = new HashMap<>();
        Map<String, FeeInfo> newMap = new HashMap<>();
        for (FeeInfo fee : oldFees) {
            // With duplicate names the later old fee wins in the map, so new fees are compared
            // only with that one.
            oldMap.put(fee.getFeeName(), fee);
        }
        // Every new fee is recorded by name before the lookup, so the deletion pass below can tell
        // which old names survived.
        for (FeeInfo newFee : newFees) {
            newMap.put(newFee.getFeeName(), newFee);
            FeeInfo oldFee = oldMap.get(newFee.getFeeName());
            // A name missing from the old fees marks the new fee "add"; a name that is present but
            // has an equal amount leaves the fee out of the result.
            if (oldFee == null) {
                //代表新添加
                newFee.setStatus("add");
                resultList.add(newFee);
            } else {
                //判断金额是否有有变化
                if (oldFee.getTotalMoney() != newFee.getTotalMoney()) {
                    //代表修改
                    newFee.setStatus("upd");
                    newFee.setLeaseBillDetailId(oldFee.getLeaseBillDetailId());
                    resultList.add(newFee);
                }
            }
        }
        // Old fees whose names are absent from the new list are marked "del" and appended after
        // all add and upd entries. For example, old {A:10, B:5} and new {A:12, C:3} give [A upd, C
        // add, B del].
        for (FeeInfo oldFee : oldFees) {
            FeeInfo newFee = newMap.get(oldFee.getFeeName());
            if (newFee == null) {
                //代表删除
                oldFee.setStatus("del");
                resultList.add(oldFee);
            }
        }
        return resultList;
    }

    /**
     * Builds a disabled two-column row in code: height is given in dp and converted to pixels,
     * text size is passed straight to the view, colours are resource ids resolved through
     * CommonUtils, and the divider type is set to 0 on a white background.
     */
    public static SuperTextView createSingleItem(Context context, String leftString, String rightString, int colorLeft, int colorRight, int textSize, int height) {
        SuperTextView stv_item = new SuperTextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, height));
        stv_item.setLeftString(leftString)
                .setRightString(rightString)
                .setLeftTextColor(CommonUtils.getColor(colorLeft))
                .setLeftTextSize(textSize)
                .setRightTextColor(CommonUtils.getColor(colorRight))
                .setRightTextSize(textSize)
                .setDividerLineType(0)
                .setBackgroundResource(R.color.white_color);
        stv_item.setEnabled(false);
        stv_item.setLayoutParams(lp);
        return stv_item;
    }


    /**
     * 根据期数找到前一期最大变动的金额
     *
     * @param changes 租金变动列表
     * @param period  期数
     */
    public static double getPreviousRent(List<LeaseRentChange> changes, int period) {
        // Returns the rent of the first change, in list order, whose period is before the given
        // one, so the result depends on how the list is ordered. For example, periods [5, 3, 1]
        // with period 4 return the rent of the period-3 entry.
        if (changes.size() > 0) {
            for (int i = 0; i < changes.size(); i++) {
                LeaseRentChange change = changes.get(i);
                if (change.getBillPeriods() < period) {
                    return change.getRent();
                }
            }
        }
        // An empty list, or one with no earlier period, gives 0.
        return 0;
    }


    /**
     * 修改变动的金额
     *
     * @param changes       租金变动列表
     * @param money         当前金额
     * @param currentPeriod 当前期数
     */
    public static void setNextChanges(List<LeaseRentChange> changes, double money, int currentPeriod) {
        // Walks from the last element to the first, rebuilding the amount and rent of every change
        // after currentPeriod from a running total; changes at or before currentPeriod are left
        // untouched.
        if (changes.size() == 0) return;
        for (int i = changes.size() - 1; i >= 0; i--) {
            LeaseRentChange change = changes.get(i);
            if (change.getBillPeriods() > currentPeriod) {
                //修改变动
                double changeMoney = change.getChangeMoney();
                // A scaled change (isScale 1) recomputes its amount as running money × rate, while
                // a fixed change keeps its stored changeMoney.
                if (change.getIsScale() == 1) {
                    double rate = change.getChangeRate();
                    changeMoney = AccountUtils.mul(money, rate);
                }
                // The running amount is carried forward and written into each change, so the
                // changes compound. For example, money 1000 with the walk meeting period 4 scaled
                // at 0.1 and then period 6 fixed at +100 (currentPeriod 2) gives the first change
                // 100 and rent 1100, and the second change 100 and rent 1200.
                money = AccountUtils.add(money, changeMoney);
                change.setChangeMoney(changeMoney);
                change.setRent(money);
            }
        }
    }


    /**
     * 根据期数找到会使金额变为负数的变动
     *
     * @param changes       租金变动列表
     * @param money         当前金额
     * @param currentPeriod 当前期数
     */
    public static LeaseRentChange getUnDelChange(List<LeaseRentChange> changes, double money, int currentPeriod) {
        // Replays the walk of setNextChanges with plain double arithmetic and writes nothing back,
        // so the list is unchanged afterwards.
        for (int i = changes.size() - 1; i >= 0; i--) {
            LeaseRentChange change = changes.get(i);
            if (change.getBillPeriods() > currentPeriod) {
                double changeMoney = change.getChangeMoney();
                if (change.getIsScale() == 1) {
                    double rate = change.getChangeRate();
                    changeMoney = money * rate;
                }
                money += changeMoney;
                // The first change in walk order that takes the running amount below zero is
                // returned, and a drop to exactly 0 is not reported. For example, money 100 with
                // changes −50 then −80 gives 50 then −30, so the second change is returned; if
                // none goes negative the result is null.
                if (money < 0) {
                    //金额小于0
                    return change;
                }
            }
        }
        return null;
    }

    /**
     * 获取打印账单的字符串
     *
     * @param billType        账单类型
     * @param billInfo        账单
     * @param includeUserInfo 是否包含用户信息
     * @param printNow        立即打印
     */
    public static String getPrintStr(int billType, BillInfo billInfo, boolean includeUserInfo, boolean printNow) {
        String printStr = "";
        // Bill types 0 to 4 each select one builder, and includeUserInfo and printNow are passed
        // through unchanged.
        switch (billType) {
            case 0:
                //租约账单
                printStr = getPrintLeaseStr(billInfo, includeUserInfo, printNow);
                break;
            case 1:
                //欠款账单
                printStr = getPrintArrearBillStr(billInfo, includeUserInfo, printNow);
                break;
            case 2:
                //其它账单
                printStr = getPrintOtherBillStr(billInfo, includeUserInfo, printNow);
                break;
            case 3:
                //除租金账单
                printStr = getPrintChargeBillStr(billInfo, includeUserInfo, printNow);
                break;
            case 4:
                //预约账单
                printStr = getPrintReserveBillStr(billInfo, includeUserInfo, printNow);
                break;
            // Any other type returns the empty string; the other-bill text is still built, but
            // only written to the log.
            default:
                ToolUtils.Log(getPrintOtherBillStr(billInfo, includeUserInfo, printNow));
        }
        return printStr;
    }

    /**
     * 获取打印租约账单的字符串
     *
     * @param billInfo        账单
     * @param includeUserInfo 是否包含用户信息
     * @param printNow        立即打印
     */
    public static String getPrintLeaseStr(BillInfo billInfo, boolean includeUserInfo, boolean printNow) {
        StringBuffer stringBuffer = new StringBuffer();
        // The header date is advanceDay, replaced by arrearPayDate when arrearStatus is 1.
        String clearDate = billInfo.getAdvanceDay();
        if (billInfo.getArrearStatus() == 1) {
            //已拖欠时使用欠款日期
            clearDate = billInfo.getArrearPayDate();
        }
        //账单标题
        String billTitle = "账单";
        // The title follows a priority order: index 2 beats any category, then category 1, then
        // category 0, and every other category keeps the generic "账单".
        if (billInfo.getBillIndex() == 2) {
            billTitle = "清算账单";
        } else if (billInfo.getBillCategory() == 1) {
            billTitle = "水电账单";
        } else if (billInfo.getBillCategory() == 0) {
            billTitle = "租金账单";
        }
        //包含用户信息
        if (includeUserInfo) {
            stringBuffer.append(billInfo.getHouseName()).append("  ")
                    .append(billInfo.getRoomName()).append("  ")
                    .append(billInfo.getCustomerName())
                    .append("\n");
        }
        // The header line always starts with the chosen date, even when it is null or empty.
        stringBuffer.append(clearDate).append("  ");
        // The period count appears only for bills not at index 2 with a positive period number;
        // for example, period 3 prints "3期" before the title.
        if (billInfo.getBillIndex() != 2 && billInfo.getBillPeriods() > 0) {
            stringBuffer.append(billInfo.getBillPeriods() + "期");
        }
        stringBuffer.append(billTitle).append("\n");
        stringBuffer.append("----------------------\n");
        // Index 2 bills print a single lease end date instead of the from/to rent range.
        // isHaveDepositBill below tests the same condition, so the two flags always agree.
        boolean isPost = billInfo.getBillIndex() == 2;
        if (!isPost) {
            stringBuffer.append(CommonUtils.getString(R.string.text_from)).append("：")
                    .append(billInfo.getRentBeginDate()).append("\n")
                    .append(CommonUtils.getString(R.string.text_to)).append("：")
                    .append(billInfo.getRentEndDate()).append("\n");
        } else {
            stringBuffer.append(CommonUtils.getString(R.string.text_lease_date)).append("：")
                    .append(billInfo.getLeaseEndDate()).append("\n");
        }
        stringBuffer.append("----------------------\n");

        boolean isHaveDepositBill = billInfo.getBillIndex() == 2;
        // A positive surplus prints negated under the surplus label, a negative one prints as its
        // absolute value under the arrears label, and zero prints nothing. For example, surplus 50
        // prints -50 and surplus -30 prints 30.
        if (billInfo.getSurplus() != 0) {
            if (billInfo.getSurplus() > 0) {
                stringBuffer.append(CommonUtils.getString(R.string.text_surplus_last)).append("：")
                        .append(StringUtils.double2Str(0 - billInfo.getSurplus())).append("\n");
            } else {
                stringBuffer.append(CommonUtils.getString(R.string.text_arrears_last)).append("：")
                        .append(StringUtils.double2Str(Math.abs(billInfo.getSurplus()))).append("\n");
            }
        }
        // For bills not at index 2, index 0 adds rent and house-deposit lines and any other index
        // adds only rent, both skipped for category 1. Index 2 bills instead print the deposit
        // under the text_back_pledge heading without a plus sign.
        if (!isHaveDepositBill) {//无押金账单
            if (billInfo.getBillIndex() == 0) {
                if (billInfo.getBillCategory() != 1) {
                    stringBuffer.append(CommonUtils.getString(R.string.text_pay_rent)).append("：+")
                            .append(StringUtils.double2Str(billInfo.getRent())).append("\n\n");
                    stringBuffer.append(CommonUtils.getString(R.string.text_pledge_house)).append("：+")
                            .append(StringUtils.double2Str(billInfo.getDeposit())).append("\n");
                }
            } else {
                if (billInfo.getBillCategory() != 1) {
                    stringBuffer.append(CommonUtils.getString(R.string.text_pay_rent)).append("：+")
                            .append(StringUtils.double2Str(billInfo.getRent())).append("\n\n");
                }
            }
        } else {//含押金账单
            stringBuffer.append(CommonUtils.getString(R.string.text_back_pledge)).append("\n")
                    .append(CommonUtils.getString(R.string.text_pledge_house)).append("：")
                    .append(StringUtils.double2Str(billInfo.getDeposit())).append("\n\n");
        }

        // Fees are grouped by type into separate builders, so each group prints as one block in a
        // fixed order whatever the order of getLeaseBillDetail.
        StringBuilder sbFeeType2 = new StringBuilder();
        StringBuilder sbFeeType1 = new StringBuilder();
        StringBuilder sbFeeType0 = new StringBuilder();
        StringBuilder sbFeeType3 = new StringBuilder();
        StringBuilder sbFeeType4 = new StringBuilder();
        StringBuilder sbFeeType5 = new StringBuilder();
        StringBuilder sbFeeType7 = new StringBuilder();
        //隐藏计算相关
        List<Integer> pricesHideBills = Config.getHidePrices();
        List<Integer> hideNumBills = Config.getHideNum();
        if (billInfo.getLeaseBillDetail() != null) {
            for (FeeInfo feeInfo : billInfo.getLeaseBillDetail()) {
                // On index 2 bills the amounts of types 2, 0, 3, 5 and 7 print without the leading
                // plus. Types not tested in this chain, such as 6, are not printed at all.
                if (feeInfo.getFeeType() == 2) {//租约计次费用
                    sbFeeType2.append(feeInfo.getFeeName()).append("x").append(feeInfo.getDepositNum())
                            .append(isHaveDepositBill ? "：" : "：+")
                            .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                } else if (feeInfo.getFeeType() == 4) {
                    // Type 4 amounts always print without a plus sign; only their position in the
                    // output depends on the bill index.
                    sbFeeType4.append(feeInfo.getFeeName()).append("：").append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                } else if (feeInfo.getFeeType() == 1) {//抄表费用
                    //费用名称 使用量：抄表值 价格
                    sbFeeType1.append(feeInfo.getFeeName()).append("：+")
                            .append(StringUtils.double2Str(feeInfo.getTotalMoney()));
                    String unit = RoomUtils.getFeeUnit(feeInfo.getFeeUnit());
                    // Same usage formula as the fee views: (now − last) × multiplier × (1 +
                    // loss/100).
                    double useNumReal = AccountUtils.mul(AccountUtils.sub(feeInfo.getNowValue(), feeInfo.getLastValue(),2), feeInfo.getTimes() * (1 + feeInfo.getLoss() / 100));
                    if (!pricesHideBills.contains(feeInfo.getFeeId())) {
                        sbFeeType1.append("\n").append(StringUtils.double2Str(feeInfo.getPrice())).append("元/").append(unit);
                    }
                    // The minimum line is used only when noFloorAmount is 0 and the minimum
                    // exceeds usage; otherwise usage and range are printed. Either way the line is
                    // skipped for ids in hideNumBills.
                    if (feeInfo.getNoFloorAmount() == 0 && feeInfo.getFloorAmount() > useNumReal) {
                        if (!hideNumBills.contains(feeInfo.getFeeId())) {
                            //实际用量小于保底值
                            sbFeeType1.append("\n").append(CommonUtils.getString(R.string.text_floorAmount)).append(StringUtils.double2Str(feeInfo.getFloorAmount())).append(unit)
                                    .append(" (")
                                    .append(StringUtils.double2Str(feeInfo.getLastValue()))
                                    .append("~")
                                    .append(StringUtils.double2Str(feeInfo.getNowValue()))
                                    .append("  ")
                                    .append(CommonUtils.getString(R.string.text_real_used))
                                    .append(StringUtils.double2Str(useNumReal))
                                    .append(")");
                        }
                    } else {
                        if (!hideNumBills.contains(feeInfo.getFeeId())) {
                            sbFeeType1.append("\n")
                                    .append(StringUtils.double2Str(useNumReal)).append(unit)
                                    .append("(")
                                    .append(StringUtils.double2Str(feeInfo.getLastValue()))
                                    .append("~")
                                    .append(StringUtils.double2Str(feeInfo.getNowValue()))
                                    .append(")");
                        }
                    }
                    // Each meter fee ends with a newline, so the next fee starts on its own line.
                    sbFeeType1.append("\n");
                } else if (feeInfo.getFeeType() == 0) {
                    sbFeeType0.append(feeInfo.getFeeName())
                            .append(isHaveDepositBill ? "：" : "：+")
                            .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                } else if (feeInfo.getFeeType() == 3) {
                    sbFeeType3.append(feeInfo.getFeeName())
                            .append(isHaveDepositBill ? "：" : "：+")
                            .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                } else if (feeInfo.getFeeType() == 5) {
                    sbFeeType5.append(feeInfo.getFeeName())
                            .append(isHaveDepositBill ? "：" : "：+")
                            .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                } else if (feeInfo.getFeeType() == 7) {
                    sbFeeType7.append(feeInfo.getFeeName())
                            .append(isHaveDepositBill ? "：" : "：+")
                            .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                }
            }
        }
        // Blocks print as type 2, then type 4 only for index 2 bills, then types 1, 0, 3 and 5,
        // then type 4 for other bills, then type 7. A blank line follows each non-empty block.
        stringBuffer.append(sbFeeType2).append(sbFeeType2.length() > 0 ? "\n" : "");
        if (isHaveDepositBill)
            stringBuffer.append(sbFeeType4).append(sbFeeType4.length() > 0 ? "\n" : "");
        stringBuffer.append(sbFeeType1).append(sbFeeType1.length() > 0 ? "\n" : "");
        stringBuffer.append(sbFeeType0).append(sbFeeType0.length() > 0 ? "\n" : "");
        stringBuffer.append(sbFeeType3).append(sbFeeType3.length() > 0 ? "\n" : "");
        stringBuffer.append(sbFeeType5).append(sbFeeType5.length() > 0 ? "\n" : "");
        if (!isHaveDepositBill)
            stringBuffer.append(sbFeeType4).append(sbFeeType4.length() > 0 ? "\n" : "");
        stringBuffer.append(sbFeeType7).append(sbFeeType7.length() > 0 ? "\n" : "");
        //设备列表
        if (billInfo.getLeaseEquipment() != null && billInfo.getLeaseEquipment().size() > 0) {
            StringBuilder sbEquipment = new StringBuilder();
            for (BillInfo.LeaseEquipment equipment : billInfo.getLeaseEquipment()) {
                if (equipment.getPrice() != null) {
                    for (BillInfo.Price price : equipment.getPrice()) {
                        // Price entries with broken 0 are skipped, so only the other entries list
                        // a compensation amount. The heading is added only when at least one line
                        // was produced.
                        if (price.getBroken() == 0) continue;
                        sbEquipment.append(equipment.getEquipmentName())
                                .append("：")
                                .append(StringUtils.double2Str(price.getCompensationPrice()))
                                .append("\n");
                    }
                }
            }
            if (sbEquipment.length() > 0) {
                stringBuffer.append(CommonUtils.getString(R.string.text_leaseEquipment_broke_pay)).append("\n")
                        .append(sbEquipment).append("\n");
            }
        }
        stringBuffer.append("----------------------").append("\n");
        AttachBillInfo attachBill = billInfo.getAttachBill();//换房billInfo
        // An attached bill adds its own settlement section between the divider and the totals,
        // using the same hide lists.
        if (attachBill != null) {
            stringBuffer.append(getAttachBillMsg(attachBill, "----------------------", pricesHideBills, hideNumBills));
        }
        // Index 2 bills print a positive total under label1, and a zero or negative total as its
        // absolute value under label2; for example, -80 prints 80 under label2.
        if (isHaveDepositBill) {
            if (billInfo.getTotalMoney() > 0) {
                stringBuffer.append(CommonUtils.getString(R.string.text_bill_total_lable1)).append("：")
                        .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n");
            } else {
                stringBuffer.append(CommonUtils.getString(R.string.text_bill_total_lable2)).append("：")
                        .append(StringUtils.double2Str(Math.abs(billInfo.getTotalMoney()))).append("\n");
            }
            if (billInfo.getToAccountStatus() == 1) {//已到账
                stringBuffer.append(CommonUtils.getString(R.string.title_real_clear_bill_date))
                        .append("：").append(billInfo.getToAccountDate()).append("\n");
            }
        } else {
            // Other bills print the subtotal as is and, once received (toAccountStatus 1), add the
            // received amount and the receipt date.
            stringBuffer.append(CommonUtils.getString(R.string.text_subtotal)).append("：")
                    .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n");
            if (billInfo.getToAccountStatus() == 1) {//已到账
                stringBuffer.append(CommonUtils.getString(R.string.text_pay_amount)).append("：")
                        .append(StringUtils.double2Str(billInfo.getReceiveAmount())).append("\n");
                stringBuffer.append(CommonUtils.getString(R.string.text_receipt_date)).append("：")
                        .append(billInfo.getToAccountDate()).append("\n");
            }
        }
        // The remark block is appended to the buffer here; its return value is not needed because
        // the buffer is written directly.
        getRemarkStr(billInfo, stringBuffer, "----------------------");
        // printNow adds an "已到账" stamp for received bills and a footer with the current time in
        // yyyy-MM-dd HH:mm:ss, then blank lines; without it the text ends after the remarks.
        if (printNow) {
            if (billInfo.getToAccountStatus() == 1) {
                stringBuffer.append("----------------------").append("\n\n")
                        .append("已到账").append("\n\n")
                        .append("----------------------").append("\n");
            }
            stringBuffer.append("======================").append("\n")
                    .append("打印时间：").append(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm:ss")).append("\n").append("\n\n\n");
        }
        // The full text is logged at error level before it is returned.
        Logger.e(stringBuffer.toString());
        return stringBuffer.toString();
    }


    /**
     * Builds the attached-bill section: total and exchange date, the rent range, expend fees
     * without a sign, then income fees with a plus sign, closing with the divider. Unlike the main
     * receipt it has no minimum handling.
     */
    private static String getAttachBillMsg(AttachBillInfo attachBill, String split, List<Integer> pricesHideBills, List<Integer> hideNumBills) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("换房结算 金额: ").append(StringUtils.double2Str(attachBill.getTotalMoney())).append("\n")
                .append("换房日: ").append(attachBill.getExchangeDate()).append("\n")
                .append(split).append("\n")
                .append(CommonUtils.getString(R.string.text_from)).append("：")
                .append(attachBill.getRentBeginDate()).append("\n")
                .append(CommonUtils.getString(R.string.text_to)).append("：")
                .append(attachBill.getRentEndDate()).append("\n")
                .append(split).append("\n");
        List<FeeInfo> expendFees = attachBill.getExpendFees();
        // Type 2 expend fees show their deposit count after "x"; every other type shows only name
        // and amount.
        for (FeeInfo feeInfo : expendFees) {
            if (feeInfo.getFeeType() == 2) {
                stringBuffer.append(feeInfo.getFeeName()).append("x").append(feeInfo.getDepositNum())
                        .append("：")
                        .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
            } else {
                stringBuffer.append(feeInfo.getFeeName())
                        .append("：")
                        .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
            }
        }
        // One blank line separates the expend fees from the income fees, even when either list is
        // empty.
        stringBuffer.append("\n");
        List<FeeInfo> incomeFees = attachBill.getIncomeFees();
        for (FeeInfo feeInfo : incomeFees) {
            // Income meter fees list price and usage on separate lines, each omitted when the fee
            // id is in the matching hide list; the usage uses the same formula as elsewhere.
            if (feeInfo.getFeeType() == 1) {
                //费用名称 使用量：抄表值 价格
                stringBuffer
                        .append(feeInfo.getFeeName())
                        .append("：+")
                        .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                String unit = RoomUtils.getFeeUnit(feeInfo.getFeeUnit());
                double useNumReal = AccountUtils.mul(AccountUtils.sub(feeInfo.getNowValue(), feeInfo.getLastValue(),2), feeInfo.getTimes() * (1 + feeInfo.getLoss() / 100));
                if (!pricesHideBills.contains(feeInfo.getFeeId())) {
                    stringBuffer.append(StringUtils.double2Str(feeInfo.getPrice())).append("元/").append(unit).append("\n");
                }
                if (!hideNumBills.contains(feeInfo.getFeeId())) {
                    stringBuffer.append(StringUtils.double2Str(useNumReal)).append(unit).append("\n")
                            .append("(")
                            .append(StringUtils.double2Str(feeInfo.getLastValue()))
                            .append("~")
                            .append(StringUtils.double2Str(feeInfo.getNowValue()))
                            .append(")")
                            .append("\n");
                }
            } else {
                stringBuffer.append(feeInfo.getFeeName())
                        .append("：+")
                        .append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
            }
        }
        // The closing divider is followed in the main receipt by the totals, so this section sits
        // between two dividers.
        stringBuffer.append(split).append("\n");

        return stringBuffer.toString();
    }

    /**
     * 获取打印欠款账单的字符串
     *
     * @param billInfo        账单
     * @param includeUserInfo 是否包含用户信息
     * @param printNow        立即打印
     */
    public static String getPrintArrearBillStr(BillInfo billInfo, boolean includeUserInfo, boolean printNow) {
        StringBuffer stringBuffer = new StringBuffer();
        //包含用户信息
        if (includeUserInfo) {
            stringBuffer.append(billInfo.getHouseName()).append("  ")
                    .append(billInfo.getRoomName()).append("  ")
                    .append(billInfo.getCustomerName())
                    .append("\n");
        }
        // The period heading has no line break after it, so it runs straight into the divider that
        // follows.
        if (billInfo.getBillIndex() != 2 && billInfo.getBillPeriods() > 0) {
            stringBuffer.append(billInfo.getBillPeriods() + "期欠款");
        }
        stringBuffer.append("----------------------").append("\n")
                .append(CommonUtils.getString(R.string.text_receipt_date)).append("：")
                .append(billInfo.getPayDate()).append("\n");
        if (!StringUtils.isEmpty(billInfo.getBillNo())) {
            stringBuffer.append(CommonUtils.getString(R.string.text_billNo))
                    .append("：")
                    .append(billInfo.getBillNo())
                    .append("\n");
        }
        stringBuffer.append("----------------------").append("\n\n");
        // The arrear amount prints as its absolute value, so -200 and 200 both print as 200.
        stringBuffer.append(CommonUtils.getString(R.string.text_arrears_money)).append("：").append(StringUtils.double2Str(Math.abs(billInfo.getArrearMoney()))).append("\n\n");
        StringBuilder sbFeeType4 = new StringBuilder();
        StringBuilder sbFeeType5 = new StringBuilder();
        if (billInfo.getLeaseBillDetail() != null) {
            for (FeeInfo feeInfo : billInfo.getLeaseBillDetail()) {
                // Only types 5 and 4 are listed here, type 5 first; other fee types in the detail
                // are left out of this receipt.
                if (feeInfo.getFeeType() == 5)//杂费费用
                    sbFeeType5.append(feeInfo.getFeeName()).append("：").append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
                if (feeInfo.getFeeType() == 4)
                    sbFeeType4.append(feeInfo.getFeeName()).append("：").append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
            }
        }
        stringBuffer.append(sbFeeType5);
        // Exactly one blank line follows the fee list: it is added here when there are no type 4
        // lines, or after them below.
        if (sbFeeType4.length() == 0) stringBuffer.append("\n");
        stringBuffer.append(sbFeeType4).append(sbFeeType4.length() > 0 ? "\n" : "");
        stringBuffer.append("----------------------").append("\n");
        stringBuffer.append(CommonUtils.getString(R.string.text_subtotal)).append("：")
                .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n");
        // The received amount prints only when it is nonzero, and the receipt date only when
        // toAccountStatus is 1.
        if (billInfo.getReceiveAmount() != 0) {
            stringBuffer.append(CommonUtils.getString(R.string.text_reality_money)).append("：")
                    .append(StringUtils.double2Str(billInfo.getReceiveAmount())).append("\n");
        }
        if (billInfo.getToAccountStatus() == 1) {//已到账
            stringBuffer.append(CommonUtils.getString(R.string.text_toaccount_date)).append("：")
                    .append(billInfo.getToAccountDate()).append("\n");
        }
        getRemarkStr(billInfo, stringBuffer, "----------------------");
        // The payee line appears only when a name is set, whether or not printNow is true.
        if (!StringUtils.isEmpty(billInfo.getToAccountUserName())) {
            stringBuffer.append("======================").append("\n")
                    .append(CommonUtils.getString(R.string.text_postUserName)).append("：")
                    .append(billInfo.getToAccountUserName()).append("\n");
        }
        if (printNow) {
            // The footer here has no "======================" line of its own, because the payee
            // block above supplies it when present.
            stringBuffer.append("打印时间：").append(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm:ss")).append("\n").append("\n\n\n");
        }
        Logger.e(stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * Writes the remark section into the given buffer and also returns the text. The bill's own
     * remark, if any, comes first with a newline and the Config remark follows. When the combined
     * text is empty, neither the divider nor anything else is appended.
     */
    public static String getRemarkStr(BillInfo billInfo, StringBuffer stringBuffer, String divider) {
        String remarkAllStr = "";
        if (!TextUtils.isEmpty(billInfo.getRemark())) {
            remarkAllStr += billInfo.getRemark() + "\n";
            remarkAllStr += Config.getBillRemark();
        } else {
            remarkAllStr = Config.getBillRemark();
        }
        if (!StringUtils.isEmpty(remarkAllStr)) {
            stringBuffer.append(divider).append("\n")
                    .append("备注：").append("\n")
                    .append(remarkAllStr).append("\n");
        }
        return remarkAllStr;
    }

    /**
     * 获取打印其它账单的字符串
     *
     * @param billInfo        账单
     * @param includeUserInfo 是否包含用户信息
     * @param printNow        立即打印
     */
    public static String getPrintOtherBillStr(BillInfo billInfo, boolean includeUserInfo, boolean printNow) {
        StringBuffer stringBuffer = new StringBuffer();
        //包含用户信息
        if (includeUserInfo) {
            stringBuffer.append(billInfo.getHouseName()).append("  ")
                    .append(billInfo.getRoomName()).append("  ")
                    .append(billInfo.getCustomerName())
                    .append("\n");
        }
        // Categories above 1 add a receivable or payable line ("应收" for 2, "应付" otherwise) with
        // the begin date. Repeating bills (isRepeat 1) also get a from/to range closed by its own
        // divider.
        if (billInfo.getBillCategory() > 1) {
            stringBuffer.append(billInfo.getBillCategory() == 2 ? "应收  " : "应付  ").append(billInfo.getBeginDate()).append("\n");
            stringBuffer.append("----------------------");
            if (billInfo.getIsRepeat() == 1) {
                stringBuffer.append("\n").append(CommonUtils.getString(R.string.text_from)).append("：")
                        .append(billInfo.getBeginDate()).append("\n")
                        .append(CommonUtils.getString(R.string.text_to)).append("：")
                        .append(billInfo.getBillEndDate()).append("\n");
                stringBuffer.append("----------------------");
            }
        }
        // A non-empty toAccountDate adds the receipt date and bill number here and the payee name
        // further down; bills without that date show neither.
        if (!TextUtils.isEmpty(billInfo.getToAccountDate())) {
            stringBuffer.append("\n")
                    .append(CommonUtils.getString(R.string.text_receipt_date)).append("：")
                    .append(billInfo.getToAccountDate()).append("\n");
            stringBuffer.append(CommonUtils.getString(R.string.text_billNo)).append("：")
                    .append(billInfo.getBillNo()).append("\n")
                    .append("----------------------");
        }
        // The category name carries the whole total, and the subtotal repeats that same value
        // because this bill has a single amount.
        stringBuffer.append("\n\n").append(billInfo.getCategoryName()).append("：")
                .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n\n")
                .append("----------------------").append("\n")
                .append(CommonUtils.getString(R.string.text_subtotal)).append("：")
                .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n")
                .append("----------------------").append("\n\n");
        // Remarks come after the subtotal block and before the closing "======================"
        // line.
        getRemarkStr(billInfo, stringBuffer, "----------------------");
        stringBuffer.append("======================").append("\n");
        if (!TextUtils.isEmpty(billInfo.getToAccountDate())) {
            stringBuffer.append(CommonUtils.getString(R.string.text_postUserName)).append("：")
                    .append(billInfo.getToAccountUserName()).append("\n");//收款人姓名
        }
        if (printNow) {
            stringBuffer
                    .append("打印时间：").append(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm:ss")).append("\n").append("\n\n\n");
        }
        Logger.e(stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * 获取打印除租金账单的字符串
     *
     * @param billInfo        账单
     * @param includeUserInfo 是否包含用户信息
     * @param printNow        立即打印
     */
    public static String getPrintChargeBillStr(BillInfo billInfo, boolean includeUserInfo, boolean printNow) {
        StringBuffer stringBuffer = new StringBuffer();
        //包含用户信息
        if (includeUserInfo) {
            stringBuffer.append(billInfo.getHouseName()).append("  ")
                    .append(billInfo.getRoomName()).append("  ")
                    .append(billInfo.getCustomerName())
                    .append("\n");
        }
        stringBuffer.append(CommonUtils.getString(R.string.text_charge_bill)).append("\n")
                .append("----------------------").append("\n")
                .append(CommonUtils.getString(R.string.text_receipt_date)).append("：")
                .append(billInfo.getChargeDay()).append("\n")
                .append("----------------------").append("\n\n");
        // Every detail fee prints with name and amount in list order, whatever its type; a null
        // detail list prints no fee lines.
        if (billInfo.getBillDetails() != null) {
            for (FeeInfo feeInfo : billInfo.getBillDetails()) {
                stringBuffer.append(feeInfo.getFeeName()).append("：").append(StringUtils.double2Str(feeInfo.getTotalMoney())).append("\n");
            }
        }
        stringBuffer.append("\n")
                .append("----------------------").append("\n")
                .append(CommonUtils.getString(R.string.text_subtotal)).append("：")
                .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n");
        // Remarks are appended after the subtotal, and the print-time footer only follows when
        // printNow is set.
        getRemarkStr(billInfo, stringBuffer, "----------------------");
        if (printNow) {
            stringBuffer.append("======================").append("\n")
                    .append("打印时间：").append(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm:ss")).append("\n").append("\n\n\n");
        }
        Logger.e(stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * 获取打印预订账单的字符串
     *
     * @param billInfo        账单
     * @param includeUserInfo 是否包含用户信息
     * @param printNow        立即打印
     */
    public static String getPrintReserveBillStr(BillInfo billInfo, boolean includeUserInfo, boolean printNow) {
        StringBuffer stringBuffer = new StringBuffer();
        //包含用户信息
        if (includeUserInfo) {
            stringBuffer.append(billInfo.getHouseName()).append("  ")
                    .append(billInfo.getRoomName()).append("  ")
                    .append(billInfo.getCustomerName())
                    .append("\n");
        }
        // In the reservation bill receipt, toAccountDate appears under the rent-date label and the
        // total appears both as deposit and as subtotal. Unlike the other bill receipts it has no
        // remark section.
        stringBuffer.append(CommonUtils.getString(R.string.text_receipt_reserve)).append("\n")
                .append("----------------------").append("\n")
                .append(CommonUtils.getString(R.string.text_rent_date)).append("：")
                .append(billInfo.getToAccountDate()).append("\n")
                .append(CommonUtils.getString(R.string.text_billNo)).append("：")
                .append(billInfo.getBillNo()).append("\n")
                .append("----------------------").append("\n\n");
        stringBuffer.append(CommonUtils.getString(R.string.text_deposit)).append("：")
                .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n")
                .append(CommonUtils.getString(R.string.text_checkInDate)).append("：")
                .append(billInfo.getCheckInDate()).append("\n\n");
        // The payee line is always printed here, even when the name is empty.
        stringBuffer
                .append("----------------------").append("\n")
                .append(CommonUtils.getString(R.string.text_subtotal)).append("：")
                .append(StringUtils.double2Str(billInfo.getTotalMoney())).append("\n")
                .append("======================").append("\n")
                .append(CommonUtils.getString(R.string.text_postUserName)).append("：")
                .append(billInfo.getToAccountUserName()).append("\n");
        if (printNow) {
            stringBuffer
                    .append("打印时间：").append(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm:ss")).append("\n").append("\n\n\n");
        }
        Logger.e(stringBuffer.toString());

        return stringBuffer.toString();
    }

    /**
     * 获取打印预订的字符串
     *
     * @param reserveInfo 预订信息
     * @param printNow    立即打印
     */
    public static String getPrintReserveStr(ReserveInfo reserveInfo, boolean printNow) {
        StringBuffer stringBuffer = new StringBuffer();
        // Built from a ReserveInfo rather than a BillInfo: a header with receipt date and bill
        // number, then room and customer, deposit, and three numbered terms giving the check-in
        // date, a fixed notice, and rent and cycle text from RoomUtils.
        stringBuffer.append(CommonUtils.getString(R.string.text_reservation_room_bill)).append("\n")
                .append("----------------------").append("\n")
                .append(CommonUtils.getString(R.string.text_receipt_date)).append("：")
                .append(reserveInfo.getReceiptDate()).append("\n")
                .append(CommonUtils.getString(R.string.text_billNo)).append("：")
                .append(reserveInfo.getBillNo()).append("\n")
                .append("----------------------").append("\n\n");
        stringBuffer.append(CommonUtils.getString(R.string.text_reservation_room_num)).append("：").append(reserveInfo.getHouseName()).append("  ").append(reserveInfo.getRoomName()).append("\n")
                .append(reserveInfo.getCustomerName()).append("\n")
                .append(CommonUtils.getString(R.string.text_deposit)).append("：").append(StringUtils.double2Str(reserveInfo.getDeposit())).append("\n")
                .append("1.").append(CommonUtils.getString(R.string.text_checkInDate)).append("：").append(reserveInfo.getCheckInDate()).append("\n")
                .append("2.入住后,定金不退转押金").append("\n")
                .append("3.此房").append(RoomUtils.getRentUnit(reserveInfo.getSettlementUnit())).append(StringUtils.double2Str(reserveInfo.getRent())).append("收租周期")
                .append(RoomUtils.getRentCycle(reserveInfo.getDepositNum(), reserveInfo.getRentNum(), reserveInfo.getSettlementUnit())).append("\n")
                .append("======================").append("\n")
                .append(CommonUtils.getString(R.string.text_postUserName)).append("：")
                .append(reserveInfo.getPostUserName()).append("\n");
        // As in the other builders, printNow adds the current time and trailing blank lines.
        if (printNow) {
            stringBuffer
                    .append("打印时间：").append(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm:ss")).append("\n").append("\n\n\n");
        }
        Logger.e(stringBuffer.toString());
        return stringBuffer.toString();
    }


}
