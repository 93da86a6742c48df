/*
 * Stand-in for Ramotion's circle-menu library (com.ramotion.circlemenu, replacing the served 0.3.2,
 * which has no setButtons): a round menu of FloatingActionButtons. Child 0 is the empty centre view;
 * the buttons follow it in the order given to setButtons. open spreads them evenly on a circle
 * inside the view, starting at the top and going clockwise, close gathers them back to the centre
 * and hides them. A tapped button swells briefly, then the listener hears its index.
 */
package com.ramotion.circlemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CircleMenuView extends FrameLayout {

    public static class EventListener {
        /** A button was tapped and its animation has ended; index is its position in setButtons' list. */
        public void onButtonClickAnimationEnd(CircleMenuView view, int index) {
        }
    }

    private static final long DURATION_MS = 200;
    private static final float CLICK_SCALE = 1.2f;

    private final List<FloatingActionButton> buttons = new ArrayList<FloatingActionButton>();
    private EventListener listener;
    /** 0 = buttons gathered at the centre and hidden, 1 = buttons on the circle. */
    private float openFraction;
    private ValueAnimator animator;

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the buttons: one per icon, its background tinted by the colour resource at the same position. */
    public void setButtons(Context context, List<Integer> iconResIds, List<Integer> colors) {
        for (FloatingActionButton button : buttons) {
            removeView(button);
        }
        buttons.clear();
        for (int i = 0; i < iconResIds.size(); i++) {
            final int index = i;
            final FloatingActionButton button = new FloatingActionButton(context);
            button.setImageResource(iconResIds.get(i));
            button.setBackgroundTintList(ContextCompat.getColorStateList(context, colors.get(i)));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(button, index);
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            buttons.add(button);
        }
        placeButtons();
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void open(boolean animate) {
        moveTo(1f, animate);
    }

    public void close(boolean animate) {
        moveTo(0f, animate);
    }

    private void onButtonClick(final FloatingActionButton button, final int index) {
        button.animate().scaleX(CLICK_SCALE).scaleY(CLICK_SCALE).setDuration(DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.setScaleX(1f);
                button.setScaleY(1f);
                if (listener != null) {
                    listener.onButtonClickAnimationEnd(CircleMenuView.this, index);
                }
            }
        });
    }

    private void moveTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            openFraction = target;
            placeButtons();
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openFraction = (Float) animation.getAnimatedValue();
                placeButtons();
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeButtons();
    }

    private void placeButtons() {
        int count = buttons.size();
        for (int i = 0; i < count; i++) {
            FloatingActionButton button = buttons.get(i);
            float radius = (Math.min(getWidth(), getHeight()) - Math.max(button.getWidth(), button.getHeight())) / 2f;
            double angle = 2.0 * Math.PI * i / count - Math.PI / 2.0;
            button.setTranslationX((float) (Math.cos(angle) * radius * openFraction));
            button.setTranslationY((float) (Math.sin(angle) * radius * openFraction));
            button.setVisibility((openFraction > 0f) ? VISIBLE : INVISIBLE);
        }
    }
}
