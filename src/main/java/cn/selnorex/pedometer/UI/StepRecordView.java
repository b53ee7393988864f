/*
 * Draws 24 hourly step counts as bars and lets the user drag a thin cursor across them to show the
 * hour and step count under it. Calls must come in order: setContentSize, then setSpace, which
 * derives bar width and cursor limits from the width. setMarginTop must come before setData, which
 * scales bar heights to marginTop, and setData must run before the first draw. setData rescales
 * the data into stepHeight, onTouchEvent moves mDrawOffset and picks selectIndex, and onDraw
 * paints bars, cursor, label and axis from those fields.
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

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.august.fit.activity.R;

/**
 * 步数历史柱状图
 *
 */
public class StepRecordView extends View {

    private int mContentWidth, mContentHeight;
    private int mWidth, mHeight, mSpace, topOffset, textOffsetY; //topOffset为顶部空出部分
    private int marginTop;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDrawOffset, mSaveOffset;
    /**
     * Indices 0–2 colour low, middle and high bars, and index 5 colours the cursor.
     */
    private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};

    private int downX, downY, moveX, moveY, distance, rightOffset, leftOffset; //leftOffset 左边留白距离

    private Context context;

    private int lineSize;

    /**
     * Must hold 24 values, because onDraw reads indices 0–23 and setData writes a stepHeight slot
     * for each value.
     */
    private int[] mData; //总共24数据[步数据]
    private int[] stepHeight = new int[24]; //步数高度
    private int maxData;//最大值
    private int average; //平均数
    private int negativeTotal = 0; //负数总和

    /**
     * Hour under the cursor, 0–23; it stays 0 until the first drag.
     */
    private int selectIndex;

    /**
     * Only this constructor sets the paint's text size, colour and alignment.
     */
    public StepRecordView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public StepRecordView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    public StepRecordView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * 设置绘制区域的尺寸
     *
     * @param w 宽度
     * @param h 高度
     */
    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
    }

    public void setMarginTop(int h){
        marginTop = h;
    }

    /**
     * 设置间距后决定所有布局尺寸
     * @param space 间距
     */
    public void setSpace(int space) {
        mSpace = space;
        // With width 720 and space 6, each bar is (720 - 138) / 24 = 24 px, leftOffset is 12 and
        // rightOffset is 720 - 24 - 6 = 690, the furthest the cursor may go.
        mWidth = (mContentWidth - mSpace * 23) / 24; //总共显示24条数据
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10; //顶部空出的区域
        textOffsetY = (int) (10.0f * TabSportsNewActivity.scale);

        lineSize = (int) (1.0f * TabSportsNewActivity.scale);//当前阶段矩形的像素宽度
    }

    public void setData(int[] data) {
        mData = data;
        // maxData and negativeTotal are reset here, so a repeated call starts from fresh values.
        maxData = 0;
        negativeTotal = 0;
        int sum = 0;
        for(int i = 0;i < mData.length;i++){
            if(mData[i] != 0){
                Log.d(">>>", "==>>" + i + ":" + mData[i]);
            }
            if (mData[i] < 0) { //负数相加
                negativeTotal += mData[i];
            }
            if (mData[i] > maxData) { //最大值
                maxData = mData[i];
            }
            sum += mData[i];
        }
        //处理负数
        int[] tempData = new int[mData.length];
        for (int i = 0; i < mData.length; i++) {
            if (maxData == mData[i]) {
                tempData[i] = maxData + negativeTotal;
            } else {
                tempData[i] = mData[i];
            }
        }
        mData = tempData;
        // Integer average over all 24 hours, counting hours with zero or negative steps.
        average = sum / 24; //平均步数

        for (int i = 0; i < mData.length; i++) {
            float ratio;
            float temp;
            // The scale rounds up to 1000 or 4000 for small maxima and otherwise equals maxData.
            // With marginTop 400 and maxData 3000 the scale is 4000, so 2000 steps gives a 200-px
            // bar.
            if (maxData <= 1000) {
                temp = (float) 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                temp = (float) 4000;
            } else {
                temp = (float) maxData;
            }
            ratio = (float) maxData / (float) temp;
            mHeight = (int) (ratio * marginTop);
            float height = ((float) mData[i] / (float) temp) * marginTop;
            stepHeight[i] = (int) height;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 24; i++) {
            int temp = 4000;
            if(maxData <= 1000){
                temp = 1000;
            }else if(maxData > 1000 && maxData <= 4000){
                temp = 4000;
            }else{
                temp = maxData;
            }
            // Colour by third of the same scale: with 4000, up to 1333.3 is red, up to 2666.7
            // blue, and above that green.
            if (mData[i] <= temp * (1 / 3.0F)) {
                mPaint.setColor(Color.parseColor(mColor[0]));//红色
            } else if (mData[i] > temp * (1 / 3.0F) && mData[i] <= temp * (2 / 3.0F)) {
                mPaint.setColor(Color.parseColor(mColor[1]));//蓝色
            }else{
                mPaint.setColor(Color.parseColor(mColor[2]));//绿色
            }
            int startNum = i * (mWidth + mSpace); //起始位置
            // marginTop is the baseline. A negative count yields a negative height, which the
            // clamp below turns into a zero-height bar.
            int offsetNum = marginTop - stepHeight[i]; //得到矩形的顶部位置
            if(offsetNum > marginTop) {
               offsetNum = marginTop;
            }
            canvas.drawRect(startNum, offsetNum, startNum + mWidth, marginTop, mPaint);
        }

        //绘制data
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
        int offsetW = 0;
        // For hours 0–11 the label is left-aligned to the right of the cursor; for 12–23 it is
        // right-aligned to its left. Either way it sits 2 * textOffsetY from the cursor, shifted
        // by leftOffset.
        if (selectIndex < 12) {
            offsetW = 2 * textOffsetY;
            mPaint.setTextAlign(Paint.Align.LEFT);
            offsetW = leftOffset + mDrawOffset + offsetW; //偏移
        } else {
            offsetW = -2 * textOffsetY;
            mPaint.setTextAlign(Paint.Align.RIGHT);
            offsetW = leftOffset + mDrawOffset + offsetW; //偏移
        }
        // Hours with zero or negative steps get no label.
        if(mData[selectIndex] > 0){
            mPaint.setColor(Color.parseColor("#000000"));
            //绘制小时
            canvas.drawText(selectIndex+" "+context.getString(R.string.sleeps_hint_hours), offsetW, textOffsetY, mPaint);
            //步数
            canvas.drawText(mData[selectIndex] + " " + context.getString(R.string.my_daily_steps), offsetW, 2 * textOffsetY, mPaint);
        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        /***x轴值*/
        canvas.drawText("0", leftOffset, marginTop + textOffsetY, mPaint);
        canvas.drawText("6", leftOffset + (mContentWidth) * 1 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("12", leftOffset + (mContentWidth) * 2 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("18", leftOffset + (mContentWidth) * 3 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("23", mContentWidth - leftOffset * 2, marginTop + textOffsetY, mPaint);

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
                // A cursor left of leftOffset snaps to 0, not to leftOffset.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }

                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }

                // Adding leftOffset shifts the bar boundaries by half a bar. With a 30-px pitch
                // and leftOffset 12, x 100 gives 112 / 30 = 3, and the rightmost x 690 gives 702 /
                // 30 = 23.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace); //selectIndex总共24条数据
                if(selectIndex > 23){
                    selectIndex = 23;
                }
                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        super.onTouchEvent(event);
        //需要return true 不然MotionEvent.ACTION_UP不能响应
        return true;
    }

}
