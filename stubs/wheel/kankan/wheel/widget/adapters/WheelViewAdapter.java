// Small stand-in for the android-wheel library, written for this project: only what the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds the view of one wheel item: the item layout set by setItemResource (its text view found
 * by setItemTextResource), or a plain centred TextView when no layout is set.
 */
public abstract class WheelViewAdapter {
    protected Context context;
    private int itemResource;
    private int itemTextResource;

    protected WheelViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (itemResource != 0) {
                convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                tv.setPadding(0, pad, 0, pad);
                convertView = tv;
            }
            // drawn outside any parent: without layout params a later setText would fail
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View text = itemTextResource != 0 ? convertView.findViewById(itemTextResource) : convertView;
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
        }
        return convertView;
    }
}
