/*
 * Formats finance data for display: it sums FinanceInfo amounts, colours signed money, maps audit
 * state codes to labels and builds a simple text row.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.FinanceInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class FinanceUtils {
    /**
     * 账单统计
     */
    public static double getIncomeOrExpensesFeesTotal(List<FinanceInfo> incomes) {
        // Null or empty input totals 0. Amounts are summed with AccountUtils.add rather than plain
        // +.
        if (incomes == null) {
            return 0;
        }
        double total = 0;
        for (FinanceInfo financeInfo : incomes) {
            total = AccountUtils.add(total, financeInfo.getFeeMoney());
        }
        return total;
    }

    public static void setItemMoney(TextView tv, double money){
        // Zero counts as income and gets a leading plus, while negative values get no added sign.
        if(money >= 0) {
            tv.setText("+" + StringUtils.double2Str(money));
            tv.setTextColor(CommonUtils.getColor(R.color.state_color4));
        }else {
            tv.setText(StringUtils.double2Str(money));
            tv.setTextColor(CommonUtils.getColor(R.color.state_color2));
        }
    }

    public static String getReviewStatus(int auditState, String refuseReason){
        String[] status = {"未审核","已审核"};
        // auditState must be 0 or 1, because any other value throws
        // ArrayIndexOutOfBoundsException. State 0 with a non-empty refusal reason reports the
        // reversed-audit label instead of unaudited.
        String strStatus = status[auditState];
        if(auditState == 0 && !StringUtils.isEmpty(refuseReason)){
            strStatus = "反审";
        }
        return strStatus;
    }

    /**
     * 财务审核操作(0审核 1反审)
     */
    public static String getReviewStatusOp(int auditState){
        String[] status = {"审核","反审"};
        // The array is indexed directly, so only 0 and 1 are valid.
        return status[auditState];
    }

    public static TextView createSingleItem(Context context, String value, int valRes,
                                            int textSize,int height){
        TextView tv_value = new TextView(context);
        // Height is given in dp and converted to pixels. The left margin is a fixed 16 dp, and
        // textSize goes to setTextSize in sp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context,height));
        params.setMargins(ScreenUtils.dip2px(context, 16),0,0,0);
        tv_value.setText(value);
        tv_value.setTextColor(CommonUtils.getColor(valRes));
        tv_value.setTextSize(textSize);
        tv_value.setLayoutParams(params);
        return tv_value;
    }
}
