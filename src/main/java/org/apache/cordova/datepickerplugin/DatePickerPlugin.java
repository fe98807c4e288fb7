/*
 * Shows a native date dialog for the "datePicker" action and returns the picked year and month as
 * a string. The dialog opens on today's date. After it is shown, its view tree is searched for the
 * DatePicker so that one column can be hidden. The listener answers the callback stored by the
 * latest call.
 */
package org.apache.cordova.datepickerplugin;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DatePickerPlugin extends CordovaPlugin {
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if ("datePicker".equals(action)) {
			this.callbackContext = callbackContext;
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog dp = new DatePickerDialog(cordova.getActivity(), dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dp.setTitle("设置日期");
			dp.show();
			// The search runs after show() so that the dialog's views have been created.
			DatePicker datePicker = findDatePicker((ViewGroup) dp.getWindow().getDecorView());
			// Relies on the picker's first child holding a LinearLayout as its own first child;
			// the third view in that layout is hidden.
			if (datePicker != null) {
				((LinearLayout) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE); // 隐藏掉日期那一列
			}

			return true;
		}
		// Returning false makes Cordova report the action as not found.
		return false;
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker it meets, or null when
	 * the group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			// Calendar months start at 0, so month 2 is sent as "3月".
			callbackContext.success(year + "年" + (month + 1) + "月");
		}
	};
}
