/*
 * Turns income and expense type lists into FeeInfo entries, sorts and filters fee lists by type,
 * and manages an editable list of fee rows inside a container. getFeesByExpense and
 * getFeesByIncome refill a caller-owned list in place through getFeeInfoByType, which marks
 * entries already named in an exclusion list as checked and disabled. addFeeItem appends rows
 * tagged with their FeeInfo and wires swipe-to-delete through ItemDeleteUtils' shared state.
 * getFeesByLayout reads the edited amounts back into those same FeeInfo objects.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FeeUtils {
    /**
     * 根据支出类型获取支出项
     */
    public static void getFeesByExpense(List<ExpensesTypeBean.ExpensesType> expensesTypes, List<FeeInfo> fees,
                                        List<FeeInfo> exclude, boolean includeAll) {
        // The output list is cleared first, so it ends with exactly one entry per expense type, in
        // input order. includeAll selects type 5; otherwise the type is 4.
        fees.clear();
        for (ExpensesTypeBean.ExpensesType expensesType : expensesTypes) {
            fees.add(getFeeInfoByType(expensesType.getExpensesId(), expensesType.getExpensesName(),
                    expensesType.getParentId() == 0,
                    includeAll ? 5 : 4, exclude));
        }
    }

    /**
     * 根据收入类型获取收入项
     */
    public static void getFeesByIncome(List<IncomeTypeBean.IncomeType> incomeTypes, List<FeeInfo> fees,
                                       List<FeeInfo> exclude, boolean includeAll) {
        // Same as the expense version but with the type choice reversed: includeAll gives 4,
        // otherwise 5.
        fees.clear();
        for (IncomeTypeBean.IncomeType incomeType : incomeTypes) {
            fees.add(getFeeInfoByType(incomeType.getIncomeId(), incomeType.getIncomeName(),
                    incomeType.getParentId() == 0,
                    includeAll ? 4 : 5, exclude));
        }
    }

    /**
     * The enable flag does not touch setEnable; it only sets nodeId, which is 0 for top-level
     * types (parentId 0) and 1 for child types. Every entry starts enabled.
     */
    private static FeeInfo getFeeInfoByType(int id, String name, boolean enable, int type, List<FeeInfo> exclude) {
        FeeInfo fee = new FeeInfo();
        fee.setEnable(true);
        fee.setFeeId(id);
        fee.setFeeName(name);
        fee.setFeeType(type);
        if (enable) {
            fee.setNodeId(0);
        } else {
            fee.setNodeId(1);
        }
        // Any exclusion entry whose name equals this type's name sets checked to true and enable
        // to false. A null or empty list leaves the entry as built.
        if (exclude != null && exclude.size() != 0) {
            for (FeeInfo fi : exclude) {
                if (name.equals(fi.getFeeName())) {
                    fee.setChecked(true);
                    fee.setEnable(false);
                }
            }
        }
        return fee;
    }

    //按是否按个收，中文排序
    public static void sortDepositFees(List<FeeInfo> fees){
        // When getDepositByNum values differ, they sort descending (o2 minus o1), so per-item
        // deposits (1) come before the others (0). Ties fall back to Chinese-locale collation of
        // the names.
        Collections.sort(fees, (o1, o2) -> {
            if(o1.getDepositByNum() == o2.getDepositByNum()) {
                Collator sCollator = Collator.getInstance(Locale.CHINA);
                if(sCollator.compare(o1.getFeeName(), o2.getFeeName()) < 0){
                    return -1;
                }else if(sCollator.compare(o1.getFeeName(), o2.getFeeName()) > 0){
                    return 1;
                }else {
                    return 0;
                }
            }else {
                return (o2.getDepositByNum() - o1.getDepositByNum());
            }
        });
    }

    /**
     * 按收支类型和中文排序
     */
    public static void sortOtherFees(List<FeeInfo> fees){
        Collections.sort(fees, (o1, o2) -> {
            int type1 = o1.getFeeType();
            int type2 = o2.getFeeType();
            // 类型0与类型1交换先后顺序
            if (type1 == 0) {
                type1 = 1;
            } else if (type1 == 1){
                type1 = 0;
            }
            if (type2 == 0) {
                type2 = 1;
            }else if (type2 == 1){
                type2 = 0;
            }
            // After the swap, types [0, 1, 2] sort as 1, 0, 2. Equal types compare names with the
            // Chinese collator, as in sortDepositFees.
            if(type1 == type2) {
                Collator sCollator = Collator.getInstance(Locale.CHINA);
                if(sCollator.compare(o1.getFeeName(), o2.getFeeName()) < 0){
                    return -1;
                }else if(sCollator.compare(o1.getFeeName(), o2.getFeeName()) > 0){
                    return 1;
                }else {
                    return 0;
                }
            }else {
                return (type1 - type2);
            }
        });
    }

    /**
     * 通过费用类型获得费用项
     */
    public static List<FeeInfo> getFeeItemsByType(List<FeeInfo> fees, int feeType){
        // Returns a new list holding the same FeeInfo references. Null input yields an empty list.
        List<FeeInfo> rets = new ArrayList<>();
        if(fees != null){
            for (FeeInfo fee : fees) {
                if(fee.getFeeType() == feeType){
                    rets.add(fee);
                }
            }
        }
        return rets;
    }

    public static List<FeeInfo> getFeesExcludeType(List<FeeInfo> fees, int feeType){
        // Complement of getFeeItemsByType; it also returns an empty list on null input.
        List<FeeInfo> rets = new ArrayList<>();
        if(fees != null){
            for (FeeInfo fee : fees) {
                if(fee.getFeeType() != feeType){
                    rets.add(fee);
                }
            }
        }
        return rets;
    }

    /**
     * 账单中动态增加费用项
     */
    public static void addFeeItem(Context context, FeeInfo fee, LinearLayoutCompat ll_container){
        // A null container makes this a no-op, and no row is inflated.
        if(ll_container == null)
            return;
        View ll_item = LayoutInflater.from(context).inflate(R.layout.item_room_deposits_edit, null);
        ll_item.setTag(fee);
        LinearLayout ll_item_content = ll_item.findViewById(R.id.ll_item);
        ImageView iv_del = ll_item.findViewById(R.id.iv_del);
        TextView tv_name = ll_item.findViewById(R.id.tv_fee_name);
        DecimalLimit2EditText et_price = ll_item.findViewById(R.id.et_price);
        // The field shows the absolute amount. getFeesByLayout restores the sign for type 4 when
        // it reads the value back.
        et_price.setText(StringUtils.double2Str(Math.abs(fee.getTotalMoney())));
        TextView tv_del = ll_item.findViewById(R.id.tv_del);
        // Deposits (type 2) show their count after the name; for example, a count of 3 adds " x3".
        tv_name.setText(fee.getFeeName()+(fee.getFeeType() == 2 ? " x"+fee.getDepositNum() : ""));
        // Type 6 rows are fixed: they have no delete icon and a read-only amount.
        if(fee.getFeeType() == 6){
            iv_del.setVisibility(View.GONE);
            et_price.setEtEnabled(false);
        }
        // The icon slides the row open through ItemDeleteUtils. Only types 4 and 5 get a delete
        // action, and all other types hide the icon.
        iv_del.setOnClickListener(v -> ItemDeleteUtils.startMove(ll_item_content, tv_del));
        if(fee.getFeeType() == 4 || fee.getFeeType() == 5){
            tv_del.setOnClickListener(v->{
                // Clearing the shared current row stops resetSideDel from animating a row that has
                // just been removed.
                ItemDeleteUtils.ll_curr_item = null;
                ll_container.removeView(ll_item);
            });
        }else {
            iv_del.setVisibility(View.GONE);
        }
        ll_container.addView(ll_item);
    }

    public static List<FeeInfo> getFeesByLayout(LinearLayoutCompat ll_container){
        int count = ll_container.getChildCount();
        List<FeeInfo> fees = new ArrayList<>();
        for (int i = 0;i < count;i++){
            LinearLayout ll_fee = (LinearLayout) ll_container.getChildAt(i);
            FeeInfo fee = (FeeInfo) ll_fee.getTag();
            DecimalLimit2EditText et_price = ll_fee.findViewById(R.id.et_price);
            if(fee.getFeeType() != 6 && fee.getFeeType() != 1){ //排除租金，水电抄表
                // Type 4 amounts are stored as negative values, so 120 entered becomes -120; other
                // types keep the entered value. The tag must be the FeeInfo set by addFeeItem.
                fee.setTotalMoney(fee.getFeeType() == 4 ? -(et_price.getDouble()) : et_price.getDouble());
                fees.add(fee);
            }
        }
        return fees;
    }
}
