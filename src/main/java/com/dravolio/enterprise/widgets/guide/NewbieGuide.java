/*
 * Shows a GuideView as a full-window overlay on an Activity and takes it down again. The
 * constructor builds one GuideView and takes the window's decor view. show fills the card, adds it
 * on top of the decor view and wires dismissal; remove detaches it. An optional
 * OnGuideChangedListener hears onShowed after each show and onRemoved after each actual detach.
 * setEveryWhereTouchable must be called before show, since the flag is read only there.
 */
package com.dravolio.enterprise.widgets.guide;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * @discription 新手引导
 */
public class NewbieGuide {

    private FrameLayout mParentView;
    private Activity mActivity;
    private boolean mEveryWhereTouchable = true;
    private GuideView mGuideView;

    public NewbieGuide(Activity activity) {
        init(activity);
    }

    // 初始化标志View
    private NewbieGuide init(Activity activity) {
        mActivity = activity;
        // The decor view is cast to FrameLayout so the overlay can be added with FrameLayout
        // params over the whole window content.
        mParentView = (FrameLayout) activity.getWindow().getDecorView();
        mGuideView = new GuideView(mActivity);
        return this;
    }

    // 显示遮罩提示信息
    public void show(int tres, int mres, int bres, int image) {
        // MATCH_PARENT in both directions makes the card cover the full window.
        mParentView.addView(mGuideView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mGuideView.setData(tres, mres, bres, image);
        if (mOnGuideChangedListener != null) {
            mOnGuideChangedListener.onShowed();
        }

        // The touch listener returns false, so GuideView's onTouchEvent still runs and consumes
        // the event. The first touch anywhere, a press included, removes the overlay.
        if (mEveryWhereTouchable)
            mGuideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    remove();
                    return false;
                }
            });

        // The confirm button always dismisses the overlay, whatever the touch flag.
        mGuideView.addKnowClickListener(new GuideView.KnowClickListener() {
            @Override
            public void knowClick(int id) {
                remove();
            }
        });
    }

    // 移除引导标志
    public void remove() {
        if (mGuideView != null)
            if (mGuideView.getParent() != null) {
                ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
                if (mOnGuideChangedListener != null) {
                    mOnGuideChangedListener.onRemoved();
                }
            }
    }

    /**
     * 设置点击任意位置消失
     *
     * @param touchable
     * @return
     */
    public NewbieGuide setEveryWhereTouchable(boolean touchable) {
        this.mEveryWhereTouchable = touchable;
        return this;
    }

    public void setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.mOnGuideChangedListener = listener;
    }

    private OnGuideChangedListener mOnGuideChangedListener;

    /**
     * @describe guide的点击隐藏显示回调
     */
    public interface OnGuideChangedListener {
        void onShowed();

        void onRemoved();
    }

}
