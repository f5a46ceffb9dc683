// Stand-in for AnimatedPieView's settings and slices.
package com.razerdp.widget.animatedpieview;

import android.animation.TimeInterpolator;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import java.util.ArrayList;
import java.util.List;

public class AnimatedPieViewConfig {

    long duration = 1000;
    boolean drawText;
    float textSize = 24;
    int textMargin;
    TimeInterpolator interpolator;
    final List<SimplePieInfo> data = new ArrayList<>();

    public AnimatedPieViewConfig duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatedPieViewConfig drawText(boolean drawText) {
        this.drawText = drawText;
        return this;
    }

    public AnimatedPieViewConfig textSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Slices cannot be picked in this stand-in, so there is no focus to fade the others for.
     */
    public AnimatedPieViewConfig focusAlphaType(int focusAlphaType) {
        return this;
    }

    /**
     * Labels are always drawn outside the pie, textMargin beyond its edge.
     */
    public AnimatedPieViewConfig textGravity(int textGravity) {
        return this;
    }

    public AnimatedPieViewConfig textMargin(int textMargin) {
        this.textMargin = textMargin;
        return this;
    }

    public AnimatedPieViewConfig interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void cleanData() {
        data.clear();
    }

    public void addData(SimplePieInfo info, boolean ignored) {
        data.add(info);
    }
}
