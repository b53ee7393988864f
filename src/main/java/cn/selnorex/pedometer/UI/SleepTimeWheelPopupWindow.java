/*
 * Builds a full-width bottom popup for picking a sleep or wake time from three wheels: day
 * (yesterday or today), hour 0–23 and minute 0–59. The caller supplies each wheel's starting
 * index, one scroll listener shared by all three wheels, and one click listener shared by the save
 * and cancel buttons, so those listeners must tell their sources apart themselves. The
 * set*CurrentItem methods move a wheel after the popup is built, using the same indices as the
 * constructor.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import cn.august.fit.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 起床时间和就寝时间 滑轮 弹出对话框
 */
public class SleepTimeWheelPopupWindow extends PopupWindow {

    private View mMenuView;
    private Button btn_save = null, btn_Cancel = null;

    private kankan.wheel.widget.WheelView wheel_hour;
    private kankan.wheel.widget.WheelView wheel_minute;
    private kankan.wheel.widget.WheelView wheel_day;

    public SleepTimeWheelPopupWindow(Activity context, int visbleItem,
                                     int wheelDayValue, int wheelHourValue, int wheelMinuteValue,
                                     OnWheelScrollListener wheelScrollListener, View.OnClickListener btnOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_time_sleep_view, null);

        // 设置day滚轮的相关参数
        String[] dayData = {context.getString(R.string.Yesterday), context.getString(R.string.today1)};
        ArrayWheelAdapter adapterDay = new ArrayWheelAdapter(context, dayData);

        wheel_day = mMenuView.findViewById(R.id.wheel_sleep_day);
        wheel_day.setViewAdapter(adapterDay);
        // The ids 1, 2 and 3 replace the layout ids, so the shared scroll listener can tell the
        // day, hour and minute wheels apart by the id of the wheel it receives.
        wheel_day.setId(1);

        // 设置hour滚轮的相关参数
        NumericWheelAdapter wheelHour = new NumericWheelAdapter(context, 0, 23, "%02d");
        wheel_hour = mMenuView.findViewById(R.id.wheel_sleep_hour);
        wheel_hour.setViewAdapter(wheelHour);
        wheel_hour.setId(2);

        // 设置minute滚轮的相关参数
        NumericWheelAdapter wheelMinute = new NumericWheelAdapter(context, 0, 59, "%02d");
        wheel_minute = mMenuView.findViewById(R.id.wheel_sleep_minute);
        wheel_minute.setViewAdapter(wheelMinute);
        wheel_minute.setId(3);


        //设置可见项目数
        wheel_day.setVisibleItems(visbleItem);
        wheel_hour.setVisibleItems(visbleItem);
        wheel_minute.setVisibleItems(visbleItem);

        // 设置当前的项
        wheel_day.setCurrentItem(wheelDayValue);
        wheel_hour.setCurrentItem(wheelHourValue);
        wheel_minute.setCurrentItem(wheelMinuteValue);


        // 设置所有滚轮的监听事件
        wheel_day.addScrollingListener(wheelScrollListener);
        wheel_hour.addScrollingListener(wheelScrollListener);
        wheel_minute.addScrollingListener(wheelScrollListener);

        btn_save = mMenuView.findViewById(R.id.WheelSave);
        btn_Cancel = mMenuView.findViewById(R.id.WheelCancel);

        //设置按钮监听事件
        btn_save.setOnClickListener(btnOnClick);
        btn_Cancel.setOnClickListener(btnOnClick);

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    public void setWheelDayCurrentItem(int index) {
        wheel_day.setCurrentItem(index);
    }

    public void setWheelHourCurrentItem(int index) {
        wheel_hour.setCurrentItem(index);
    }

    public void setWheelMinuteCurrentItem(int index) {
        wheel_minute.setCurrentItem(index);
    }
}
