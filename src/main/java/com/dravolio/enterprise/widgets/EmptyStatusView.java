/*
 * Shows an empty-state block of an image, top and bottom text and an optional refresh button. The
 * layout is inflated before anything else, so the setters and the XML attribute loop can reach the
 * child views. Once shown, tapping refresh posts event 543 on the default RxBus, but only when the
 * network is connected.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;

public class EmptyStatusView extends LinearLayout {

    private ImageView ivEmpty;
    private TextView tvEmptyTop;
    private TextView tvEmptyBottom;
    private TextView tv_refresh;
    private Context mContext;

    public EmptyStatusView(Context context) {
        super(context);

        this.mContext = context;
        initView(context);
    }

    /**
     * Only this constructor applies XML attributes; a view built in code keeps the layout's
     * defaults until the setters are called.
     */
    public EmptyStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        initView(context);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyStatusView);
        int count = ta.getIndexCount();
        // Only attributes actually set in XML are visited, so unset ones leave the layout values
        // alone.
        for (int i = 0; i < count; i++) {
            int index = ta.getIndex(i);

            // styleable indices: 0 = image, 1 = bottom text, 2 = top text
            switch (index) {
                case 0:
                    ivEmpty.setImageBitmap(BitmapFactory.decodeResource(getResources(), ta.getResourceId(index, 0)));
                    break;
                case 2:
                    tvEmptyTop.setText(ta.getString(index));
                    break;
                case 1:
                    tvEmptyBottom.setText(ta.getString(index));
                    break;
            }
        }
        // Returns the TypedArray to the framework; ta must not be read after this.
        ta.recycle();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_empty_status, this, true);

        ivEmpty = findViewById(R.id.iv_empty);
        tvEmptyTop = findViewById(R.id.tv_empty_top);
        tvEmptyBottom = findViewById(R.id.tv_empty_bottom);
        tv_refresh = findViewById(R.id.tv_refresh);
    }


    public void setIvEmpty(int resId) {
        ivEmpty.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setTvEmptyTop(int resId) {
        // Id 0 clears the text instead of looking up a string.
        if (resId == 0) {
            tvEmptyTop.setText("");
        } else
            tvEmptyTop.setText(CommonUtils.getString(resId));
    }

    public void setTvEmptyTop(String text) {
        tvEmptyTop.setText(text);
    }

    public void setTvEmptyBottom(String text) {
        tvEmptyBottom.setText(text);
    }

    /**
     * 显示或隐藏刷新按钮，点击时在网络可用时发送刷新事件
     */
    public void showRefresh(boolean isShow) {
        tv_refresh.setVisibility(isShow ? VISIBLE : GONE);
        // Each call sets a new listener that replaces the old one, even when hiding the button.
        tv_refresh.setOnClickListener((v) -> {
            if (!ToolUtils.isNetworkConnected(mContext)) {
                // Offline, a toast is shown and no event is posted.
                ToolUtils.Toast_S(R.string.text_net_error);
                return;
            }

            RxBus.getDefault().post(new RxBusEvent(543, ""));
        });
    }
}
