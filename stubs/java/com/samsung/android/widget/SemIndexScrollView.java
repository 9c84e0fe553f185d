// Stand-in for the Samsung widget class SemIndexScrollView: an index bar drawn over a list, one
// letter per row of the bar. Touching a letter reports the list position its indexer gives; the
// letter of the first visible row is highlighted while the list scrolls. The list itself is never
// touched, so a null AbsListView is fine.
package com.samsung.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class SemIndexScrollView extends View {
    public interface OnIndexBarEventListener {
        void onIndexChanged(int position);

        void onPressed(float y);

        void onReleased(float y);
    }

    /** Bar on the left for 0, on the right otherwise. */
    private int mGravity = 1;
    private SemAbstractIndexer mIndexer;
    private OnIndexBarEventListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextColor = 0xff808080;
    private int mEffectTextColor = 0xffffffff;
    private int mEffectBackgroundColor = 0xff3e91ff;
    /** Highlighted letter: the touched one, else the one of the first visible row; -1 = none. */
    private int mCurrent = -1;
    private boolean mPressed;

    public SemIndexScrollView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexBarGravity(int gravity) {
        mGravity = gravity;
        invalidate();
    }

    public void setIndexer(SemAbstractIndexer indexer) {
        mIndexer = indexer;
        mCurrent = -1;
        invalidate();
    }

    public void setOnIndexBarEventListener(OnIndexBarEventListener listener) {
        mListener = listener;
    }

    public void setEffectTextColor(int color) {
        mEffectTextColor = color;
    }

    public void setEffectBackgroundColor(int color) {
        mEffectBackgroundColor = color;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mIndexer == null || mPressed) {
            return;
        }
        int current = -1;
        for (int i = 0; i < letterCount() && mIndexer.getPosition(i) <= firstVisibleItem; i++) {
            current = i;
        }
        if (current != mCurrent) {
            mCurrent = current;
            invalidate();
        }
    }

    /** The highlight follows onScroll alone, so the scroll state changes nothing here. */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private int letterCount() {
        return mIndexer == null ? 0 : mIndexer.getLetters().length();
    }

    private float barWidth() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    private float barLeft() {
        return mGravity == 0 ? 0 : getWidth() - barWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = letterCount();
        if (n == 0) {
            return;
        }
        float cell = (float) getHeight() / n;
        float x = barLeft() + barWidth() / 2;
        for (int i = 0; i < n; i++) {
            float y = cell * i + cell / 2;
            if (i == mCurrent) {
                mPaint.setColor(mEffectBackgroundColor);
                canvas.drawCircle(x, y, Math.min(cell, barWidth()) / 2, mPaint);
            }
            mPaint.setColor(i == mCurrent ? mEffectTextColor : mTextColor);
            canvas.drawText(mIndexer.getLetters().substring(i, i + 1), x,
                    y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    /** Only touches on the bar are taken; the rest of the view lets them through to the list. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = letterCount();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (n == 0 || event.getX() < barLeft() || event.getX() > barLeft() + barWidth()) {
                    return false;
                }
                mPressed = true;
                mCurrent = -1;
                if (mListener != null) {
                    mListener.onPressed(y);
                }
                // fall through: the touched letter is selected at once
            case MotionEvent.ACTION_MOVE:
                int index = Math.max(0, Math.min(n - 1, (int) (y * n / getHeight())));
                if (mPressed && index != mCurrent) {
                    mCurrent = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onIndexChanged(mIndexer.getPosition(index));
                    }
                }
                return mPressed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressed && mListener != null) {
                    mListener.onReleased(y);
                }
                mPressed = false;
                return true;
            default:
                return mPressed;
        }
    }
}
