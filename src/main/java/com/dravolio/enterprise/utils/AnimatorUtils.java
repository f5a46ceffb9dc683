/*
 * Builds and starts view animations for shaking, sliding, fading and flipping an arrow. Each
 * method creates its own animator and starts it at once, except allAroundShake, which returns its
 * animator unstarted. The only shared state is the default shake amplitude and the direction tag
 * strings. Each direction check compares references against those tag fields, and any other value
 * takes the else branch.
 */
package com.dravolio.enterprise.utils;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 动画操作
 */

public class AnimatorUtils {
    /**
     * Default amplitude for the one-argument aroundSanke. It is used directly as the translationX
     * offset in pixels.
     */
    private static float shakeFactor = 5f;
    /**
     * These tags are matched by reference. Only AnimationDown, and AnimationLeft in TranslationX,
     * are tested, so AnimationUp and AnimationRight simply select the else branches.
     */
    public static String AnimationUp = "AnimationUp";
    public static String AnimationDown = "AnimationDown";
    public static String AnimationLeft = "AnimationLeft";
    public static String AnimationRight = "AnimationRight";

    /**
     * The scale dips to 0.9 over the first tenth and holds until 20%. It then swells to 1.1 by 30%
     * and holds until 90%, before returning to 1. Meanwhile the view rocks by 3 * factor degrees,
     * so factor 2 swings it ±6°. The caller must call start() on the returned animator.
     */
    public static ObjectAnimator allAroundShake(View target, float factor) {

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 0.9f),
                Keyframe.ofFloat(.2f, 0.9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 0.9f),
                Keyframe.ofFloat(.2f, 0.9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        // Rotation holds at -3 * factor from 10% to 20%. It then flips sign every tenth and ends
        // at 0, so the view finishes upright.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * factor),
                Keyframe.ofFloat(.2f, -3f * factor),
                Keyframe.ofFloat(.3f, 3f * factor),
                Keyframe.ofFloat(.4f, -3f * factor),
                Keyframe.ofFloat(.5f, 3f * factor),
                Keyframe.ofFloat(.6f, -3f * factor),
                Keyframe.ofFloat(.7f, 3f * factor),
                Keyframe.ofFloat(.8f, -3 * factor),
                Keyframe.ofFloat(.9f, 3f * factor),
                Keyframe.ofFloat(1f, 0f)
        );
        // All three holders share one animator, so scale and rotation run on the same 1000 ms
        // timeline.
        return ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY, pvhRotation).setDuration(1000);
    }

    public static void aroundSanke(View target) {
        aroundSanke(target, shakeFactor);
    }

    /**
     * translationX alternates between -factor and +factor pixels at 16% steps after the first 10%.
     * It ends at 0, so the view returns to its layout position.
     */
    public static void aroundSanke(View target, float factor) {
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.10f, -factor),
                Keyframe.ofFloat(.26f, factor),
                Keyframe.ofFloat(.42f, -factor),
                Keyframe.ofFloat(.58f, factor),
                Keyframe.ofFloat(.74f, -factor),
                Keyframe.ofFloat(.90f, factor),
                Keyframe.ofFloat(1f, 0f)
        );
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvhRotation).setDuration(100);
        // A repeat count of 1 plays the 100 ms shake twice, about 200 ms in all.
        objectAnimator.setRepeatCount(1);
        objectAnimator.start();
    }

    /**
     * AnimationDown slides the view from -height (above its layout position) down to 0. Any other
     * tag raises it from 0 to -height. For example, height 120 moves it 120 px over 400 ms.
     */
    public static void TranslationY(View view, String AnimationType, float height) {
        ObjectAnimator animator;
        if (AnimationType == AnimationDown) {
            animator = ObjectAnimator.ofFloat(view, "translationY", -height, 0).setDuration(400);
        } else {
            animator = ObjectAnimator.ofFloat(view, "translationY", 0, -height).setDuration(400);
        }
        animator.start();
    }

    /**
     * AnimationDown fades the view out from 1 to 0, and any other tag fades it in.
     */
    public static void AlphaAni(View view, String AnimationType) {
        ObjectAnimator animator;
        if (AnimationType == AnimationDown) {
            animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(400);
        } else {
            animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(400);
        }
        animator.start();
    }

    /**
     * With AnimationDown the view drops from -height to 0 while fading in. Otherwise it rises to
     * -height while fading out.
     */
    public static void AlphaTranslationTopView(View view, String AnimationType, float height) {
        ObjectAnimator animatorTranslation, animatorAlpha;
        if (AnimationType == AnimationDown) {
            animatorTranslation = ObjectAnimator.ofFloat(view, "translationY", -height, 0);
            animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        } else {
            animatorTranslation = ObjectAnimator.ofFloat(view, "translationY", 0, -height);
            animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        }
        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        animatorSet.play(animatorTranslation).with(animatorAlpha);   //添加子动画
        // The duration set on the AnimatorSet overrides each child's duration, so the slide and
        // the fade stay in step for 400 ms.
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    /**
     * Same slide as AlphaTranslationTopView with the alpha reversed. AnimationDown moves down from
     * -height to 0 while fading out, and any other tag rises to -height while fading in.
     */
    public static void AlphaTranslationBottomView(View view, String AnimationType, float height) {
        ObjectAnimator animatorTranslation, animatorAlpha;
        if (AnimationType == AnimationDown) {
            animatorTranslation = ObjectAnimator.ofFloat(view, "translationY", -height, 0);
            animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        } else {
            animatorTranslation = ObjectAnimator.ofFloat(view, "translationY", 0, -height);
            animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        }
        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        animatorSet.play(animatorTranslation).with(animatorAlpha);   //添加子动画
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    /**
     * AnimationLeft moves the view from 0 to -height along X. Any other tag moves it from -height
     * back to 0, so height serves as the horizontal distance here.
     */
    public static void TranslationX(View view, String AnimationType, float height) {
        ObjectAnimator animator;
        if (AnimationType == AnimationLeft) {
            animator = ObjectAnimator.ofFloat(view, "translationX", 0, -height);
        } else {
            animator = ObjectAnimator.ofFloat(view, "translationX", -height, 0);
        }
        animator.setDuration(400);
        animator.start();
    }

    /**
     * @description: 旋转箭头
     */
    public static void rotateArrow(ImageView iv, String AnimationType) {
        float startDegrees;
        float endDegrees;

        // AnimationDown turns the arrow from 180° back to 0°, and anything else turns it from 0°
        // to 180°.
        if (AnimationType == AnimationDown) {
            startDegrees = 180;
            endDegrees = 0;
        } else {
            startDegrees = 0;
            endDegrees = 180;
        }

        // The pivot is half of the view's own width and height, so the arrow spins about its
        // centre.
        RotateAnimation rotateAnimation = new RotateAnimation(startDegrees, endDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        // This is a view tween, which changes only how the view is drawn, not its rotation
        // property. Without fill-after the image would snap back to its original angle when the
        // 200 ms run ends.
        rotateAnimation.setFillAfter(true);
        iv.startAnimation(rotateAnimation);
    }
}
