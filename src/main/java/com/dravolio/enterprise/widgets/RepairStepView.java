/*
 * Renders one stage of a repair request's timeline; the stage is chosen once from the attribute at
 * index 0 of the RepairStepView styleable, with a default of 1. setRepairInfo fills the connector
 * lines, the StepCycleView status and the title, time, person and content text from an ApplyInfo
 * for stage 1 (the application), 2 (the approval) or 3 (completion). Stages 1 and 3 collect the
 * request's photos of type 0 or 1 into images and show a thumbnail and a count. Tapping the
 * thumbnail opens PhotoListActivity in display mode with that list.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.model.ApplyInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepairStepView extends ConstraintLayout {
    private TextView tv_title;
    private TextView tv_op_time;
    private TextView tv_person;
    private TextView tv_content;
    private TextView tv_repair_date;
    private TextView line_top;
    private TextView line_progress;
    private TextView line_complete;
    private StepCycleView view_sc;
    private ImageView iv_image_add;
    private ShapeTextView tv_photo_count;

    private Context mContext;
    private int curStep;
    private int step;
    /**
     * Both arrays are indexed straight from ApplyInfo values: status by repairStatus minus 1 and
     * categories by category, so those values must fall inside the array bounds.
     */
    String[] status = CommonUtils.getStringArray(R.array.apply_status);
    String[] categories = CommonUtils.getStringArray(R.array.apply_type);
    /**
     * Photos for the current stage; the list is cleared on each setRepairInfo call and handed to
     * the viewer on tap.
     */
    List<ImageInfo> images = new ArrayList<>();
    private ApplyInfo repairInfo;

    public RepairStepView(Context context) {
        this(context, null);

    }

    public RepairStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RepairStepView);
        // With any value other than 1, 2 or 3, setRepairInfo has no branch to run, so every child
        // stays as inflated.
        step = typedArray.getInt(0, 1);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_repair_step, this, true);
        view_sc = findViewById(R.id.view_sc);
        line_top = findViewById(R.id.line_top);
        line_progress = findViewById(R.id.line_progress);
        line_complete = findViewById(R.id.line_complete);
        tv_title = findViewById(R.id.tv_title);
        tv_op_time = findViewById(R.id.tv_op_time);
        tv_person = findViewById(R.id.tv_person);
        tv_content = findViewById(R.id.tv_content);
        tv_repair_date = findViewById(R.id.tv_repair_date);
        iv_image_add = findViewById(R.id.iv_image_add);
        tv_photo_count = findViewById(R.id.tv_photo_count);
        iv_image_add.setOnClickListener(view -> actionBigImage());
    }

    public void setRepairInfo(ApplyInfo repairInfo) {
        // Clearing first keeps photos from an earlier call from piling up in images.
        images.clear();
        this.repairInfo = repairInfo;
        switch (step) {
            case 1:
                line_top.setVisibility(GONE);
                // Status 1 picks step_color1 and any other status picks step_color2; stage 2
                // colours its lines by the same rule.
                line_progress.setBackgroundColor(CommonUtils.getColor(repairInfo.getRepairStatus() == 1 ? R.color.step_color1 : R.color.step_color2));
                view_sc.setStatus(repairInfo.getRepairStatus() == 1 ? 2 : 1);
                tv_title.setText("发起申请");
                tv_repair_date.setVisibility(GONE);
                tv_person.setText("申请人：" + repairInfo.getPostUserName() + " " + repairInfo.getPostUserPhone());
                tv_op_time.setText(repairInfo.getPostTime());
                tv_content.setText(categories[repairInfo.getCategory()] + "：" + repairInfo.getContent());
                getImages(0);
                break;
            case 2:
                line_top.setBackgroundColor(CommonUtils.getColor(repairInfo.getRepairStatus() == 1 ? R.color.step_color1 : R.color.step_color2));
                line_progress.setVisibility(repairInfo.getIsRepair() == 1 ? VISIBLE : GONE);
                line_progress.setBackgroundColor(CommonUtils.getColor(repairInfo.getRepairStatus() == 1 ? R.color.step_color1 : R.color.step_color2));
                line_complete.setVisibility(repairInfo.getIsRepair() == 1 ? VISIBLE : GONE);
                // When getIsRepair is 1, the progress and completion lines show and the circle
                // status is 1 whatever the repair status. Otherwise status 1 gives 0 and any other
                // status gives 2.
                if (repairInfo.getIsRepair() == 1) {
                    view_sc.setStatus(1);
                } else {
                    view_sc.setStatus(repairInfo.getRepairStatus() == 1 ? 0 : 2);
                }
                // Status 1 maps to status[0], status 2 to status[1], and so on; a status below 1
                // throws ArrayIndexOutOfBoundsException.
                tv_title.setText(status[repairInfo.getRepairStatus() - 1]);
                setTitleColor();
                tv_repair_date.setVisibility(GONE);
                tv_op_time.setText(repairInfo.getResponseTime());
                tv_person.setText("审批人：" + repairInfo.getResponseUserName() + " " + repairInfo.getResponseUserPhone());
                tv_content.setText(TextUtils.isEmpty(repairInfo.getDescription()) ? "" : "审批意见：" + repairInfo.getDescription());

                // While the status is 1 only the title shows: time, person and content are hidden.
                // Stage 2 never shows photos.
                tv_op_time.setVisibility(repairInfo.getRepairStatus() == 1 ? GONE : VISIBLE);
                tv_content.setVisibility(repairInfo.getRepairStatus() == 1 ? GONE : VISIBLE);
                tv_person.setVisibility(repairInfo.getRepairStatus() == 1 ? GONE : VISIBLE);
                iv_image_add.setVisibility(GONE);
                tv_photo_count.setVisibility(GONE);
                break;
            case 3:
                // The line above is shown only when getAddType is 0.
                line_top.setVisibility(repairInfo.getAddType() == 0 ? VISIBLE : GONE);
                line_top.setBackgroundColor(CommonUtils.getColor(R.color.step_color2));
                line_progress.setVisibility(GONE);
                line_complete.setVisibility(GONE);
                view_sc.setStatus(2);
                tv_title.setText("已完成");
                tv_title.setTextColor(CommonUtils.getColor(R.color.state_color22));
                tv_op_time.setText(repairInfo.getRepairTime());
                tv_person.setText("处理人：" + repairInfo.getRepairUserName() + " " + repairInfo.getResponseUserPhone());
                tv_repair_date.setVisibility(VISIBLE);
                tv_repair_date.setText("日期：" + repairInfo.getRepairDate());
                tv_content.setText("详情：" + repairInfo.getRepairRemark());
                getImages(1);
                break;
        }
    }

    /**
     * Colours the title for repair status 1, 2 or 3; any other value keeps the current colour.
     */
    private void setTitleColor() {
        switch (repairInfo.getRepairStatus()) {
            case 1:
                tv_title.setTextColor(CommonUtils.getColor(R.color.main_color));
                break;
            case 2:
                tv_title.setTextColor(CommonUtils.getColor(R.color.state_color2));
                break;
            case 3:
                tv_title.setTextColor(CommonUtils.getColor(R.color.text_color17));
                break;
        }
    }

    /**
     * Copies the URL of each ApplyInfo image whose type matches into a new ImageInfo, then shows
     * them; stage 1 passes type 0 and stage 3 passes type 1. With no match, the thumbnail and the
     * count are hidden, which also leaves nothing to tap.
     */
    private void getImages(int type) {
        for (ApplyInfo.ImageInfo image : repairInfo.getImages()) {
            if (image.getType() == type) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setUrl(image.getImgUrl());
                images.add(imageInfo);
            }
        }
        PictureUtils.showImages(mContext, images, tv_photo_count, iv_image_add);
        if (images.size() == 0) {
            iv_image_add.setVisibility(View.GONE);
            tv_photo_count.setVisibility(View.GONE);
        } else {
            iv_image_add.setVisibility(View.VISIBLE);
            tv_photo_count.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while images is empty. Otherwise it passes the list under "images" (ArrayList
     * is Serializable) with isDisplay set to true.
     */
    private void actionBigImage() {
        if (images.size() == 0) {
            return;
        }
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) images);
        bundle.putBoolean("isDisplay", true);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Stores the value and requests a redraw; onDraw here only calls the superclass.
     */
    public void setCurStep(int curStep) {
        this.curStep = curStep;
        invalidate();
    }

}
