/*
 * Draws a custom toggle switch on top of CompoundButton's checked state. thumbPosition runs from 0
 * to 1 and drives both the thumb's place and the blend of the track color. setChecked animates it,
 * while setCheckedImmediately and setCheckedState set it at once. Only toggle, the path a tap
 * takes, calls the switch listener.
 */
package com.valtarix.moa.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.valtarix.moa.R;

/**
 * 开关按钮：a rounded track with a round thumb that slides to the right when checked. A tap
 * toggles it. The standard CompoundButton listener hears every change; the switch listener
 * (setOnSwitchChangeListener) hears only the user's toggles, so code that shows a state from the
 * server does not call back into itself.
 */
public class SwitchButton extends CompoundButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    /**
     * Only toggle ever calls this listener, so it never fires for state set from code.
     */
    private OnCheckedChangeListener switchListener;
    private Paint paint;
    private RectF track;
    private int tintColor;
    private int animationDuration;
    /** 0 = thumb at the left (off), 1 = at the right (on). */
    private float thumbPosition;
    /**
     * Kept so that a newer change, animated or immediate, can cancel a slide still in progress.
     */
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // The tint and duration come from the layout attributes. Without them the tint is
        // 0xFF3F9FE8 and the slide lasts 250 ms.
        tintColor = a.getColor(R.styleable.SwitchButton_kswTintColor, 0xFF3F9FE8);
        animationDuration = a.getInteger(R.styleable.SwitchButton_kswAnimationDuration, 250);
        a.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        track = new RectF();
        setClickable(true);
        // setChecked skips the animation while paint is still null in the superclass constructor,
        // so the thumb's first place is set here.
        thumbPosition = isChecked() ? 1f : 0f;
    }

    public void setOnSwitchChangeListener(OnCheckedChangeListener listener) {
        switchListener = listener;
    }

    /**
     * Sets the same listener as setOnSwitchChangeListener, under another name.
     */
    public void setOnSwitchChangedListener(OnCheckedChangeListener listener) {
        switchListener = listener;
    }

    /**
     * A tap: the state flips with an animation and the switch listener is told.
     */
    @Override
    public void toggle() {
        // super.toggle goes through setChecked(!isChecked()), so the thumb slides before the
        // listener hears the new state.
        super.toggle();
        if (switchListener != null) {
            switchListener.onCheckedChanged(isChecked());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The change must be found before super.setChecked stores the new state. Setting the same
        // state again starts no animation.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The superclass constructor calls this before the fields are set up.
        if (changed && paint != null) {
            animateThumb(checked ? 1f : 0f);
        }
    }

    /**
     * Sets the state without the slide animation.
     */
    public void setCheckedImmediately(boolean checked) {
        // Calls super.setChecked directly and so skips this class's animation. The CompoundButton
        // listener still hears the change.
        super.setChecked(checked);
        if (animator != null) {
            // A running slide would otherwise keep writing thumbPosition after the jump.
            animator.cancel();
        }
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    /**
     * Shows a state that came from elsewhere (the server, say): no animation, no switch listener.
     */
    public void setCheckedState(boolean checked) {
        setCheckedImmediately(checked);
    }

    private void animateThumb(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // The slide starts from the thumb's current place, so a reverse tap in mid-slide turns the
        // thumb back smoothly.
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The natural size is 48 by 28 dp plus padding. resolveSize keeps the result within the
        // parent's limits.
        setMeasuredDimension(resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The corner radius is half the height, so both ends of the track are semicircles.
        float radius = track.height() / 2;
        int off = isEnabled() ? 0xFFDDDDDD : 0xFFEEEEEE;
        // When disabled, the off color is paler and the tint keeps its RGB with alpha 0x66.
        int on = isEnabled() ? tintColor : (tintColor & 0x00FFFFFF) | 0x66000000;
        paint.setColor(blend(off, on, thumbPosition));
        canvas.drawRoundRect(track, radius, radius, paint);
        float margin = radius / 8;
        // The thumb's center moves from left + radius to right - radius. With a track 96 px wide
        // and 56 px high, it goes from 28 to 68 px past the track's left.
        float cx = track.left + radius + (track.width() - 2 * radius) * thumbPosition;
        paint.setColor(Color.WHITE);
        // radius / 8 leaves a thin border of track color round the thumb.
        canvas.drawCircle(cx, track.centerY(), radius - margin, paint);
    }

    private static int blend(int from, int to, float f) {
        // Each channel is blended linearly: f = 0 gives from and f = 1 gives to. For example, red
        // at f = 0.5 from 0xDD (221) to 0x3F (63) is 142.
        return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
