/*
 * Shows a full-screen date picker anchored at the bottom, starts its wheels at the date parsed
 * from datestr, and keeps a title text in step with them. Each of the three wheels gets an
 * identical listener: it splits WheelMain.getTime() on hyphens into year, month and day and
 * rewrites the title.
 */
package com.raltania.staticpackage;

import Timepicker.OnWheelChangedListener;
import Timepicker.ScreenInfo;
import Timepicker.WheelMain;
import Timepicker.WheelView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import raltania.com.myapplication.Calendar_AllChart;
import raltania.com.myapplication.R;

/**
 * Bottom popup with year, month and day wheels. The finish button dismisses it and opens
 * Calendar_AllChart for the chosen day.
 */
public class DatePopupWindows extends PopupWindow{

	private WheelMain wheelMain;

	public DatePopupWindows(final Context mContext,View parent,String datestr) {
        super(parent);
        View view = View.inflate(mContext, R.layout.time_select, null);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        update();
        
        wheelMain = new WheelMain(view,false);
		ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
		wheelMain.screenheight = screenInfo.getHeight();
		
		// Only the part before the first space is read, and it must be year-month-day joined by
		// hyphens. A missing part throws ArrayIndexOutOfBoundsException, and a non-digit part
		// throws NumberFormatException.
		String[] nowdate=datestr.split(" ");
		int year = Integer.valueOf(nowdate[0].split("-")[0]);
		// The month is made zero-based for initDateTimePicker and shifted back for the title; e.g.
		// a month field of "03" becomes 2 here, and the title shows 3月.
		int month = Integer.valueOf(nowdate[0].split("-")[1])-1;
		int day = Integer.valueOf(nowdate[0].split("-")[2]);

		wheelMain.initDateTimePicker(year,month,day);
		
		final Button finishbtn = (Button) view.findViewById(R.id.finishbtn);
		final TextView timetitleTxt = (TextView) view.findViewById(R.id.timetitleTxt);
		ImageView timeselectback = (ImageView) view.findViewById(R.id.timeselectback);
		
		timetitleTxt.setText(String.valueOf(year+"年"+(month+1)+"月"+day+"日"));
		
		StaticData.imageViewScale(timeselectback, 599, 62, mContext);
		
		// The title is rebuilt from getTime() rather than from newValue, so it always shows all
		// three wheels together.
		wheelMain.wv_day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] wheelstr=wheelMain.getTime().split("-");
				timetitleTxt.setText(wheelstr[0]+"年"+wheelstr[1]+"月"+wheelstr[2]+"日");
			}
		});
		
		wheelMain.wv_month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] wheelstr=wheelMain.getTime().split("-");
				timetitleTxt.setText(wheelstr[0]+"年"+wheelstr[1]+"月"+wheelstr[2]+"日");
			}
		});
		
		wheelMain.wv_year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] wheelstr=wheelMain.getTime().split("-");
				timetitleTxt.setText(wheelstr[0]+"年"+wheelstr[1]+"月"+wheelstr[2]+"日");
			}
		});
		
		finishbtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the chart activity starts.
				DatePopupWindows.this.dismiss();
				
				Intent i=new Intent(mContext,Calendar_AllChart.class);
				// The chart takes the day as zero-padded yyyy-MM-dd and an isover flag, as the
				// calendar's own date picker passes them.
				String[] wheelstr=wheelMain.getTime().split("-");
				// A one-digit month or day such as "7" gets a leading zero and becomes "07";
				// two-digit parts pass unchanged.
				i.putExtra("date", wheelstr[0]+"-"+(wheelstr[1].length()<2?"0":"")+wheelstr[1]+"-"+(wheelstr[2].length()<2?"0":"")+wheelstr[2]);
				i.putExtra("isover", "true");
				mContext.startActivity(i);
			}
		});
	}

}
