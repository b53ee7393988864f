// Small stand-in for the android-wheel library, written for this project: only what the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Wheel items taken from an array, shown with toString(). */
public class ArrayWheelAdapter<T> extends WheelViewAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
