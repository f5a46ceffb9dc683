/*
 * Five-entry flow strip for lease contracts, inflated from view_lease_contract_step. The first
 * step entries are highlighted in main_color, and all but the fourth also get a tinted right
 * arrow. The starting step comes from the LeaseContractStep styled attribute, or is 1 when built
 * from code. setStep highlights further entries later, and changeValueByOwner relabels the third
 * and fourth entries for owner or tenant.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 租约管理的流程
 */
public class ViewLeaseContractStep extends LinearLayout {

    /**
     * Holds the five entries in display order, so a step count maps to the first step indices.
     */
    private List<TextView> steps;

    private TextView tv_step1, tv_step2, tv_step3, tv_step4, tv_step5;

    private int step;
    private Context context;

    public ViewLeaseContractStep(Context context) {
        super(context);
        steps = new ArrayList<>();
        this.step = 1;
        this.context = context;
        initView(context);
    }

    public ViewLeaseContractStep(Context context, AttributeSet attrs) {
        super(context, attrs);
        steps = new ArrayList<>();
        this.context = context;
        // Reads the first attribute of the LeaseContractStep styleable, defaulting to 1 when it is
        // absent.
        step = context.obtainStyledAttributes(attrs, R.styleable.LeaseContractStep).getInt(0, 1);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_lease_contract_step, this, true);

        tv_step1 = findViewById(R.id.tv_step1);
        tv_step2 = findViewById(R.id.tv_step2);
        tv_step3 = findViewById(R.id.tv_step3);
        tv_step4 = findViewById(R.id.tv_step4);
        tv_step5 = findViewById(R.id.tv_step5);

        steps.add(tv_step1);
        steps.add(tv_step2);
        steps.add(tv_step3);
        steps.add(tv_step4);
        steps.add(tv_step5);

        // step must be 0 to 5; a larger value makes steps.get throw IndexOutOfBoundsException, and
        // 0 highlights nothing.
        for (int i = 0; i < step; i++) {
            setTvStatus(steps.get(i), i);
        }
    }

    private void setTvStatus(TextView tv, int index) {
        tv.setTextColor(CommonUtils.getColor(R.color.main_color));
        // Index 3 is the fourth entry: it gets the colour but no arrow.
        if (index == 3) {
            return;
        }
        Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_right_arrow);
        drawable.setTint(CommonUtils.getColor(R.color.main_color));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here; without bounds the arrow would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    public void setStep(int step) {
        // This only adds highlights: entries at or above step are never reset, so a smaller step
        // leaves earlier highlights in place.
        for (int i = 0; i < step; i++) {
            setTvStatus(steps.get(i), i);
        }
    }

    public void changeValueByOwner(boolean isOwner) {
        tv_step3.setText(isOwner ? "通知业主" : "通知租客");
        tv_step4.setText(isOwner ? "业主签" : "租客签");
    }
}
