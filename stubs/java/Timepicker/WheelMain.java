// Stand-in for the wheel-picker glue (WheelMain): the date wheels and the minute-period wheel of the pickers.
package Timepicker;

import android.view.View;

import java.util.Calendar;

import raltania.com.myapplication.R;

public class WheelMain {
    private static final int START_YEAR = 1990, END_YEAR = 2100;
    private static final String[] PERIODS = {"1分钟", "5分钟", "15分钟", "30分钟", "60分钟"};

    public int screenheight;
    public WheelView wv_year, wv_month, wv_day, wv_hours, wv_hours2, wv_mins, wv_mins2;

    /**
     * The hasSelectTime flag is ignored and only four wheels are looked up, so wv_hours, wv_hours2
     * and wv_mins2 stay null in this stub.
     */
    public WheelMain(View view, boolean hasSelectTime) {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_mins = (WheelView) view.findViewById(R.id.min);
    }

    private float textSize() {
        return screenheight / 40f;
    }

    private static String[] labels(int from, int to, String suffix, boolean pad) {
        String[] s = new String[to - from + 1];
        for (int i = from; i <= to; i++) s[i - from] = (pad && i < 10 ? "0" + i : String.valueOf(i)) + suffix;
        return s;
    }

    public void initDateTimePicker(int year, int month, int day) {
        wv_year.setItems(labels(START_YEAR, END_YEAR, "年", false), textSize());
        wv_year.setCurrentItem(year - START_YEAR);
        wv_month.setItems(labels(1, 12, "月", false), textSize());
        wv_month.setCurrentItem(month);
        updateDays();
        wv_day.setCurrentItem(day - 1);
        OnWheelChangedListener days = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wv_year.addChangingListener(days);
        wv_month.addChangingListener(days);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        wv_day.setItems(labels(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日", false), textSize());
    }

    public String getTime() {
        return (START_YEAR + wv_year.getCurrentItem()) + "-" + (wv_month.getCurrentItem() + 1) + "-" + (wv_day.getCurrentItem() + 1);
    }

    /**
     * The hour argument is ignored; only the period wheel is filled.
     */
    public void initTimehourPicker(int hour, int period) {
        wv_mins.setItems(PERIODS, textSize());
        wv_mins.setCurrentItem(period);
    }

    public String getTimeStr() {
        return wv_mins.getCurrentLabel();
    }

    public String getmintime() {
        return PERIODS[wv_mins.getCurrentItem()];
    }
}
