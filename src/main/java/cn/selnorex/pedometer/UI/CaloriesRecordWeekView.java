/*
 * Draws a seven-slot bar chart of weekly records with a draggable vertical cursor that selects one
 * day and prints its value. setContentSize feeds setSpace, which derives bar width and offsets.
 * setData then turns each record's steps into a top gap in stepHeight. onDraw reads mObj and
 * stepHeight for indices 0 to 6, while onTouchEvent moves mDrawOffset and derives selectIndex,
 * which onDraw uses to place the cursor line and the value label.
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

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.august.fit.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordWeekView extends View {
    private static final String TAG = "CaloriesRecordWeekView";
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context mContext;
    private int mContentWidth;
    private int leftOffset, rightOffset, topOffset, mSpace;
    private int mDrawOffset;
    private int mSaveOffset;
    private int mWidth;
    private int mHeight;
    private int average;
    private int moveX;

    private int distance;
    private int downX, downY;
    private int moveY;
    private List<AllRecordData> mList;
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
    private int mContentHeight;
    private int selectIndex;
    private int maxData;
    private Object[] mObj;

    private int standard;
    /**
     * Indices 0 to 2 colour the low, middle and high thirds, 4 is the date label colour and 5 the
     * cursor line.
     */
    private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};
    // 目前对于的红，蓝，绿三种颜色

    private int textOffsetY;
    private int lineSize;
    private int marginTop;


    private LoadCallBack loadCallBack;
    private int pageCount;
    private int standardHeight;

    public void setMarginTop(int height) {
        this.marginTop = height;
    }

    /**
     * This constructor sets up the paint and the mContext that onDraw uses for the unit string.
     */
    public CaloriesRecordWeekView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewCaloriesWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public CaloriesRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaloriesRecordWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    /**
     * Splits the width into eight bar widths plus seven gaps: 400 px with 10 px space gives mWidth
     * (400 - 70) / 8 = 41 and a drag limit rightOffset of 400 - 41 - 10 = 349. Call it after
     * setContentSize.
     */
    public void setSpace(int space) {
        mSpace = space;
        mWidth = (mContentWidth - mSpace * 7) / 8;
        mHeight = mContentHeight - textOffsetY * 2;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewCaloriesWeekActivity.scale);
        lineSize = (int) (1 * TabSportsNewCaloriesWeekActivity.scale);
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
     * onDraw reads the first seven entries of mObj, so the list needs at least seven.
     */
    public void setData(List<AllRecordData> data) {
        Object[] avObj = new Object[data.size()];
        for (int i = 0; i < data.size(); i++) {
            avObj[i] = data.get(i);
        }
        mObj = avObj;
        //获取数据的最大值和平均值
        int tempSteps = 0;
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData data1 = (AllRecordData) mObj[i];
            if (data1.steps > maxData) {
                maxData = data1.steps;
            }
            tempSteps += data1.steps;
        }
        // Integer division by seven whatever the list length, so a total of 1000 gives 142.
        average = (int) (tempSteps / 7);
        // Each value is the empty space above a bar: with maxData 300, steps 150 and a usable
        // height of 200, d is 0.5 and the gap is 100. With maxData 0, d stays 1 and every gap is
        // the full height.
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData avData = (AllRecordData) mObj[i];
            float d = 1f;
            int h = 0;
            if (maxData != 0) {
                d = (float) (maxData - avData.steps) / (float) maxData;
            }
            h = (int) ((float) (mHeight - textOffsetY) * d);
            stepHeight.add(h);

        }
    }

    /**
     * The goal line's gap is found like a bar gap: a goal at or above maxData gives gap 0, and
     * with no data d is 0.5.
     */
    public void setStandard(int standard) {
        this.standard = standard;
        float d = 1f;
        if (maxData != 0) {
            if (maxData - standard > 0) {
                d = (float) (maxData - standard) / (float) maxData;
            } else {
                d = 0;
            }
        } else {
            d = 0.5f;
        }
        standardHeight = (int) ((float) (mHeight - textOffsetY) * d);
    }


    public void setLoadCallBack(LoadCallBack callBack) {
        this.loadCallBack = callBack;
    }

    public interface LoadCallBack {
        void load();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 7; i++) {
            //按与最大值（或目标值）的比例设定颜色
            AllRecordData allRecordData = (AllRecordData) mObj[i];
            int data = allRecordData.steps;
            // Thresholds use the larger of best day and goal: with goal 900, up to 300 is red, up
            // to 600 blue, and anything higher green.
            int max = maxData > standard ? maxData : standard;
            // 红：不大于1/3
            // 蓝：大于1/3，不大于2/3
            // 绿：大于2/3
            if (data <= max * 0.33333334f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (data > max * 0.33333334f && data <= max * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }

            int x = (0 + mWidth) * i + mSpace * i;
            // Doubling topOffset pushes every bar top down by about a fifth of mHeight.
            int y = (int) (topOffset * 2 + stepHeight.get(i));
            if (data > 0) {
                // A top below the marginTop baseline is pulled up to marginTop - 2, so a nonzero
                // day still shows a two-pixel bar.
                if (y > marginTop) {
                    y = marginTop - 2;
                }

                canvas.drawRect(x, y, x + mWidth, marginTop, mPaint);
            }

        }
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 7; i++) {
            AllRecordData record = (AllRecordData) mObj[i];
            mPaint.setColor(Color.parseColor(mColor[4]));
            mPaint.setTextSize(10 * TabSportsNewCaloriesWeekActivity.scale);
            // Each date is centred under its bar, half a bar width in from its left edge.
            canvas.drawText(record.date, leftOffset + i * mWidth + i * mSpace, marginTop + textOffsetY, mPaint);
        }
        int offsetX;
        // The label extends right of the cursor for the first four days and left of it for the
        // last three.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            offsetX = leftOffset + mDrawOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            offsetX = leftOffset + mDrawOffset - textOffsetY * 2;
        }
        AllRecordData sData = (AllRecordData) mObj[selectIndex];
        // Only nonzero days get a value label, which combines steps with the kcal string.
        if (sData.steps != 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(sData.steps + " " + mContext.getString(R.string.kcal), offsetX, textOffsetY * 2, mPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Drag distance is measured from the touch-down point and added to the offset
                // saved here.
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
                // Adding half a bar width picks the nearest slot: with mWidth 41, mSpace 10 and
                // leftOffset 20, an offset of 85 gives (85 + 20) / 51 = day 2.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 6) {
                    selectIndex = 6;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        super.onTouchEvent(event);

        // Returning true keeps the move events of a drag arriving.
        return true;
    }
}
