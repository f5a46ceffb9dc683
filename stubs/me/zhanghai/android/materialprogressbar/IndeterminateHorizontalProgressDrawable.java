// Stand-in for MaterialProgressBar's IndeterminateHorizontalProgressDrawable (library not served): a bar.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

public class IndeterminateHorizontalProgressDrawable extends ClipDrawable {
    public IndeterminateHorizontalProgressDrawable(Context context) {
        super(new ColorDrawable(Color.GRAY), Gravity.START, ClipDrawable.HORIZONTAL);
    }
}
