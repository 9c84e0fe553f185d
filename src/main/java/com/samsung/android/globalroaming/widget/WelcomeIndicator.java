/*
 * Draws a row of page dots and animates them as the selected position changes.
 * updateIndicatorWelcomePage keeps one child dot per item and, above twelve items, picks a window
 * of thirteen visible dots. It then asks each dot to animate itself. The dots read the window
 * bounds and the previous position from the outer fields, so those are updated before the loop,
 * and the previous position is saved only afterwards.
 */
package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.globalroaming.R;

public class WelcomeIndicator extends LinearLayout {

    /**
     * A single dot; its animate overload works out its alpha, scale and slide from the current and
     * previous positions and from the outer window bounds.
     */
    private class AnimatedDotImageView extends ImageView {

        public AnimatedDotImageView(Context context) {
            super(context);
        }

        public ViewPropertyAnimator animate(int curPos, int prevPos, final int myPos, int translationX,
                                            int totalItemCount, boolean animate) {
            float scale = 1f;
            ViewPropertyAnimator animator = animate();
            // With no previous position, or with an unchanged one, alpha is set at once: 1 for the
            // current dot and 0.25 for every other dot.
            if (prevPos < 0 || curPos == prevPos) {
                animator.setDuration(0);
                if (myPos == curPos) {
                    setAlpha(1.0f);
                } else {
                    setAlpha(0.25f);
                }
            } else {
                // The animation lasts 300 ms only when animation is requested; the old dot fades
                // down to DOT_ALPHA while the new one fades up to full alpha.
                animator.setDuration(animate ? 300 : 0);
                if (myPos == prevPos) {
                    setAlpha(1.0f);
                    animator.alpha(DOT_ALPHA);
                } else if (myPos == curPos) {
                    setAlpha(DOT_ALPHA);
                    animator.alpha(1.0f);
                } else {
                    setAlpha(DOT_ALPHA);
                }
            }
            // With thirteen items the window is always 0 to 12, so no dot is hidden and only the
            // edge away from the current side shrinks. For example, at curPos 10 dot 0 gets 1 - 4
            // * 0.2 = 0.2, and between positions 4 and 8 each dot keeps its current scale.
            if (totalItemCount == 13) {
                if (curPos >= 9) {
                    if (myPos < mFirstVisibleDotPosition + 4) {
                        final int delta = mFirstVisibleDotPosition + 4 - myPos;
                        scale -= delta * 0.2f;
                    }
                } else if (curPos < 4) {
                    if (myPos > mLastVisibleDotPosition - 4) {
                        final int delta = myPos - (mLastVisibleDotPosition - 4);
                        scale -= delta * 0.2f;
                    }
                } else {
                    scale = getScaleX();
                }
            } else if (totalItemCount > MAX_DOT_COUNT) {
                if (myPos >= mFirstVisibleDotPosition && myPos <= mLastVisibleDotPosition) {
                    if (mFirstVisibleDotPosition == 0) {
                        if (myPos > mLastVisibleDotPosition - 4) {
                            final int delta = myPos - (mLastVisibleDotPosition - 4);
                            scale -= delta * 0.2f;
                        }
                    } else if (mLastVisibleDotPosition == totalItemCount - 1) {
                        if (myPos < mFirstVisibleDotPosition + 4) {
                            final int delta = mFirstVisibleDotPosition + 4 - myPos;
                            scale -= delta * 0.2f;
                        }
                    } else {
                        if (myPos > mLastVisibleDotPosition - 4) {
                            final int delta = myPos - (mLastVisibleDotPosition - 4);
                            scale -= delta * 0.2f;
                        } else if (myPos < mFirstVisibleDotPosition + 4) {
                            final int delta = mFirstVisibleDotPosition + 4 - myPos;
                            scale -= delta * 0.2f;
                        }
                        if (curPos > prevPos) {
                            translationX = getWidth();
                        } else {
                            translationX = -getWidth();
                        }
                    }
                } else {
                    scale = 0f;
                }
            }
            // A scale of 0 removes the dot from layout.
            setVisibility(scale > 0 ? View.VISIBLE : View.GONE);
            animator.scaleX(scale).scaleY(scale);
            setTranslationX(translationX);
            animator.translationX(0);
            return animator;
        }

    }

    private static final int MAX_DOT_COUNT = 12;
    private static final int SCALED_DOT_COUNT = 4;
    private static final int DOT_BASE_POSITION = 9;
    private static final float DOT_ALPHA = 0.25f;

    private int mPreviousCount = 0;
    private int mPreviousPosition = -1;
    /**
     * Inclusive window bounds; -1 makes any position fall outside the window, so the next update
     * builds a fresh one.
     */
    private int mFirstVisibleDotPosition = -1;
    private int mLastVisibleDotPosition = -1;

    public WelcomeIndicator(Context context) {
        super(context);
    }

    public WelcomeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelcomeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Casts every child, so every child must be an AnimatedDotImageView.
        for (int i = 0; i < getChildCount(); i++) {
            AnimatedDotImageView dot = (AnimatedDotImageView) getChildAt(i);
            dot.requestLayout();
        }
    }

    /**
     * Fewer than two items clears all dots. Otherwise dots are added or removed at the end until
     * there is one per item, and any change in count resets the window.
     */
    public void updateIndicatorWelcomePage(int position, int itemCount) {
        if (itemCount < 2) {
            removeAllViews();
        } else {
            boolean needAnimation = true;
            final int widgetCount = getChildCount();
            if (widgetCount != itemCount) {
                mFirstVisibleDotPosition = -1;
                mLastVisibleDotPosition = -1;
                final int delta = itemCount - widgetCount;
                if (delta > 0) {
                    // Each dot is the item size wide plus the margin, padded by half the margin on
                    // each side, and it pivots at half the item size on both axes.
                    final int density = getResources().getDimensionPixelSize(R.dimen.starting_indicator_margin);
                    final int size = getResources().getDimensionPixelSize(R.dimen.indicator_item_size);
                    final float f = size / 2.0f;
                    final int hf = density / 2;

                    for (int i = 0; i < delta; i++) {
                        AnimatedDotImageView view = new AnimatedDotImageView(getContext());
                        LayoutParams params = new LayoutParams(size + density, size);
                        view.setPadding(hf, 0, hf, 0);
                        view.setPivotX(f);
                        view.setPivotY(f);
                        view.setImageResource(R.drawable.indigator_s);
                        view.setLayoutParams(params);
                        addView(view, params);
                    }
                } else {
                    // Here delta is negative; with 8 dots and 5 items, the 3 dots from index 5
                    // onward are removed.
                    int startIndex = getChildCount() + delta;
                    removeViews(startIndex, -delta);
                }
            }

            if (itemCount > 12) {
                // When the position leaves the window, a new window is chosen: 0 to 12 below
                // position 9, the last thirteen within four of the end, and otherwise six dots on
                // each side of the position. For example, 20 items at position 10 give 4 to 16.
                if (position < mFirstVisibleDotPosition || position > mLastVisibleDotPosition) {
                    if (position < 9) {
                        mFirstVisibleDotPosition = 0;
                        mLastVisibleDotPosition = 12;
                    } else if (position < itemCount - 4) {
                        int count = 13;
                        int half = count / 2;
                        if (position - half >= 0 && position + half <= itemCount - 1) {
                            mFirstVisibleDotPosition = position - half;
                            mLastVisibleDotPosition = position + half;
                        } else {
                            count = 13;
                            mFirstVisibleDotPosition = itemCount - count;
                            mLastVisibleDotPosition = itemCount - 1;
                        }
                    } else {
                        int count = 13;
                        mFirstVisibleDotPosition = itemCount - count;
                        mLastVisibleDotPosition = itemCount - 1;
                    }
                } else if (mFirstVisibleDotPosition + 4 > position) {
                    int dp = mFirstVisibleDotPosition;
                    if (dp - 1 > 0) {
                        mFirstVisibleDotPosition--;
                        mLastVisibleDotPosition--;
                        needAnimation = true;
                    } else if (dp - 1 == 0) {
                        mFirstVisibleDotPosition = 0;
                        mLastVisibleDotPosition = 12;
                        needAnimation = mPreviousPosition > position;
                    }
                } else if (mLastVisibleDotPosition - 4 < position) {
                    int lp = mLastVisibleDotPosition;
                    if (lp + 1 < itemCount - 1) {
                        mLastVisibleDotPosition++;
                        mFirstVisibleDotPosition++;
                        needAnimation = true;
                    } else if (lp + 1 == itemCount -1) {
                        mLastVisibleDotPosition = itemCount -1;
                        mFirstVisibleDotPosition = mLastVisibleDotPosition - 12;
                        needAnimation = mPreviousPosition < position;
                    }
                }
            } else {
                mFirstVisibleDotPosition = 0;
                mLastVisibleDotPosition = itemCount - 1;
            }
            for (int i = 0; i < getChildCount(); i++) {
                AnimatedDotImageView dot = (AnimatedDotImageView) getChildAt(i);
                // mPreviousPosition still holds the old position here, which animate needs in
                // order to tell the fading dot from the new one.
                dot.animate(position, mPreviousPosition, i, 0, itemCount, needAnimation);
                if (position == i) {
                    dot.setImageResource(R.drawable.indigator_l);
                } else {
                    dot.setImageResource(R.drawable.indigator_s);
                }
            }
        }
        mPreviousPosition = position;
        mPreviousCount = itemCount;
    }


}
