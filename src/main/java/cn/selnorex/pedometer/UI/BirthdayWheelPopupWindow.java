/*
 * Shows a bottom-anchored popup with year, month and day wheel pickers, filled from
 * caller-supplied string arrays and starting positions. The constructor sets up the year and month
 * wheels first, then calls updateDays, which reads them to size the day wheel to the real length
 * of the selected month. One scroll listener is shared by all three wheels. Lifting a finger above
 * the picker panel closes the popup.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.august.fit.activity.R;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 弹出生日修改菜单调用选择日期PopWindow
 */
public class BirthdayWheelPopupWindow extends PopupWindow {
    private Activity context;
    /**
     * Full list of day labels; updateDays shows only its first N entries, where N is the number of
     * days in the selected month.
     */
    private String[] arrDay;

    private WheelView wheelYearView;
    private WheelView wheelMonthView;
    private WheelView wheelDayView;
    private ArrayWheelAdapter<String> dayAdapter;

    private View mMenuView;

    public BirthdayWheelPopupWindow(Activity context, String[] arrYear, int currentYearPos, String[] arrMonth, int currentMonthPos, String[] arrDay, int currentDayPos, int visibleItems, OnWheelScrollListener onWheelScrollListener) {
        super(context);
        this.context = context;
        this.arrDay = arrDay;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.wheel_birthday_view, null);

        wheelYearView = (WheelView) mMenuView.findViewById(R.id.year);
        wheelMonthView = (WheelView) mMenuView.findViewById(R.id.month);
        wheelDayView = (WheelView) mMenuView.findViewById(R.id.day);

        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(context, arrYear);
        adapter1.setItemResource(R.layout.wheel_text_item);
        adapter1.setItemTextResource(R.id.text);
        wheelYearView.setViewAdapter(adapter1);
        wheelYearView.setVisibleItems(visibleItems);
        wheelYearView.setCurrentItem(currentYearPos);//当前item
        wheelYearView.addScrollingListener(onWheelScrollListener);
        // Ids 1, 2 and 3 let the one listener shared by the three wheels tell which wheel
        // scrolled.
        wheelYearView.setId(1);

        ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(context, arrMonth);
        adapter2.setItemResource(R.layout.wheel_text_item);
        adapter2.setItemTextResource(R.id.text);
        wheelMonthView.setViewAdapter(adapter2);
        wheelMonthView.setVisibleItems(visibleItems);
        wheelMonthView.setCurrentItem(currentMonthPos);//当前item
        wheelMonthView.addScrollingListener(onWheelScrollListener);
        wheelMonthView.setId(2);

        // Must run after the year and month wheels have their current items, because it reads
        // them; the caller's day position is applied afterwards.
        updateDays();
        wheelDayView.setVisibleItems(visibleItems);
        wheelDayView.setCurrentItem(currentDayPos);//当前item
        wheelDayView.addScrollingListener(onWheelScrollListener);
        wheelDayView.setId(3);

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);

        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch lifted at a y above the top of the pop_layout panel dismisses the popup;
                // touches inside the panel do nothing here.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including touches that do
                // not dismiss.
                return true;
            }
        });
    }


    /**
     * Year index 0 means 1990. The method reads the wheels' current positions on every call, so
     * calling it again after either wheel moves rebuilds the day list.
     */
    public void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the year and month so the date cannot roll over: if today
        // were the 31st, setting February would otherwise move the calendar into March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, wheelYearView.getCurrentItem() + 1990);
        calendar.set(Calendar.MONTH, wheelMonthView.getCurrentItem());

        // Example: year item 10 and month item 1 give February 2000, so maxDays is 29 and the
        // wheel shows arrDay[0..28]; if arrDay is shorter, copyOf pads the tail with null.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new ArrayWheelAdapter<String>(context, Arrays.copyOf(arrDay, maxDays));
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        wheelDayView.setViewAdapter(dayAdapter);

        // keep the selected day within the days of the month
        int curDay = Math.min(maxDays, wheelDayView.getCurrentItem() + 1);
        // If day 31 (item 30) was selected and the new month has 29 days, curDay becomes 29 and
        // the wheel animates to item 28.
        wheelDayView.setCurrentItem(curDay - 1, true);
    }
}
