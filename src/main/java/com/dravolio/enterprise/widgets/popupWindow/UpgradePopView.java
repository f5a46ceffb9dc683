/*
 * A full-screen PopupWindow announcing the version returned by Config.getVersionInfo. It dims the
 * host activity's window to half opacity as soon as it is built and restores full opacity when the
 * close or upgrade button is tapped. When the version info's update flag is 1, the close button is
 * hidden and outside touches no longer dismiss the popup, so the upgrade button is the only way
 * out. The context must be an Activity, because setBackgroundAlpha casts it to one.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.model.VersionBean;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

public class UpgradePopView extends PopupWindow {
    private View mainView;
    public ItemClickListener itemClickListener;
    private TextView content, tv_upgrade;
    private ImageView iv_close;
    private ShapeTextView tv_version;
    private Context mContext;
    private VersionBean info;

    public UpgradePopView(Context context) {
        mContext = context;
        mainView = LayoutInflater.from(context).inflate(R.layout.pop_view_upgrade, null);
        content = mainView.findViewById(R.id.content);
        tv_version = mainView.findViewById(R.id.tv_version);
        tv_upgrade = mainView.findViewById(R.id.tv_upgrade);
        iv_close = mainView.findViewById(R.id.iv_close);
        setContentView(mainView);
        // The window is dimmed at construction time, not when the popup is shown.
        setBackgroundAlpha(0.5f);
        //设置宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置背景
        setBackgroundDrawable(new BitmapDrawable());
        //触摸外面消失
        setOutsideTouchable(true);
        info = Config.getVersionInfo();
        // An update flag of 1 turns off outside dismissal and hides the close button. Any other
        // value keeps both.
        if (info.getUpdate() == 1) {
            setOutsideTouchable(false);
            iv_close.setVisibility(View.GONE);
        }

        tv_upgrade.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        tv_version.setText("V" + info.getVersionCode());
        String des = info.getDescription();
        if (!StringUtils.isEmpty(des)) {
            String con = "";
            // Each part split on ";" gets its semicolon back plus a line break. For example,
            // "a;b;" splits into "a" and "b" (split drops the trailing empty part) and shows as
            // "a;\nb;\n".
            String[] cons = des.split(";");
            for (String s : cons) {
                con += s + ";\n";
            }
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setText(con);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ToolUtils.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_close:
                    // Close dismisses the popup, then restores full opacity.
                    dismiss();
                    setBackgroundAlpha(1f);
                    break;
                case R.id.tv_upgrade:
                    // Upgrade calls the listener before restoring opacity and dismissing. With no
                    // listener set, the tap does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.itemClick();
                        setBackgroundAlpha(1f);
                        dismiss();
                    }
                    break;
            }
        }
    };

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setBackgroundAlpha(float bgAlpha) {
        // alpha ranges from 0, fully transparent, to 1, opaque, and applies to the whole activity
        // window.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    public interface ItemClickListener {
        void itemClick();
    }
}
