/*
 * Draws a monthly bar chart with one bar per AllRecordData entry in slots sized for 31, plus a
 * draggable indicator that labels the selected entry. Callers first call setContentSize and
 * setMarginTop. setSpace then derives bar width and drag bounds, and setData records the values
 * and precomputes each bar's gap from the top. setStandard reads maxData, so it must follow
 * setData. onDraw colours bars by thirds of the larger of maxData and the standard, numbers odd
 * days under the baseline, and draws the indicator whose position onTouchEvent updates from
 * horizontal drags.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.august.fit.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordMonthView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LoadCallBack loadCallBack;
    private int mZWidth;
    private int mZHeight;
    //柱状图之间间隔固定长度
    private int mSpace;
    //柱状图高度
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();

    //内容宽度
    private int mContentWidth;
    //内容高度
    private int mContentHeight;
    //离顶部距离
    private int marginTop;
    //坐标点X轴起始位置
    private int leftOffset;
    //坐标点X轴结束位置
    private int rightOffset;
    private int topOffset;
    //标示文字Y轴
    private int textOffsetY;
    //标示线条宽度
    private int lineSize;
    private List<AllRecordData> data;
    private int textHeight;
    private int pageCount;

    private int maxData;    //最大值
    private int average;    //平均值
    private int standard;
    /**
     * Distance from the top of the plot at which the standard value sits, computed by setStandard
     * with the same ratio as the bar gaps.
     */
    private int standardHeight;

    //画布绘制偏移量
    private int mSaveOffset;//画布上一个放手点X,用于滑动计算
    private int moveX;//画布滑动X
    private int distance;//画布当前滑动与按下点之间X偏移量
    private int downX;
    private int downY;
    private int mDrawOffset; //画布绘制X偏移量
    private int selectIndex; //画布选中拐点索引

    private String[] mColor = new String[]{"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};
    private Context context;

    public CaloriesRecordMonthView(Context context) {
        super(context);
        //设置字体
        mPaint.setTextSize(12 * TabSportsNewCaloriesMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public CaloriesRecordMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaloriesRecordMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setMarginTop(int margin) {
        marginTop = margin;
    }

    public void setSpace(int space) {
        mSpace = space;
        // Fits 31 bars and 30 gaps in the content width: width 620 and space 4 give (620 - 120) /
        // 31 = 16 by integer division.
        mZWidth = (mContentWidth - 30 * mSpace) / 31;
        mZHeight = mContentHeight;

        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - mSpace;
        topOffset = mZHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewCaloriesMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewCaloriesMonthActivity.scale);
    }

    //setData方法需在最后调整，用于计算柱状图最终绘制高度
    public void setData(List<AllRecordData> allRecordData) {
        // Must follow setSpace, because the gaps computed below scale by mZHeight.
        data = allRecordData;
        // Counts full 31-entry blocks, so 45 entries give 1.
        pageCount = data.size() / 31;
        int sum = 0;
        for (int i = 0; i < allRecordData.size(); i++) {
            if (allRecordData.get(i).steps > maxData)
                maxData = allRecordData.get(i).steps;
            sum += allRecordData.get(i).steps;
        }

        // An empty list gives average 0 instead of dividing by zero.
        average = allRecordData.isEmpty() ? 0 : sum / allRecordData.size();

        for (int i = 0; i < allRecordData.size(); i++) {
            float standard = 1;
            if (maxData != 0) {
                // stepHeight holds the empty space above each bar, not its height: (max - steps) /
                // max of mZHeight - textHeight. With max 400, steps 100 and a plot height of 200,
                // the gap is 150. When every value is 0, the ratio stays 1.
                standard = maxData - allRecordData.get(i).steps;
                standard /= maxData;
            }
            int sH = (int) ((mZHeight - textHeight) * standard);
            stepHeight.add(sH);
        }
    }

    public void setStandard(int standard) {
        this.standard = standard;

        // The ratio is 0.5 with no maximum, (max - standard) / max otherwise, and 0, the top, when
        // the standard reaches or passes the maximum. Example: standard 100 against max 400 gives
        // 0.75.
        float standardRate = 0.5f;
        if (maxData != 0) {
            if (maxData - standard > 0) {
                standardRate = maxData - standard;
                standardRate /= maxData;
            } else
                standardRate = 0;
        }

        standardHeight = (int) ((mZHeight - textHeight) * standardRate);
    }

    public void setLoadCallBack(LoadCallBack back) {
        this.loadCallBack = back;
    }

    //绘制柱状图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            int value = data.get(i).steps;
            // The colour thirds use whichever is larger, the month maximum or the standard.
            // Example: max 300 and standard 600 give 600, so a value of 150 gets the first colour
            // and 300 the second.
            int standard = maxData > this.standard ? maxData : this.standard;
            //绘制柱状图
            if (value <= standard * 0.33333334f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (value > standard * 0.33333334f && value <= standard * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = (mZWidth + mSpace) * i;
            int top = topOffset + stepHeight.get(i);

            // Zero values draw no bar; a top below the baseline is pinned 2 px above it so the bar
            // stays visible.
            if (value > 0) {
                if (top > marginTop)
                    top = marginTop - 2;
                int right = left + mZWidth;
                int bottom = marginTop;
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor(mColor[4]));
            mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
            // Only even indexes are labelled, so days 1, 3, 5 up to 31 are numbered, each centred
            // under its bar.
            if ((i+1) % 2 == 1)
                canvas.drawText(i + 1 + "", left + mZWidth / 2, marginTop + textOffsetY * 1, mPaint);
        }

        mPaint.setColor(Color.parseColor(mColor[5]));
        //绘制指标线
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
        int pointX = mDrawOffset + leftOffset;
        // Text moves to the left of the indicator from index 15, about halfway through 31 slots.
        if (selectIndex < 15) {
            pointX += textOffsetY * 1;
            mPaint.setTextAlign(Paint.Align.LEFT);
        } else {
            pointX -= textOffsetY * 1;
            mPaint.setTextAlign(Paint.Align.RIGHT);
        }

        mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
        //绘制指标线数值
        if (data.size() > 0 && data.size() > selectIndex) {
            int value = data.get(selectIndex).steps;
                if (value > 0) {
                    mPaint.setColor(Color.parseColor("#000000"));
                    canvas.drawText(value + " " + context.getString(R.string.kcal), pointX, textOffsetY * 2, mPaint);
                }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
                if (mDrawOffset < leftOffset)
                    mDrawOffset = 0;
                if (mDrawOffset > rightOffset)
                    mDrawOffset = rightOffset;

                // With bar 16 and space 4, offset 200 gives (200 + 8) / 20 = 10. The index is
                // capped at the last entry, which is -1 for an empty list, a case the draw guard
                // skips.
                selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
                if (selectIndex >= data.size())
                    selectIndex = data.size() - 1;

                this.postInvalidate();//重绘制
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        // Returning true keeps move events arriving after the down.
        return true;
    }

    /**
     * Callback type held through setLoadCallBack.
     */
    public interface LoadCallBack {
        void load();
    }
}
