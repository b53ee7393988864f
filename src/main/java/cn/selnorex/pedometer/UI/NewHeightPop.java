/*
 * Shows a bottom popup with three wheels for picking a height: a whole-number wheel, a fraction
 * wheel and a unit wheel offering ft in and cm. Each settled scroll writes the three wheel indexes
 * into the static PublicData height fields. The caller's Save and Cancel listener therefore reads
 * the pick from there rather than from this popup. Turning the unit wheel calls SetUnit, which
 * swaps the arrays shown on the two value wheels and converts the last selected indexes into the
 * other unit. mCurrentIntValItem and mCurrentDecValItem carry the selection between these calls.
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

import apps.utils.PublicData;

import cn.august.fit.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class NewHeightPop extends PopupWindow {
    private Button btn_save = null;
    private Button btn_Cancel = null;
    private View mMenuView;
    private kankan.wheel.widget.WheelView wheelHeightIntView;
    private kankan.wheel.widget.WheelView wheelHeightDecView;
    private kankan.wheel.widget.WheelView wheelHeightUnitView;
    private ArrayWheelAdapter<String> dayAdapter;
    private OnWheelScrollListener wheelScrollListener;
    private Activity context;
    /**
     * Index selected on the whole-number wheel, updated by the scroll listener and rewritten by
     * SetUnit on a unit change; it is an index into whichever array the wheel currently shows, not
     * a height value.
     */
    private int mCurrentIntValItem = 0;
    private int mCurrentDecValItem = 0;
    /**
     * Unit index applied by the last SetUnit call; it stays -1 until the first call, so the
     * constructor's call only loads the wheels and does no conversion.
     */
    private int mBeforeUnit = -1;

    /**
     * Copies the current indexes of all three wheels into PublicData; runs at the end of SetUnit
     * and, from the unit wheel listener, just before it.
     */
    private void SaveWheelHeightData() {
        PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
        PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
        PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();
    }

    /**
     * Rebuilds both value wheels for unit index value (0 for ft in, anything else for cm),
     * converts the held selection if the unit really changed, then moves the wheels to it and
     * saves.
     */
    private void SetUnit(int value) {
        int iUnitDiff = -1;
        // Conversion runs only when a previous unit is known and differs, so reselecting the same
        // unit keeps the indexes unchanged.
        if (mBeforeUnit != -1 && value != mBeforeUnit) {

            iUnitDiff = 1;
        }
        mBeforeUnit = value;
        ArrayWheelAdapter<String> WheelIntAdapter = null;
        ArrayWheelAdapter<String> WheelDecAdapter = null;
        if (value == 0) {
            WheelIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeightFt_Int);
            WheelDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeightFt_Dec);
        } else {
            WheelIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeight_Int);
            WheelDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeight_Dec);
        }
        // Both adapters draw their items with the wheel_text_item layout and its text view.
        WheelIntAdapter.setItemResource(R.layout.wheel_text_item);
        WheelIntAdapter.setItemTextResource(R.id.text);
        wheelHeightIntView.setViewAdapter(WheelIntAdapter);
        wheelHeightIntView.invalidate();
        WheelDecAdapter.setItemResource(R.layout.wheel_text_item);
        WheelDecAdapter.setItemTextResource(R.id.text);
        wheelHeightDecView.setViewAdapter(WheelDecAdapter);
        wheelHeightDecView.invalidate();

        // unit switched: convert the current selection between cm and ft/in
        if (iUnitDiff == 1) {
            if (value == 0) {
                // Parses the joined text of the cm whole and fraction entries and truncates it,
                // then 0.3937008 turns cm into whole inches: 170 cm gives 66.93, so 66 inches,
                // which splits into 5 ft and 6 in.
                int valIntDec = (int) Float.valueOf(PublicData.arrHeight_Int[mCurrentIntValItem] + PublicData.arrHeight_Dec[mCurrentDecValItem]).floatValue();
                int valFt = (int) ((double) valIntDec * 0.3937008);

                int valInt = valFt / 12;
                int valDec = valFt % 12;

                // Feet are held to 3 through 7; taller becomes 7 ft 11 in and shorter 3 ft 0 in.
                // The feet wheel index is feet minus 3, so 5 ft 6 in lands on items 2 and 6.
                if (valInt > 7) {
                    valInt = 7;
                    valDec = 11;
                }else if (valInt < 3) {
                    valInt = 3;
                    valDec = 0;
                }


                mCurrentIntValItem = (valInt - 3);
                mCurrentDecValItem = valDec;
            } else if (value == 1) {
                // Reads feet from the first character of the feet entry and treats the fraction
                // index as inches: 5 ft with index 6 gives 66 inches.
                int valIntDec = (int) Float.valueOf(String.valueOf(Integer.parseInt(PublicData.arrHeightFt_Int[mCurrentIntValItem].substring(0, 1)) * 12 + mCurrentDecValItem)).floatValue();

                // Converts inches to cm with 2.54 and truncates; the cm wheel index is cm minus
                // 90, so 66 inches, 167.64 cm, becomes item 77, and the fraction resets to 0.
                mCurrentIntValItem = ((int) ((double) valIntDec * 2.54) - 90);
                mCurrentDecValItem = 0;
            }
        }

        // Applies the held indexes to the freshly set adapters whether or not a conversion ran.
        wheelHeightIntView.setCurrentItem(mCurrentIntValItem);
        wheelHeightDecView.setCurrentItem(mCurrentDecValItem);
        SaveWheelHeightData();
    }

    /**
     * getVal_Int and getVal_Dec seed the held selection, getHeightUnit picks the starting unit,
     * items sets how many rows each wheel shows, and itemsOnClick serves both buttons.
     */
    public NewHeightPop(Activity dayActivity, String[] before_txt, int getVal_Int, String[] after_txt, int getVal_Dec, String[] heightUnit, int getHeightUnit, int items, View.OnClickListener itemsOnClick) {
        super(dayActivity);
        context = dayActivity;
        mCurrentIntValItem = getVal_Int;
        mCurrentDecValItem = getVal_Dec;
        LayoutInflater inflater = (LayoutInflater) dayActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_height_view, null);

        wheelScrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
            }

            // Shared by both value wheels; keeping the held indexes current lets a later unit
            // switch convert what the user last chose.
            public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
                PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
                PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
                PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();
                mCurrentIntValItem = wheelHeightIntView.getCurrentItem();
                mCurrentDecValItem = wheelHeightDecView.getCurrentItem();
            }
        };

        wheelHeightIntView = (kankan.wheel.widget.WheelView) mMenuView.findViewById(R.id.Height_Int);
        wheelHeightDecView = (kankan.wheel.widget.WheelView) mMenuView.findViewById(R.id.Height_Dec);
        wheelHeightUnitView = (kankan.wheel.widget.WheelView) mMenuView.findViewById(R.id.Height_Unit);
        btn_save = (Button) mMenuView.findViewById(R.id.HeightWheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.HeightWheelCancel);
        btn_save.setOnClickListener(itemsOnClick);
        btn_Cancel.setOnClickListener(itemsOnClick);

        wheelHeightIntView.setVisibleItems(items);
        wheelHeightIntView.addScrollingListener(wheelScrollListener);
        wheelHeightIntView.setId(1);
        wheelHeightDecView.setVisibleItems(items);
        wheelHeightDecView.addScrollingListener(wheelScrollListener);
        wheelHeightDecView.setId(2);

        ArrayWheelAdapter<String> weightUnitAdapter = new ArrayWheelAdapter<String>(dayActivity, new String[]{"ft in", "cm"});
        weightUnitAdapter.setItemResource(R.layout.wheel_text_item);
        weightUnitAdapter.setItemTextResource(R.id.text);
        wheelHeightUnitView.setViewAdapter(weightUnitAdapter);
        wheelHeightUnitView.setVisibleItems(items);
        wheelHeightUnitView.setCurrentItem(getHeightUnit);
        wheelHeightUnitView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
            }

            // Saves first; SetUnit then converts from the held indexes, which still refer to the
            // previous unit's arrays.
            public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
                SaveWheelHeightData();
                SetUnit(wheel.getCurrentItem());
            }
        });
        wheelHeightUnitView.setId(3);
        // Must run after all three wheels are found, since SetUnit reads the unit wheel when it
        // saves.
        SetUnit(getHeightUnit);
        PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
        PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
        PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();


        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // Semi-transparent black backdrop behind the content.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // A touch released above the top of pop_layout, on the dimmed area, dismisses the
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
