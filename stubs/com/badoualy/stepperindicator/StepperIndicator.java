// Stand-in for the StepperIndicator widget (not served): draws one circle per step joined by lines,
// done steps filled, the current one ringed, and follows a ViewPager's page.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class StepperIndicator extends View {
    private final Paint mDonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTodoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mStepCount = 2;
    private int mCurrentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        // The library's own XML styling attributes are ignored in this stub; colors, radius and
        // stroke width are fixed below.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 8 * density;
        mDonePaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        mDonePaint.setStrokeWidth(2 * density);
        mTodoPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        mTodoPaint.setStrokeWidth(2 * density);
    }

    public void setStepCount(int stepCount) {
        if (stepCount < 2) throw new IllegalArgumentException("stepCount must be >= 2");
        mStepCount = stepCount;
        mCurrentStep = Math.min(mCurrentStep, stepCount - 1);
        requestLayout();
        invalidate();
    }

    private void setCurrentStep(int currentStep) {
        mCurrentStep = Math.max(0, Math.min(currentStep, mStepCount - 1));
        invalidate();
    }

    /** Takes the current step from the pager and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        // The step count is left as it was set, unlike the library, which takes it from the
        // pager's adapter.
        setCurrentStep(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentStep(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.max(getSuggestedMinimumWidth(), (int) (mStepCount * 4 * mRadius)), widthMeasureSpec);
        int height = resolveSize((int) (3 * mRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + 1.5f * mRadius;
        float right = getWidth() - getPaddingRight() - 1.5f * mRadius;
        float gap = (right - left) / (mStepCount - 1);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mStepCount; i++) {
            float x = left + i * gap;
            if (i > 0) {
                canvas.drawLine(x - gap + mRadius, y, x - mRadius, y, i <= mCurrentStep ? mDonePaint : mTodoPaint);
            }
            Paint paint = i <= mCurrentStep ? mDonePaint : mTodoPaint;
            if (i == mCurrentStep) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, 1.4f * mRadius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, i <= mCurrentStep ? mRadius : mRadius * 0.6f, paint);
        }
    }
}
