/*
 * Shows a bottom popup with three wheels for picking a weight: a whole-number wheel, a fraction
 * wheel and a unit wheel offering lbs and kg. Each settled scroll copies the wheel indexes into
 * the static PublicData weight fields, where the caller's Save and Cancel listener finds them.
 * Turning the unit wheel calls SetUnit, which swaps the value wheels' arrays and converts the held
 * indexes between pounds and kilograms. mCurrentIntValItem and mCurrentDecValItem carry the
 * selection between the scroll listener and SetUnit.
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

public class NewWeightPop extends PopupWindow {
    private Button btn_save = null;
    private Button btn_Cancel = null;
    private View mMenuView;
    private kankan.wheel.widget.WheelView wheelWeightIntView;
    private kankan.wheel.widget.WheelView wheelWeightDecView;
    private kankan.wheel.widget.WheelView wheelWeightUnitView;
    private OnWheelScrollListener wheelScrollListener;
    private Activity context;
    /**
     * Index selected on the whole-number wheel, refreshed by the scroll listener and rewritten by
     * SetUnit on a unit change.
     */
    private int mCurrentIntValItem = 0;
    private int mCurrentDecValItem = 0;
    /**
     * Unit index from the last SetUnit call; -1 until the first call, so the constructor's call
     * skips conversion.
     */
    private int mBeforeUnit = -1;

    /**
     * Copies the three wheel indexes into PublicData; SetUnit ends with it and the unit listener
     * calls it first.
     */
    private void SaveWheelWeightData() {
        PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
        PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
        PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();
    }

    /**
     * Loads the lbs arrays for value 0 and the kg arrays otherwise, converts the held selection if
     * the unit changed, then moves the wheels and saves. Both units share the same fraction array.
     */
    private void SetUnit(int value) {
        int iUnitDiff = -1;
        // Conversion needs a known previous unit that differs, so picking the same unit again
        // leaves the indexes alone.
        if (mBeforeUnit != -1 && value != mBeforeUnit) {
            iUnitDiff = 1;
        }
        mBeforeUnit = value;
        ArrayWheelAdapter<String> WheelIntAdapter = null;
        ArrayWheelAdapter<String> WheelDecAdapter = null;
        if (value == 0) {
            WheelIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeightlbs_Int);
            WheelDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeight_Dec);
        } else {
            WheelIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeight_Int);
            WheelDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeight_Dec);
        }
        WheelIntAdapter.setItemResource(R.layout.wheel_text_item);
        WheelIntAdapter.setItemTextResource(R.id.text);
        wheelWeightIntView.setViewAdapter(WheelIntAdapter);
        wheelWeightIntView.invalidate();
        WheelDecAdapter.setItemResource(R.layout.wheel_text_item);
        WheelDecAdapter.setItemTextResource(R.id.text);
        wheelWeightDecView.setViewAdapter(WheelDecAdapter);
        wheelWeightDecView.invalidate();

        // unit switched: convert the current selection between kg and lbs
        if (iUnitDiff == 1) {
            if (value == 0) {
                // Parses the joined text of the kg whole and fraction entries, multiplies by
                // 2.2046226 to get pounds and turns the result back into text.
                String valIntDec = Float.valueOf(PublicData.arrWeight_Int[mCurrentIntValItem] + PublicData.arrWeight_Dec[mCurrentDecValItem]).toString();
                valIntDec = Double.toString((float) ((double) Float.valueOf(valIntDec) * 2.2046226));

                // Splits the text at the dot into whole pounds and the first decimal digit: 70.5
                // kg is about 155.43 lbs, giving 155 and 4.
                int posFlot = valIntDec.indexOf(".");
                int valInt = Integer.parseInt(valIntDec.substring(0, posFlot));
                int valDec = Integer.parseInt(valIntDec.substring(posFlot + 1, posFlot + 2));

                // The lbs wheel index is pounds minus 70, so 155 becomes item 85; lower values are
                // pinned to item 0.
                int setInt = (valInt - 70);
                if (setInt < 0)
                    setInt = 0;


                mCurrentIntValItem = setInt;
                mCurrentDecValItem = valDec;
            } else if (value == 1) {

                // Rebuilds a number from the lbs entry text, a dot and the fraction index as its
                // single digit, so entry 155 with index 4 reads as 155.4.
                float valIntDec = Float.valueOf(PublicData.arrWeightlbs_Int[mCurrentIntValItem] + "." + mCurrentDecValItem).floatValue();

                // The whole kilograms and one digit after the dot are kept. For example, 155.4 lbs
                // becomes 70.49, giving 70 and 4.
                double totalKg = (double) valIntDec * 0.4535924;
                int getTotalWeight = (int) totalKg;
                int valDec = (int) ((totalKg - getTotalWeight) * 10);

                // Kg wheel item 0 stands for 30 kg, so 70 becomes index 40, and smaller values are
                // pinned to 0. The fraction index is the digit taken above.
                int setInt = (getTotalWeight - 30);
                if (setInt < 0)
                    setInt = 0;


                mCurrentIntValItem = setInt;
                mCurrentDecValItem = valDec;
            }
        }

        // Applies the held indexes to the freshly set adapters, converted or not.
        wheelWeightIntView.setCurrentItem(mCurrentIntValItem);
        wheelWeightDecView.setCurrentItem(mCurrentDecValItem);
        SaveWheelWeightData();
    }

    /**
     * getVal_Int and getVal_Dec seed the held selection, getWeightUnit picks the starting unit,
     * items sets the visible rows per wheel, and itemsOnClick serves both buttons.
     */
    public NewWeightPop(Activity dayActivity, String[] before_txt, int getVal_Int, String[] after_txt, int getVal_Dec, String[] weightUnit, int getWeightUnit, int items, View.OnClickListener itemsOnClick) {
        super(dayActivity);
        context = dayActivity;
        mCurrentIntValItem = getVal_Int;
        mCurrentDecValItem = getVal_Dec;
        LayoutInflater inflater = (LayoutInflater) dayActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_weight_view, null);

        wheelScrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
            }

            // Shared by both value wheels; keeping the held indexes current lets a later unit
            // switch convert the latest pick.
            public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
                PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
                PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
                PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();
                mCurrentIntValItem = wheelWeightIntView.getCurrentItem();
                mCurrentDecValItem = wheelWeightDecView.getCurrentItem();
            }
        };

        wheelWeightIntView = (kankan.wheel.widget.WheelView) mMenuView.findViewById(R.id.Weight_Int);
        wheelWeightDecView = (kankan.wheel.widget.WheelView) mMenuView.findViewById(R.id.Weight_Dec);
        wheelWeightUnitView = (kankan.wheel.widget.WheelView) mMenuView.findViewById(R.id.Weight_Unit);
        btn_save = (Button) mMenuView.findViewById(R.id.WeightWheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.WeightWheelCancel);
        btn_save.setOnClickListener(itemsOnClick);
        btn_Cancel.setOnClickListener(itemsOnClick);

        wheelWeightIntView.setVisibleItems(items);
        wheelWeightIntView.addScrollingListener(wheelScrollListener);
        wheelWeightIntView.setId(1);
        wheelWeightDecView.setVisibleItems(items);
        wheelWeightDecView.addScrollingListener(wheelScrollListener);
        wheelWeightDecView.setId(2);

        ArrayWheelAdapter<String> weightUnitAdapter = new ArrayWheelAdapter<String>(dayActivity, new String[]{"lbs", "kg"});
        weightUnitAdapter.setItemResource(R.layout.wheel_text_item);
        weightUnitAdapter.setItemTextResource(R.id.text);
        wheelWeightUnitView.setViewAdapter(weightUnitAdapter);
        wheelWeightUnitView.setVisibleItems(items);
        wheelWeightUnitView.setCurrentItem(getWeightUnit);
        wheelWeightUnitView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
            }

            // Saving before SetUnit matters little, since SetUnit saves again, but SetUnit must
            // see held indexes that still belong to the old unit's arrays.
            public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
                SaveWheelWeightData();

                SetUnit(wheel.getCurrentItem());
            }
        });
        wheelWeightUnitView.setId(3);
        // Runs only after all three wheels are found, because SetUnit reads the unit wheel when
        // saving.
        SetUnit(getWeightUnit);
        PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
        PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
        PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();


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
                // popup; every touch on the content view is consumed.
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
