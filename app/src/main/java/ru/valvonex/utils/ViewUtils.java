/*
 * Static helpers for Android views: visibility toggling, fade, scale, slide, circular-reveal and
 * height animations, HTML links turned into clickable spans that report to a listener,
 * soft-keyboard control, layout-param edits, measuring, and saving scroll positions in a Bundle.
 * Several setters, including setViewVisible, applyText and applyProgress, act at once on the main
 * thread and post themselves to the view otherwise, so a call from a worker thread takes effect
 * later. The ViewPropertyAnimator helpers share each view's single animator, so a listener left by
 * one call stays attached until a later call replaces or clears it. Measuring runs from
 * measureView through checkViewSizesSync (current size, then a fresh measure) and falls back to
 * measureViewPost, which waits for a layout pass or a posted runnable.
 */
package ru.valvonex.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ScrollingView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Deprecation warnings are suppressed because several helpers call deprecated APIs on their
 * older-SDK paths, such as Resources.getColor, setBackgroundDrawable, Html.fromHtml without flags
 * and the drawing cache.
 */
@SuppressWarnings("deprecation")
public final class ViewUtils {

    /**
     * Scales the color's existing alpha byte by the factor, clamped to 0..1, instead of replacing
     * it: 0x80FF0000 with alpha 0.5 gives a = (int) (0.5 * 128) = 64, so the result is 0x40FF0000.
     */
    public static int setAlpha(int color, float alpha) {
        if (alpha > 1f) alpha = 1f;
        else if (alpha <= 0) alpha = 0f;
        // The unsigned shift keeps the top byte in 0..255 even though every color with alpha of
        // 128 or more is a negative int.
        int a = (int) (alpha * (color >>> 24));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Finds the replacement view under topView and copies the old view's visibility onto it; the
     * found view is returned even when oldElement is null, and nothing is copied when either is
     * null.
     */
    public static <T extends View> T reinitViewVisibility(View topView, T oldElement, int resId) {
        final T newElement = (T) findView(topView, resId);
        if (newElement != null && oldElement != null) {
            newElement.setVisibility(oldElement.getVisibility());
        }
        return newElement;
    }

    /**
     * Like reinitViewVisibility, but it also carries the old text over, so a re-inflated layout
     * shows what the previous TextView showed.
     */
    public static <T extends TextView> T reinitTextView(View topView, T oldTextView, int resId) {
        final T newTextView = (T) findView(topView, resId);
        if (newTextView != null && oldTextView != null) {
            newTextView.setText(oldTextView.getText());
            newTextView.setVisibility(oldTextView.getVisibility());
        }
        return newTextView;
    }

    /**
     * Marker value for an absent resource id.
     */
    public static final int NO_RESOURCES_ID = -1;

    /**
     * The generic return type lets callers assign the result without a cast. The result is null
     * when no view under topView has the id.
     */
    @Nullable
    public static <V extends View> V findView(@NonNull final View topView, @IdRes final int id) {
        return topView.findViewById(id);
    }

    /**
     * Returns null for a null topView instead of throwing.
     */
    @Nullable
    public static <V extends View> V findViewNullable(@Nullable final View topView, @IdRes final int id) {
        return topView != null ? topView.findViewById(id) : null;
    }

    /**
     * setBackgroundResource can replace the view's padding with the new drawable's own padding, so
     * the four values are read first and written back afterwards.
     */
    public static void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
        final int paddingBottom = v.getPaddingBottom();
        final int paddingLeft = v.getPaddingLeft();
        final int paddingRight = v.getPaddingRight();
        final int paddingTop = v.getPaddingTop();

        v.setBackgroundResource(backgroundResId);

        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * A hidden view ends up GONE.
     */
    public static void setViewVisible(@Nullable final View v, final boolean visible) {
        setViewVisible(v, visible, View.GONE);
    }

    /**
     * When visible is true, awayVisibility is overridden to VISIBLE, so the third argument only
     * chooses how the view is hidden, GONE or INVISIBLE. Off the main thread the call re-posts
     * itself through ThreadUtils.runOnUiThread with the same arguments, so the change happens
     * after this method returns.
     */
    public static void setViewVisible(@Nullable final View v, final boolean visible, int awayVisibility) {
        if (v == null) return;

        if (ThreadUtils.isOnMainThread()) {
            if (visible) {
                awayVisibility = View.VISIBLE;
            }

            final boolean needChangeVisibility = v.getVisibility() != awayVisibility;
            if (needChangeVisibility) {
                v.setVisibility(awayVisibility);
            }
        } else {
            // awayVisibility is assigned in the other branch, so it is not effectively final and
            // the lambda needs this copy.
            final int awayVisibilityCopy = awayVisibility;
            ThreadUtils.runOnUiThread(() -> setViewVisible(v, visible, awayVisibilityCopy));
        }
    }

    /**
     * Shows the view at alpha 0 and animates it to 1. setListener(null) drops a listener that
     * fadeOut may have left on the shared animator; otherwise that listener would hide the view
     * again when the fade-in ends.
     */
    public static void fadeIn(@NonNull final View view, final long duration) {
        setViewVisible(view, true);

        view.setAlpha(0.0f);

        view.animate()
                .alpha(1.0f)
                .setDuration(duration)
                .setListener(null)
                .start();
    }

    /**
     * The view becomes GONE only when the alpha reaches 0, and it keeps alpha 0, so showing it
     * again needs fadeIn or setAlpha(1). The listener stays on the view's animator until a later
     * call replaces it.
     */
    public static void fadeOut(@NonNull final View view, final long duration) {
        view.setAlpha(1.0f);

        view.animate()
                .alpha(0.0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        setViewVisible(view, false);
                    }


                })
                .start();
    }

    /**
     * Runs two halves of duration / 2 each: fade out while scaling to scale, then fade back in
     * while returning to scale 1. For duration 301 each half takes 150 ms, because integer
     * division drops the odd millisecond.
     */
    public static void zoomInOutWithFade(@NonNull final View view, final long duration, final float scale) {
        view.setAlpha(1.0f);

        view.animate()
                .alpha(0.0f)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration / 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // The listener is cleared before the second half starts. The same
                        // ViewPropertyAnimator would otherwise call this onAnimationEnd again when
                        // that half ends and start the sequence over without stopping.
                        view.setAlpha(0.0f);
                        view.animate().setListener(null);

                        view.animate()
                                .alpha(1.0f)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(duration / 2)
                                .start();
                    }
                })
                .start();
    }

    /**
     * Same two-half animation, with action run at the midpoint while the view is fully
     * transparent, so a content change made by action is not seen as it switches.
     */
    public static void zoomInOutWithFadeAndAction(@NonNull final View view, final long duration, final float scale, final Runnable action) {
        view.setAlpha(1.0f);

        view.animate()
                .alpha(0.0f)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration / 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // action runs before the listener is cleared and the second half starts;
                        // if it throws, the view stays transparent and scaled.
                        action.run();
                        view.setAlpha(0.0f);
                        view.animate().setListener(null);

                        view.animate()
                                .alpha(1.0f)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(duration / 2)
                                .start();
                    }
                })
                .start();
    }

    /**
     * Fades and scales the TextView out over the first half, swaps in the text, resets the scale
     * at once and fades back in over the second half through fadeIn. Unlike zoomInOutWithFade, the
     * scale snaps back instead of animating.
     */
    public static void textViewContainerFadeOutInChange(@NonNull final TextView textView, final long duration, final CharSequence text, final float scale) {

        textView.setAlpha(1.0f);

        textView
                .animate()
                .alpha(0.0f)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration / 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator ignored) {
                        textView.setText(text);
                        textView.setScaleX(1.0f);
                        textView.setScaleY(1.0f);
                        // Cleared before fadeIn so this callback does not fire again when the
                        // fade-in ends; fadeIn also sets its listener to null.
                        textView.animate().setListener(null);

                        fadeIn(textView, duration / 2);
                    }

                }).start();
    }

    /**
     * The container animates as a whole while both TextViews get their new text at the midpoint,
     * so the two texts change together while hidden.
     */
    public static void textViewContainerFadeOutInChange(@NonNull final View container,
                                                        @NonNull final TextView textView1, @NonNull final TextView textView2,
                                                        final long duration,
                                                        final CharSequence text1, final CharSequence text2,
                                                        final float scale) {
        container.setAlpha(1.0f);

        container
                .animate()
                .alpha(0.0f)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration / 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator ignored) {
                        textView1.setText(text1);
                        textView2.setText(text2);

                        container.setScaleX(1.0f);
                        container.setScaleY(1.0f);
                        container.animate().setListener(null);

                        fadeIn(container, duration / 2);
                    }

                }).start();
    }

    public static void showView(@NonNull final View view) {
        setViewVisible(view, true);
    }

    /**
     * Returns false for null despite the annotation; INVISIBLE and GONE both count as not visible.
     */
    public static boolean isVisible(@NonNull final View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Inclusive containment test of the span from top to bottom; a span whose bottom equals
     * rect.bottom still counts as completely visible.
     */
    public static boolean isCompletelyVisibleVerticallyInRect(final int top, final int bottom, final Rect rect) {
        return top >= rect.top && bottom <= rect.bottom;
    }

    /**
     * True only when the span lies wholly above or below rect; a span whose bottom equals rect.top
     * counts as touching, not as invisible.
     */
    public static boolean isCompletelyInvisibleVerticallyInRect(final int top, final int bottom, final Rect rect) {
        return top > rect.bottom || bottom < rect.top;
    }

    /**
     * completelyVisible selects full containment; otherwise any overlap, including a shared edge,
     * is enough.
     */
    public static boolean isVisibleVerticallyInRect(final int top, final int bottom, final Rect rect, final boolean completelyVisible) {
        return completelyVisible ? isCompletelyVisibleVerticallyInRect(top, bottom, rect) : !isCompletelyInvisibleVerticallyInRect(top, bottom, rect);
    }

    /**
     * Horizontal form of the inclusive containment test.
     */
    public static boolean isCompletelyVisibleHorizontallyInRect(final int left, final int right, final Rect rect) {
        return left >= rect.left && right <= rect.right;
    }

    /**
     * True only when the span lies wholly left or right of rect; a shared edge counts as touching.
     */
    public static boolean isCompletelyInvisibleHorizontallyInRect(final int left, final int right, final Rect rect) {
        return left > rect.right || right < rect.left;
    }

    /**
     * Horizontal counterpart of the boolean vertical check.
     */
    public static boolean isVisibleHorizontallyInRect(final int left, final int right, final Rect rect, final boolean completelyVisible) {
        return completelyVisible ? isCompletelyVisibleHorizontallyInRect(left, right, rect) : !isCompletelyInvisibleHorizontallyInRect(left, right, rect);
    }

    /**
     * Requires at least visiblePart of the span's height on each side of the rect's edges. For top
     * 0, bottom 100, rect 50..300 and visiblePart 0.5 the threshold is 50, the top part is 100 -
     * 50 = 50 and the bottom part 300 - 0 = 300, so the result is true; with rect.top 60 the top
     * part is 40 and the result is false. visiblePart must be above 0 and at most 1.
     */
    public static boolean isVisibleVerticallyInRect(final int top, final int bottom, final Rect rect, final float visiblePart) {
        Assert.assertTrue("visible part should be between 0 and 1", visiblePart > 0.0f && visiblePart <= 1.0f);

        final int topVisiblePart = bottom - rect.top;
        final int bottomVisiblePart = rect.bottom - top;
        final float threshold = ((float) (bottom - top)) * visiblePart;
        return topVisiblePart >= threshold && bottomVisiblePart >= threshold;
    }

    /**
     * Same overhang test across the width. Here visiblePart 0 passes the assertion; it gives
     * threshold 0, which reduces to right >= rect.left and left <= rect.right, the
     * not-completely-invisible test.
     */
    public static boolean isVisibleHorizontallyInRect(final int left, final int right, final Rect rect, final float visiblePart) {
        Assert.assertTrue("visible part should be between 0 and 1", visiblePart >= 0.0f && visiblePart <= 1.0f);

        final int leftVisiblePart = right - rect.left;
        final int rightVisiblePart = rect.right - left;
        final float threshold = ((float) (right - left)) * visiblePart;
        return leftVisiblePart >= threshold && rightVisiblePart >= threshold;
    }

    public static void hideView(@Nullable final View view) {
        // A hidden view ends up GONE.
        setViewVisible(view, false);
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range, so a tap reports the URL to the
     * listener instead of following it. With a null listener, or a span without a URL, nothing
     * changes and the URLSpan stays in place.
     */
    public static void makeLinkClickable(final Spannable strBuilder, final URLSpan urlSpan, final boolean showLinkUnderline, final OnLinkClickListener onLinkClickListener) {
        if (onLinkClickListener != null) {
            final String url = urlSpan.getURL();
            if (url != null) {
                final int start = strBuilder.getSpanStart(urlSpan);
                final int end = strBuilder.getSpanEnd(urlSpan);
                // The flags are copied so the new span behaves at its edges like the one it
                // replaces.
                final int flags = strBuilder.getSpanFlags(urlSpan);

                final ClickableSpan clickable = new ClickableSpan() {
                    @Override
                    public void onClick(final View view) {
                        onLinkClickListener.onLinkClick(url);
                    }

                    @Override
                    public void updateDrawState(final TextPaint ds) {
                        // Keeps the theme's link color. setFlags replaces the paint's whole flag
                        // set with FAKE_BOLD_TEXT_FLAG, so links drawn without underline appear in
                        // fake bold.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(showLinkUnderline);
                        if (!showLinkUnderline) {
                            ds.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                        }
                    }
                };

                strBuilder.setSpan(clickable, start, end, flags);
                strBuilder.removeSpan(urlSpan);
            }
        }
    }

    /**
     * Links are underlined by default.
     */
    public static void setTextViewHtml(final TextView text, final String html, final OnLinkClickListener onLinkClickListener) {
        setTextViewHtml(text, html, true, onLinkClickListener);
    }

    /**
     * A null TextView is ignored, and null or empty html clears the text. LinkMovementMethod is
     * what turns taps on the text into onClick calls on the ClickableSpans; without it the links
     * would not react.
     */
    public static void setTextViewHtml(final TextView text, final String html, final boolean showLinkUnderline, final OnLinkClickListener onLinkClickListener) {
        if (text == null) {
            return;
        }
        if (TextUtils.isEmpty(html)) {
            text.setText("");
            return;
        }
        final CharSequence sequence = Html.fromHtml(html);
        // Html.fromHtml returns a Spanned; the copy is mutable, so spans can be swapped in place.
        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The array is a snapshot, so replacing spans inside the loop does not disturb the
        // iteration.
        final URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, showLinkUnderline, onLinkClickListener);
        }
        text.setText(strBuilder, TextView.BufferType.SPANNABLE);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Receives the href string of a tapped link as it appeared in the HTML.
     */
    public interface OnLinkClickListener {
        void onLinkClick(final String url);
    }

    /**
     * Asked by asyncRequestFocus once the delay has passed, so a caller can cancel the focus
     * request by then.
     */
    public interface FocusChecker {
        boolean hasFocus();
    }

    /**
     * Requests focus 500 ms later, and only if checker is null or still returns true at that
     * moment. Anything thrown by requestFocus is swallowed. A null view is ignored.
     */
    public static void asyncRequestFocus(final View view, final FocusChecker checker) {
        if (view != null) {
            view.postDelayed(() -> {
                if (checker == null || checker.hasFocus()) {
                    try {
                        view.requestFocus();
                    } catch (final Throwable ignored) {
                    }
                }
            }, 500);
        }
    }

    /**
     * Uses the last measured width as an AT_MOST limit and an unlimited height, so
     * getMeasuredHeight afterwards is the full content height at that width; expandOrCollapse uses
     * it as the animation's target. A view never measured before gets a width limit of 0.
     */
    public static void measureView(final View view) {
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    public static void expandOrCollapse(final View view, final boolean expand) {
        expandOrCollapse(view, expand, null);
    }

    /**
     * Only changes the height field of the existing params, with no requestLayout, so the change
     * shows at the next layout pass; the view must already have layout params.
     */
    public static void collapseImmediately(final View view) {
        if (view == null) return;

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = 0;
    }

    /**
     * Shared by the expanding and the collapsing direction.
     */
    private static final long EXPAND_COLLAPSE_ANIMATION_DURATION_MILLIS = 500;

    /**
     * Animates the layout height between 0 and the content height over 500 ms, with requestLayout
     * on every frame. The view is made visible first in both directions, and a collapsed view
     * becomes GONE when the animation completes. The params are changed in place, so after an
     * expand the height stays fixed at the measured pixels rather than wrap_content.
     */
    public static void expandOrCollapse(final View view, final boolean expand, final Animation.AnimationListener animationListener) {
        if (view == null) return;

        measureView(view);

        setViewVisible(view, true);
        // Read after measureView so it is the content height, not the current height, which may be
        // 0.
        final int measuredHeight = view.getMeasuredHeight();

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (expand) {
            layoutParams.height = 1; // NOTE hide 1st frame
        }

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                // interpolatedTime is exactly 1 only on the last frame, so the view is hidden only
                // after it has shrunk fully.
                if (interpolatedTime == 1 && !expand) {
                    setViewVisible(view, false);
                }

                // With measuredHeight 200 and interpolatedTime 0.25, an expand gives 50 and a
                // collapse gives 150; the int cast truncates.
                layoutParams.height = expand
                        ? (int) (measuredHeight * interpolatedTime)
                        : (int) (measuredHeight * (1 - interpolatedTime));

                view.requestLayout();
            }

            // Declares that the animation changes the view's bounds, as it does through the
            // height.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(EXPAND_COLLAPSE_ANIMATION_DURATION_MILLIS);
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        view.startAnimation(animation);
    }

    /**
     * Tints the background by one of three paths: AppCompatButton's support tint, the platform
     * tint on API 21 and above, or, on older SDKs, a DrawableCompat wrapper of the current
     * background set back on the view, which needs the view to already have a background.
     */
    public static void setColorStateListBackground(final View v, @ColorRes final int resourceId) {
        final ColorStateList colorStateList = ContextCompat.getColorStateList(v.getContext(), resourceId);

        if (v instanceof AppCompatButton) {
            ((AppCompatButton) v).setSupportBackgroundTintList(colorStateList);
        } else if (Build.VERSION.SDK_INT >= 21) {
            v.setBackgroundTintList(colorStateList);
        } else {
            final Drawable background = DrawableCompat.wrap(v.getBackground());
            DrawableCompat.setTintList(background, colorStateList);
            v.setBackgroundDrawable(background);
        }
    }

    /**
     * Posted, so it runs after the current message. The new LinearLayout params (full width,
     * wrap_content height) replace the old ones entirely, dropping any margins or weight, before
     * the drawable is set and the view is shown.
     */
    public static void applyUnderline(final View underline, @DrawableRes final int drawable) {
        underline.post(() -> {
            final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            underline.setLayoutParams(params);

            underline.setBackgroundResource(drawable);

            setViewVisible(underline, true);
        });
    }

    /**
     * Acts only on a visible view. The moves are relative, so from translation 0 and rotation 0
     * the view ends at dy and rotation; the end listener then hides it (GONE) and sets absolute
     * values of -dy and -rotation.
     */
    public static void slideOutDown(final View view, final int dy, final int rotation, final long duration) {
        if (view != null && isVisible(view)) {
            // No start() is needed, because a ViewPropertyAnimator starts on its own at the next
            // frame. The listener stays on the view's shared animator until slideInUp clears it.
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    hideView(view);

                    view.setTranslationY(-dy);
                    view.setRotation(-rotation);
                }
            })
                    .translationYBy(dy)
                    .rotationBy(rotation)
                    .setDuration(duration);
        }
    }

    /**
     * Acts only on a hidden view: shows it, places it at dy and rotation and animates relatively
     * by -dy and -rotation, so it ends at 0 and 0. Clearing the listener keeps slideOutDown's hide
     * callback from firing when this slide-in ends.
     */
    public static void slideInUp(final View view, final int dy, final int rotation, final long duration) {
        if (view != null && !isVisible(view)) {
            showView(view);

            view.setTranslationY(dy);
            view.setRotation(rotation);

            view.animate().setListener(null)
                    .translationYBy(-dy)
                    .rotationBy(-rotation)
                    .setDuration(duration);
        }
    }

    /**
     * The shared animator's duration serves as a running flag: while this slide runs it equals the
     * argument, and the end listener sets it back to 0. The slide also does nothing when the view
     * is hidden or already at translation 0. Otherwise the view jumps to dy and slides to 0.
     */
    public static void slideUpFromBottom(final View view, final int dy, final long duration, final TimeInterpolator timeInterpolator) {
        if (view != null && isVisible(view)) {
            final ViewPropertyAnimator animate = view.animate();

            //skip if the view already runs slideUpFromBottom command
            if (animate.getDuration() != duration && view.getTranslationY() != 0) {
                view.setTranslationY(dy);

                animate
                        .setInterpolator(timeInterpolator)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                super.onAnimationEnd(animation);

                                //reset duration so the next call is not treated as running
                                animate.setDuration(0);
                            }
                        })
                        .translationY(0)
                        .setDuration(duration);
            }
        }
    }

    /**
     * Uses the same duration flag as slideUpFromBottom. Both share the view's one animator, so
     * calling either one with the same duration while the other runs is ignored. This one starts
     * from the current translation without a jump and does nothing when the view already sits at
     * dy.
     */
    public static void slideDownToBottom(final View view, final int dy, final long duration, final TimeInterpolator timeInterpolator) {
        if (view != null && isVisible(view)) {
            final ViewPropertyAnimator animate = view.animate();
            if (animate.getDuration() != duration && view.getTranslationY() != dy) {
                animate
                        .setInterpolator(timeInterpolator)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                super.onAnimationEnd(animation);

                                //reset duration so the next call is not treated as running
                                animate.setDuration(0);
                            }
                        })
                        .translationY(dy)
                        .setDuration(duration);
            }
        }
    }

    /**
     * Detaches the view only when its parent implements ViewManager, cast to ViewGroup for
     * removeView; a null view or parent leaves things unchanged.
     */
    public static void removeView(final View view) {
        if (view != null) {
            final ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewManager) {
                final ViewGroup viewGroup = (ViewGroup) viewParent;
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
            }
        }
    }

    /**
     * Name of Toolbar's private field holding the title TextView, read reflectively.
     */
    private final static String TOOLBAR_FIELD_M_TITLE_TEXT_VIEW = "mTitleTextView";

    /**
     * Sets the typeface on the toolbar's title TextView read through ReflectUtils; when the read
     * gives null, nothing changes.
     */
    public static void applyToolbarStyle(final Toolbar toolbar, final Typeface typeface) {
        final TextView toolbarTitle = ReflectUtils.readField(toolbar, TOOLBAR_FIELD_M_TITLE_TEXT_VIEW);
        if (toolbarTitle != null) {
            toolbarTitle.setTypeface(typeface);
        }
    }

    /**
     * Acts only below API 21. mutate() gives this bar its own drawable state, so the MULTIPLY
     * filter does not reach other bars that share the same drawable resource. A bar with no
     * indeterminate drawable is left alone.
     */
    public static void colorProgressBarOldApi(final ProgressBar progressBar, final Resources resources, @ColorRes final int colorId) {
        if (Build.VERSION.SDK_INT < 21) {
            final Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                final Drawable wrapped = indeterminateDrawable.mutate();
                wrapped.setColorFilter(resources.getColor(colorId), PorterDuff.Mode.MULTIPLY);
                progressBar.setIndeterminateDrawable(wrapped);
                progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Posted to the view's queue, so the height is set after the current message rather than
     * before this method returns.
     */
    public static void applyViewHeight(final View view, final int newHeight) {
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    applyViewHeightSync(view, newHeight);
                }
            });
        }
    }

    /**
     * Changes the height in place and requests layout; a view with no layout params is left alone.
     * The view itself must be non-null.
     */
    public static void applyViewHeightSync(final View view, final int newHeight) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = newHeight;
            view.requestLayout();
        }
    }

    /**
     * Posted like applyViewHeight. The values go straight into the params, so MATCH_PARENT (-1)
     * and WRAP_CONTENT (-2) work as well as pixel sizes.
     */
    public static void applyViewSizes(final View view, final int newWidth, final int newHeight) {
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = newWidth;
                        layoutParams.height = newHeight;
                        view.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Unlike removeView, this casts any non-null parent to ViewGroup.
     */
    public static void removeViewParent(final View view) {
        if (view != null) {
            final ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Hides the keyboard for the window that holds the view.
     */
    public static void hideSoftKeyboard(final View view) {
        if (view != null) {
            hideSoftKeyboard(view.getContext(), view.getWindowToken());
        }
    }

    /**
     * Flags 0 hide the keyboard whether it was shown implicitly or forced.
     */
    public static void hideSoftKeyboard(final Context context, final IBinder windowToken) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Falls back to the decor view when nothing has focus, so a window token is always available.
     */
    public static void hideSoftKeyboard(final Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            hideSoftKeyboard(activity, view.getWindowToken());
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly; otherwise the flags are
     * 0.
     */
    public static void showSoftKeyboard(final View view, final boolean forced) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, forced ? InputMethodManager.SHOW_FORCED : 0);
        }
    }

    /**
     * A null view is ignored.
     */
    public static void toggleSoftKeyboard(final View view) {
        if (view != null) {
            toggleSoftKeyboard(view.getContext());
        }
    }

    /**
     * toggleSoftInput opens the keyboard when it is hidden and closes it when it is shown, so two
     * calls return to the starting state.
     */
    public static void toggleSoftKeyboard(final Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Fits an OnFocusChangeListener: focus gained opens the keyboard, focus lost closes it.
     */
    public static void showSoftKeyboardFocusAware(final View view, final boolean hasFocus) {
        if (view == null) return;

        if (hasFocus) {
            showSoftKeyboard(view, false);
        } else {
            hideSoftKeyboard(view);
        }
    }

    /**
     * After delay ms the view is made focusable in touch mode too, since in touch mode
     * requestFocus succeeds only for such views, and the keyboard is then asked to show
     * implicitly.
     */
    public static void openKeyboardAndFocus(final View view, final long delay) {
        if (view != null) {
            view.postDelayed(() -> {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }, delay);
        }
    }

    /**
     * TextUtils.equals compares characters, so an equal text is not set again even if its spans
     * differ. The comparison runs on the calling thread; only setText is posted when off the main
     * thread.
     */
    public static void applyText(final TextView textView, final CharSequence text) {
        if (textView != null) {
            if (!TextUtils.equals(text, textView.getText())) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    textView.setText(text);
                } else {
                    textView.post(() -> textView.setText(text));
                }
            }
        }
    }

    /**
     * No equality check here, so every call sets the text again.
     */
    public static void applyText(final TextView textView, @StringRes final int textId) {
        if (textView != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                textView.setText(textId);
            } else {
                textView.post(() -> textView.setText(textId));
            }
        }
    }

    /**
     * A color resource passed as a background resource becomes a ColorDrawable.
     */
    public static void applyBackgroundColor(final View view, @ColorRes final int resId) {
        if (view != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                view.setBackgroundResource(resId);
            } else {
                view.post(() -> view.setBackgroundResource(resId));
            }
        }
    }

    /**
     * Skips the call when the bar already shows this progress; off the main thread the update is
     * posted.
     */
    public static void applyProgress(final ProgressBar progressBar, final int progress) {
        if (progressBar != null) {
            if (progressBar.getProgress() != progress) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    progressBar.setProgress(progress);
                } else {
                    progressBar.post(() -> progressBar.setProgress(progress));
                }
            }
        }
    }

    /**
     * Same as applyProgress, for the secondary progress.
     */
    public static void applySecondaryProgress(final ProgressBar progressBar, final int progress) {
        if (progressBar != null) {
            if (progressBar.getSecondaryProgress() != progress) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    progressBar.setSecondaryProgress(progress);
                } else {
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setSecondaryProgress(progress);
                        }
                    });
                }
            }
        }
    }

    /**
     * -1 means keep that margin, so a margin of -1 px cannot be set this way; any other value, 0
     * included, replaces it. Only the params object changes and no requestLayout is issued, so the
     * margins take effect at the next layout pass. Params without margins are left alone.
     */
    public static void setMargins(final View view, final int marginLeft, final int marginTop, final int marginRight, final int marginBottom) {
        if (view != null) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                if (marginLeft != -1) {
                    marginLayoutParams.leftMargin = marginLeft;
                }
                if (marginTop != -1) {
                    marginLayoutParams.topMargin = marginTop;
                }
                if (marginRight != -1) {
                    marginLayoutParams.rightMargin = marginRight;
                }
                if (marginBottom != -1) {
                    marginLayoutParams.bottomMargin = marginBottom;
                }
            }
        }
    }

    /**
     * Start margin follows the layout direction, left in LTR and right in RTL.
     */
    public static void setMarginsStart(final View view, final int marginStart) {
        if (view != null) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.setMarginStart(marginStart);
            }
        }
    }

    /**
     * End margin follows the layout direction, right in LTR and left in RTL.
     */
    public static void setMarginsEnd(final View view, final int marginEnd) {
        if (view != null) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.setMarginEnd(marginEnd);
            }
        }
    }

    /**
     * Setting a null adapter makes the RecyclerView drop its current view holders; nothing happens
     * when no adapter is set.
     */
    public static void fireRecycleViewHolders(final RecyclerView recyclerView) {
        applyAdapter(recyclerView, null);
    }

    /**
     * The adapter is compared by reference, so setAdapter is skipped when this same instance is
     * already set.
     */
    public static void applyAdapter(final RecyclerView recyclerView,
                                    @SuppressWarnings("MethodParameterNamingConvention") final RecyclerView.Adapter adapter) {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Appends one space and puts an ImageSpan over it, so the icon follows the text. For size 24
     * and margin 8 the bounds are 8,0,32,24; the span reserves the right edge, 32 px, and draws
     * from 8, leaving an 8 px gap. A non-zero alignment maps to 1 (ALIGN_BASELINE), zero to 0
     * (ALIGN_BOTTOM). If the drawable cannot be loaded, the text plus the space is returned.
     */
    public static Spannable addIconToText(final Context c, final String text, final int size, final int margin, final @DrawableRes int image, final int alignment) {
        final Spannable spannable = new SpannableString(text + " ");
        final Drawable d = ContextCompat.getDrawable(c, image);
        if (d != null) {
            d.setBounds(margin, 0, size + margin, size);
            final ImageSpan span = new ImageSpan(d, alignment != 0 ? 1 : 0);
            spannable.setSpan(span, text.length(), text.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    /**
     * True when find locates any view that the checker accepts.
     */
    public static boolean traverseAndFind(final android.view.View rootView, final Checker<View> checker) {
        final View result = find(rootView, checker);
        return result != null;
    }

    /**
     * Depth-first pre-order search: the root is tested before its children, and the first match in
     * child order is returned. Recursion depth equals tree depth.
     */
    @Nullable
    public static View find(final android.view.View rootView, final Checker<View> checker) {
        if (checker.accept(rootView)) {
            return rootView;
        }

        if (rootView instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) rootView;
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = group.getChildAt(i);
                final View result = find(child, checker);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * True once offset reaches range minus extent minus delta: with range 1000, extent 400 and
     * delta 10 that means an offset of 590 or more.
     */
    public static boolean isScrolledToBottom(final ScrollingView scrollingView, final int delta) {
        return scrollingView.computeVerticalScrollOffset()
                >= scrollingView.computeVerticalScrollRange() - scrollingView.computeVerticalScrollExtent() - delta;
    }

    /**
     * Replaces any existing focus listener, and every later focus gain toggles the keyboard, which
     * closes it if it is already open. The listener is set before requestFocus so the first focus
     * change is seen.
     */
    public static void focusViewAndOpenKeyboard(final View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    toggleSoftKeyboard(view);
                }
            }
        });

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * The listener may be called before this method returns, when the view already has a size or a
     * measure gives one; otherwise measureViewPost reports later.
     */
    public static void measureView(final View view, @NonNull final ViewMeasuredListener listener) {
        Assert.assertNotNull(listener);

        if (view != null) {
            final boolean ok = checkViewSizesSync(view, listener);

            if (!ok) {
                measureViewPost(view, listener);
            }
        }
    }

    /**
     * invalidate and requestLayout force a new layout pass, so the global layout listener has a
     * pass to observe. Two checks can be pending, one from layout and one from a posted runnable.
     */
    public static void measureViewPost(final View view, final ViewMeasuredListener listener) {
        if (view != null && listener != null) {
            final int oldWidth = view.getWidth();
            final int oldHeight = view.getHeight();

            view.invalidate();
            view.requestLayout();

            // counts holds the number of checks still pending, and drops to -1 or below once a
            // check has reported a size. When both checks fail, the last one reports the current
            // width and height even if they are zero. Example: the posted check finds no size (2
            // to 1), then the layout check finds 300x40, reports it through checkViewSizesSync and
            // sets counts to -1.
            final class Observer {
                private volatile int counts;

                void check() {
                    if (!(counts > 0 && ViewUtils.checkViewSizesSync(view, listener))) {
                        --counts;
                        if (counts == 0) {
                            listener.onViewMeasured(view, view.getWidth(), view.getHeight());
                        }
                    } else {
                        counts = -1;
                    }
                }
            }


            final Observer observer = new Observer();

            final ViewTreeObserver treeObserver = view.getViewTreeObserver();
            if (treeObserver.isAlive()) {
                // Counted before registration so the layout check is pending from the start.
                ++observer.counts;

                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                        // The listener stays registered and skips every layout pass in which the
                        // width or the height still equals its value from before; only when both
                        // have changed, or the observer is no longer alive, does it unregister and
                        // run check.
                        if (viewTreeObserver.isAlive() && (view.getWidth() == oldWidth || view.getHeight() == oldHeight)) {
                            return;
                        }

                        viewTreeObserver.removeOnGlobalLayoutListener(this);

                        observer.check();
                    }
                });
            }

            // The posted runnable is the second pending check.
            ++observer.counts;
            view.post(new Runnable() {
                @Override
                public void run() {
                    observer.check();
                }
            });
        }
    }

    /**
     * From checkSizes both values are positive; from measureViewPost's last pending check they may
     * be zero.
     */
    public interface ViewMeasuredListener {
        void onViewMeasured(final View view, final int width, final int height);
    }

    /**
     * Waits for the view's next layout, unregisters so it runs once, and then starts an opening
     * reveal from (cx, cy); requestLayout forces that layout pass.
     */
    public static void circleAnimate(final View circleView, final int cx, final int cy, final long duration) {
        if (circleView != null) {
            circleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @TargetApi(21)
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    circleView.removeOnLayoutChangeListener(this);

                    circleAnimateImmediately(circleView, cx, cy, duration);
                }
            });
            circleView.requestLayout();
        }
    }

    /**
     * Opening reveal with no listener.
     */
    @TargetApi(21)
    public static void circleAnimateImmediately(final View circleView, final int centerX, final int centerY, final long duration) {
        circleAnimateImmediately(circleView, centerX, centerY, duration, true, null);
    }

    /**
     * openOrClose true grows the circle from 0 to the full radius; false shrinks it. When no
     * animator can be made, listener.onAnimationEnd is called at once with a null Animator, so
     * callers get the end callback either way but must accept null.
     */
    @TargetApi(21)
    public static void circleAnimateImmediately(final View circleView, final int centerX, final int centerY, final long duration, final boolean openOrClose, final Animator.AnimatorListener listener) {
        final Animator animator = createCircleAnimator(circleView, centerX, centerY, duration, openOrClose);
        if (animator != null) {
            if (listener != null) {
                animator.addListener(listener);
            }
            animator.start();
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    @TargetApi(21)
    @Nullable
    public static Animator createCircleAnimator(final View viewForReveal, final int cx, final int cy, final long duration, final boolean openOrClose) {
        // Returns null for a null view, below API 21, or when the view is not attached to a
        // window.
        if (viewForReveal != null && Build.VERSION.SDK_INT >= 21 && viewForReveal.isAttachedToWindow()) {
            final Rect finalRect = new Rect();
            viewForReveal.getGlobalVisibleRect(finalRect);

            final int w = finalRect.width();
            final int h = finalRect.height();

            // w and h come from the on-screen visible part of the view, not its full size. For a
            // 400x300 rect and center (100, 50) the radius is 400 + max(300, 250) = 700, while the
            // farthest corner lies about 390 px away.
            final float finalRadius = Math.max(w, h) + Math.max(w - cx, h - cy);

            final Animator animator = ViewAnimationUtils.createCircularReveal(viewForReveal, cx, cy, openOrClose ? 0 : finalRadius, openOrClose ? finalRadius : 0);
            animator.setDuration(duration);
            return animator;
        } else {
            return null;
        }
    }

    /**
     * For duration ms every scroll is answered by scrolling back to the position at call time. The
     * listener replaces any existing OnScrollChangeListener.
     */
    public static void lockScrollViewPositionForDelay(final NestedScrollView scrollView, final long duration) {
        final int positionX = scrollView.getScrollX();
        final int positionY = scrollView.getScrollY();

        final NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final NestedScrollView scrollView, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                scrollView.scrollTo(positionX, positionY);
            }
        };
        scrollView.setOnScrollChangeListener(onScrollChangeListener);

        // Clears whatever scroll listener the view holds by then, including one set by other code
        // during the delay.
        ThreadUtils.MAIN_THREAD_HANDLER.postDelayed(() -> scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null), duration);
    }

    /**
     * Every key below starts with this prefix, which resetScrollPositions matches.
     */
    private static final String KEY_SCROLL_POSITION_ = "key_scroll_pos_";
    private static final String KEY_SCROLL_POSITION_RECYCLERVIEW_ = "key_scroll_pos_recycler_view_";
    private static final String KEY_SCROLL_POSITION_X_ = "key_scroll_pos_x_";
    private static final String KEY_SCROLL_POSITION_Y_ = "key_scroll_pos_y_";

    /**
     * The key is the RecyclerView's id as decimal text, so two lists with the same id, or both
     * without one (-1), overwrite each other.
     */
    public static void saveScrollPosition(@Nullable final RecyclerView recyclerView, @Nullable final Bundle outState) {
        saveScrollPosition(getLayoutManager(recyclerView), outState, getViewBundleKey(recyclerView));
    }

    public static void saveScrollPosition(@Nullable final RecyclerView recyclerView, @Nullable final Bundle outState, final String customTag) {
        saveScrollPosition(getLayoutManager(recyclerView), outState, customTag);
    }

    /**
     * For a LinearLayoutManager or a subclass, nothing is saved while no item is visible (first
     * visible position -1), and any earlier state under the key stays as it was. Otherwise the
     * layout manager's own saved state is stored as a Parcelable, which requires a non-null
     * outState. Failures are logged through Tracer rather than thrown.
     */
    public static void saveScrollPosition(final RecyclerView.LayoutManager layoutManager, @Nullable final Bundle outState, final String recyclerViewTag) {
        boolean notSaveAllowed = false;

        if (layoutManager != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                final int linearManagerPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                notSaveAllowed = linearManagerPosition < 0;
            }

            if (!notSaveAllowed) {
                final Parcelable savedState = layoutManager.onSaveInstanceState();
                if (savedState != null) {
                    outState.putParcelable(recyclerViewTag, savedState);
                } else {
                    Tracer.logCallStack(" could not save scroll position, savedState is null, key=", recyclerViewTag, " bundle=", outState);
                }
            } else {
                Tracer.logCallStack(" could not save scroll position, layoutManager has wrong position: ", ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition());
            }
        } else {
            Tracer.logCallStack(" could not save scroll position, layoutmanager is null");
        }
    }

    /**
     * Skipped while the RecyclerView has no adapter; the saved state then stays in the bundle for
     * a later call.
     */
    public static void restoreScrollPosition(@Nullable final RecyclerView recyclerView, @Nullable final Bundle savedInstanceState) {
        if (recyclerView.getAdapter() != null) {
            restoreScrollPosition(getLayoutManager(recyclerView), savedInstanceState, getViewBundleKey(recyclerView));
        }
    }

    public static void restoreScrollPosition(@Nullable final RecyclerView recyclerView, @Nullable final Bundle savedInstanceState, final String customTag) {
        if (recyclerView.getAdapter() != null) {
            restoreScrollPosition(getLayoutManager(recyclerView), savedInstanceState, customTag);
        }
    }

    /**
     * After a successful restore the key is removed from the bundle, so the state is applied once
     * and a repeat call only logs. A null bundle counts as no saved state.
     */
    public static void restoreScrollPosition(final RecyclerView.LayoutManager layoutManager, @Nullable final Bundle savedInstanceState, final String recyclerViewTag) {
        final Parcelable savedState = savedInstanceState != null ? savedInstanceState.getParcelable(recyclerViewTag) : null;
        if (layoutManager != null) {
            if (savedState != null) {
                layoutManager.onRestoreInstanceState(savedState);
                savedInstanceState.remove(recyclerViewTag);
            } else {
                Tracer.logCallStack("could not restore scroll position, saved state is null, key=", recyclerViewTag, " bundle=", savedInstanceState);
            }
        } else {
            Tracer.logCallStack("could not restore scroll position, layoutmanager is null");
        }
    }

    /**
     * Null view or bundle is ignored.
     */
    public static void saveScrollPosition(@Nullable final NestedScrollView scrollView, @Nullable final Bundle outState) {
        if (scrollView != null && outState != null) {
            final String scrollPositionXKey = getScrollPositionXKey(scrollView);
            final String scrollPositionYKey = getScrollPositionYKey(scrollView);

            final int scrollX = scrollView.getScrollX();
            final int scrollY = scrollView.getScrollY();
            outState.putInt(scrollPositionXKey, scrollX);
            outState.putInt(scrollPositionYKey, scrollY);
        }
    }

    /**
     * getInt returns 0 for a missing key, so a missing entry and a saved top-left position both
     * lead to no scroll. The smooth scroll is posted, so it runs after this call, and the keys are
     * not removed, unlike in the RecyclerView variant.
     */
    public static void restoreScrollPosition(@Nullable final NestedScrollView scrollView, @Nullable final Bundle savedInstanceState) {
        if (scrollView != null && savedInstanceState != null) {
            final String scrollPositionXKey = getScrollPositionXKey(scrollView);
            final String scrollPositionYKey = getScrollPositionYKey(scrollView);
            final int scrollX = savedInstanceState.getInt(scrollPositionXKey);
            final int scrollY = savedInstanceState.getInt(scrollPositionYKey);

            // only a non-zero saved position is restored
            if (scrollX > 0 || scrollY > 0) {
                scrollView.post(() -> scrollView.smoothScrollTo(scrollX, scrollY));
            }
        }
    }

    /**
     * The NestedScrollView X and Y keys share the prefix and are removed, but the RecyclerView
     * keys are bare view ids and stay. Keys are collected first and removed in a second loop,
     * because removing entries while iterating the bundle's live key set would throw
     * ConcurrentModificationException.
     */
    public static void resetScrollPositions(@Nullable final Bundle bundle) {
        if (bundle != null) {
            final ArrayList<String> keySet = new ArrayList<>(bundle.keySet());
            final Collection<String> toRemove = new ArrayList<>();

            for (final String s : keySet) {
                if (s != null && s.startsWith(KEY_SCROLL_POSITION_)) {
                    toRemove.add(s);
                }
            }

            for (final String key : toRemove) {
                bundle.remove(key);
            }
        }
    }

    /**
     * Posted, and jumps without animation.
     */
    public static void scrollToTop(final NestedScrollView scrollView) {
        if (scrollView != null) {
            scrollView.post(() -> scrollView.scrollTo(0, 0));
        }
    }

    /**
     * For view id 42 this gives key_scroll_pos_x_42.
     */
    private static String getScrollPositionXKey(final View view) {
        return KEY_SCROLL_POSITION_X_ + view.getId();
    }

    private static String getScrollPositionYKey(final View view) {
        return KEY_SCROLL_POSITION_Y_ + view.getId();
    }

    /**
     * Id 42 gives "42", with no prefix.
     */
    private static String getViewBundleKey(final View view) {
        return view.getId() + "";
    }

    private static RecyclerView.LayoutManager getLayoutManager(@Nullable final RecyclerView recyclerView) {
        return recyclerView == null ? null : recyclerView.getLayoutManager();
    }

    /**
     * Prefixed key for a RecyclerView, or null for a null view.
     */
    @Nullable
    private static String getTag(final RecyclerView recyclerView) {
        return recyclerView == null ? null : KEY_SCROLL_POSITION_RECYCLERVIEW_ + recyclerView.getId();
    }

    /**
     * Follows TabLayout's child hierarchy: child 0 is taken as the strip holding one ViewGroup per
     * tab, and each TextView directly inside a tab view gets the typeface. Tabs added afterwards
     * are not affected. Null arguments or a TabLayout without children return early.
     */
    public static void setTabLayoutTitlesTypeface(final TabLayout tabLayout, final Typeface typeface) {
        if (typeface == null || tabLayout == null || tabLayout.getChildCount() <= 0) return;

        final ViewGroup tabTitleContainer = (ViewGroup) tabLayout.getChildAt(0);
        final int titlesCount = tabTitleContainer.getChildCount();

        for (int i = 0; i < titlesCount; i++) {
            final ViewGroup titleLayout = (ViewGroup) tabTitleContainer.getChildAt(i);
            final int container = titleLayout.getChildCount();
            for (int j = 0; j < container; j++) {

                final View child = titleLayout.getChildAt(j);
                if (child instanceof TextView) {
                    final TextView title = (TextView) child;
                    title.setTypeface(typeface);
                }
            }
        }
    }

    public static void applyToolbarTitle(final Toolbar toolbar, final CharSequence title, final int maxLength) {
        toolbar.setTitle(title);
    }

    /**
     * Reserves stringEllipsize * 3 characters: maxLength 20 and stringEllipsize 1 give size 17, so
     * a 25-character title becomes its first 17 characters plus an ellipsis, while a 16-character
     * one is returned unchanged. Null, empty and titles shorter than 5 characters are returned as
     * given; size 0 or less leaves only the ellipsis.
     */
    public static CharSequence trimToolbarTitle(final int stringEllipsize, final String title, final int maxLength) {
        if (!TextUtils.isEmpty(title) && title.length() >= 5) {
            final int size = maxLength - stringEllipsize * 3;
            if (title.length() < size) {
                return title;
            }

            return size > 0 ? (title.substring(0, size) + "\u2026") : "\u2026";
        }
        return title;
    }

    /**
     * Before API 19 a positive width and height is taken as laid out.
     */
    public static boolean isLaidOut(final View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return view.isLaidOut();
        } else {
            return view.getWidth() > 0 && view.getHeight() > 0;
        }
    }

    /**
     * Runs the task at once when the view is laid out, otherwise on the first global layout pass,
     * after unregistering so it runs once. If the observer captured at registration has died, the
     * view's current observer is used for removal.
     */
    public static void onLaidOut(final View view, final Runnable runnable) {
        if (isLaidOut(view)) {
            runnable.run();
        } else {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver viewTreeObserver = observer.isAlive() ? observer : view.getViewTreeObserver();
                    viewTreeObserver.removeOnGlobalLayoutListener(this);

                    runnable.run();
                }
            });
        }
    }

    /**
     * Returns -1 for a null view. The cast truncates: 1.5 dp at density 2.0 gives 3, and 0.4 dp
     * gives 0.
     */
    public static int pxFromDp(final View v, final float dp) {
        return v != null ? pxFromDp(v.getContext().getResources(), dp) : -1;
    }

    public static int pxFromDp(final Resources res, final float dp) {
        return (int) (dp * res.getDisplayMetrics().density);
    }

    /**
     * Same conversion through TypedValue for whole dp values, truncated toward zero.
     */
    public static int dp(final Context context, final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * SP also applies the user's font scale, so the result follows the system font size setting.
     */
    public static int sp(final Context context, final int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Looks the attribute up by name in the app's own package, resolves it in the current theme
     * and returns the raw data of the resolved value, such as a color or an integer. -1 signals a
     * null theme or an unknown name; as a color, -1 is opaque white, so for colors the two cannot
     * be told apart.
     */
    public static int themeIntAttr(final Context context, final String attrName) {
        final Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return -1;
        }
        final TypedValue value = new TypedValue();

        final int resId = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
        if (resId == 0) {
            return -1;
        }

        theme.resolveAttribute(resId, value, true);
        return value.data;
    }

    /**
     * On API 23 and above Context.getColor also resolves theme-dependent colors; older SDKs use
     * Resources.getColor without a theme.
     */
    public static int getColor(final Context context, final int id) {
        final Resources resources = context.getResources();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return resources.getColor(id);
        }
    }

    /**
     * View animation from startY to endY px. setFillAfter keeps drawing the view at endY after the
     * end, but its layout position and touch area stay where they were. The view is shown when the
     * animation starts and set to viewState when it ends.
     */
    public static void translateViewWithAnimation(final View translateView, final int startY, final int endY, final int viewState, final int animationTime) {
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, startY, endY);
        translateAnimation.setDuration(animationTime);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                translateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                translateView.setVisibility(viewState);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });

        translateView.startAnimation(translateAnimation);
    }

    /**
     * Animates the layout height from the current height to targetHeight, in px, with a
     * decelerating curve. The view is made visible first so the growth can be seen, and the
     * returned animator lets the caller cancel it.
     */
    public static Animator expand(final View view, final long duration, final int targetHeight, final Animator.AnimatorListener listener) {
        final int prevHeight = view.getHeight();

        view.setVisibility(View.VISIBLE);
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(animation -> {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * When the animated value reaches targetHeight the view becomes INVISIBLE, not GONE, so it
     * keeps that height in the layout.
     */
    public static Animator collapse(final View view, final long duration, final int targetHeight) {
        final int prevHeight = view.getHeight();
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            view.requestLayout();
            if ((int) animation.getAnimatedValue() == targetHeight) view.setVisibility(View.INVISIBLE);
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * Spans the whole current text with the ClickableSpan and enables LinkMovementMethod so taps
     * reach it. With null the text is only set again as a copy, without a new span.
     */
    public static void setTextViewLinkClickable(@NonNull final TextView textView, @Nullable final ClickableSpan clickableSpan) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());

        if (clickableSpan != null) {
            ssb.setSpan(clickableSpan, 0, ssb.length(), 0);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        textView.setText(ssb);
    }

    /**
     * Each single-value holder animates from the current scale to factor, and REVERSE with
     * INFINITE repeats swings back and forth forever; duration covers one direction, so a full
     * pulse takes twice as long.
     */
    public static void setPulseAnimation(final View v, final float factor, final long duration) {
        final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", factor),
                PropertyValuesHolder.ofFloat("scaleY", factor));

        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
    }

    /**
     * Replaces the params with plain ViewGroup.LayoutParams, dropping margins, gravity or weight
     * held by a parent-specific params class.
     */
    public static void setMatchParentWidth(final View view) {
        if (view == null) {
            return;
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs the task once, just before the next draw, after layout. Removing the listener first
     * means the task runs only once even if it triggers another draw, and returning true lets that
     * frame draw.
     */
    public static void runOnPreDraw(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                Assert.safelyRunTask(runnable);
                return true;
            }
        });
    }

    /**
     * The start time is taken here for the retry check.
     */
    public static void runAfterRecyclerViewSafe(final RecyclerView recyclerView, final Runnable task) {
        runAfterRecyclerViewSafe(recyclerView, task, System.currentTimeMillis());
    }

    private final static long RECYCLE_VIEW_MAX_COMPUTE_AWAIT_TIME = 5000;

    /**
     * While isComputingLayout is true, the call is posted to the main handler again through the
     * public overload, which records a new start time. When layout is not being computed, the task
     * runs at once on the calling thread.
     */
    private static void runAfterRecyclerViewSafe(final RecyclerView recyclerView, final Runnable task, final long taskStarted) {
        if (recyclerView.isComputingLayout() && !DateUtils.isDelayExpired(taskStarted, RECYCLE_VIEW_MAX_COMPUTE_AWAIT_TIME)) {
            ThreadUtils.MAIN_THREAD_HANDLER.post(() -> runAfterRecyclerViewSafe(recyclerView, task));
        } else {
            task.run();
        }
    }

    /**
     * Does nothing unless the view's params are GridLayout.LayoutParams. Setting the same params
     * object again makes the view request a layout, so the new column spec takes effect.
     */
    public static void applyColumnSpec(final View view, final int columnStart, final int columnSpan, final GridLayout.Alignment columnAlignment) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof GridLayout.LayoutParams)) {
            return;
        }

        final GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) layoutParams;
        gridLayoutParams.columnSpec = GridLayout.spec(columnStart, columnSpan, columnAlignment);
        view.setLayoutParams(gridLayoutParams);
        view.invalidate();
    }

    /**
     * The row spec spans one row.
     */
    public static void applyRowSpec(final View view, final int rowStart, final GridLayout.Alignment rowAlignment) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof GridLayout.LayoutParams)) {
            return;
        }

        final GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) layoutParams;
        gridLayoutParams.rowSpec = GridLayout.spec(rowStart, rowAlignment);
        view.setLayoutParams(gridLayoutParams);
        view.invalidate();
    }

    /**
     * Pins a wrap_content height to the current pixel height; restoreHeightToWrapContent undoes
     * it. Other heights are left alone, so the pair round-trips only views that started as
     * wrap_content.
     */
    public static void fixCurrentHeightIfWrapContent(final View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) return;

        layoutParams.height = view.getHeight();
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets the height back to wrap_content and applies it, unless it already is.
     */
    public static void restoreHeightToWrapContent(final View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) return;

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Four 100 ms steps in sequence, since AnimatorSet.setDuration applies to each child. Each
     * step moves from the previous value to an absolute translationX of 5 or -5 px, 400 ms in all,
     * and the end listener returns the view to 0. The values are px, not dp.
     */
    public static void shakeView(final View view) {
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationX", 5);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationX", -5);
        final ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "translationX", 5);
        final ObjectAnimator animator4 = ObjectAnimator.ofFloat(view, "translationX", -5);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2, animator3, animator4);
        animatorSet.setDuration(100);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                view.setTranslationX(0);
            }
        });

        animatorSet.start();
    }

    public static void imageViewFadeInChange(final Context context, final ImageView imageView1, final ImageView imageView2, final Bitmap newImage) {
        // Z order is read once, before the animation; equal Z counts as the first view above, so
        // the second view gets the image.
        final boolean[] isSecondAbove = {ViewCompat.getZ(imageView2) > ViewCompat.getZ(imageView1)};

        final Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // When the fade starts, the two Z values are swapped so the view receiving the new
                // bitmap is drawn above the other one while it fades in.
                if (isSecondAbove[0]) {
                    final float z1 = ViewCompat.getZ(imageView1);
                    ViewCompat.setZ(imageView1, ViewCompat.getZ(imageView2));
                    ViewCompat.setZ(imageView2, z1);
                } else {
                    final float z2 = ViewCompat.getZ(imageView2);
                    ViewCompat.setZ(imageView2, ViewCompat.getZ(imageView1));
                    ViewCompat.setZ(imageView1, z2);
                }
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });

        // The new bitmap goes to the view that is currently lower.
        if (isSecondAbove[0]) {
            imageView1.setImageBitmap(newImage);
            imageView1.startAnimation(fadeInAnimation);
        } else {
            imageView2.setImageBitmap(newImage);
            imageView2.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Sum of all frame durations, one pass through the frames; 0 for a drawable with no frames.
     */
    public static int getAnimationDrawableDuration(final AnimationDrawable animationDrawable) {
        int millis = 0;

        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            millis += animationDrawable.getDuration(i);
        }

        return millis;
    }

    /**
     * The old RecyclerView drops its adapter and view holders before the new one receives it, so
     * the adapter is not attached to both during the move.
     */
    public static void switchAdapter(final RecyclerView oldRecyclerView, final RecyclerView newRecyclerView) {
        final RecyclerView.Adapter adapter = oldRecyclerView.getAdapter();
        fireRecycleViewHolders(oldRecyclerView);
        applyAdapter(newRecyclerView, adapter);
    }

    /**
     * Returns the view's own drawing cache bitmap, which the view can rebuild or release later;
     * the cache stays enabled afterwards. The result may be null when the cache cannot be built.
     */
    public static Bitmap screenshot(final View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        return view.getDrawingCache();
    }

    /**
     * Puts item index at the top, animated from API 11 and as a jump through setSelection before
     * that.
     */
    private static void smoothScrollTo(final ListView listView, final int index) {
        if (listView != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                listView.smoothScrollToPositionFromTop(index, 0);

            } else {
                listView.setSelection(index);
            }
        }
    }

    /**
     * Пытается выставить размеры вью, если не получил - измеряет.
     *
     * @return true - если размеры выставлены, false - если не получилось
     */
    private static boolean checkViewSizesSync(final View view, final ViewMeasuredListener resultListener) {
        // Both steps call the listener themselves when they find positive sizes, so a true result
        // means the listener has already run.
        final boolean usingLastSizes = checkViewSizes(view, resultListener);

        return usingLastSizes ? true : checkMeasuredSizes(view, resultListener);
    }

    /**
     * Измеряет вью, если размеры валидны, возвращает true
     *
     * @return true если измеренные размеры положительны и переданы слушателю, false - если нет
     */
    private static boolean checkMeasuredSizes(final View view, final ViewMeasuredListener resultListener) {
        if (view != null) {
            try {
                // An exception from measure is swallowed, and the result is then judged from
                // whatever measured size the view already holds.
                view.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            } catch (Exception ignored) {
                // could be exception/crash
            }
            return checkSizes(view, view.getMeasuredWidth(), view.getMeasuredHeight(), resultListener);
        }
        return false;
    }

    /**
     * Возвращает true, если получены размеры вью
     */
    private static boolean checkViewSizes(final View view, final ViewMeasuredListener resultListener) {
        // Sizes from the last layout are 0 until the view has been laid out.
        return view != null && checkSizes(view, view.getWidth(), view.getHeight(), resultListener);
    }

    /**
     * По значениям из аргументов принимает решение - произошло измерение или нет
     */
    private static boolean checkSizes(final View view, final int width, final int height, final ViewMeasuredListener resultListener) {
        // Both dimensions must be positive, so a view that really is 0 px tall counts as not
        // measured.
        final boolean ok = width > 0 && height > 0;
        if (ok) {
            resultListener.onViewMeasured(view, width, height);
        }
        return ok;
    }
}
