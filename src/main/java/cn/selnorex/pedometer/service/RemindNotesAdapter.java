/*
 * Binds the reminder list to rows of remind_notes_item. The list is held by reference, not copied.
 * Neither setter calls notifyDataSetChanged, so the caller must call it after changing the list or
 * the edit mode to make the rows redraw.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.august.fit.activity.R;

import java.util.List;

/**
 * Rows of TabRemindsActivity's reminder list: time, type and text, a delete button shown in edit
 * mode and an on/off toggle. Both buttons carry their RemindNotesData as tag for the listeners.
 */
public class RemindNotesAdapter extends BaseAdapter {
	private Context context;
	private List<RemindNotesData> mRemindNotesDataList;
	private View.OnClickListener delClickListener;
	private View.OnClickListener toggleClickListener;
	/**
	 * Edit mode. It applies to every row on the next getView.
	 */
	private boolean isShowDelButton;
	private String[] remindTypes;

	public RemindNotesAdapter(Context context, List<RemindNotesData> list, View.OnClickListener delClickListener,
							  View.OnClickListener toggleClickListener, boolean isShowDelButton) {
		this.context = context;
		this.mRemindNotesDataList = list;
		this.delClickListener = delClickListener;
		this.toggleClickListener = toggleClickListener;
		this.isShowDelButton = isShowDelButton;
		this.remindTypes = context.getResources().getStringArray(R.array.remind_types);
	}

	public void setRemindNotesDataList(List<RemindNotesData> list) {
		this.mRemindNotesDataList = list;
	}

	public void setRemindNotesAdapterDelButton(boolean isShowDelButton) {
		this.isShowDelButton = isShowDelButton;
	}

	@Override
	public int getCount() {
		return mRemindNotesDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRemindNotesDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is. Every text, tag, listener, visibility and check
			// state is rewritten below, so no value from the row's previous item survives.
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_notes_item, parent, false);
		}
		RemindNotesData data = mRemindNotesDataList.get(position);
		((TextView) convertView.findViewById(R.id.textview_remind_time)).setText(
				String.format("%02d:%02d", data.remind_time_hours, data.remind_time_minutes));
		// remind_type is 1-based into remind_types. Any value out of range, including 0, shows the
		// last entry: with five types, 0 or 9 both show index 4.
		int type = data.remind_type >= 1 && data.remind_type <= remindTypes.length ? data.remind_type : remindTypes.length;
		((TextView) convertView.findViewById(R.id.textview_remind_type)).setText(remindTypes[type - 1]);
		((TextView) convertView.findViewById(R.id.textview_remind_text)).setText(data.remind_text);

		Button btn_del = (Button) convertView.findViewById(R.id.btn_remind_del);
		// The row's data object is the tag, so a listener acts on the reminder currently shown,
		// even after the view has been recycled for another position.
		btn_del.setTag(data);
		btn_del.setOnClickListener(delClickListener);
		btn_del.setVisibility(isShowDelButton ? View.VISIBLE : View.GONE);

		ToggleButton togglebutton = (ToggleButton) convertView.findViewById(R.id.togglebutton_remind);
		togglebutton.setTag(data);
		// Checked only when remind_set_ok is exactly 1. setChecked does not fire the
		// OnClickListener, so setting the state here does not call toggleClickListener.
		togglebutton.setChecked(data.remind_set_ok == 1);
		togglebutton.setOnClickListener(toggleClickListener);
		return convertView;
	}
}
