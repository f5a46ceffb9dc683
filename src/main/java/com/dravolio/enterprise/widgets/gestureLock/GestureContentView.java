package com.dravolio.enterprise.widgets.gestureLock;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holder of the pattern pad; setParentView puts it into the screen's container.
 */
public class GestureContentView extends FrameLayout {

    private final GestureDrawline drawline;

    /**
     * @param isVerify true to check drawings against passWord, false to report each drawing
     */
    public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
        super(context);
        drawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(drawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setParentView(ViewGroup parent) {
        // The holder fills the parent; the pad inside fills the holder.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearDrawlineState(long delayTime) {
        // See GestureDrawline.clearDrawlineState.
        drawline.clearDrawlineState(delayTime);
    }
}
