/*
 * Draws a bar chart of daily distances for a month, with one bar per record in 31 equal slots, and
 * shows the selected day's distance next to a vertical line the user drags. The setup calls must
 * run in order: setContentSize, then setSpace, which derives bar width and offsets from the
 * content width, then setData, which needs those heights to turn each distance into a bar gap,
 * then setStandard, which reads maxData from setData. onDraw reads the per-day gaps, the goal and
 * the drag offset. onTouchEvent updates the offset and the selected index and asks for a redraw.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.TabSportsNewDistanceMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.august.fit.activity.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceRecordMonthView extends View{
	
	/**
	 * One paint serves every bar, label and line, so onDraw resets its color, size and alignment
	 * before each use.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Indexes 0 to 2 are the distance bands of the bars, 4 is the label color and 5 is the
	 * selection line; index 3 is not read here.
	 */
	private String[] mColor = {"#A83632","#2E68FF","#1B7A43","#242424","#000000","#B9BABB"};
	private int mContentWidth;
	private int mContentHeight;
	private int mSpace;
	private int mZWidth;
	private int mZHeight;
	private int selectIndex;
	
	private List<AllRecordData> data;
	/**
	 * Gap in pixels above each bar, appended in record order by setData; a larger gap means a
	 * shorter bar.
	 */
	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
	
	private int topOffset;
	private int textOffsetY;
	private int lineSize;
	private int downX;
	private int downY;
	private int moveX;
	
	/**
	 * mSaveOffset keeps the line position at finger-down; mDrawOffset is the line's current x,
	 * which is that position plus the drag delta.
	 */
	private int mSaveOffset;
	private int mDrawOffset;
	
	private int leftOffset;
	private int rightOffset;
	
	private int distance;
	
	private int pageCount;
	
	private float maxData;
	private float average;
	private int standard;
	private int standardHeight;
	private int marginTop;
	
	private Context context;
	
	private int lengthunit = 0; // 0 is feet, 1 is metric
	
	public DistanceRecordMonthView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public DistanceRecordMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Only this constructor sets up the paint; views built with the other constructors rely on
	 * onDraw setting text size and colors.
	 */
	public DistanceRecordMonthView(Context context) {
		super(context);
		mPaint.setTextSize(12 * TabSportsNewDistanceMonthActivity.scale);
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
	}

	public void setSpace(int space){
		mSpace = space;
		
		// Thirty gaps and 31 bars share the width; for example, width 620 and space 4 give
		// (620-120)/31 = 16.
		mZWidth = (mContentWidth-mSpace*30)/31;
		
		mZHeight = mContentHeight;
		leftOffset =  mZWidth/2;
		rightOffset = mContentWidth - mZWidth - mSpace;
		topOffset = mZHeight/10;
		textOffsetY = (int) (10*TabSportsNewDistanceMonthActivity.scale);
		lineSize = (int) (1*TabSportsNewDistanceMonthActivity.scale);
		
	}
	
	/**
	 * A preference of "0" selects miles and any other non-null value selects km; a null preference
	 * keeps the previous unit.
	 */
	public void setData(List<AllRecordData> data){
		

		String saveheightunit = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", 1);
		if (saveheightunit != null) {
			if (saveheightunit.equals("0")) {
				lengthunit = 0;
			}//feet
			else {
				lengthunit = 1;
			}// metric
		}
		
		this.data = data;
		this.pageCount = (data.size()/31);
		
		float total = 0;
		for(int i=0;i<data.size();i++){
			float dist=0;
			// km rounded to two decimals
			dist = Math.round((float)data.get(i).dist/1000.0F*100.0F)/100.0F;
			
			if(dist > maxData){
				maxData = dist;
			}
			total  = total + dist;
		}
		average = total/(float)data.size();

		
		for(int i=0;i<data.size();i++){
			float currentSteps=0;
			currentSteps = Math.round((float)data.get(i).dist/1000.0F*100.0F)/100.0F;

			float rate = 1;
			if(maxData != 0){
				// The gap grows as a day falls below the maximum; with max 10, a day of 5 and 180
				// usable pixels, the gap is 90.
				rate = (maxData-currentSteps)/maxData;
			}
			int height = (int) ((mZHeight-textOffsetY)*rate);
			stepHeight.add(height);
		}
	}

	/**
	 * The rate stays 0 (line at the top) when the goal is at or above the maximum, and it is 0.5
	 * when there is no nonzero data.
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
		
		standardHeight = (int) ((mZHeight-textOffsetY)*rate);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i=0;i<data.size();i++){
			float dist = 0;
			dist = Math.round((float)data.get(i).dist/1000.0F*100.0F)/100.0F;
			float kmMax=maxData>standard?maxData:standard;   // scale by the larger of the max value and the goal
		 	// With kmMax 9, days up to 3 km are red, days up to 6 km are blue, and longer days are
		 	// green.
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
			
			int left = i*(mZWidth+mSpace)+ 0;
			int top = topOffset +stepHeight.get(i);
			// Days with zero distance get no bar, and the top is held at least 2 px above the
			// baseline, so a tiny distance still shows a sliver.
			if(dist > 0){
				if(top > marginTop){
					top = marginTop-2;
				}
				int right = left + mZWidth;
				int bottom = marginTop;
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
			
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(7* TabSportsNewDistanceMonthActivity.scale);
			// Only odd day numbers (1, 3, 5, …) are labelled, which keeps the 31 labels from
			// crowding.
			if((i+1)% 2 == 1){
				canvas.drawText("" + (i+1), left + mZWidth/2, marginTop+ textOffsetY*1, mPaint);
			}

		}
		
		mPaint.setColor(Color.parseColor(mColor[5]));
		canvas.drawRect(mDrawOffset, 0, mDrawOffset+lineSize, marginTop, mPaint);
		
		mPaint.setTextSize(10* TabSportsNewDistanceMonthActivity.scale);
		int textX;
		// The text goes right of the line for the first 15 days and left of it after that, so it
		// stays on screen.
		if(selectIndex < 15){
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = (leftOffset+mDrawOffset)+textOffsetY*1;
		}else{
			mPaint.setTextAlign(Paint.Align.RIGHT);
			textX = (leftOffset+mDrawOffset)-textOffsetY*1;
		}
		
		float distance;
		// The bounds check lets an empty list or an index past the end draw no text.
		if(data.size() > 0 && data.size() > selectIndex){
			distance=(float)(data.get(selectIndex).dist/1000.0);
			if(distance > 0){
				mPaint.setColor(Color.parseColor("#000000"));// set the index 's color
				if(lengthunit == 0) {
					canvas.drawText(TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(distance))) +" "+context.getString(R.string.feetmiles), textX, (textOffsetY*2), mPaint);
				} else {
					canvas.drawText(TimesrUtils.getFormatData(String.valueOf(distance))+" " +context.getString(R.string.km), textX, (textOffsetY*2), mPaint);
				}
			}
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = 0;
	    switch(event.getAction())
	    {
	    case MotionEvent.ACTION_DOWN:
	        downX = (int) event.getX();  
	        downY = (int) event.getY();  
	    	mSaveOffset = mDrawOffset;		//保存当前的偏移量
	    	break;
	    case MotionEvent.ACTION_MOVE:  
	        moveX = (int) event.getX();  
	        distance = moveX-downX;
	        mDrawOffset = mSaveOffset+distance;
	        //限制一下滑动的坐标范围
	        if(mDrawOffset < leftOffset){
	        	mDrawOffset = 0;
	        }
	        if(mDrawOffset > rightOffset){
	        	mDrawOffset = rightOffset;
	        }
	        // With bar width 16 and space 4, an offset of 100 gives (100+8)/20 = day index 5.
	        index = ((mDrawOffset+leftOffset)/(mZWidth+mSpace));
	        if(index >= data.size()){
	        	index = data.size() - 1;
	        }
	        selectIndex = index;
	        this.postInvalidate();
	        break;
	    case MotionEvent.ACTION_UP:  
	    	break;
	    }
	    // Returning true for every action lets the view keep receiving move events after the
	    // finger goes down.
	    super.onTouchEvent(event);
	    return true;
	}
	
	
}
