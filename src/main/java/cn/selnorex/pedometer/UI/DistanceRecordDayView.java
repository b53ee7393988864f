/*
 * Draws a 24-hour bar chart of per-hour distances with a draggable cursor that selects one hour
 * and prints its hour and distance. setContentSize and setSpace fix the slot geometry, and
 * setMarginTop sets the baseline that setData scales bar heights against. setData also reads the
 * length-unit preference. onDraw then reads mData, stepHeight and lengthunit, while onTouchEvent
 * updates mDrawOffset and selectIndex.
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

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.august.fit.activity.R;

public class DistanceRecordDayView extends View {
    private static final String TAG = "DistanceRecordDayView";
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context mContext;
    private int mContentWidth;
    private int leftOffset, rightOffset, topOffset, mSpace;
    private int mDrawOffset;
    private int mSaveOffset;
    private int mWidth;
    private int mHeight;
    private float average;
    private int moveX;

    private int distance;
    private int downX, downY;
    private int moveY;
    private float[] mData;
    private int[] stepHeight = new int[24];
    private int mContentHeight;
    private int selectIndex;
    private float maxData;

    /**
     * Indices 0 to 2 colour the low, middle and high bars, and 5 colours the cursor line.
     */
    private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    // 目前对于的红，蓝，绿三种颜色
    private int textOffsetY;
    private int lineSize;
    private int marginTop;

    public void setMarginTop(int height) {
        this.marginTop = height;
    }

    public DistanceRecordDayView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public DistanceRecordDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public DistanceRecordDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
    }

    public void setSpace(int space) {
        mSpace = space;
        // Twenty-four bars with twenty-three gaps: a 720 px width with 6 px space gives (720 -
        // 138) / 24 = 24 px bars.
        mWidth = (mContentWidth - mSpace * 23) / 24;
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewActivity.scale);
        lineSize = (int) (1 * TabSportsNewActivity.scale);
    }

    private int lengthunit = 0;

    /**
     * Call after setMarginTop, because heights here are scaled to marginTop pixels; data needs at
     * least 24 values, because onDraw reads indices 0 to 23.
     */
    public void setData(float[] data) {
        String requestValue = (String) ConfigHelper.getSharePref(PublicData.appContext2,
                "setting", "heightunit", 1);
        // A null preference leaves lengthunit unchanged; "0" selects the mile display and anything
        // else kilometres.
        if (requestValue != null) {
            if (requestValue.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }
        mData = data;
        float tempSteps = 0;
        maxData = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            tempSteps += mData[i];
        }
        average = (float) (tempSteps / 24.0f);
        for (int i = 0; i < stepHeight.length; i++) {
            //公式计算方法
            float d = 3;

            // The scale top d is 1 for a peak up to 1, 3 for a peak up to 3, and otherwise the
            // peak itself, so small days are not stretched: with peak 2, an hour of 1.5 gets 1.5 /
            // 3 * marginTop, half the baseline height.
            if (maxData <= 1) {
                d = 1;
            } else if (maxData > 1 && maxData <= 3) {
                d = 3;
            } else {
                d = maxData;
            }
            float ratio = maxData / d;
            // mHeight is overwritten with the peak bar's pixel height on each pass.
            mHeight = (int) (ratio * marginTop);
            stepHeight[i] = (int) (mData[i] / d * marginTop);

        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 24; i++) {
            //按与刻度最大值的比例设定颜色
            float data = mData[i];
            // Repeats setData's scale top so colours follow its thirds: with d 3, values up to 1
            // are red, up to 2 blue, and above that green.
            float d = 3;
            if (maxData <= 1) {
                d = 1;
            } else if (maxData > 1 && maxData <= 3) {
                d = 3;
            } else {
                d = maxData;
            }


            if (data <= d * 0.33333334f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (data > d * 0.33333334f && data <= d * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }


            //转化为ui的y坐标轴方式
            int x = (0 + mWidth) * i + mSpace * i;
            int y;
            if (data > 0) {
                // stepHeight is a bar height, so the top is the baseline minus it; a top below the
                // baseline is pulled back to marginTop.
                y = marginTop - stepHeight[i];
                if (y > marginTop) {
                    y = marginTop;

                }
                canvas.drawRect(x, y, x + mWidth, marginTop, mPaint);
            }
            Log.d(TAG, "hour:" + i + "pos :" + x + " ," + (mContentHeight - stepHeight[i]) + "," + x + "," + (mWidth + marginTop));
        }
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
        int offsetX;
        // Labels sit 2 * textOffsetY right of the cursor for hours 0 to 11 and left of it from
        // hour 12 on.
        if (selectIndex < 12) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            offsetX = leftOffset + mDrawOffset + textOffsetY * 2;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            offsetX = leftOffset + mDrawOffset - textOffsetY * 2;
        }
        // Shows the hour on the first text row and the distance on the second. lengthunit 0 passes
        // the value through CommonUtil.KM2Mile with the feetmiles unit; otherwise it shows the raw
        // value with km.
        if (mData[selectIndex] > 0) {
            mPaint.setColor(Color.parseColor("#000000"));

            canvas.drawText(selectIndex + " " + mContext.getString(R.string.sleeps_hint_hours), offsetX, textOffsetY, mPaint);
            String string;
            if (lengthunit == 0) {
                string = TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(mData[(int) selectIndex]))) + " " + mContext.getString(R.string.feetmiles);
            } else {
                string = TimesrUtils.getFormatData(String.valueOf(mData[selectIndex])) + " " + mContext.getString(R.string.km);
            }

            canvas.drawText(string, offsetX, textOffsetY * 2, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        // Ticks 0, 6, 12 and 18 sit at quarter widths from leftOffset, and the 23 label sits two
        // half-bar widths in from the right edge.
        canvas.drawText("0", leftOffset, marginTop + textOffsetY, mPaint);
        canvas.drawText("6", leftOffset + mContentWidth * 1 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("12", leftOffset + mContentWidth * 2 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("18", leftOffset + mContentWidth * 3 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("23", mContentWidth - leftOffset * 2, marginTop + textOffsetY, mPaint);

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
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // An offset below leftOffset snaps to 0, and an offset past rightOffset is held at
                // rightOffset.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Adding half a bar width before dividing by the slot pitch picks the nearest
                // hour, capped at 23.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 23) {
                    selectIndex = 23;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("mDrawOffset--------------" + mDrawOffset);
                break;
        }
        super.onTouchEvent(event);
        // Every event is consumed, so move events keep arriving during a drag.
        return true;
    }
}
