package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import logging.Logger;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import ads.AdListener;
import ads.AdSize;

import adclient.AdDelegate;

/**
 * A view group that centers a single ad child view.
 */
public final class AdView extends ViewGroup {

    /**
     * Every public getter and setter forwards to this delegate and fails with a
     * NullPointerException while it is unset.
     */
    @NotOnlyInitialized
    private AdDelegate delegate;

    /**
     * Returns the current ad listener for this view.
     *
     * @return AdListener
     */
    public AdListener getAdListener() {
        return delegate.getAdListener();
    }

    /**
     * Returns the ad size (aka banner size) for this view.
     *
     * @return AdSize
     */
    public AdSize getAdSize() {
            return delegate.getAdSize();
    }

    /**
     * Returns the ad unit id for this view.
     *
     * @return ad unit id
     */
    public String getAdUnitId() {
            return delegate.getAdUnitId();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        // Only the first child is laid out. Any further children keep no position.
        if (child == null || child.getVisibility() == GONE) {
            // Nothing to lay out without a visible child.
            return;
        }
        final int width = child.getMeasuredWidth();
        final int height = child.getMeasuredHeight();

        // Centers the child inside this view's own bounds, which is why the offsets are taken
        // relative to left and top. For example, a width of 320 with a 300-wide child gives a
        // childLeft of 10.
        final int childLeft = (right - left - width) / 2;
        final int childTop = (bottom - top - height) / 2;

        child.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        View child = getChildAt(0);

        // With no visible child, the size falls back to the configured ad size. If no ad size is
        // available, the width and height stay 0 and are then raised to the suggested minimums.
        if (child == null || child.getVisibility() == GONE) {
            // If the child container is gone, determine size using the ad container's ad size
            AdSize adSize = null;
            // getAdSize dereferences the delegate, so a missing delegate surfaces here as a
            // NullPointerException. It is logged instead of aborting the measure pass.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                Logger.error("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }

        // The suggested minimums are applied before resolveSize, so a background or minimum size
        // can enlarge the result within the parent's constraints.
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Sets an ad listener for this view.
     *
     * @param adListener ad listener to set
     */
    public void setAdListener(AdListener adListener) {
        delegate.setAdListener(adListener);
    }

    /**
     * Sets the ad size (aka banner size) for this view.
     *
     * @param adSize ad size to set
     */
    public void setAdSize(AdSize adSize) {
        delegate.setAdSize(adSize);
    }

    /**
     * Sets the ad unit id for this view.
     *
     * @param adUnitId ad unit id to set
     */
    public void setAdUnitId(String adUnitId) {
        delegate.setAdUnitId(adUnitId);
    }

    /**
     * A null context is passed to the superclass, so this constructor yields a view with no
     * context.
     */
    protected AdView() {
        super(null);
    }
}
