/*
 * Shows a bottom popup with three buttons whose clicks all go to the single listener the caller
 * passes in, so that listener must tell them apart by view. The constructor inflates
 * wheel_sleep_view, wires the buttons, and makes the window full width, focusable, animated with
 * AnimBottom and backed by a semi-transparent black drawable.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.august.fit.activity.R;

public class NewSleepPop extends PopupWindow {
    private Button sleepWheelStart = null;
    private Button sleepWheelAdd = null;
    private Button sleepWheelCancel = null;
    private Activity context;
    private View mMenuView;

    /**
     * dayActivity supplies the inflater and window context; itemsOnClick is shared by all three
     * buttons.
     */
    public NewSleepPop(Activity dayActivity, View.OnClickListener itemsOnClick) {
        super(dayActivity);
        this.context = dayActivity;
        LayoutInflater inflater = (LayoutInflater) dayActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_sleep_view, null);

        sleepWheelStart = (Button) mMenuView.findViewById(R.id.sleepWheelStart);
        sleepWheelAdd = (Button) mMenuView.findViewById(R.id.sleepWheelAdd);
        sleepWheelCancel = (Button) mMenuView.findViewById(R.id.sleepWheelCancel);
        sleepWheelStart.setOnClickListener(itemsOnClick);
        sleepWheelAdd.setOnClickListener(itemsOnClick);
        sleepWheelCancel.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Releasing a touch above the top of pop_layout, on the dimmed area, dismisses the
                // popup; returning true consumes every touch on the content view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}
