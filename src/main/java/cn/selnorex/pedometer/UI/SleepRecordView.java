/*
 * Draws one night's sleep as coloured bands along a time axis and lets the user drag a vertical
 * cursor across it to read the time and stage under it. setContentSize must run before setData,
 * because setData turns times into pixels using the content width. setData must also run before
 * the first draw, since onDraw reads the lists, span and pixel ranges it fills. setData merges the
 * awake, light and deep lists to find the earliest start and latest end, and coverToSleepType
 * stores each segment's pixel range in typeData. onTouchEvent moves mDrawOffset, and onDraw maps
 * that x back to a clock time through covertTime and to a stage through getSleepType.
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

import cn.selnorex.pedometer.activity.TabSportsNewSleepDayActivity;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SleepTypeData;
import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 睡眠记录柱状图
 */
public class SleepRecordView extends View {
    private static final String TAG = "SleepRecordView";
    private int mContentWidth, mContentHeight;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * mDrawOffset is the cursor's x in pixels. mSaveOffset holds it at touch down, so a drag adds
     * its distance to where the cursor started rather than to its latest place.
     */
    private int mDrawOffset, mSaveOffset;
    /**
     * Colours by stage: index 0 awake, 1 light, 2 deep, as used in onDraw.
     */
    private String[] mColor = {"#E86803", "#468CDD", "#2B5E98"};

    private Context mContext;
    private int downX, downY, moveX, distance;

    private int textHeight, lineSize;

    private Map<String, List<SleepTime>> data;
    private List<SleepTime> awakeData;//唤醒数据
    private List<SleepTime> lightData;//浅睡数据
    private List<SleepTime> deepData;//深睡数据

    /**
     * Set by setContentSize. mDeepHeight serves both as the y of every bar's bottom edge and as
     * the base for the time labels below them.
     */
    private int mAwakeHeight, mLightHeight, mDeepHeight, topOffset; //绘制柱状图需要的值
    private long startTimel;//睡眠开始时间的long值
    private long endTimel;//睡眠结束时间的long值
    private float totalTime;//睡眠总时长
    /**
     * Milliseconds per pixel, used by covertTime to turn the cursor x back into a time.
     */
    private float pTime;//X轴每个像素对应的时间
    private String startTime, endTime;
    private ArrayList<SleepTypeData> typeData;//保存各类睡眠起始结束时间对应的像素

    private ClickCallBack callBack;

    private boolean isCheck;

    public SleepRecordView(Context context) {
        super(context);
        mContext = context;
        mPaint.setTextSize(TabSportsNewSleepDayActivity.scale * 12);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public SleepRecordView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * The two-argument constructor delegates here, so inflation from a layout gets the same paint
     * setup as the one-argument constructor: 12 * scale text, black, centred, fill.
     */
    public SleepRecordView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        mContext = context;
        mPaint.setTextSize(TabSportsNewSleepDayActivity.scale * 12);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /*
     * 设置绘制区域的尺寸并计算各柱状图高度
     */
    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;

        topOffset = mContentHeight / 10; //顶部空出的区域

        textHeight = (int) (10.0f * TabSportsNewSleepDayActivity.scale);

        mDeepHeight = mContentHeight - topOffset - textHeight;
        mLightHeight = mDeepHeight * 1 / 3; //浅睡眠的高度
        // With h = 300 and scale = 2: topOffset is 30, textHeight 20, mDeepHeight 250,
        // mLightHeight 83 and mAwakeHeight 124 (83 * 3 / 2 in integer maths). onDraw then gives
        // deep bars y 30–250, light 113–250 and awake 154–250, so deeper stages stand taller.
        mAwakeHeight = mLightHeight * 3 / 2;  //唤醒次数高度

        lineSize = (int) (1.0f * TabSportsNewSleepDayActivity.scale);//当前阶段矩形的像素宽度
    }

    public void setData(Map<String, List<SleepTime>> data) {
        this.data = data;
        // Each of the three keys must map to a non-null list, because the size calls and the merge
        // below dereference them directly.
        awakeData = data.get("AWAKE");
        lightData = data.get("LIGHT");
        deepData = data.get("DEEP");

        Log.d(TAG, "==>>awakeData.size():" + awakeData.size());
        Log.d(TAG, "==>>lightData.size():" + lightData.size());
        Log.d(TAG, "==>>deepData.size():" + deepData.size());

        // The time span comes from the awake, light and deep segments together. With no segments
        // at all both ends stay 0 and the span is zero.
        startTimel = 0;
        endTimel = 0;
        List<SleepTime> allData = new ArrayList<>(awakeData);
        allData.addAll(lightData);
        allData.addAll(deepData);
        //==========得到最早和最晚的时间===========//
        for (int i = 0; i < allData.size(); i++) {
            if (i == 0) {
                startTimel = allData.get(i).startTime;
                endTimel = allData.get(i).endTime;
            } else {
                //==找出最早的时间==//
                if (allData.get(i).startTime < startTimel) {
                    startTimel = allData.get(i).startTime;
                }
                //==找出最晚的时间==//
                if (allData.get(i).endTime > endTimel) {
                    endTimel = allData.get(i).endTime;
                }
            }
        }
        //==格式化时间===//
        SimpleDateFormat SDF = new SimpleDateFormat("HH:mm");
        SDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        startTime = SDF.format(new Date(startTimel));
        endTime = SDF.format(new Date(endTimel));
        Log.d(TAG, "==startTime1:" + startTime);
        Log.d(TAG, "==endTime1:" + endTime);

        // The span in whole minutes, truncated by long division before it becomes a float; for
        // example, 22:30 to 06:30 gives 480.
        totalTime = (endTimel - startTimel) / 1000 / 60; //得到总的分钟数

        // Spreads the span over mContentWidth - 2 pixels. For 480 minutes (28,800,000 ms) on a
        // 482-pixel view, that is 60,000 ms, one minute, per pixel.
        pTime = ((float) (endTimel - startTimel)) / (mContentWidth - 2);//得到每个像素对应的时间

        coverToSleepType(); //保存各类睡眠类型对应的像素值
    }

    public void setClickCallBacke(ClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stages are drawn awake, then light, then deep, so where bands overlap the later, taller
        // stage paints over the earlier one.
        for (int i = 0; i < awakeData.size(); i++) {
            //==得到各时间段在X轴的像素值==//
            int dataNum = (int) (getTime(awakeData.get(i).startTime, awakeData.get(i).endTime) / totalTime * mContentWidth);//得到当前矩形的像素宽度
            int startNum = (int) (getTime(startTimel, awakeData.get(i).startTime) / totalTime * mContentWidth); //得到矩形的左边距
            mPaint.setColor(Color.parseColor(mColor[0]));
            canvas.drawRect(startNum, topOffset + mAwakeHeight, startNum + dataNum, mDeepHeight, mPaint);
        }

        for (int i = 0; i < lightData.size(); i++) {
            //==得到各时间段在X轴的像素值==//
            int dataNum = (int) (getTime(lightData.get(i).startTime, lightData.get(i).endTime) / totalTime * mContentWidth);//得到当前矩形的像素宽度
            int startNum = (int) (getTime(startTimel, lightData.get(i).startTime) / totalTime * mContentWidth); //得到矩形的左边距
            mPaint.setColor(Color.parseColor(mColor[1]));
            canvas.drawRect(startNum, topOffset + mLightHeight, startNum + dataNum, mDeepHeight, mPaint);
        }

        for (int i = 0; i < deepData.size(); i++) {
            //==得到各时间段在X轴的像素值==//
            int dataNum = (int) (getTime(deepData.get(i).startTime, deepData.get(i).endTime) / totalTime * mContentWidth);//得到当前矩形的像素宽度
            int startNum = (int) (getTime(startTimel, deepData.get(i).startTime) / totalTime * mContentWidth); //得到矩形的左边距
            mPaint.setColor(Color.parseColor(mColor[2]));
            canvas.drawRect(startNum, topOffset, startNum + dataNum, mDeepHeight, mPaint);
        }

        //绘制时间点===//
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(startTime, 0, mDeepHeight + textHeight, mPaint);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endTime, mContentWidth, mDeepHeight + textHeight, mPaint);

        //绘制点击data
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mDeepHeight, mPaint);

        int offset = 0;
        //显示data和type
        if (mDrawOffset < mContentWidth / 2) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            offset = (int) (5 * TabSportsNewSleepDayActivity.scale);
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            offset = (int) (-5 * TabSportsNewSleepDayActivity.scale);
        }
        String type = getSleepType(mDrawOffset);
        // No label is drawn where the cursor lies over no segment.
        if (!"".equals(type)) {
            String time = covertTime(mDrawOffset);
            canvas.drawText(time + " " + type, mDrawOffset + offset, textHeight, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;

                // Clamped to the range 0 to mContentWidth - lineSize, so the whole cursor line
                // stays visible.
                if (mDrawOffset < 0) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > (mContentWidth - lineSize)) {
                    mDrawOffset = (mContentWidth - lineSize);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for ACTION_DOWN makes the view receive the rest of the gesture. Later
        // events are consumed while distance, which only moves set, is non-zero, and otherwise go
        // to the default handling.
        if (action == MotionEvent.ACTION_DOWN) {
            super.onTouchEvent(event);
            return true;
        }
        if (distance != 0) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 计算时间差(分钟)
     */
    private long getTime(long start, long end) {
        // Each timestamp is floored to whole minutes before subtracting. So 59,999 ms to 60,000 ms
        // counts as 1 minute, while 60,000 ms to 119,999 ms counts as 0.
        return (end / 1000 / 60 - start / 1000 / 60);
    }

    /**
     * 根据x坐标的值反推时间
     */
    private String covertTime(int num) {
        //==得到当前位置对应的时间long值==//
        long time = (long) (startTimel + (num * pTime));
        //==格式化时间===//
        SimpleDateFormat SDF = new SimpleDateFormat("HH:mm");
        SDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time1 = SDF.format(new Date(time));
        return time1;
    }

    /**
     * 保存各类睡眠对应的像素
     */
    private void coverToSleepType() {
        // Rebuilt on every setData call. Each segment's start and end become pixel offsets with
        // the same minute scaling as onDraw, tagged 1 for the AWAKE entry, 2 for LIGHT and 3 for
        // DEEP; getSleepType ranks by that number.
        typeData = new ArrayList<>();
        for (Map.Entry<String, List<SleepTime>> entry : data.entrySet()) {
            if (entry.getKey() == "AWAKE") {
                List<SleepTime> list = entry.getValue();
                for (int j = 0; j < list.size(); j++) {
                    SleepTypeData data = new SleepTypeData();
                    data.startTimePx = (int) (getTime(startTimel, list.get(j).startTime) / totalTime * mContentWidth);
                    data.endTimePx = (int) (getTime(startTimel, list.get(j).endTime) / totalTime * mContentWidth);
                    data.type = 1;
                    typeData.add(data);
                }
            }

            if (entry.getKey() == "LIGHT") {
                List<SleepTime> list = entry.getValue();
                for (int j = 0; j < list.size(); j++) {
                    SleepTypeData data = new SleepTypeData();
                    data.startTimePx = (int) (getTime(startTimel, list.get(j).startTime) / totalTime * mContentWidth);
                    data.endTimePx = (int) (getTime(startTimel, list.get(j).endTime) / totalTime * mContentWidth);
                    data.type = 2;
                    typeData.add(data);
                }
            }

            if (entry.getKey() == "DEEP") {
                List<SleepTime> list = entry.getValue();
                for (int j = 0; j < list.size(); j++) {
                    SleepTypeData data = new SleepTypeData();
                    data.startTimePx = (int) (getTime(startTimel, list.get(j).startTime) / totalTime * mContentWidth);
                    data.endTimePx = (int) (getTime(startTimel, list.get(j).endTime) / totalTime * mContentWidth);
                    data.type = 3;
                    typeData.add(data);
                }
            }
        }
    }

    /**
     * 根据点击的坐标值 反推当前的睡眠类型
     */
    private String getSleepType(int num) {
        String content = "";
        int type = 0;
        // Both ends of a range are inclusive, and where ranges meet or overlap the highest type
        // wins. At x 90, between a light range 60–90 and a deep range 90–120, the result is deep.
        for (int j = 0; j < typeData.size(); j++) {
            ///===反推==
            if (num >= typeData.get(j).startTimePx && num <= typeData.get(j).endTimePx) {
                if (typeData.get(j).type > type) {
                    type = typeData.get(j).type;
                }
            }
        }

        // Type 0 means no range held the x, which leaves the empty string that onDraw checks for.
        if (type != 0) {
            if (type == 1) {
                content = mContext.getString(R.string.awake_times).toLowerCase();
            } else if (type == 2) {
                content = mContext.getString(R.string.light_sleep).toLowerCase();
            } else if (type == 3) {
                content = mContext.getString(R.string.deep_sleep).toLowerCase();
            }
        }
        return content;
    }

    /**
     * 点击回调接口
     */
    public interface ClickCallBack {
        void click();
    }
}
