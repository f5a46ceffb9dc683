/*
 * Horizontal step item with a step marker and a connecting line. setStep(2) swaps both to their
 * done backgrounds.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;

public class StepHorView extends LinearLayout {
    private Context mContext;
    private TextView tv_step, tv_line;

    public StepHorView(Context context) {
        super(context);
    }
    public StepHorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_hor_step, this, true);
        tv_step = (TextView) findViewById(R.id.tv_step);
        tv_line = (TextView) findViewById(R.id.tv_line);
    }

    /**
     * Only status 2 changes anything; other values leave the current backgrounds, so a done state
     * is not reset by a later call.
     */
    public void setStep(int status) {
        if (status == 2) {
            tv_step.setBackgroundResource(R.drawable.shape_step_oval_do);//步骤
            tv_line.setBackgroundResource(R.color.main_color);//其余都是默认样式
        }
    }
}
