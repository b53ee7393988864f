/*
 * Draws a month of daily step counts as up to 31 bars on a shared baseline. Day numbers appear
 * under alternate bars, and the user drags a thin vertical selector line sideways to show one
 * day's total at the top. The owner calls setContentSize first, then setSpace, which derives bar
 * width and offsets from that size, then setMarginTop and setData, which uses the derived height
 * to precompute each bar's top. setData must run before the first draw, because onDraw iterates
 * the data array. onTouchEvent moves the selector offset and index, and onDraw reads both to place
 * the line and its caption.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewStepMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.august.fit.activity.R;

import java.util.List;

public class AllMonthStepRecordView extends View {


    /**
     * Indexed by position: entries 0 to 2 colour bars by how far a day reaches toward the month's
     * scale, and entry 5 colours the selector line.
     */
    private String[] mColor = new String[]{"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap from the top of the chart area to each day's bar top, filled by setData; it holds at
     * most 31 entries, one per day.
     */
    private int[] stepHeight = new int[31];
    private int[] mData;//数据序列
    private int mContentHeight;
    private int mSpace;
    private int mWidth;
    private int mHeight;
    private int mContentWidth;
    private int maxData;
    private int average;
    private int downX, downY, moveX, moveY, distance;
    ;
    private int leftOffset;
    private int rightOffset;
    private int topOffset, textOffsetY, lineSize;
    private int mDrawOffset;//滑动偏移
    /**
     * Selector offset captured at ACTION_DOWN, so each move applies relative to where the drag
     * began instead of accumulating.
     */
    private int mSaveOffset;
    /**
     * Index of the day under the selector, recomputed on each move and read by onDraw for the
     * caption.
     */
    private int selectIndex;
    private Object[] mObj;
    /**
     * Y coordinate of the baseline: bars end here and day numbers sit textOffsetY below it.
     */
    private int marginTop;
    private int fu = 0;
    private Context context;

    /**
     * Only this constructor configures the paint; the attribute-set constructors keep default
     * Paint settings until onDraw sets colour, size and alignment itself.
     */
    public AllMonthStepRecordView(Context context) {
        super(context);
        // Stores the context that onDraw needs for the label text.
        mPaint.setTextSize(12 * TabSportsNewStepMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public AllMonthStepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AllMonthStepRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setContentSize(int width, int height) {
        this.mContentWidth = width;
        this.mContentHeight = height;

    }

    public void setSpace(int space) {
        this.mSpace = space;
        // 31 bars and 30 gaps share the content width; width 650 and space 5 give (650 - 150) / 31
        // = 16 pixels per bar, remainder truncated.
        mWidth = (mContentWidth - 30 * mSpace) / 31;
        mHeight = mContentHeight;
        // Half a bar: added to the selector offset when picking selectIndex, and any offset below
        // it snaps back to zero.
        leftOffset = mWidth / 2;
        // Furthest the selector may travel; with the example sizes 650 - 16 - 5 = 629.
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewStepMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewStepMonthActivity.scale);

    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setData(List<AllRecordData> list) {
        Object[] objects = new Object[list.size()];
        for (int i = 0; i < list.size(); i++) {
            objects[i] = list.get(i);
        }
        mObj = objects;
        int total = 0;
        // Reset so that a repeated call measures only the new data.
        maxData = 0;
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData data = (AllRecordData) mObj[i];
            if (data.steps > maxData) {
                maxData = data.steps;
            }
            total += data.steps;

        }
        // An empty list skips the average to avoid dividing by zero, leaving the previous value.
        if (mObj.length > 0) {
            average = total / mObj.length;
        }
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData data = (AllRecordData) mObj[i];
            float coefficient = 1f;
            if (maxData != 0) {
                // Fraction of usable height left empty above the bar: the month's maximum gives 0,
                // a zero-step day gives 1.
                coefficient = (float) (maxData - data.steps) / (float) maxData;

            }
            // Height 300 with topOffset 30 and textOffsetY 10 leaves 260 pixels; 2000 steps in a
            // month peaking at 8000 gives 0.75 of that, 195, so the bar top is 225.
            int height = (int) ((float) (mHeight - topOffset - textOffsetY) * coefficient);
            stepHeight[i] = height;
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData data = (AllRecordData) mObj[i];
            float percent2;
            float percent1;
            int max = data.steps;
            int targetMax;//最大阈值 通过数据。或者目标
            // Low months use fixed scales of 1000 or 4000 so small counts are not shown at full
            // strength; above 4000 the month's own maximum is the scale.
            if (maxData <= 1000) {
                targetMax = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                targetMax = 4000;
            } else {
                targetMax = maxData;
            }
            percent1 = (float) targetMax * (1f / 3f);
            percent2 = (float) targetMax * (2f / 3f);
            // Thirds of the scale pick the colour; a maximum of 3000 gives scale 4000, so a
            // 2000-step day lands in the middle third.
            if ((float) max <= percent1) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if ((float) max > percent1 && (float) max <= percent2) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }

            int left = i * mWidth + i * mSpace;
            int top = stepHeight[i] + topOffset;

            // Zero-step days get no bar but keep their label; a bar whose top falls below the
            // baseline is lifted to two pixels above it.
            if (data.steps > 0) {
                if (top > marginTop) {
                    top = marginTop - 2;
                }
                canvas.drawRect(left, top, left + mWidth, marginTop, mPaint);
            }
            // Text settings are reapplied each pass because the bar colour above shares this
            // Paint.
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewStepMonthActivity.scale);
            // Label every other day: 1, 3, 5, ...
            if ((i + 1) % 2 == 1) {
                canvas.drawText((i + 1) + "", left + mWidth / 2, marginTop + textOffsetY, mPaint);
            }
        }
        // Drawn after all bars so the selector sits on top of them.
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);//选中画
        int width;
        // Captions for the first half of the month go right of the line and the rest left of it,
        // keeping text inside the view.
        if (selectIndex < 15) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            width = (mDrawOffset + leftOffset + textOffsetY * 1);
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            width = (mDrawOffset + leftOffset - textOffsetY * 1);
        }
        // Skips the caption for an empty list, an index past the data, or a zero-step day.
        if (mObj.length > 0 && mObj.length > selectIndex) {
            AllRecordData data = (AllRecordData) mObj[selectIndex];
            if (data.steps > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                canvas.drawText(data.steps + " " + context.getString(R.string.my_daily_steps), width, textOffsetY * 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int left = leftOffset - lineSize / 2 + mDrawOffset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();//拿到x坐标值
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                // Offset at touch-down plus the finger's horizontal travel.
                mDrawOffset = mSaveOffset + distance;
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Half a bar is added before dividing by the bar pitch; width 16 and space 5 with
                // offset 100 give 108 / 21 = 5, the sixth day.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                // Clamped to the last day so shorter months never index past the data.
                if (selectIndex >= mObj.length) {
                    selectIndex = mObj.length - 1;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        super.onTouchEvent(event);
        // Returning true keeps move events arriving after ACTION_DOWN.
        return true;
    }
}
