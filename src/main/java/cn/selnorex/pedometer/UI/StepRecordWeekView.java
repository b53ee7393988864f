/*
 * Draws a seven-day step bar chart with a draggable vertical cursor that picks one day and shows
 * its step count at the top. setContentSize must run before setSpace, which derives the column
 * width, offsets and text metrics from it. setData2 must then run, because it uses those metrics
 * to fill stepHeight and it sets mObj, which onDraw reads. Touch drags move mDrawOffset and
 * recompute selectIndex, and each move triggers a redraw.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewStepWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.august.fit.activity.R;

import java.util.List;

public class StepRecordWeekView extends View {
    private static final String TAG = "StepRecordWeekView";
    private int[] mData;
    /**
     * AllRecordData entries from setData2; onDraw reads the steps and date of the first seven and
     * of selectIndex.
     */
    private Object[] mObj;
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    private int mWidth;
    private int mHeight;
    private int marginTop;
    /**
     * Per day, the gap in pixels from the chart's top to the bar's top, so a larger value means a
     * shorter bar.
     */
    private int[] stepHeight = new int[7];
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxData;
    private int leftOffset;
    private int rightOffset;
    private int average;
    private int textOffsetY;
    private int lineSize;//标准线条粗细
    private int topOffset;//top预留位置
    /**
     * Indices 0 to 2 colour the bars by step band, and index 5 colours the cursor line.
     */
    private String[] mColor = new String[]{"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};

    private int moveX;
    private int moveY;
    private int downX;
    private int downY;
    private int mDrawOffset;//移动的偏移量
    private int mSaveOffset;//点击事件时取得的偏移量
    private int distance;
    /**
     * Column under the cursor, from 0 to 6, set during drags and used to choose the top label.
     */
    private int selectIndex;
    private Context context;

    /**
     * Only this constructor sets up the paint; every constructor sets the context that onDraw uses for its label text.
     */
    public StepRecordWeekView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewStepWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public StepRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StepRecordWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The baseline y: bars end here and date labels hang below it.
     */
    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;

    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    /**
     * Width 800 and space 20 give mWidth (800-140)/8 = 82, leftOffset 41 (half a column, its
     * centre) and rightOffset 800-82-20 = 698, the furthest the cursor may go.
     */
    public void setSpace(int space) {
        mSpace = space;
        mWidth = (this.mContentWidth - mSpace * 7) / 8;
        mHeight = mContentHeight;
        leftOffset = (mWidth) / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewStepWeekActivity.scale);
        lineSize = (int) (1 * TabSportsNewStepWeekActivity.scale);
        Log.d(TAG, "==mSpace:" + mSpace);
        Log.d(TAG, "==textOffsetY:" + textOffsetY);
        Log.d(TAG, "==lineSize:" + lineSize);
        Log.d(TAG, "==mWidth:" + mWidth);
        Log.d(TAG, "==mHeight:" + mHeight);
        Log.d(TAG, "==leftOffset:" + leftOffset);
        Log.d(TAG, "==rightOffset:" + rightOffset);
        Log.d(TAG, "==topOffset:" + topOffset);
    }

    /**
     * Computes the same maximum, average and bar gaps as setData2 but keeps the values in mData,
     * which onDraw never reads. The array must have at most seven entries to fit stepHeight.
     */
    public void setData(int[] data) {
        mData = data;

        int totalData = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] != 0) {
                Log.d(">>>", "==>>" + i + ":" + mData[i]);
            }

            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            totalData = totalData + mData[i];
        }

        // The sum is always divided by 7, whatever the array length.
        average = totalData / 7;

        // The gap is the missing share of the maximum times the usable height. For example, max
        // 8000, steps 2000 and a usable height of 300 give 0.75 × 300 = 225. With every value zero
        // the rate stays 1, so every gap is the full height.
        for (int i = 0; i < mData.length; i++) {
            float distanceRate = 1;
            if (maxData != 0) {
                distanceRate = (float) (maxData - mData[i]) / maxData;
            }
            int itemContentHeight = (int) ((mHeight - topOffset - textOffsetY) * distanceRate);

            stepHeight[i] = itemContentHeight;
        }
    }
    /**
     * Copies the list into mObj, then derives maxData and stepHeight from each record's steps as
     * setData does. The list needs at least seven records, because onDraw reads indices 0 to 6.
     */
    public void setData2(List<AllRecordData> list){
        Object[] obj = new Object[list.size()];
        for (int i=0;i<list.size();i++){
            obj[i] = list.get(i);
        }
        mObj = obj;
        int totalData = 0;
        for (int i = 0; i < mObj.length; i++) {
            if (((AllRecordData)mObj[i]).steps > maxData) {
                maxData = ((AllRecordData)mObj[i]).steps;
            }
            totalData = totalData + ((AllRecordData)mObj[i]).steps;
        }
        average = totalData / 7;
        for (int i = 0; i < mObj.length; i++) {
            float distanceRate = 1;
            if (maxData != 0) {
                distanceRate = (float) (maxData - ((AllRecordData)mObj[i]).steps) / maxData;
            }
            int itemContentHeight = (int) ((mHeight - topOffset - textOffsetY) * distanceRate);
            stepHeight[i] = itemContentHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < 7; i++) {
            int steps = ((AllRecordData)mObj[i]).steps;
            // The colour scale has a floor. A maximum up to 1000 maps to 1000, 1001 to 4000 maps
            // to 4000, and anything above is used as is. For example, maxData 3000 gives a scale
            // of 4000, so 1200 steps (≤ 1333.3) takes the first colour.
            int maxStep = maxData <= 1000 ? 1000 : maxData <= 4000 && maxData > 1000 ? 4000 : maxData;
            if (steps <= 1 / 3f * maxStep) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (steps > 1 / 3f * maxStep && steps <= maxStep * (2 / 3f)) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = i * mWidth + i * mSpace;
            // topOffset is added twice below the computed gap. A top below the baseline is pulled
            // to two pixels above it, so any day with steps still shows a sliver.
            int top = stepHeight[i] + 2 * topOffset;
            if (top > marginTop) {
                top = marginTop - 2;
            }
            if (steps > 0) {
                canvas.drawRect(left, top, left + mWidth, marginTop, mPaint);
            }
            //绘制分割坐标线
            mPaint.setColor(Color.parseColor(mColor[5]));
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
            // 下方
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewStepWeekActivity.scale);
            // Centres each date under its column at (mWidth + mSpace) × i + leftOffset, one text
            // offset below the baseline.
            canvas.drawText(((AllRecordData)mObj[i]).date, i * mWidth + leftOffset + i * mSpace, marginTop + textOffsetY, mPaint);
        }
        // 顶部显示步数
        int tmp = 0;
        // In the first four columns the count is left-aligned to run rightward from the cursor. In
        // the last three it is right-aligned and shifted left, so it stays inside the view.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            tmp = leftOffset + mDrawOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            tmp = leftOffset + mDrawOffset - 2 * textOffsetY;
        }

        if (((AllRecordData)mObj[selectIndex]).steps != 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(((AllRecordData)mObj[selectIndex]).steps + " " + context.getString(R.string.my_daily_steps), tmp, 2 * textOffsetY, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event.getX()  " + event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;


                break;
            case MotionEvent.ACTION_MOVE:

                moveX = (int) event.getX();
                distance = moveX - downX;

                // The cursor follows the drag distance from where it sat at ACTION_DOWN. Any
                // position short of leftOffset snaps to 0, and the cursor never passes
                // rightOffset.
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }

                // The cursor plus half a column, divided by the column pitch. With 82 and 20,
                // offset 300 gives 341/102 = 3. The result is capped at 6.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 6) {
                    selectIndex = 6;
                }

                postInvalidate();

                break;
            case MotionEvent.ACTION_UP:
                System.out.println("mDrawOffset--------------" + mDrawOffset);

                break;
        }
        super.onTouchEvent(event);
        // Returning true claims the gesture, so the later MOVE and UP events reach this view.
        return true;
    }

}
