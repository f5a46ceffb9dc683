// Stand-in for MaterialProgressBar's HorizontalProgressDrawable (library not served): a bar clipped to the progress level.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

public class HorizontalProgressDrawable extends ClipDrawable {
    public HorizontalProgressDrawable(Context context) {
        super(new ColorDrawable(Color.GRAY), Gravity.START, ClipDrawable.HORIZONTAL);
    }
}
