/*
 * Checks that DatePickerPlugin opens a dialog that shows only the year and month, starting at
 * today, and returns the chosen month as formatted text, and that an unknown action is answered
 * with INVALID_ACTION.
 */
package org.apache.cordova.datepickerplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import com.neusoft.haiyang.MainActivity;

import java.util.Calendar;

import org.apache.cordova.JsBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tests run under the zh-rCN qualifier, the locale the expected Chinese result text is written
 * for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DatePickerPluginTest {

	@Test
	public void picksAYearAndMonth() throws Exception {
		JsBridge bridge = new JsBridge(Robolectric.buildActivity(MainActivity.class).setup().get());

		bridge.exec("DatePickerPlugin", "datePicker", "cb1", "[]");

		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		// The day column is found by its framework resource id, and GONE proves the plugin hid it,
		// leaving a year-and-month picker.
		int dayColumn = Resources.getSystem().getIdentifier("day", "id", "android");
		assertEquals(View.GONE, picker.findViewById(dayColumn).getVisibility());

		// Months count from zero: updateDate(2026, 2, 15) selects March, so the answer names month
		// 3 and leaves out the day.
		picker.updateDate(2026, 2, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog passes the button click to its listener through the main looper, so idling
		// the looper lets the listener run before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cordova.callbackFromNative('cb1',true,1,[\"2026年3月\"],false);", bridge.js());
	}

	@Test
	public void anUnknownActionIsInvalid() throws Exception {
		JsBridge bridge = new JsBridge(Robolectric.buildActivity(MainActivity.class).setup().get());

		bridge.exec("DatePickerPlugin", "timePicker", "cb1", "[]");

		// Status 7 is Cordova's INVALID_ACTION, the answer for an action the plugin does not
		// recognise.
		assertEquals("cordova.callbackFromNative('cb1',false,7,[\"Invalid action\"],false);", bridge.js());
	}
}
