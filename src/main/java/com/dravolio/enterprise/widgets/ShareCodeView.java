/*
 * Card that shows a QR image and a share button. createQr loads the image into iv_code. When the
 * share button is tapped and a listener is set, the image view is snapshotted to a new timestamped
 * JPEG path, and the bitmap and path go to the listener. setBind turns the share button into a
 * success label.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.FileUtils;
import com.dravolio.enterprise.utils.ScreenUtils;

public class ShareCodeView extends LinearLayout {
    TextView hint;
    ImageView iv_code;
    TextView share_code;
    TextView tv_close;
    LinearLayout ll_content;
    private View mainView;
    private Context mContext;
    private ShareClickListener shareClickListener;
    String picPath;
    public ShareCodeView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ShareCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // addView below gives it default params.
        mainView = LayoutInflater.from(mContext).inflate(R.layout.view_share_code, null);
        ll_content = mainView.findViewById(R.id.ll_content);
        hint = mainView.findViewById(R.id.hint);
        iv_code = mainView.findViewById(R.id.iv_code);
        share_code = mainView.findViewById(R.id.share_code);


        share_code.setOnClickListener(v -> {
            if (shareClickListener != null) {
                // The millisecond timestamp gives each snapshot its own file name; picPath keeps
                // the latest one.
                picPath = FileUtils.createPath(mContext) + "/flj_code" + System.currentTimeMillis() + ".jpg";
                shareClickListener.shareClick(getQr(picPath), picPath);
            }
        });

        addView(mainView);
    }

    /**
     * Uses qrContent as the image source for iv_code, showing a loading drawable until it arrives.
     */
    public void createQr(String qrContent) {
        //加载二维码图片
        BitmapUtils.setNormalGlideImage(mContext, qrContent, iv_code, R.drawable.ic_qr_loading);
    }

    public Bitmap getQr(String path) {
        return ScreenUtils.snapShotView(mContext, iv_code, path);
    }

    /**
     * Removes the button's drawables and changes its text and color; the share click handler stays
     * attached.
     */
    public void setBind() {
        share_code.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        share_code.setText("绑定租客成功");
        share_code.setTextColor(CommonUtils.getColor(R.color.text_color1));
    }
    public void addShareClickListenter(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public interface ShareClickListener {
        void shareClick(Bitmap bitmap, String picPath);
    }

}
