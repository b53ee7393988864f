/*
 * Draws a row of step-count bars, one per list entry, each with its count just below the bar top
 * and its date under the baseline. Each bar is coloured by where its count falls against the
 * larger of the data maximum and a target. The owner calls setContentSize, then setSpace to derive
 * column sizes, then setData to precompute bar tops. setStandard comes after setData because it
 * scales the target against the stored maximum. onDraw only reads these fields and shifts every
 * column by mDrawOffset.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

public class AllRecordView extends View {
    private List<AllRecordData> data;


    private int standardHeight;//准线的高度
    private String[] mColor = new String[]{"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap from the top of the bar area to each bar's top, one per entry in data order, appended by
     * setData.
     */
    private ArrayList<Integer> stepHeight = new ArrayList<>();
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    private int mZWidth;//柱子的宽度
    private int mZHeight, textHeight;//柱子的高度、文字的高度
    private int maxData;//最大值
    private int average;
    private int standard;
    private int downX, downY, moveX, moveY, distance;
    ;
    private int leftOffset;
    private int rightOffset;
    private int topOffset, textOffsetY, lineSize;
    private int mDrawOffset;//滑动偏移
    private int mSaveOffset;
    private int selectIndex;
    private LoadCallBack loadCallBack;
    /**
     * Number of complete groups of seven entries; a partial group is not counted.
     */
    private int pageCount;//页数

    public AllRecordView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public AllRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentSize(int width, int height) {
        this.mContentWidth = width;
        this.mContentHeight = height;

    }

    public void setSpace(int space) {
        this.mSpace = space;
        // Seven columns and eight gaps, counting both outer edges; width 700 and space 10 give
        // (700 - 80) / 7 = 88.
        mZWidth = (mContentWidth - 8 * mSpace) / 7;
        mZHeight = mContentHeight - textHeight * 2;
        textHeight = (int) (12*TabSportsNewActivity.scale);
        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - mSpace;
        topOffset = mZHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewActivity.scale);
        lineSize = (int) (1 * TabSportsNewActivity.scale);

    }

    public void setData(List<AllRecordData> data) {
        this.data = data;
        pageCount = data.size() / 7;
        int total = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).steps > maxData) {
                maxData = data.get(i).steps;
            }
            total += data.get(i).steps;
        }
        // An empty list leaves average unchanged rather than dividing by zero.
        if (data.size() > 0) {
            average = total / data.size();
        }
        for (int i = 0; i < data.size(); i++) {
            float coefficient = 1f;
            if (maxData != 0) {
                // 0 for the tallest day and 1 for a zero-step day, scaled over mZHeight -
                // textHeight so a full bar starts just below the top text band.
                coefficient = (float) (maxData - data.get(i).steps) / (float) maxData;

            }

            int height = (int) ((float) (mZHeight - textHeight) * coefficient);

            stepHeight.add(height);
        }

    }

    public void setStandard(int standard) {
        this.standard = standard;
        float coefficient;//系数
        // With no data the target line sits halfway, and a target at or above the maximum puts it
        // at the top; maximum 8000 and target 6000 give 0.25 of the bar height.
        if (maxData != 0) {
            if (maxData - standard > 0) {
                coefficient = (float) (maxData - standard) / (float) maxData;
            } else {
                coefficient = 0f;
            }
        } else {
            coefficient = 0.5f;
        }
        standardHeight = (int) ((float) (mZHeight - textHeight) * coefficient);
    }

    public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            int max = data.get(i).steps;
            float percent1;
            float percent2;
            int targetMax;//最大阈值 通过数据。或者目标
            // Thresholds are thirds of the larger of maximum and target: target 6000 with maximum
            // 4500 gives 2000 and 4000, so a 4500-step day gets the third colour.
            if (maxData > standard) {
                targetMax = maxData;
            } else {
                targetMax = standard;
            }
            percent1 = (float) targetMax * (1f / 3f);
            percent2 = (float) targetMax * (2f / 3f);
            if ((float) max <= percent1) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if ((float) max > percent1 && (float) max <= percent2) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            // Columns start one gap in from the left edge; with the example sizes column 0 starts
            // at 10 and column 6 at 598.
            int left = i * mZWidth + (i + 1) * mSpace;
            // Bars run from their precomputed top, pushed down by textHeight, to the baseline at
            // mZHeight.
            canvas.drawRect(left + mDrawOffset, textHeight + stepHeight.get(i), left + mZWidth + mDrawOffset, mZHeight, mPaint);
            // Zero counts get no number, but every entry still gets its date label.
            if (data.get(i).steps != 0) {
                mPaint.setColor(Color.parseColor(mColor[3]));
                canvas.drawText(data.get(i).steps + "", left + mZWidth / 2 + mDrawOffset, stepHeight.get(i) + (int) (textHeight / 1.2), mPaint);
            }
            mPaint.setColor(Color.parseColor(mColor[4]));
            canvas.drawText(data.get(i).date, left + mZWidth / 2 + mDrawOffset, mZHeight + textHeight * 1, mPaint);//画底盘下的刻度
        }

    }

    /**
     * A single no-argument hook, stored by setLoadCallBack.
     */
    public interface LoadCallBack {
        void load();
    }
}
