/*
 * Tracks one swiped-open row at a time in static fields. startMove closes any row that was opened
 * before, then slides the new row and its delete button left by the button's width.
 */
package com.dravolio.enterprise.common;

import android.view.View;
import android.widget.TextView;

import com.dravolio.enterprise.utils.AnimatorUtils;

public class ItemDeleteUtils {
    public static TextView tv_curr_del;
    public static View ll_curr_item;

    public static void startMove(View ll_item, TextView tv_del) {
        resetSideDel();
        ll_curr_item = ll_item;
        tv_curr_del = tv_del;
        AnimatorUtils.TranslationX(ll_item,AnimatorUtils.AnimationLeft,tv_curr_del.getWidth());
        AnimatorUtils.TranslationX(tv_curr_del,AnimatorUtils.AnimationLeft,tv_curr_del.getWidth());
    }

    public static void resetSideDel() {
        // Only a row whose x is negative, meaning it is still slid open, is animated back.
        if(ll_curr_item != null && ll_curr_item.getX() < 0) {
            AnimatorUtils.TranslationX(ll_curr_item, AnimatorUtils.AnimationRight, tv_curr_del.getWidth());
            AnimatorUtils.TranslationX(tv_curr_del,AnimatorUtils.AnimationRight, tv_curr_del.getWidth());
        }
    }

}
