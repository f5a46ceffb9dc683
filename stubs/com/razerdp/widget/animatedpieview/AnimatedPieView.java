// Stand-in for AnimatedPieView: draws the config's slices as a pie with Canvas.drawArc, sweeping it open on start(), with each slice's label outside it.
package com.razerdp.widget.animatedpieview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

/**
 * Slices take no touches here, while the library can select a tapped slice and report it to a
 * listener.
 */
public class AnimatedPieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private AnimatedPieViewConfig config = new AnimatedPieViewConfig();
    private float progress = 1f;

    public AnimatedPieView(Context context) {
        super(context);
    }

    public AnimatedPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyConfig(AnimatedPieViewConfig config) {
        this.config = config;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.duration);
        if (config.interpolator != null) animator.setInterpolator(config.interpolator);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double total = 0;
        for (SimplePieInfo info : config.data) total += info.getValue();
        if (total <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - (config.drawText ? config.textSize * 1.5f + config.textMargin : 0);
        if (radius <= 0) return;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(config.textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float start = -90;
        for (SimplePieInfo info : config.data) {
            float sweep = (float) (360 * info.getValue() / total) * progress;
            paint.setColor(info.getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            if (config.drawText && info.getDesc() != null && progress == 1f) {
                double middle = Math.toRadians(start + sweep / 2);
                float r = radius + config.textMargin + config.textSize * 0.75f;
                canvas.drawText(info.getDesc(), cx + (float) (r * Math.cos(middle)), cy + (float) (r * Math.sin(middle)) + config.textSize / 3, paint);
            }
            start += sweep;
        }
    }
}
