/*
 * Text helpers used across the app: a cached loader for font assets and setters that apply it to
 * TextViews, light checks for JSON-looking strings and e-mail addresses, spans for inline images
 * and fonts, conversion between string arrays and JSON, time formatting, recording names and a
 * device-info report. getTypeface is shared by both setTypeface forms and by getTypefaceFor.
 * getRecordName parses the timestamp back out of names in the form generateNewAudioName produces.
 */
package com.ralsaro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.ralsaro.R;
import com.ralsaro.components.CustomTypefaceSpan;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TextUtils {
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	private static final int INDEX_NOT_FOUND = -1;

	/**
	 * Each asset path is loaded once and the same Typeface reused for the life of the process.
	 */
	private static HashMap<String, Typeface> typefaceHashMap = new HashMap<>();

	public final static String ROBOTO_REG = "fonts/Roboto-Regular.ttf";
	public final static String ROBOTO_MED = "fonts/Roboto-Medium.ttf";

	public static Typeface getTypeface(Context context, String typeface) {
		if (!typefaceHashMap.containsKey(typeface)) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					typeface);
			typefaceHashMap.put(typeface, tf);
		}

		return typefaceHashMap.get(typeface);
	}

	public static void setTypeface(Context context, String typeface, View... v) {
		// Stops at the first view that is null or not a TextView, so for (title, image, subtitle)
		// only title is changed.
		for (View view : v) {
			if (v != null && view instanceof TextView) {
				Typeface tf = getTypeface(context, typeface);
				((TextView) view).setTypeface(tf);
			} else {
				break;
			}
		}
	}

	public static void setTypeface(View parent, String typeface, int... views) {
		if (parent != null) {
			Context context = parent.getContext();

			// Each id is passed on its own, so a missing id or a non-TextView skips only that id
			// rather than ending the loop.
			for (int i = 0; i < views.length; i++) {
				View v = parent.findViewById(views[i]);
				setTypeface(context, typeface, v);
			}
		}
	}

	public static boolean mayBeJSON(String string) {
		// Only checks the first and last characters, with no parsing: [1,2] passes, while [1,2 and
		// the word null do not.
		return string != null
				&& !"null".equals(string)
				&& ((string.startsWith("[") && string.endsWith("]")) || (string
						.startsWith("{") && string.endsWith("}")));
	}

	public static boolean isEmpty(String str) {
		return android.text.TextUtils.isEmpty(str);
	}

	/**
	 * Checks if a string is a valid e-mail address.
	 * 
	 * @param email
	 *            The e-mail address.
	 * @return Returns true if the string is a valid e-mail address, false
	 *         otherwise.
	 */
	public static final boolean checkEmail(CharSequence email) {
		return (email == null) ? false : EMAIL_ADDRESS_PATTERN.matcher(email)
				.matches();
	}

	public static SpannableString getImageSpan(Context context,
			int drawableRes, int resId) {

		// single-character placeholder replaced by the image
		SpannableString ss = new SpannableString(" ");
		Drawable d = context.getResources().getDrawable(drawableRes);
		// The drawable needs bounds before it is drawn in a span; the intrinsic size keeps the
		// image at its natural dimensions.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
		ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static CharSequence getTypefaceFor(Context ctx, String plain,
			String name) {
		SpannableString s = new SpannableString(name);
		// Roboto Medium is applied over the whole of name, from 0 to its length.
		s.setSpan(
				new CustomTypefaceSpan("", getTypeface(ctx,
						TextUtils.ROBOTO_MED)), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public static String resultJsonString(String[] results) {
		JSONObject result = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < results.length; i++) {
			jsonArray.put(results[i]);
		}

		try {
			// The array is stored in its string form, not nested, so ["a"] gives
			// {"results":"[\"a\"]"} and readers must parse the value again.
			result.put("results", jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.d(TextUtils.class, "Generated empty result"
				+ result.toString());
		return result.toString();
	}

	public static String toJsonString(String[] columns) {
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < columns.length; i++) {
			jsonArray.put(columns[i]);
		}

		return jsonArray.toString();
	}

	/**
	 * Invalid JSON is logged and yields an empty array rather than null; elements that are not
	 * strings come back as text, e.g. ["a",1] gives a and 1.
	 */
	public static String[] fromJsonString(String json) {
		String[] ss = null;
		try {
			JSONArray jsonArray = new JSONArray(json);
			ss = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				ss[i] = jsonArray.optString(i, "None");
			}
			return ss;
		} catch (JSONException e) {
			e.printStackTrace();
			ss = new String[0];
		}
		return ss;
	}

	public static String durationFormat(int duration) {
		// 125 seconds gives minutes 2 and secs 5, printed as 2:05; minutes are unpadded, seconds
		// are padded to two digits.
		int minutes = (duration / 60);
		int secs = duration - minutes * 60;
		return String.format("%01d:%02d", minutes, secs);
	}

	public static String durationFormatMills(long duration) {
		// Integer division drops the remainder, so 125999 ms also shows as 2:05.
		return durationFormat((int) (duration / 1000));
	}

	public static String generateNewAudioName(long time) {
		return "Record-" + time + ProjectUtils.AUDIO_M4A;
	}

	public static String generateAudioNameFormat(long time) {
		// Uses the device's default time zone; Calendar.MONTH counts from 0, hence the +1, and
		// only the minutes are zero-padded, so hour 17 with minute 9 shows as 17:09.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		return "Record (" + hour + ":" + (min < 10 ? "0" + min : min) + " - "
				+ day + "." + month + "." + year + ")";
	}

	public static String getRecordName(String originName, String defaultValue) {
		// Reads back the millisecond timestamp between Record- and .m4a, e.g. Record-1500.m4a
		// gives 1500; if either marker is missing the default is returned, and text between them
		// that is not a number throws NumberFormatException.
		int indexOfTimestampStart = originName.indexOf("Record-");
		int indexOfTimeStampEnd = originName.indexOf(".m4a");
		String name = defaultValue;
		if (indexOfTimestampStart != INDEX_NOT_FOUND
				&& indexOfTimeStampEnd != INDEX_NOT_FOUND) {
			long timeStamp = Long.parseLong(originName.substring(
					indexOfTimestampStart + "Record-".length(),
					indexOfTimeStampEnd));
			name = TextUtils.generateAudioNameFormat(timeStamp);
		}
		return name;
	}

	/**
	 * Builds one label: value line per entry, each ending in a newline; the version is a fixed
	 * literal, and FileUtils.getSpace supplies the figures under the total (false) and free (true)
	 * labels, formatted with two decimals.
	 */
	public static String getDeviceInfo(Context context) {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder
				.append(context.getString(R.string.application))
				.append(": ")
				.append(context.getString(R.string.app_name))
				.append("\n");
		stringBuilder
				.append(context.getString(R.string.app_version))
				.append(": ")
				.append("1.7")
				.append("\n");
		stringBuilder
				.append(context.getString(R.string.device))
				.append(": ").append(Build.MANUFACTURER).append(", ")
				.append(Build.MODEL).append(", ").append(Build.PRODUCT)
				.append("\n");
		stringBuilder
				.append(context.getString(R.string.android_version))
				.append(": ")
				.append(Build.VERSION.SDK_INT)
				.append("\n");
		stringBuilder
				.append(context.getString(R.string.total_disk_space))
				.append(": ")
				.append(String.format("%.2fGb", FileUtils.getSpace(false)))
				.append("\n");
		stringBuilder
				.append(context.getString(R.string.free_disk_space))
				.append(": ")
				.append(String.format("%.2fGb", FileUtils.getSpace(true)))
				.append("\n");

		return stringBuilder.toString();
	}
}
