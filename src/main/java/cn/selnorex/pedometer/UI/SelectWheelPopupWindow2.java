package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import cn.august.fit.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;

/**
 * SelectWheelPopupWindow with save and cancel buttons (R.id.WheelSave / R.id.WheelCancel), both
 * sent to btnOnClick, and an optional dismiss listener.
 */
public class SelectWheelPopupWindow2 extends SelectWheelPopupWindow {

    public SelectWheelPopupWindow2(Activity context, String[] items, int visibleItems, int currentItem,
                                   OnWheelScrollListener wheelScrollListener,
                                   PopupWindow.OnDismissListener onDismissListener,
                                   View.OnClickListener btnOnClick) {
        super(context, R.layout.wheel_select_view2, items, visibleItems, currentItem, wheelScrollListener);
        mMenuView.findViewById(R.id.WheelSave).setOnClickListener(btnOnClick);
        mMenuView.findViewById(R.id.WheelCancel).setOnClickListener(btnOnClick);
        this.setOnDismissListener(onDismissListener);
    }
}
