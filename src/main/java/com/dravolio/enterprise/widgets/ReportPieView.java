/*
 * Shows an animated pie of income or expense shares, with a header giving the total, a title and a
 * switch for the other mode. setData clears the pie config, adds one slice for each of the first
 * seven FinanceInfo entries with a floor of 0.02, puts the rest into an eighth slice (or a single
 * gray full slice when the list is empty), then starts the animation and rewrites the header. A
 * tap on the type area only flips showExpenses and passes it to the listener; the pie and labels
 * change only when setData is called again.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.FinanceInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.razerdp.widget.animatedpieview.AnimatedPieView;
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig;
import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import java.util.List;

public class ReportPieView extends LinearLayout implements View.OnClickListener {

    /**
     * Single listener, null until addChangeTypeClickListener is called, so onClick checks for
     * null.
     */
    ChangeTypeClickListener changeTypeClickListener;

    public int COLOR_1 = Color.parseColor("#ffa600");
    public final int COLOR_2 = Color.parseColor("#ff8900");
    public int COLOR_3 = Color.parseColor("#ffc431");
    public int COLOR_4 = Color.parseColor("#FFD321");
    public int COLOR_5 = Color.parseColor("#e48100");
    public int COLOR_6 = Color.parseColor("#ce4813");
    public int COLOR_7 = Color.parseColor("#ea4d28");
    public int COLOR_8 = Color.parseColor("#dd620e");

    public int COLOR_11 = Color.parseColor("#bddd22");
    public int COLOR_22 = Color.parseColor("#8cbf00");
    public int COLOR_33 = Color.parseColor("#9ed048");
    public int COLOR_44 = Color.parseColor("#8bc63e");
    public int COLOR_55 = Color.parseColor("#00bc12");
    public int COLOR_66 = Color.parseColor("#0a9e14");
    public int COLOR_77 = Color.parseColor("#16a951");
    public int COLOR_88 = Color.parseColor("#0eb83a");

    public int COLOR_9 = Color.parseColor("#cccccc");

    /**
     * Two eight-color palettes: COLORS for income and COLORS2 for expenses. setData only asks for
     * indices 0 to 7, which keeps pickColor inside them.
     */
    public int[] COLORS = {COLOR_1, COLOR_2, COLOR_3, COLOR_4, COLOR_5, COLOR_6, COLOR_7, COLOR_8};
    public int[] COLORS2 = {COLOR_11, COLOR_22, COLOR_33, COLOR_44, COLOR_55, COLOR_66, COLOR_77, COLOR_88};

    private Context mContext;
    private AnimatedPieView pv_report;
    private LinearLayout ll_report_type_content;
    private TextView tv_report_type_title, tv_income_or_expenses_total, tv_report_type_label;
    private ImageView iv_switch;

    private AnimatedPieViewConfig config;

    /**
     * Set by setData before any slice is added and flipped on each tap; pickColor reads it to
     * choose the palette.
     */
    private boolean showExpenses;

    public ReportPieView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ReportPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }


    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_report_pie, this, true);

        pv_report = findViewById(R.id.pv_report);
        ll_report_type_content = findViewById(R.id.ll_report_type_content);
        tv_report_type_title = findViewById(R.id.tv_report_type_title);
        tv_income_or_expenses_total = findViewById(R.id.tv_income_or_expenses_total);
        tv_report_type_label = findViewById(R.id.tv_report_type_label);
        iv_switch = findViewById(R.id.iv_switch);

        ll_report_type_content.setOnClickListener(this);

        config = new AnimatedPieViewConfig();

        config
                .duration(1000L)//动画时间
                .drawText(true)//绘制文本（默认显示百分比）
                .textSize(26f)//文本大小
                .focusAlphaType(16)//选中态时其他颜色的透明度
                .textGravity(34)//文本位置
                .textMargin(0)//文本偏移量（+往外，-往里）
                .interpolator(new DecelerateInterpolator());//动画执行取值器

        // Binds the config once; setData later changes its data in place and restarts the view.
        pv_report.applyConfig(config);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_report_type_content:
                // The flip happens before the callback, so the listener gets the new mode.
                showExpenses = !showExpenses;
                if (changeTypeClickListener != null)
                    changeTypeClickListener.changeTypeClick(showExpenses);
                break;
        }
    }

    public void setData(List<FinanceInfo> datas, boolean isExpenses, double income_total, double expenses_total) {

        this.showExpenses = isExpenses;

        // Drops the previous slices so repeated setData calls do not stack data.
        config.cleanData();
        double amount = 0;
        int size = datas.size();
        if (size != 0) {

            for (int i = 0; i < datas.size(); i++) {
                FinanceInfo info = datas.get(i);

                if (i < 7) {
                    // The slice gets at least 0.02, but amount adds the raw percent. For example,
                    // shares of 0.5 and 0.01 give slices of 0.5 and 0.02, with amount at 0.51.
                    addPieInfo(info.getPercent() > 0.02 ? info.getPercent() : 0.02, i, info);
                    amount += info.getPercent();
                } else {
                    // For example, if the first seven raw percents add up to 0.9, the eighth slice
                    // is 0.1, give or take floating-point error.
                    double last = 1.0 - amount;
                    // The 8th slice takes the remainder of all entries from here on.
                    addPieInfo(last, i, info);
                    break;
                }
            }
        } else {
            // An empty list gives one unlabeled full circle in the gray default color.
            SimplePieInfo simplePieInfo = new SimplePieInfo(1.0, defaultColor());
            config.addData(simplePieInfo, false);
        }

        pv_report.start();

        // The header shows the total that matches the mode passed in, and the switch label offers
        // the other mode.
        tv_income_or_expenses_total.setText(StringUtils.double2Str(isExpenses ? expenses_total : income_total));
        tv_report_type_title.setText(isExpenses ? "总支出" : "总收入");
        tv_report_type_label.setText(isExpenses ? "切换收入" : "切换支出");
        iv_switch.setBackgroundResource(isExpenses ? R.drawable.ic_expneses_switch : R.drawable.ic_income_switch);
    }

    private void addPieInfo(double percent, int i, FinanceInfo info) {

        // Only slices above 0.01 get a fee-name label. With the 0.02 floor on the first seven,
        // only the remainder slice can be unlabeled.
        SimplePieInfo simplePieInfo = percent > 0.01 ?
                new SimplePieInfo(percent, pickColor(i, showExpenses), info.getFeeName()) :
                new SimplePieInfo(percent, pickColor(i, showExpenses));

        config.addData(simplePieInfo, false);
    }

    public void addChangeTypeClickListener(ChangeTypeClickListener changeTypeClickListener) {
        this.changeTypeClickListener = changeTypeClickListener;
    }

    public interface ChangeTypeClickListener {
        void changeTypeClick(boolean showExpenses);
    }

    /**
     * index must be 0 to 7, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public int pickColor(int index, boolean showExpenses) {
        if (!showExpenses) return COLORS[index];
        else return COLORS2[index];
    }

    public int defaultColor() {
        return COLOR_9;
    }


}
