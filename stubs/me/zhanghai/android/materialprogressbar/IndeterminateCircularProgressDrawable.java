// Stand-in for MaterialProgressBar's IndeterminateCircularProgressDrawable (library not served): a plain disc.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class IndeterminateCircularProgressDrawable extends ShapeDrawable {
    public IndeterminateCircularProgressDrawable(Context context) {
        super(new OvalShape());
    }
}
