/*
 * Shows a date picker whose start date comes from a "year/month/day" string or, if that can't be
 * read, today. It sends the picked date to a Unity object as text through UnitySendMessage. An
 * optional style, looked up by resource name, themes the dialog.
 */
package com.facebook;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.regex.Pattern;

public class Picker {

	public static final void showDatePickerDialog(
			Context context, 
			String defDate, 
			final String resultDateFormat, 
			final String callbackGameObject, 
			final String callbackMethod, 
			String style)
	{
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar cal = Calendar.getInstance();
				// DatePicker gives a 0-based month, which is what Calendar.set expects, so no
				// shift is needed here.
				cal.set(year, month, day);
				// With the default pattern, 5 March 2024 is sent as "2024/03/05".
				String format = isNullOrEmpty(resultDateFormat) ? "yyyy/MM/dd" : resultDateFormat;
				UnityPlayer.UnitySendMessage(callbackGameObject, callbackMethod, 
						DateFormat.format(format, cal).toString());
			}
		};

		// -1 marks a date part that could not be read.
		int year = -1;
		int month = -1;
		int day = -1;
		if(!isNullOrEmpty(defDate)) {
			String[] arr = defDate.split("\\/");
			if(arr.length >= 3) {
				if(arr[0].matches("^(\\d{4}|\\d{2})$")) {
					year = Integer.parseInt(arr[0]);
					// A two-digit year is put in the 2000s, so "24" becomes 2024.
					if(year >= 0 && year < 100) {
						year = 2000 + year;
					}
				}
				Pattern p = Pattern.compile("^\\d{1,2}$");
				if(p.matcher(arr[1]).matches()){
					month = Integer.parseInt(arr[1]);
					if(1 <= month && month <= 12){
						// The month is made 0-based for the dialog, so "03" becomes 2.
						month = month - 1;
					}else{
						month = -1;
					}
				}
				if(p.matcher(arr[2]).matches()){
					day = Integer.parseInt(arr[2]);
					// The day is only checked to be in 1..31, not against the month's length.
					if(1 <= day && day <= 31){
					}else{
						day = -1;
					}
				}
			}
		}
		// If any part fails, all three come from the current date, so a partly valid string is
		// dropped as a whole.
		if(year < 0 || month < 0 || day < 0) {
			Calendar now = Calendar.getInstance();
			year = now.get(Calendar.YEAR);
			month = now.get(Calendar.MONTH);
			day = now.get(Calendar.DAY_OF_MONTH);
		}

		int styleID = getStyleID(context, style);
		// getIdentifier returns 0 when no style has that name, and an empty name also leaves 0, so
		// the dialog falls back to the default theme.
		if(styleID != 0){
			DatePickerDialog dialog = new DatePickerDialog(
					context, 
					styleID, 
					listener, 
					year, month, day);
			dialog.show();
		}else{
			DatePickerDialog dialog = new DatePickerDialog(
					context, 
					listener, 
					year, month, day);
			dialog.show();
		}
	}
	
	public static final boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static final int getStyleID(Context context, String name) {
		int id = 0;
		if(!isNullOrEmpty(name)){
			id = context.getResources().getIdentifier(
					name, "style", context.getPackageName());
		}
		return id;
	}
}
