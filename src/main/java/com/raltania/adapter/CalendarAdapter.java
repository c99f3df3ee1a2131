/*
 * Builds the cells of one month grid. The constructor picks the month from year_c and month_c plus
 * the jump offsets, counts the blank cells before day 1 and fills dayNumber once. getView paints
 * each cell from dayNumber and, for days that have data, from the matching map in baselist.
 * isEnabled, getView and the position helpers all turn a cell position into a day as position -
 * firstWeek + 1.
 */
package com.raltania.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import raltania.com.myapplication.R;

/**
 * 日历月份格子: 7 列, 第一列为周日, 前后补空格.
 * days 每天一个 map (type, toprate, isbuy, isover), 下标 0 为 1 号, 只属于当前月.
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> baselist;
	private ViewHolder viewHolder;
	private int showYear, showMonth;
	private int firstWeek;			//1 号在第几格 (周日为 0)
	private int daysOfMonth;
	private int today = -1;			//今天在当前显示月中的日子
	private String[] dayNumber;		//格子文字 "日.type", 空格子为 ""

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c,
			ArrayList<HashMap<String, Object>> days) {
		this.context = context;
		// Counting months from year 0 lets jumps cross years: month_c 11 with jumpMonth 3 gives
		// year*12 + 13, so showYear is year + 1 and showMonth is 2.
		int months = (year_c + jumpYear) * 12 + month_c - 1 + jumpMonth;
		showYear = months / 12;
		showMonth = months % 12 + 1;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(showYear, showMonth - 1, 1);
		// DAY_OF_WEEK is 1 for Sunday, so firstWeek 0 puts day 1 in the first, Sunday column.
		firstWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 数据只属于当前月, 其他月份画空格子
		if (showYear == year_c && showMonth == month_c) {
			// Only the current month marks a today; elsewhere today stays -1 and matches no cell.
			today = day_c;
			baselist = days == null ? new ArrayList<HashMap<String, Object>>() : days;
		} else {
			baselist = new ArrayList<HashMap<String, Object>>();
		}
		// Rounds up to whole weeks: firstWeek 5 and 31 days give (5 + 31 + 6) / 7 * 7 = 42 cells.
		dayNumber = new String[(firstWeek + daysOfMonth + 6) / 7 * 7];
		for (int i = 0; i < dayNumber.length; i++) {
			int d = i - firstWeek + 1;
			if (d >= 1 && d <= daysOfMonth) {
				// A day beyond the end of baselist gets "d." with no type and stays disabled.
				dayNumber[i] = d + "." + (d <= baselist.size() ? String.valueOf(baselist.get(d - 1).get("type")) : "");
			} else {
				dayNumber[i] = "";
			}
		}
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 只有有数据的日子可以点 */
	@Override
	public boolean isEnabled(int position) {
		int d = position - firstWeek + 1;
		return d >= 1 && d <= daysOfMonth && d <= baselist.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
			viewHolder = new ViewHolder();
			viewHolder.daylin = (LinearLayout) convertView.findViewById(R.id.daylin);
			viewHolder.daytxt = (TextView) convertView.findViewById(R.id.daytxt);
			viewHolder.ratetxt = (TextView) convertView.findViewById(R.id.ratetxt);
			StaticData.linearLayoutScale(viewHolder.daylin, 0, 90, context);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int d = position - firstWeek + 1;
		viewHolder.daytxt.setText(dayNumber[position].split("\\.")[0]);
		// Reset on every bind, because a recycled cell may still hold another day's rate and
		// background.
		viewHolder.ratetxt.setText("");
		viewHolder.daylin.setBackgroundColor(Color.WHITE);
		// 周末灰色, 今天蓝色
		if (d == today) {
			viewHolder.daytxt.setTextColor(Color.parseColor("#1a76cc"));
		} else if (position % 7 == 0 || position % 7 == 6) {
			viewHolder.daytxt.setTextColor(Color.parseColor("#a0a0a0"));
		} else {
			viewHolder.daytxt.setTextColor(Color.parseColor("#333333"));
		}
		if (isEnabled(position)) {
			HashMap<String, Object> day = baselist.get(d - 1);
			String type = String.valueOf(day.get("type"));
			// type "0"/"2" 没有可看的组合; 其余按 isover 标到期或进行中, 并显示最高收益
			if (!type.equals("0") && !type.equals("2")) {
				boolean over = "true".equals(String.valueOf(day.get("isover")));
				viewHolder.daylin.setBackgroundColor(Color.parseColor(over ? "#fde8e8" : "#e3effa"));
				// Text that is not a number shows +0.00%; 3.456 shows +3.46% and -1.2 shows
				// -1.20%.
				String rate = StaticData.numberOrZero(String.valueOf(day.get("toprate")));
				viewHolder.ratetxt.setText(new DecimalFormat("+0.00;-0.00").format(Double.valueOf(rate)) + "%");
				viewHolder.ratetxt.setTextColor(Color.parseColor(Double.valueOf(rate) < 0 ? "#32d08b" : "#dc5656"));
			}
		}
		return convertView;
	}

	public String getDateByClickItem(int position) {
		// Returns "d.type", "d." for a day without data, or "" for a blank cell.
		return dayNumber[position];
	}

	/** 1 号的格子位置 + 7 */
	public int getStartPositon() {
		// With firstWeek 3 and 30 days this is 10, and getEndPosition gives 3 + 29 + 7 = 39.
		return firstWeek + 7;
	}

	/** 最后一天的格子位置 + 7 */
	public int getEndPosition() {
		return firstWeek + daysOfMonth - 1 + 7;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public ArrayList<HashMap<String, Object>> getBaselist() {
		// For a month other than the current one this is the empty list made in the constructor.
		return baselist;
	}

	private class ViewHolder {
		public LinearLayout daylin;
		public TextView daytxt;
		public TextView ratetxt;
	}
}
