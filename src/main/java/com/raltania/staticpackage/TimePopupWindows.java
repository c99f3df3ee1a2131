/*
 * Full-screen popup with hour and minute wheels that writes the chosen time string onto a caller's
 * button when it closes. WheelMain builds the wheels inside the inflated layout. A change on any
 * of the four wheels refreshes the title from getTimeStr. The finish button dismisses the popup
 * and copies that same string to the button.
 */
package com.raltania.staticpackage;

import Timepicker.OnWheelChangedListener;
import Timepicker.ScreenInfo;
import Timepicker.WheelMain;
import Timepicker.WheelView;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import raltania.com.myapplication.R;

public class TimePopupWindows extends PopupWindow {

    private Context mycontext;

    private WheelMain wheelMain;

    /**
     * 24 hour labels from 00 to 23; each label's index equals its hour.
     */
    String[] houritem = { "00点", "01点", "02点", "03点", "04点", "05点",
            "06点", "07点", "08点", "09点", "10点", "11点", "12点", "13点", "14点", "15点", "16点",
            "17点", "18点", "19点", "20点", "21点", "22点", "23点" };
    /**
     * Five minute-interval labels, shortest first.
     */
    String[] item = {"5分","15分","30分","60分","120分"};
    /** 选择完毕按钮 */
    private Button finishbtn;

    /** 标题栏 */
    private TextView timetitleTxt;

    private View view;

    /**
     * mContext must be an Activity, because it is cast for ScreenInfo below; btn receives the
     * result text.
     */
    public TimePopupWindows(Context mContext, View parent,final Button btn) {

        super(parent);

        mycontext = mContext;
        view = View.inflate(mContext, R.layout.hour_select,
                null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setOutsideTouchable(false);
        this.setContentView(view);
        showAtLocation(parent, Gravity.TOP, 0, 0);

        update();

        wheelMain =new WheelMain(view,false);

        // The screen height is assigned to wheelMain before initTimehourPicker runs, so the picker
        // is built with it in place.
        ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
        wheelMain.screenheight = screenInfo.getHeight();

        wheelMain.initTimehourPicker(0,0);

        timetitleTxt = (TextView)view.findViewById(R.id.timetitleTxt);
        finishbtn = (Button)view.findViewById(R.id.finishbtn);

        // Shows the initial selection before any wheel moves, so the title is filled from the
        // start.
        timetitleTxt.setText(wheelMain.getTimeStr());

        // The four listeners are identical: any wheel change recomputes the whole string from all
        // wheels, so the title always matches the combined selection.
        wheelMain.wv_hours.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                timetitleTxt.setText(wheelMain.getTimeStr());
            }
        });

        wheelMain.wv_hours2.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                timetitleTxt.setText(wheelMain.getTimeStr());
            }
        });

        wheelMain.wv_mins.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                timetitleTxt.setText(wheelMain.getTimeStr());
            }
        });

        wheelMain.wv_mins2.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                timetitleTxt.setText(wheelMain.getTimeStr());
            }
        });

        finishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The chosen time, as the title shows it, goes to the button the popup was opened for.
                btn.setText(wheelMain.getTimeStr());
            }
        });

    }
}
