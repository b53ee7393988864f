package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.august.fit.activity.R;

import java.util.List;

/**
 * Bar chart of one month of nightly sleep hours (dsleeps), one bar per list entry laid out on the
 * 31-day grid of AllMonthStepRecordView. A vertical selection line can be dragged across the bars,
 * and the hours of the day under the line are drawn beside it. Same API as AllSleepRecordView.
 */
public class AllMonthSleepRecordView extends View {

    private String[] mColor = new String[]{"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] sleepHeight;
    private AllSleepRecordData[] mObj;
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    private int mWidth;//柱子的宽度
    private int mHeight;
    private double maxData;//最大值
    private int standard;
    private int downX, moveX;
    private int leftOffset;
    private int rightOffset;
    private int topOffset, textOffsetY, lineSize;
    private int mDrawOffset;//滑动偏移
    private int mSaveOffset;
    private int selectIndex;
    private int marginTop;
    private LoadCallBack loadCallBack;
    private float scale;
    private Context mContext;

    public AllMonthSleepRecordView(Context context) {
        super(context);
        mContext = context;
        scale = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12 * scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setContentSize(int width, int height) {
        this.mContentWidth = width;
        this.mContentHeight = height;
    }

    public void setSpace(int space) {
        this.mSpace = space;
        // 31 day slots and 30 gaps, as in AllMonthStepRecordView.
        mWidth = (mContentWidth - 30 * mSpace) / 31;
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * scale);
        lineSize = (int) (1 * scale);
    }

    public void setData(List<AllSleepRecordData> list) {
        mObj = list.toArray(new AllSleepRecordData[list.size()]);
        sleepHeight = new int[mObj.length];
        maxData = 0;
        for (AllSleepRecordData data : mObj) {
            if (data.dsleeps > maxData) {
                maxData = data.dsleeps;
            }
        }
        for (int i = 0; i < mObj.length; i++) {
            float coefficient = 1f;
            if (maxData != 0) {
                coefficient = (float) ((maxData - mObj[i].dsleeps) / maxData);
            }
            // Gap from the top of the drawing area down to the bar top.
            sleepHeight[i] = (int) ((float) (mHeight - topOffset - textOffsetY) * coefficient);
        }
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour thirds are taken of the larger of the best night and the goal.
        double targetMax = maxData > standard ? maxData : standard;
        for (int i = 0; i < mObj.length; i++) {
            double hours = mObj[i].dsleeps;
            if (hours <= targetMax / 3) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (hours <= targetMax * 2 / 3) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = i * mWidth + i * mSpace;
            int top = sleepHeight[i] + topOffset;
            if (hours > 0) {
                if (top > marginTop) {
                    top = marginTop - 2;
                }
                canvas.drawRect(left, top, left + mWidth, marginTop, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * scale);
            // Label every other day: 1, 3, 5, ...
            if ((i + 1) % 2 == 1) {
                canvas.drawText((i + 1) + "", left + mWidth / 2, marginTop + textOffsetY, mPaint);
            }
        }
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);//选中画
        int width;
        if (selectIndex < 15) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            width = mDrawOffset + leftOffset + textOffsetY;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            width = mDrawOffset + leftOffset - textOffsetY;
        }
        if (selectIndex < mObj.length && mObj[selectIndex].dsleeps > 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(String.format("%.2f", mObj[selectIndex].dsleeps) + " "
                    + mContext.getString(R.string.sleeps_hint_hours), width, textOffsetY * 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                mDrawOffset = mSaveOffset + moveX - downX;
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Adding half a bar width rounds to the nearest bar.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex >= mObj.length) {
                    selectIndex = Math.max(0, mObj.length - 1);
                }
                postInvalidate();
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    public interface LoadCallBack {
        void load();
    }
}
