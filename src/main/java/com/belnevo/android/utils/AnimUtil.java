/*
 * Slides a view vertically while fading it, either from above its own position or from below. Each
 * method replaces a non-positive duration with 300 ms, sets the view's visibility first, then
 * starts an AnimationSet that moves the view by multiples of its own height and fades between 0.3
 * and 1.
 */
package com.belnevo.android.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public final class AnimUtil {

    private AnimUtil() {

    }

    public static void viewShowAndHideFormTop(View view, int duration, boolean isShow) {

        // Callers may pass 0 or a negative value to get the 300 ms default.
        if (duration <= 0) {
            duration = 300;
        }

        if (isShow) {
            view.setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(false);
            // Y runs from -1.0 to 0.0 of the view's height, so a 200 px tall view starts 200 px
            // above its place and slides down into it.
            Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            Animation alpha = new AlphaAnimation(0.3f, 1);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            set.setDuration(duration);
            view.startAnimation(set);
        } else {
            // The view is marked INVISIBLE before the animation starts, so it ends hidden but
            // keeps its layout space.
            view.setVisibility(View.INVISIBLE);
            AnimationSet set = new AnimationSet(false);
            // Y runs from 0 to -1.0 of the view's height, moving the view up by its full height
            // while alpha drops from 1 to 0.3.
            Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            Animation alpha = new AlphaAnimation(1, 0.3f);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            set.setDuration(duration);
            view.startAnimation(set);
        }

    }

    /**
     * Same as the top variant with the Y offsets' sign flipped, so the view enters from below and
     * leaves downward.
     */
    public static void viewShowAndHideFormBottom(View view, int duration, boolean isShow) {

        if (duration <= 0) {
            duration = 300;
        }

        if (isShow) {
            view.setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(false);
            Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            Animation alpha = new AlphaAnimation(0.3f, 1);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            set.setDuration(duration);
            view.startAnimation(set);
        } else {
            view.setVisibility(View.INVISIBLE);
            AnimationSet set = new AnimationSet(false);
            Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            Animation alpha = new AlphaAnimation(1, 0.3f);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            set.setDuration(duration);
            view.startAnimation(set);
        }

    }

}
