package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import apps.utils.Logger;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.DBService;
import cn.august.fit.activity.R;

import java.util.Calendar;

/**
 * Adds or edits one reminder note (type, time, weekdays, text) and saves it in tb_remind_notes.
 * The result carries REMIND_EXTRA (6667 nothing, 6668 added, 6699 modified) and, as OLDDATA, the
 * added record or the edited one as it was before the edit, which TabRemindsActivity reads.
 */
public class RemindActivity extends Activity {
	private static final String TAG = "RemindActivity";
	private static final String REMIND_EXTRA = "REMIND_EXTRA";
	private static final int REMIND_ACTIVITY_NOTHING = 6667;
	private static final int REMIND_ACTIVITY_ADDNEW = 6668;
	private static final int REMIND_ACTIVITY_MODIFIY = 6699;
	private static final int[] WEEK_IDS = {R.id.checkbox_week_mon, R.id.checkbox_week_tue, R.id.checkbox_week_wed,
			R.id.checkbox_week_thu, R.id.checkbox_week_fri, R.id.checkbox_week_sat, R.id.checkbox_week_sun};

	private Spinner spinner_remind_type;
	private TimePicker timepicker_remind;
	private CheckBox[] checkbox_weeks = new CheckBox[7];
	private EditText edittext_remind_text;
	private RemindNotesData mRemindNotesData;
	private boolean isModify;
	private DBService dbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_edit_view);
		dbService = new DBService(this);
		((TextView) findViewById(R.id.title)).setText(R.string.remind_title);
		spinner_remind_type = (Spinner) findViewById(R.id.spinner_remind_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.remind_types,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_remind_type.setAdapter(adapter);
		timepicker_remind = (TimePicker) findViewById(R.id.timepicker_remind);
		timepicker_remind.setIs24HourView(true);
		for (int i = 0; i < 7; i++) {
			checkbox_weeks[i] = (CheckBox) findViewById(WEEK_IDS[i]);
		}
		edittext_remind_text = (EditText) findViewById(R.id.edittext_remind_text);

		isModify = getIntent().getBooleanExtra("mCurHandleType", false);
		mRemindNotesData = (RemindNotesData) getIntent().getSerializableExtra("remindNotesData");
		if (!isModify || mRemindNotesData == null) {
			isModify = false;
			Calendar calendar = Calendar.getInstance();
			// A new note stays off (0) until TabRemindsActivity has put it on the band.
			mRemindNotesData = new RemindNotesData(-1, 1, "", calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), "1111111", 0);
		}
		Logger.i(TAG, "isModify=" + isModify + " data=" + mRemindNotesData);
		if (mRemindNotesData.remind_type >= 1 && mRemindNotesData.remind_type <= 6) {
			spinner_remind_type.setSelection(mRemindNotesData.remind_type - 1);
		}
		timepicker_remind.setCurrentHour(mRemindNotesData.remind_time_hours);
		timepicker_remind.setCurrentMinute(mRemindNotesData.remind_time_minutes);
		// The week string is a binary number whose last character is Monday (bit 0).
		String week = mRemindNotesData.remind_week;
		for (int i = 0; i < 7; i++) {
			checkbox_weeks[i].setChecked(week != null && week.length() == 7 && week.charAt(6 - i) == '1');
		}
		edittext_remind_text.setText(mRemindNotesData.remind_text);
		findViewById(R.id.btn_remind_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		int hours = timepicker_remind.getCurrentHour();
		int minutes = timepicker_remind.getCurrentMinute();
		// The band keys its reminders by hour and minute, so two notes may not share a time.
		if (dbService.findSameTimesID(hours, minutes, mRemindNotesData.remind_id) != -1) {
			Toast.makeText(this, R.string.remind_same_time, Toast.LENGTH_SHORT).show();
			return;
		}
		// For an edit the caller gets the note as it was (OLDDATA): the band keys notes by their old time.
		RemindNotesData old = !isModify ? mRemindNotesData : new RemindNotesData(mRemindNotesData.remind_id,
				mRemindNotesData.remind_type, mRemindNotesData.remind_text, mRemindNotesData.remind_time_hours,
				mRemindNotesData.remind_time_minutes, mRemindNotesData.remind_week, mRemindNotesData.remind_set_ok);
		StringBuilder week = new StringBuilder();
		for (int i = 6; i >= 0; i--) {
			week.append(checkbox_weeks[i].isChecked() ? '1' : '0');
		}
		mRemindNotesData.remind_type = spinner_remind_type.getSelectedItemPosition() + 1;
		mRemindNotesData.remind_time_hours = hours;
		mRemindNotesData.remind_time_minutes = minutes;
		mRemindNotesData.remind_week = week.toString();
		mRemindNotesData.remind_text = edittext_remind_text.getText().toString();
		dbService.saveRemindNotesData(mRemindNotesData);
		Logger.i(TAG, "saved " + mRemindNotesData);

		Intent intent = new Intent();
		intent.putExtra(REMIND_EXTRA, isModify ? REMIND_ACTIVITY_MODIFIY : REMIND_ACTIVITY_ADDNEW);
		intent.putExtra("OLDDATA", old);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void btn_return_clicked(View v) {
		setResult(RESULT_CANCELED, new Intent().putExtra(REMIND_EXTRA, REMIND_ACTIVITY_NOTHING));
		finish();
	}

	@Override
	public void onBackPressed() {
		btn_return_clicked(null);
	}
}
