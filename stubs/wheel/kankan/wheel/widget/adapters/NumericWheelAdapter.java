// Small stand-in for the android-wheel library, written for this project: only what the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Wheel items minValue..maxValue, each shown through String.format(format, value). */
public class NumericWheelAdapter extends WheelViewAdapter {
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
