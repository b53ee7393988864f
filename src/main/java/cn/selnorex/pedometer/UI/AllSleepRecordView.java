/*
 * Draws seven days of sleep durations as bars on a shared baseline and labels each bar with its
 * date. The user drags a thin vertical selector to show the chosen day's hours, formatted to two
 * decimals, at the top. The owner calls setContentSize and setSpace to size columns, setMarginTop
 * for the baseline, then setData to precompute bar tops. setStandard follows setData, since it
 * scales the target by the stored maximum. onTouchEvent updates the selector offset and index, and
 * onDraw reads them with the precomputed heights; onDraw reads the first seven entries, so the
 * data must hold at least seven.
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

import cn.selnorex.pedometer.activity.TabSportsNewSleepWeekActivity;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.august.fit.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AllSleepRecordView extends View {


    private List<AllSleepRecordData> mList;
    private int marginTop;
    private String[] mColor = new String[]{"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap from the chart top to each bar's top, appended by setData in data order.
     */
    private ArrayList<Integer> sleepHeight = new ArrayList<>();
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    private int mWidth;//柱子的宽度
    private int mHeight;//柱子的高度
    /**
     * Largest dsleeps value, kept as a double so fractional hours compare exactly.
     */
    private double maxData;//最大值
    private double average;
    private int standard;
    private int downX, downY, moveX, moveY, distance;
    ;
    private int leftOffset;
    private int rightOffset;
    private int topOffset, textOffsetY, lineSize;
    private int mDrawOffset;//滑动偏移
    /**
     * Selector offset saved at ACTION_DOWN; each move is applied relative to it.
     */
    private int mSaveOffset;
    private int selectIndex;
    private LoadCallBack loadCallBack;
    private int pageCount;//页数
    private Object[] mObj;
    private static final String TAG = "AllSleepRecordView";
    private int standardHeight;//准线的高度
    private Context mContext;

    public AllSleepRecordView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewSleepWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public AllSleepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllSleepRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setContentSize(int width, int height) {
        this.mContentWidth = width;
        this.mContentHeight = height;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);

    }

    public void setSpace(int space) {
        this.mSpace = space;
        // Splits the width into eight bar widths and seven gaps; width 640 and space 8 give (640 -
        // 56) / 8 = 73.
        mWidth = (mContentWidth - 7 * mSpace) / 8;
        mHeight = mContentHeight - textOffsetY * 2;
        // Half a bar: centres date labels and rounds the selector offset to a bar index.
        leftOffset = mWidth / 2;
        // Furthest the selector may travel; with the example sizes 640 - 73 - 8 = 559.
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewSleepWeekActivity.scale);
        lineSize = (int) (1 * TabSportsNewSleepWeekActivity.scale);

    }

    public void setData(List<AllSleepRecordData> list) {
        // onDraw and the caption index this array directly, casting each element back.
        Object[] objects = new Object[list.size()];
        for (int i = 0; i < list.size(); i++) {
            objects[i] = list.get(i);
        }
        mObj = objects;
        double total = 0;
        for (int i = 0; i < mObj.length; i++) {
            AllSleepRecordData data = (AllSleepRecordData) mObj[i];
            if (data.dsleeps > maxData) {
                maxData = data.dsleeps;
            }
            total += data.dsleeps;
        }
        // Divided by a fixed seven, the number of bars onDraw draws.
        average = total / 7;
        for (int i = 0; i < mObj.length; i++) {
            AllSleepRecordData data = (AllSleepRecordData) mObj[i];
            float coefficient = 1f;
            if (maxData != 0) {
                // 0 for the longest sleep and 1 for none; with a maximum of 8 hours, a 6-hour
                // night leaves 0.25 of mHeight - textOffsetY empty above its bar.
                coefficient = (float) (maxData - data.dsleeps) / (float) maxData;

            }
            int height = (int) ((float) (mHeight - textOffsetY) * coefficient);
            sleepHeight.add(height);
        }
    }

    public void setStandard(int standard) {
        this.standard = standard;
        float coefficient;//系数
        if (maxData != 0) {
            // A target at or above the maximum puts the line at the top; with no data it sits
            // halfway.
            if (maxData > standard) {
                coefficient = (float) (maxData - standard) / (float) maxData;
            } else {
                coefficient = 0f;
            }
        } else {
            coefficient = 0.5f;
        }
        standardHeight = (int) ((float) (mHeight - textOffsetY) * coefficient);
    }

    public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 7; i++) {
            AllSleepRecordData data = (AllSleepRecordData) mObj[i];
            double min = data.dsleeps;
            double percent1;
            double percent2;
            double targetMax;//最大阈值 通过数据。或者目标
            // Thresholds are thirds of the larger of maximum and target: maximum 6 with target 8
            // gives about 2.67 and 5.33 hours, so a 6-hour night gets the third colour.
            if (maxData > standard) {
                targetMax = maxData;
            } else {
                targetMax = standard;
            }
            percent1 = targetMax * (1f / 3f);
            percent2 = targetMax * (2f / 3f);
            if (min <= percent1) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (min > percent1 && min <= percent2) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = i * mWidth + i * mSpace;
            // Two tenths of the height stay free above the tallest bar.
            int top = sleepHeight.get(i) + topOffset*2;
            // Days with no sleep get no bar; a bar whose top falls below the baseline is lifted to
            // two pixels above it.
            if (min > 0) {
                if (top > marginTop) {
                    top = marginTop - 2;
                }
                canvas.drawRect(left, top, left + mWidth, marginTop, mPaint);
            }
            mPaint.setColor(Color.parseColor("#B9BABB"));
            // Drawn after each bar inside the loop, so after the last pass the line lies over
            // every bar.
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewSleepWeekActivity.scale);
            // Date labels are centred under each bar, textOffsetY below the baseline.
            canvas.drawText(data.date, leftOffset + mWidth * i + mSpace * i, marginTop + textOffsetY, mPaint);
        }
        int width;
        // Captions for the first four days go right of the line and the rest left of it, keeping
        // text inside the view.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            width = (mDrawOffset + leftOffset);
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            width = (mDrawOffset + leftOffset - textOffsetY * 2);
        }
        // onTouchEvent caps selectIndex at 6, so this stays within the seven drawn entries.
        AllSleepRecordData data = (AllSleepRecordData) mObj[selectIndex];
        if (data.dsleeps > 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            // Hours show two decimals, 7.5 as 7.50, followed by the localized hours string.
            canvas.drawText(String.format("%.2f", data.dsleeps) + " " + mContext.getString(R.string.sleeps_hint_hours), width, textOffsetY * 2, mPaint);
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
                // Offset at touch-down plus horizontal travel since then.
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // Offsets under half a bar snap to the left edge; offsets past rightOffset stop
                // there.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Half a bar is added before dividing by the pitch; width 73 and space 8 with
                // offset 200 give 236 / 81 = 2, the third day.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                // Capped at the seventh bar, the last one onDraw draws.
                if (selectIndex > 6) {
                    selectIndex = 6;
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

    /**
     * A single no-argument hook, stored by setLoadCallBack.
     */
    public interface LoadCallBack {
        void load();
    }
}
