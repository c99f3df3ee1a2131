/*
 * Collects stateless helpers used across screens: sizing views from the design scale, checking and
 * converting text, date arithmetic on yyyy-MM-dd strings, drawing views into bitmaps and saving
 * them, and reading the app's version. The only shared state is JSESSIONID; the scaling methods
 * also read "scale" from UrlVO's stored data on every call.
 */
package com.raltania.staticpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import urlget.UrlVO;

/**
 * Shared helpers. The *Scale methods take sizes in pixels of the 640-wide design and set them on the
 * view's layout params, multiplied by the stored "scale"; a size of 0 leaves that dimension alone.
 */
public class StaticData {

	/** The session cookie ("name=value"); null until the login screen sets it from the stored one ("" when none is stored) or a login stores a new one. */
	public static String JSESSIONID;

	public static void layoutParamsScale(ViewGroup.LayoutParams p, float w, float h, Context c) {
		// With scale 1.5, width 640 becomes 960 and height 99 becomes 148.5, rounded to 149.
		float scale = Float.parseFloat(UrlVO.getShareData("scale", c));
		if (w != 0) {
			p.width = Math.round(w * scale);
		}
		if (h != 0) {
			p.height = Math.round(h * scale);
		}
	}

	private static void viewScale(View v, float w, float h, Context c) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null) {
			// A view not yet in a layout has no params; WRAP_CONTENT ones give the scaled sizes a
			// place, and setLayoutParams below asks for a new layout.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		layoutParamsScale(p, w, h, c);
		v.setLayoutParams(p);
	}

	public static void buttonScale(Button v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void imageViewScale(ImageView v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void linearLayoutScale(LinearLayout v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void relativeLayoutScale(RelativeLayout v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void textViewScale(TextView v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void checkBoxScale(CheckBox v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void editTextScale(EditText v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void progressBarScale(ProgressBar v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	public static void viewPagerScale(ViewPager v, float w, float h, Context c) {
		viewScale(v, w, h, c);
	}

	/** s when it is a number, otherwise "0". */
	public static String numberOrZero(String s) {
		try {
			// Any parse failure, null included, gives "0"; "12.5" is returned as it is.
			Double.parseDouble(s);
			return s;
		} catch (Exception e) {
			return "0";
		}
	}

	private static SimpleDateFormat dayFormat() {
		// A new format on each call, so no instance is shared between callers.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	/** Today as yyyy-MM-dd. */
	public static String getStringToday() {
		return dayFormat().format(new Date());
	}

	/** The first eight digits of a date (yyyy-MM-dd or yyyyMMdd), or null. */
	private static String day(String d) {
		// Non-digits are dropped first, so a yyyy-MM-dd text gives its eight digits, and text with
		// fewer than eight digits gives null.
		String digits = d == null ? "" : d.replaceAll("\\D", "");
		return digits.length() < 8 ? null : digits.substring(0, 8);
	}

	/** yyyy-MM-dd as "yyyy年M月d日". */
	public static String formatDate(String d) {
		String s = day(d);
		if (s == null) {
			return d;
		}
		// parseInt drops leading zeros, so month 03 prints as 3; text that day cannot read is
		// returned unchanged.
		return s.substring(0, 4) + "年" + Integer.parseInt(s.substring(4, 6)) + "月" + Integer.parseInt(s.substring(6, 8)) + "日";
	}

	/** Days from d2 to d1 (both yyyy-MM-dd), or "" when one does not parse. */
	public static String getTwoDay(String d1, String d2) {
		try {
			long ms = dayFormat().parse(d1).getTime() - dayFormat().parse(d2).getTime();
			// Rounding absorbs a day of 23 or 25 hours at a daylight-saving change; d1 before d2
			// gives a negative count.
			return String.valueOf(Math.round(ms / 86400000.0));
		} catch (Exception e) {
			return "";
		}
	}

	/** True when the date is already past, i.e. before today. */
	public static boolean getBig(String d) {
		String s = day(d);
		// Eight-digit year-month-day strings compare as text in date order; today itself gives
		// false.
		return s != null && s.compareTo(day(getStringToday())) < 0;
	}

	public static boolean getBigtwo(String d) {
		// Gives the same answer as getBig.
		return getBig(d);
	}

	/** Every date from start to end inclusive as yyyy-MM-dd; at least start. */
	public static ArrayList<String> alldate(String start, String end) {
		ArrayList<String> list = new ArrayList<String>();
		SimpleDateFormat f = dayFormat();
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(f.parse(start));
			Date last = f.parse(end);
			// Steps one day at a time through end inclusive; an end before start, or a date that
			// fails to parse, leaves only start.
			while (!cal.getTime().after(last)) {
				list.add(f.format(cal.getTime()));
				cal.add(Calendar.DATE, 1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (list.isEmpty()) {
			list.add(start);
		}
		return list;
	}

	/** Days in the month (1-12) of the year. */
	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months count from 0, hence month - 1; clear() stops the current time of day
		// from carrying over.
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static Bitmap readBitMap(Context c, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel instead of four and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(c.getResources().openRawResource(resId), null, opt);
	}

	/** The scroll view's whole content, less offsetPx at the bottom; null when there is nothing to draw. */
	public static Bitmap getBitmapByView(ScrollView v, int offsetPx, Context c) {
		// Height is the children's total less offsetPx: 2000 pixels of content with offset 100
		// gives a 1900-pixel bitmap.
		int h = -offsetPx;
		for (int i = 0; i < v.getChildCount(); i++) {
			h += v.getChildAt(i).getHeight();
		}
		if (v.getWidth() <= 0 || h <= 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(b);
		// White goes down first, because RGB_565 has no alpha and transparent areas would
		// otherwise show as black.
		canvas.drawColor(Color.WHITE);
		v.draw(canvas);
		return b;
	}

	/** The window region from top, height pixels high; null when it is empty. */
	public static Bitmap getBitmapByWindow(Activity a, int top, int height, Context c) {
		View decor = a.getWindow().getDecorView();
		// Clamps the region to the window bottom: top 200 and height 2000 on a 1920-pixel window
		// give 1720.
		height = Math.min(height, decor.getHeight() - top);
		if (decor.getWidth() <= 0 || height <= 0 || top < 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(b);
		// Shifting the canvas up by top puts that row on the bitmap's first line.
		canvas.translate(0, -top);
		decor.draw(canvas);
		return b;
	}

	/** Saves the bitmap as a jpg at filePath, tells the gallery and the user. */
	public static void savePicContext(Bitmap b, String filePath, Context c) {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// The scan broadcast lets the gallery list the new file.
			c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
			Toast.makeText(c, "图片已保存", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(c, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** True when the text is empty or only whitespace. */
	public static boolean Stringspace(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean isPhone(String s) {
		// No spaces, dashes or country code are accepted.
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** The installed versionCode, 0 when unknown. */
	public static int getVerCode(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The digits of a text, e.g. "15分钟" gives "15". */
	public static String getNumbers(String s) {
		// Decimal points are dropped as well, so "1.50MB" gives "150".
		return s.replaceAll("\\D", "");
	}
}
