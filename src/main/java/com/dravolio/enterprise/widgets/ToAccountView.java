/*
 * Compound view that shows one incoming payment: the date and receipt as right-hand strings, an
 * optional remark row and an image area. The two-argument constructor inflates to_account_view and
 * wires the add-image icon. setAccountInfo fills the fields, keeps the image list, and hides the
 * remark row or the image area when there is nothing to show. Tapping the icon starts
 * PhotoListActivity with the kept list in display mode.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.io.Serializable;
import java.util.List;

/**
 * 进账view
 */
public class ToAccountView extends LinearLayoutCompat {

    private Context mContext;
    private SuperTextView item_date;
    private SuperTextView item_receipt;

    private TextView tv_pay_remark;
    private ShapeTextView tv_photo_count;
    private ImageView iv_image_add;

    private TextView tv_remark_label;
    private ConstraintLayout cl_content;

    private LinearLayout ll_pay_remark;

    /**
     * Last list given to setAccountInfo; actionPicList sends it, so it is null until that call.
     */
    private List<ImageInfo> images;

    public ToAccountView(Context context) {
        super(context, null);
    }

    public ToAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout to this view (attachToRoot true), so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.to_account_view, this, true);

        item_date = findViewById(R.id.item_date);
        item_receipt = findViewById(R.id.item_receipt);
        tv_pay_remark = findViewById(R.id.tv_pay_remark);
        iv_image_add = findViewById(R.id.iv_image_add);
        tv_photo_count = findViewById(R.id.tv_photo_count);
        tv_remark_label = findViewById(R.id.tv_remark_label);
        ll_pay_remark = findViewById(R.id.ll_pay_remark);
        cl_content = findViewById(R.id.cl_content);

        iv_image_add.setOnClickListener(v -> actionPicList());
    }

    /**
     * A null or empty remark hides the remark row, and a null or empty image list hides
     * cl_content. Example: remark "" with two images shows only the images.
     */
    public void setAccountInfo(String date, String receipt, String remark, List<ImageInfo> images) {
        item_date.setRightString(date);
        item_receipt.setRightString(receipt);
        tv_pay_remark.setText(remark);
        this.images = images;
        // showImages runs only for a non-null list, so a null list leaves the count and the icon
        // untouched.
        if (images != null) {
            PictureUtils.showImages(mContext, images, tv_photo_count, iv_image_add);
        }
        ll_pay_remark.setVisibility(TextUtils.isEmpty(remark) ? GONE : VISIBLE);
        cl_content.setVisibility((this.images == null || this.images.size() == 0) ? GONE : VISIBLE);
    }

    private void actionPicList() {
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        // The list is cast to Serializable, so it must be an implementation such as ArrayList or
        // this cast throws ClassCastException.
        bundle.putSerializable("images", (Serializable) images);
        bundle.putBoolean("isDisplay", true);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
