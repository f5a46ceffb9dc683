/*
 * Header for a list of cash-flow records. It inflates view_waste_book_head, then setData writes
 * income, expense and total as text formatted by StringUtils.doble2StrByFlot and hands the record
 * list to the embedded ReportLineView.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.WasteBook;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * 流水头部
 */
public class WasteBookHeadView extends ConstraintLayout {

    private Context mContext;

    private TextView tv_total;
    private TextView tv_income;
    private TextView tv_expend;
    private ReportLineView reportLineView;

    public WasteBookHeadView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public WasteBookHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_waste_book_head, this, true);
        tv_total = findViewById(R.id.tv_total);
        tv_income = findViewById(R.id.tv_income);
        tv_expend = findViewById(R.id.tv_expend);
        reportLineView = findViewById(R.id.view_report_line);
    }

    public void setData(List<WasteBook> data, double income, double expend, double total) {
        setText(tv_income, income);
        // The expense is shown without its sign, so -120.5 and 120.5 display the same; income and
        // total keep their signs.
        setText(tv_expend, Math.abs(expend));
        setText(tv_total, total);
        reportLineView.setData(data);
    }

    /**
     * Shared by the three amounts, so they all use the same number format.
     */
    private void setText(TextView textView, double text) {
        textView.setText(StringUtils.doble2StrByFlot(text));
    }
}
