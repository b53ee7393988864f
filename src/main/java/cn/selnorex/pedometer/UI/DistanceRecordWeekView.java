/*
 * Draws a seven-day bar chart of distances with date labels, and a draggable vertical line that
 * picks one day and shows its distance in miles or km. The calls must run in order:
 * setContentSize, then setSpace, which derives bar width and offsets, then setData, which copies
 * the records into mObj, truncates each km value to two decimals and turns it into a bar gap, then
 * setStandard. onDraw reads exactly seven entries of mObj together with stepHeight, the goal and
 * mDrawOffset. onTouchEvent moves mDrawOffset, clamps selectIndex to 0 through 6, and asks for a
 * redraw.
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
import cn.selnorex.pedometer.activity.TabSportsNewDistanceWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.august.fit.activity.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceRecordWeekView extends View{
	private static final String TAG = "StepRecordWeekView";
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Indexes 0 to 2 are the distance bands of the bars, 4 is the label color and 5 is the
	 * selection line.
	 */
	private String[] mColor = {"#A83632","#2E68FF","#1B7A43","#242424","#000000","#B9BABB"};
	private int mContentWidth;
	private int mContentHeight;
	private int mSpace;
	private int mWidth;
	private int mHeight;
	private int selectIndex;
	
	
	private List<AllRecordData> mList;
	/**
	 * Gap in pixels above each bar, appended in record order by setData and read by index in
	 * onDraw.
	 */
	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
	
	private int topOffset;
	private int textOffsetY;
	private int lineSize;
	private int downX;
	private int downY;
	private int moveX;
	
	private int moveY;
	
	private int mSaveOffset;
	private int mDrawOffset;
	
	private int leftOffset;
	private int rightOffset;
	
	private int distance;
	
	private int pageCount;
	
	private float maxData;
	private float average;
	private float standard;
	private int standardHeight;
	private int marginTop;
	private LoadCallBack loadCallBack;
	/**
	 * Array copy of the records handed to setData; onDraw casts each entry back to AllRecordData.
	 */
	private Object[] mObj;
	private int lengthunit = 0; // 0 is feet, 1 is metric
	private Context context;
	
	public DistanceRecordWeekView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
	}
	
	public DistanceRecordWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Only this constructor configures the paint; views built with the other constructors depend
	 * on onDraw setting sizes and colors.
	 */
	public DistanceRecordWeekView(Context context) {
		super(context);
		mPaint.setTextSize(12 * TabSportsNewActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		this.context = context;
	}
	
	public void setMarginTop(int offset){
		this.marginTop = offset;
	}
	
	public void setContentSize(int width,int height){
		mContentWidth = width;
		mContentHeight = height;
		Log.d(TAG, "==mContentWidth:"+mContentWidth);
		Log.d(TAG, "==mContentHeight:"+mContentHeight);
	}

	public void setSpace(int space){
		mSpace = space;
		
		// The width is split into eight slots for seven bars; for example, width 640 and space 8
		// give (640-56)/8 = 73, so leftOffset is 36 and rightOffset is 559.
		mWidth = (mContentWidth-mSpace*7)/(7+1);
		
		mHeight = mContentHeight;
		leftOffset =  mWidth/2;
		rightOffset = mContentWidth - mWidth - mSpace;
		topOffset = mHeight/10;
		textOffsetY = (int) (10* TabSportsNewDistanceWeekActivity.scale);
		lineSize = (int) (1*TabSportsNewDistanceWeekActivity.scale);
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
	 * A unit preference of "0" selects miles and any other non-null value selects km; a null
	 * preference keeps the previous unit.
	 */
	public void setData(List<AllRecordData> recordlist){
		String saveheightunit = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", 1);
		if (saveheightunit != null) {
			if (saveheightunit.equals("0")) {
				lengthunit = 0;
			}//feet
			else {
				lengthunit = 1;
			}// metric
		}
		mObj = new Object[recordlist.size()];
		for (int i = 0; i < recordlist.size(); i++) 
		{
			mObj[i]=recordlist.get(i);
		}
		
		float total = 0;
		for(int i=0;i<mObj.length;i++){
			float dist = 0;
			dist=(float)((AllRecordData)mObj[i]).dist/1000;
			
			if(dist>0){
				String strDist = Float.toString(dist);
				Log.d(">>>>>", "----------strDist:"+strDist);
				// This truncates instead of rounding: 5678 m gives "5.678", the text is cut at the
				// dot's index plus 3, and the result is 5.67.
				dist =Float.parseFloat(strDist.substring(0, Math.min(strDist.indexOf(".")+3, strDist.length())));//Float截取小数点后两位
			}
						
			if(dist > maxData){
				maxData = dist;
			}
			total  = total + dist;
		}
		// The sum is divided by 7 whatever the number of records.
		average = total/7;

		
		for(int i=0;i<mObj.length;i++){
			float currentSteps=0;
			currentSteps=(float)((AllRecordData)mObj[i]).dist/1000;
			if(currentSteps>0){
				String strcurrentSteps = Float.toString(currentSteps);
				Log.d(">>>>>", "----------strDist:"+strcurrentSteps);
				currentSteps =Float.parseFloat(strcurrentSteps.substring(0, Math.min(strcurrentSteps.indexOf(".")+3, strcurrentSteps.length())));//Float截取小数点后两位
			}

			float rate = 1;
			if(maxData != 0){
				// With max 10, a day of 4 and 180 usable pixels, the rate is 0.6 and the gap is
				// 108.
				rate = (maxData-currentSteps)/maxData;
			}
			int height = (int) ((mHeight-textOffsetY)*rate);
			stepHeight.add(height);
		}
	}

	/**
	 * The rate stays 0 when the goal is at or above the maximum, and it is 0.5 when all distances
	 * are zero.
	 */
	public void setStandard(int standard){
		this.standard = standard;
		float rate = 0;
		if(maxData != 0){
			if((maxData-standard)>0){
				rate = (maxData-standard)/maxData;
			}
		}else {
			rate = 0.5f;
		}
		
		standardHeight = (int) ((mHeight-textOffsetY)*rate);
	}
	
	public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

/**
 * Callback that can be stored with setLoadCallBack; load takes no arguments and returns nothing.
 */
public interface LoadCallBack{
        public void load();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The loop always reads indexes 0 to 6 of mObj, so setData must have been given at least
		// seven records before the first draw.
		for(int i=0;i<7;i++){
			double dist = 0;
			AllRecordData data = (AllRecordData)mObj[i];
			
			String strDist = Double.toString(data.dist/1000.0);
			Log.d(">>>>>", "----------strDist:"+strDist);
			// When fewer than two digits follow the dot, the whole string is parsed; "5.6" has its
			// dot at 1, so 4 > 3 and 5.6 is kept.
			int ss = strDist.indexOf(".")+3;
			if (ss<=strDist.length()) {
				dist = Double.parseDouble(strDist.substring(0, ss));//截取小数点后两位
			}else {
				dist = Double.parseDouble(strDist);
			}
			
			float kmMax=maxData>standard?maxData:standard;   // scale by the larger of the max value and the goal
		 	if(dist<=(0.33333334f*kmMax)) {
				mPaint.setColor(Color.parseColor(mColor[0]));
			}
		 	else{
		 		if(dist>(0.33333334f*kmMax)&&dist<=(0.6666667f*kmMax)){
					mPaint.setColor(Color.parseColor(mColor[1]));
				}
		 		else{
					mPaint.setColor(Color.parseColor(mColor[2]));
		 		}
				
			}// the step rate  Red（0~0.33） blue（0.33~0.6667）Green（0.6667~1）
			
			int left = i*(mWidth+mSpace)+ 0;
			// Week bars start lower than month bars because topOffset is doubled; the clamp below
			// keeps a small positive day at least 2 px tall.
			int top = topOffset*2 + stepHeight.get(i);
			if(dist > 0.0){
				if(top > marginTop){
					top = marginTop-2;
				}
				int right = left + mWidth;
				int bottom = marginTop;
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
			mPaint.setColor(Color.parseColor(mColor[5]));
			// The selection line is drawn again on each pass at the same x, so it ends up under
			// later bars.
			canvas.drawRect(mDrawOffset, 0, mDrawOffset+lineSize, marginTop, mPaint);//draw the selection line
			
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(10* TabSportsNewDistanceWeekActivity.scale);
			// Each date is centred under its bar: leftOffset is half a bar width, added to the
			// slot's left edge.
			canvas.drawText(data.date, leftOffset+i*mWidth+i*mSpace, marginTop+textOffsetY, mPaint);
		}
		
		int textX;
		// For the first four days the text sits right of the line, and for later days it is
		// right-aligned to the left of the line, so it stays inside the view.
		if(selectIndex < 4){
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = (leftOffset+mDrawOffset);
		}else{
			mPaint.setTextAlign(Paint.Align.RIGHT);
			textX = (leftOffset+mDrawOffset)-textOffsetY*2;
		}
		
		double distance;
		
		// selectIndex starts at 0, so before any drag the first day is shown, and the text uses
		// the untruncated distance.
		AllRecordData data= (AllRecordData)mObj[selectIndex];
		distance= (double)data.dist/1000;
		if(data.dist != 0.0) {
			mPaint.setColor(Color.parseColor("#000000"));// set the index 's color
			if (lengthunit == 0){
				canvas.drawText(TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(distance))) +" "+ context.getString(R.string.feetmiles), textX, (textOffsetY*2), mPaint);
			} else {
				canvas.drawText(TimesrUtils.getFormatData(String.valueOf(distance))+" " +context.getString(R.string.km), textX, (textOffsetY*2), mPaint);
			}


		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("event.getX()  "+event.getX());  
		int index = 0;
	    switch(event.getAction())
	    {
	    case MotionEvent.ACTION_DOWN:
	        downX = (int) event.getX();  
	        this.downY = (int)event.getY();  
	    	this.mSaveOffset = this.mDrawOffset;		//保存当前的偏移量
	    	break;
	    case MotionEvent.ACTION_MOVE:  
	        moveX = (int) event.getX();  
	        distance = moveX-downX;
	        this.mDrawOffset = this.mSaveOffset+distance;
	        System.out.println("mDrawOffset"+mDrawOffset);
	        //限制一下滑动的坐标范围
	        if(mDrawOffset < leftOffset){
	        	mDrawOffset = 0;
	        }
	        if(mDrawOffset > rightOffset){
	        	mDrawOffset = rightOffset;
	        }
	        // With bar width 73 and space 8, an offset of 200 gives (200+36)/81 = day index 2.
	        index = ((mDrawOffset+leftOffset)/(mWidth+mSpace));
	        // The result is capped at the last of the seven days.
	        if(index >= 7){
	        	index = 6;
	        }
	        this.selectIndex = index;
	        this.postInvalidate();
	        break;
	    case MotionEvent.ACTION_UP:  
	    	System.out.println("mDrawOffset--------------"+mDrawOffset);
	    	break;
	    }
	    // Returning true consumes the down event, so the move events that drive the line keep
	    // arriving.
	    super.onTouchEvent(event);
	    return true;
	}
	
	
}
