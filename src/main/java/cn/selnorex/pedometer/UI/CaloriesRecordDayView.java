/*
 * Draws a 24-bar chart of hourly values with a draggable vertical indicator that labels the hour
 * and kcal value under it. Callers first call setContentSize and setMarginTop. setSpace then
 * derives bar width and drag bounds from them, and setData scales bar heights against marginTop.
 * onDraw colours each bar by which third of a scale it falls in and writes hour labels under the
 * baseline at marginTop. onTouchEvent turns horizontal drags into mDrawOffset and selectIndex,
 * which onDraw reads.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesDayActivity;
import cn.august.fit.activity.R;

public class CaloriesRecordDayView extends View{

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //柱状图固定长度
    private int mWidth;
    //柱状图之间间隔固定长度
    private int mSpace;
    //柱状图高度
    private int[] stepHeight = new int[24];//高度按比例绘制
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
    private float[] mData;

    private float maxData;    //最大值
    private float average;    //平均值
    private int mHeight;//按比例折算高度

    //画布绘制偏移量
    private int mSaveOffset;//画布上一个放手点X,用于滑动计算
    private int moveX;//画布滑动X
    private int distance;//画布当前滑动与按下点之间X偏移量
    private int downX;
    private int downY;
    private int mDrawOffset; //画布绘制X偏移量
    private int selectIndex; //画布选中拐点索引

    private String[] mColor = new String[] {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    private Context mContext;
    public CaloriesRecordDayView(Context context) {
        super(context);
        //设置字体
        mPaint.setTextSize(12 * TabSportsNewCaloriesDayActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public CaloriesRecordDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaloriesRecordDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentSize(int width, int height){
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setMarginTop(int margin){
        marginTop = margin;
    }

    public void setSpace(int space){
        mSpace = space;
        // Fits 24 bars and 23 gaps in the content width: for width 480 and space 4, mWidth is (480
        // - 92) / 24 = 16 by integer division, leftOffset is 8 and rightOffset is 480 - 16 - 4 =
        // 460.
        mWidth = (mContentWidth - 23*mSpace)/24;
        mHeight = mContentHeight;

        leftOffset = mWidth/2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight/10;
        textOffsetY = (int) (10 * TabSportsNewCaloriesDayActivity.scale);
        lineSize =  (int) (1 * TabSportsNewCaloriesDayActivity.scale);
    }

    //setData方法需在最后调整，用于计算柱状图最终绘制高度
    public void setData(float[] data){
        // mData is read at indexes 0 to 23 here and in onDraw, so it needs at least 24 entries;
        // average always divides by 24 whatever the array length.
        mData = data;

        float sum = 0;
        for(int i=0; i<mData.length; i++){
            if(mData[i] > maxData)
                maxData = mData[i];
            sum += mData[i];
        }

        average = sum / 24;

        for(int i = 0; i< stepHeight.length; i++){
            // The height scale has floors: a maximum up to 50 gives 50, up to 200 gives 200, and
            // anything above uses the maximum itself. Example: maximum 120 and marginTop 300 give
            // scale 200, so a value of 60 becomes a 90 px bar.
            float standard = maxData > 50?maxData <=200?200:maxData:50;
            mHeight = (int) (maxData/standard*marginTop);
            stepHeight[i] = (int) (mData[i]/standard*marginTop);
        }
    }

    //绘制柱状图
    @Override
    protected void onDraw(Canvas canvas) {
        for(int i=0; i<24; i++){
            // The colour scale has a floor of 100 rather than the 50 used for heights. With
            // maximum 80 the scale is 100, so values up to 33.3 get the first colour, up to 66.7
            // the second, and anything higher the third.
            float standard = maxData > 100?maxData <= 200?200:maxData:100;
            //绘制柱状图
            if(mData[i] <= standard * 0.33333334f){
                mPaint.setColor(Color.parseColor(mColor[0]));
            }else if(mData[i] > standard*0.33333334f && mData[i] <= standard*0.6666667f){
                mPaint.setColor(Color.parseColor(mColor[1]));
            }else{
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = (mWidth + mSpace) * i;
            // Bars grow upward from the baseline at marginTop; a negative height would put top
            // below it, so top is pinned to the baseline.
            int top = marginTop - stepHeight[i];
            if (top > marginTop)
                top = marginTop;
            int right = left + mWidth;
            int bottom = marginTop;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        mPaint.setColor(Color.parseColor(mColor[5]));
        //绘制指标线
        canvas.drawRect(mDrawOffset, 0, mDrawOffset+lineSize, marginTop, mPaint);
        int pointX = mDrawOffset + leftOffset;
        // Text sits to the right of the indicator for hours 0 to 11 and to its left from 12 on,
        // which keeps it inside the chart near either edge.
        if(selectIndex < 12) {
            pointX += textOffsetY*2;
            mPaint.setTextAlign(Paint.Align.LEFT);
        }else{
            pointX -= textOffsetY*2;
            mPaint.setTextAlign(Paint.Align.RIGHT);
        }
        //绘制指标线数值
        if(mData[selectIndex] > 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(selectIndex + " " + mContext.getString(R.string.sleeps_hint_hours), pointX, textOffsetY, mPaint);
            canvas.drawText(mData[selectIndex] + " " + mContext.getString(R.string.kcal), pointX, textOffsetY * 2, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        // Labels 0, 6, 12 and 18 sit at quarter widths shifted by half a bar; 23 sits one full bar
        // width in from the right edge.
        canvas.drawText("0", leftOffset, marginTop + textOffsetY, mPaint);
        canvas.drawText("6", leftOffset + mContentWidth*1/4, marginTop + textOffsetY, mPaint);
        canvas.drawText("12", leftOffset + mContentWidth*2/4, marginTop + textOffsetY, mPaint);
        canvas.drawText("18", leftOffset + mContentWidth*3/4, marginTop + textOffsetY, mPaint);
        canvas.drawText("23", mContentWidth - leftOffset*2, marginTop + textOffsetY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                // Saving the current offset on each down lets a new drag continue from where the
                // last one stopped.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;

                mDrawOffset = mSaveOffset + distance;
                // Any offset below half a bar width snaps to 0, the left edge, rather than to
                // leftOffset.
                if(mDrawOffset < leftOffset)
                    mDrawOffset = 0;
                if(mDrawOffset > rightOffset)
                    mDrawOffset = rightOffset;

                // Maps the line to a bar: with bar 16 and space 4, offset 100 gives (100 + 8) / 20
                // = 5, so hour 5 is selected.
                selectIndex = (mDrawOffset+leftOffset)/(mWidth+mSpace);
                if(selectIndex > 23)
                    selectIndex = 23;

                this.postInvalidate();//重绘制
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        // Returning true claims the gesture, so move events keep arriving after the down.
        return true;
    }
}
