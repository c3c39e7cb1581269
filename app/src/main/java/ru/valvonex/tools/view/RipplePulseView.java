/*
 * Draws filled concentric circles centered in the view that grow from a start width to the view's
 * width while their alpha changes, with one animator set per circle and all sets played together
 * with staggered delays. Layout drives everything: onLayout takes the width as the end size,
 * reallocates the per-circle paints, widths and alphas, and builds the animators once. The
 * animators' update listeners write into the width and alpha arrays and invalidate, and onDraw
 * paints from those arrays. Configuration setters must be called before the first layout, or after
 * stop(), to reach the animators, and start() does nothing until that first layout.
 */
package ru.valvonex.tools.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * View с расходящимися кругами: анимация размера и альфы для каждого круга.
 */
public final class RipplePulseView extends View {

    private static final int DEFAULT_CIRCLE_COLOR = Color.RED;
    private static final int DEFAULT_RIPPLES_COUNT = 2;
    private static final int DEFAULT_ANIMATION_DURATION = 400;
    /**
     * Alpha in the 0–255 range that Paint.setAlpha takes, so 60 gives a faint circle at its most
     * visible.
     */
    private static final int DEFAULT_ALPHA_START_VALUE = 60;
    private static final int DEFAULT_DELAY_BETWEEN_RIPPLES = 0;

    private int mCircleStartWidth = 0;
    /**
     * Set from getWidth() in onLayout and used for both center coordinates in onDraw, so a circle
     * is centered vertically only when the view is square.
     */
    private int mCircleEndWidth = 0;

    private int mCircleColor = DEFAULT_CIRCLE_COLOR;

    private int mRipplesCount = DEFAULT_RIPPLES_COUNT;
    private int mDuration = DEFAULT_ANIMATION_DURATION;
    private int mAlphaStartValue = DEFAULT_ALPHA_START_VALUE;
    private int mDelayBetween = DEFAULT_DELAY_BETWEEN_RIPPLES;

    /**
     * In this mode alpha rises from 0 to the peak and back instead of only fading, and onDraw
     * gives each later circle a smaller radius.
     */
    private boolean mIsAlphaPulseInMiddle = false;

    /**
     * Repetition is set on each child animator, not on the sets, so in infinite mode the combined
     * set never ends; detaching cancels it and reattaching restarts it.
     */
    private boolean mIsInfinite = false;

    private Paint[] mCircleOuterPaints;

    /**
     * Indexed by circle and recreated on each layout; the listener lambdas read the field every
     * time they run, so they write into the current array.
     */
    private float[] mCircleWidths;  //проще создать здесь, чтобы лишний раз не прогружать GC в onDraw()
    private int[] mCircleAlphas;

    /**
     * Built only while null; stop() clears it so that the next layout rebuilds it from the current
     * settings.
     */
    private AnimatorSet mAnimatorSet;  //1 на весь набор анимаций

    /**
     * Set when detaching cancels a running infinite animation, and cleared on the next attach.
     */
    private boolean mResumeOnAttach = false;

    public RipplePulseView(final Context context) {
        super(context);
    }

    public RipplePulseView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RipplePulseView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on every layout, giving the paints the current color each time, so setCircleColor takes
     * effect at the next layout; createAnimators keeps an existing set untouched.
     */
    protected void init() {
        mCircleOuterPaints = new Paint[mRipplesCount];
        mCircleWidths = new float[mRipplesCount];
        mCircleAlphas = new int[mRipplesCount];

        for (int i = 0; i < mRipplesCount; i++) {
            mCircleOuterPaints[i] = new Paint();
            mCircleOuterPaints[i].setColor(mCircleColor);
            mCircleOuterPaints[i].setAntiAlias(true);
            mCircleOuterPaints[i].setStyle(Paint.Style.FILL);
        }

        createAnimators();
    }

    @Override
    protected void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read here because the width is 0 at construction; later layouts update it, but animators
        // already built keep the end value they were created with.
        mCircleEndWidth = getWidth(); //на момент создания 0
        init();
    }

    /**
     * Builds one circle's animation: a size animator from start width to end width, played
     * together with an alpha set whose shape depends on the two flags; every listener writes into
     * slot i of the shared arrays.
     */
    private AnimatorSet createCircleAnimation(final int i) {
        //анимация размера
        final ValueAnimator circleAnimator = ValueAnimator.ofFloat(mCircleStartWidth, mCircleEndWidth);

        circleAnimator.setDuration(mDuration);
        circleAnimator.addUpdateListener(animation -> {
            mCircleWidths[i] = (float) animation.getAnimatedValue();
            invalidate();
        });
        if (mIsInfinite) {
            circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            circleAnimator.setRepeatMode(ValueAnimator.RESTART);
        }

        final AnimatorSet alphaSet = new AnimatorSet();
        //анимация альфы
        if (mIsAlphaPulseInMiddle) {
            final ValueAnimator firstHalf = ValueAnimator.ofInt(0, mAlphaStartValue);
            // Integer halves: a duration of 400 gives 200 + 200, while 401 also gives 200 + 200,
            // one millisecond short.
            firstHalf.setDuration(mDuration / 2);
            firstHalf.setInterpolator(new AccelerateInterpolator());
            firstHalf.addUpdateListener(animation -> {
                mCircleAlphas[i] = (int) animation.getAnimatedValue();
                invalidate();
            });
            if (mIsInfinite) {
                firstHalf.setRepeatCount(ValueAnimator.INFINITE);
                firstHalf.setRepeatMode(ValueAnimator.RESTART);
            }

            final ValueAnimator secondHalf = ValueAnimator.ofInt(mAlphaStartValue, 0);
            secondHalf.setDuration(mDuration / 2);
            secondHalf.setInterpolator(new AccelerateInterpolator());
            secondHalf.addUpdateListener(animation -> {
                mCircleAlphas[i] = (int) animation.getAnimatedValue();
                invalidate();
            });
            if (mIsInfinite) {
                secondHalf.setRepeatCount(ValueAnimator.INFINITE);
                secondHalf.setRepeatMode(ValueAnimator.RESTART);
            }

            // A sequential pair cannot repeat forever, because an infinitely repeating first
            // animator never ends and so never lets the second start; a single keyframe animator,
            // 0 → peak at the midpoint → 0, repeats as a whole instead.
            if (mIsInfinite) {
                final Keyframe peak = Keyframe.ofInt(0.5f, mAlphaStartValue);
                peak.setInterpolator(new AccelerateInterpolator());
                final Keyframe end = Keyframe.ofInt(1f, 0);
                end.setInterpolator(new AccelerateInterpolator());
                final ValueAnimator pulse = ValueAnimator.ofPropertyValuesHolder(
                        PropertyValuesHolder.ofKeyframe("alpha", Keyframe.ofInt(0f, 0), peak, end));
                pulse.setDuration(mDuration);
                pulse.setRepeatCount(ValueAnimator.INFINITE);
                pulse.setRepeatMode(ValueAnimator.RESTART);
                pulse.addUpdateListener(animation -> {
                    mCircleAlphas[i] = (int) animation.getAnimatedValue();
                    invalidate();
                });
                alphaSet.play(pulse);
            } else {
                alphaSet.playSequentially(firstHalf, secondHalf);
            }
        } else {
            // Fades from the peak to 0 over the whole duration; the accelerate interpolator holds
            // alpha near the peak early and drops it fast at the end.
            final ValueAnimator alphaAnimator = ValueAnimator.ofInt(mAlphaStartValue, 0);
            alphaAnimator.setDuration(mDuration);
            alphaAnimator.setInterpolator(new AccelerateInterpolator());
            alphaAnimator.addUpdateListener(animation -> {
                mCircleAlphas[i] = (int) animation.getAnimatedValue();
                invalidate();
            });
            if (mIsInfinite) {
                alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            }

            alphaSet.play(alphaAnimator);
        }

        final AnimatorSet circleAnimationSet = new AnimatorSet();
        circleAnimationSet.playTogether(circleAnimator, alphaSet);
        return circleAnimationSet;
    }

    private void createAnimators() {
        if (mAnimatorSet != null) return;

        final Collection<Animator> animatorsCircles = new ArrayList<>();
        //создать анимацию для каждого круга
        for (int i = 0; i < mRipplesCount; i++) {
            final AnimatorSet oneRippleAnimation = createCircleAnimation(i);
            if (i > 0) {
                // Staggers the starts: a delay of 150 with three circles gives 0, 150 and 300 ms,
                // and the default 0 starts all of them at once.
                oneRippleAnimation.setStartDelay(mDelayBetween * i);
            }
            animatorsCircles.add(oneRippleAnimation);
        }

        //собрать последовательность анимаций для каждого круга
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorsCircles);
    }

    public void setRipplesCount(final int ripplesCount) {
        mRipplesCount = ripplesCount;
    }

    public void setInfinite(final boolean infinite) {
        mIsInfinite = infinite;
    }

    public void setDuration(final int duration) {
        mDuration = duration;
    }

    public void setDelayBetweenRipples(final int delayBetween) {
        mDelayBetween = delayBetween;
    }

    public void setAlphaPulseInMiddle(final boolean isAlphaMiddle) {
        mIsAlphaPulseInMiddle = isAlphaMiddle;
    }

    public void setAlphaStartValue(final int alphaStartValue) {
        mAlphaStartValue = alphaStartValue;
    }

    public void setCircleStartWidth(final int startWidth) {
        mCircleStartWidth = startWidth;
    }

    public void setCircleColor(final int circleColor) {
        mCircleColor = circleColor;
    }

    /**
     * Before the first layout the set is null, so this does nothing; the isStarted check also
     * skips a set that is still in its start delay.
     */
    public void start() {
        if (mAnimatorSet != null && !mAnimatorSet.isStarted()) {
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mResumeOnAttach) {
            mResumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only infinite animations are cancelled here; a finite one is left to run out.
        if (mIsInfinite && mAnimatorSet != null && mAnimatorSet.isStarted()) {
            mResumeOnAttach = true;
            mAnimatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void stop() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            // Nulling lets the next layout rebuild the animators with the current settings; until
            // then start() does nothing.
            mAnimatorSet = null;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Loops over the array length, which follows mRipplesCount as of the last layout.
        for (int i = 0; i < mCircleWidths.length; i++) {
            mCircleOuterPaints[i].setAlpha(mCircleAlphas[i]);
            // In pulse-in-middle mode circle i gets radius width / (2(i+1)): with an end width of
            // 200, circle 0 reaches 100, circle 1 reaches 50 and circle 2 about 33, so later
            // circles stay nested inside. Otherwise every radius is half the animated width, up to
            // 100.
            if (mIsAlphaPulseInMiddle) {
                //преобразовываем width от заданных величин до размера нашей view
                canvas.drawCircle(mCircleEndWidth / 2, mCircleEndWidth / 2,
                        mCircleWidths[i] / ((i + 1) * 2), mCircleOuterPaints[i]);
            } else {
                canvas.drawCircle(mCircleEndWidth / 2, mCircleEndWidth / 2,
                        mCircleWidths[i] / 2, mCircleOuterPaints[i]);
            }
        }
    }
}
