package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.august.fit.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 底部单滚轮选择框: one wheel over a String[]. It has no buttons; the caller's scroll listener
 * takes the value each time the wheel stops, and a touch outside closes the popup.
 */
public class SelectWheelPopupWindow extends PopupWindow {
    protected View mMenuView;
    private WheelView wheelView;

    public SelectWheelPopupWindow(Activity context, String[] items, int visibleItems, int currentItem,
                                  OnWheelScrollListener wheelScrollListener) {
        this(context, R.layout.wheel_select_view, items, visibleItems, currentItem, wheelScrollListener);
    }

    protected SelectWheelPopupWindow(Activity context, int layoutId, String[] items, int visibleItems,
                                     int currentItem, OnWheelScrollListener wheelScrollListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layoutId, null);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, items);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(R.id.text);
        wheelView = (WheelView) mMenuView.findViewById(R.id.wheel_select);
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(visibleItems);
        wheelView.setCurrentItem(currentItem);
        wheelView.addScrollingListener(wheelScrollListener);

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    public void setWheelCurrentItem(int index) {
        wheelView.setCurrentItem(index);
    }
}
