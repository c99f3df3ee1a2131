/*
 * Shows one stock's quote panel and a chart that can be switched between time-share and K-line
 * views. onCreate reads the "Symbol" intent extra and wires up the tab bar. When the device is
 * online, it fetches the quote and starts a 5-second countdown that fetches the quote again each
 * time it ends. Every fetch runs on a new thread and posts a result code to one of three handlers
 * on the UI thread. The quote handler fills the panel, stores todayHigh and todayLow, and then
 * requests the chart that detailid selects. The time-share or K-line handler parses that response
 * and draws it into daddstockKline. Tab clicks set detailid and fetch directly, so the timed
 * refresh keeps reloading whichever chart is selected.
 */
package raltania.com.myapplication;

import ChartEntity.OHLCEntity;
import ChartEntity.TimesEntity;

import ChartView.KChartsView;
import ChartView.TimesView;

import Timepicker.ScreenInfo;
import Timepicker.WheelMain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Calendar_StockOne extends Activity{
    private TextView timeone, timetwo, timethree, timefour, timefive, timesix, textone, txttwo, txtthree, opentxt, prectxt, successtxt, zhifour, zhiten, fifteen, futxt;
    private LinearLayout titlebar, klinecontent, timelin, daddstockKline, timelinecontent, timenumcontent, countlin, linek;
    private ImageView arrowbg_bot;
    private RelativeLayout base_titler, linekicon, linekbelow;
    private Button base_returnbtn, base_rightbtn;
    private JSONArray mDatas;
    private int detailid;     //1分时  2日k 3周k 4月k 5分钟k
    private AlertPopWindow alertpop;
    /**
     * Candles for the K-line chart. klineHandler replaces this list on each successful response,
     * and addKLine hands it to KChartsView.
     */
    private ArrayList<OHLCEntity> myeney;
    private TextView base_title, censmalltxt;
    private Json JsonGet = new Json();
    private LayoutInflater inflater;
    private KChartsView addklineview;
    private TimesView timeklineview;
    /**
     * Rows parsed from the quote response. Only row 0 is read, and an empty list means no quote
     * came back.
     */
    private ArrayList<HashMap<String, Object>> DetailArr;
    private Timer timer;
    /**
     * Points for the time-share chart, rebuilt by timeHandler. detailHandler clears the list on
     * each quote response before the chart request goes out.
     */
    private ArrayList<TimesEntity> mytime;
    /**
     * Stock code from the launching intent. It goes into every request URL and is shown in
     * censmalltxt once a quote arrives.
     */
    private String Symbol;
    /**
     * Assigned only in the popup's finish handler. Both minute-chart requests put its current
     * value into the URL.
     */
    private String qt_type;    //分钟K线的周期（分钟数）
    /**
     * Whether the no-network prompt has been shown. It is only ever set to true, so the prompt
     * appears at most once per activity instance.
     */
    private boolean isopen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_stockone);
        inflater = LayoutInflater.from(this);
        //标题栏初始化
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);

        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_title.setText("天天组合");
        // The scaling helpers receive a width and height in one set of design units, for example
        // 120 by 88 for each title button and 640 by 88 for the bar.
        StaticData.buttonScale(base_returnbtn, 120.0f, 88.0f, Calendar_StockOne.this);
        StaticData.linearLayoutScale(titlebar, 640.0f, 88.0f, Calendar_StockOne.this);
        //标题栏初始化 end
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        StaticData.buttonScale(base_rightbtn, 120.0f, 88.0f, Calendar_StockOne.this);

        countlin = (LinearLayout) findViewById(R.id.countlin);
        linek = (LinearLayout) findViewById(R.id.linek);
        linekicon = (RelativeLayout) findViewById(R.id.linekicon);  //k线图背景
        linekbelow = (RelativeLayout) findViewById(R.id.linekbelow);  //切换数字
        timeone = (TextView) findViewById(R.id.timeone);  //分时
        timetwo = (TextView) findViewById(R.id.timetwo);  //5日
        timethree = (TextView) findViewById(R.id.timethree);   //日
        timefour = (TextView) findViewById(R.id.timefour);   //周
        timefive = (TextView) findViewById(R.id.timefive);   //月
        timesix = (TextView) findViewById(R.id.timesix);   //分钟
        timelin = (LinearLayout) findViewById(R.id.timelin);   //分钟
        arrowbg_bot = (ImageView) findViewById(R.id.arrowbg_bot);

        textone = (TextView) findViewById(R.id.textone);
        txttwo = (TextView) findViewById(R.id.txttwo);
        txtthree = (TextView) findViewById(R.id.txtthree);
        opentxt = (TextView) findViewById(R.id.opentxt);
        prectxt = (TextView) findViewById(R.id.prectxt);
        successtxt = (TextView) findViewById(R.id.successtxt);
        zhifour = (TextView) findViewById(R.id.zhifour);
        zhiten = (TextView) findViewById(R.id.zhiten);
        fifteen = (TextView) findViewById(R.id.fifteen);
        futxt = (TextView) findViewById(R.id.futxt);
        // This text lives in the title bar. detailHandler makes it visible and writes the symbol
        // into it when a quote row arrives.
        censmalltxt = (TextView) base_titler.findViewById(R.id.censmalltxt);
        daddstockKline = (LinearLayout) findViewById(R.id.daddstockKline);
        //-------------------设置缩放--------------
        StaticData.linearLayoutScale(daddstockKline, 620.0f, 410.0f, Calendar_StockOne.this);
        StaticData.linearLayoutScale(countlin, 640.0f, 147.0f, Calendar_StockOne.this);
        StaticData.linearLayoutScale(linek, 640.0f, 60.0f, Calendar_StockOne.this);
        StaticData.relativeLayoutScale(linekicon, 622.0f, 282.0f, Calendar_StockOne.this);
        StaticData.relativeLayoutScale(linekbelow, 622.0f, 124.0f, Calendar_StockOne.this);
        StaticData.imageViewScale(arrowbg_bot, 24.0f, 14.0f, Calendar_StockOne.this);


        //---------------------------end------------------------------
        base_returnbtn.setOnClickListener(new base_returnbtn());
        timeone.setOnClickListener(new timeone());
        timetwo.setOnClickListener(new timetwo());
        timethree.setOnClickListener(new timethree());
        timefour.setOnClickListener(new timefour());
        timefive.setOnClickListener(new timefive());
        timelin.setOnClickListener(new timelin());
        Symbol = getIntent().getStringExtra("Symbol");
        // The date is captured once here and reused in every time-share URL. timeHandler instead
        // compares against a fresh getStringToday() to detect the closed-day reply.
        todayDate = StaticData.getStringToday();
        //进来时默认为分时
        detailid = 1;
        // When offline at start, nothing is fetched and the refresh timer is not started.
        // onWindowFocusChanged then shows the prompt. When online, the first quote response loads
        // the time-share chart, because detailid is 1.
        if (UrlVO.isNetworkConnected(this)) {
            getDetail(UrlVO.Quote_Url + "stock.php?symbol=" + Symbol + "&q_type=2&r_type=2&fq=1");
            timerway();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs on every focus gain and repeats the connectivity check, but isopen limits the
        // popup to one showing. The popup is anchored to titlebar.
        if (hasFocus) {
            if (!UrlVO.isNetworkConnected(this)) {
                if (!isopen) {
                    if (alertpop != null) alertpop.dismiss();
                    alertpop = new AlertPopWindow(Calendar_StockOne.this, titlebar, "请打开网络", false);
                    isopen = true;
                }
            }
        }

    }

    //+--------------------------------------------------------------------------------------------+
    // |
    // |切换条样式重置
    // |
    // +--------------------------------------------------------------------------------------------
    public void nochange() {
        // Every tab handler calls this first and then highlights its own tab, so only one tab
        // looks selected. The minute tab is styled through both its text timesix and its container
        // timelin, and its arrow returns to arrowbg_bot.
        timeone.setTextColor(Color.parseColor("#1a76cc"));
        timeone.setBackgroundColor(Color.WHITE);
        timetwo.setTextColor(Color.parseColor("#1a76cc"));
        timetwo.setBackgroundColor(Color.WHITE);
        timethree.setTextColor(Color.parseColor("#1a76cc"));
        timethree.setBackgroundColor(Color.WHITE);
        timefour.setTextColor(Color.parseColor("#1a76cc"));
        timefour.setBackgroundColor(Color.WHITE);
        timefive.setTextColor(Color.parseColor("#1a76cc"));
        timefive.setBackgroundColor(Color.WHITE);
        timesix.setTextColor(Color.parseColor("#1a76cc"));
        timelin.setBackgroundColor(Color.WHITE);
        arrowbg_bot.setBackgroundResource(R.drawable.arrowbg_bot);
    }

    //-------------------------------------------------------------------------------------------------
    private TextView timemumTxt1, timemumTxt10, timemumTxt2, timemumTxt3, timemumTxt4, timemumTxt5, timemumTxt6, timemumTxt7, timemumTxt8, timemumTxt9, timemoneyTxt1, timemoneyTxt10, timemoneyTxt2, timemoneyTxt3, timemoneyTxt4, timemoneyTxt5, timemoneyTxt6, timemoneyTxt7, timemoneyTxt8, timemoneyTxt9;

    //+--------------------------------------------------------------------------------------------+
    //|
    //|分时
    //|
    //+--------------------------------------------------------------------------------------------
    private void addTimeLine() {
        // Each call replaces the chart area with a freshly inflated time-share layout, so these
        // label fields always refer to the views currently on screen.
        if (daddstockKline != null) {
            daddstockKline.removeAllViews();
        }
        timelinecontent = (LinearLayout) inflater.inflate(R.layout.timeline_item_style, null);
        timeklineview = (TimesView) timelinecontent.findViewById(R.id.timeklineview);
        timenumcontent = (LinearLayout) timelinecontent.findViewById(R.id.timenumcontent);
        timemoneyTxt1 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt1);
        timemumTxt1 = (TextView) timelinecontent.findViewById(R.id.timemumTxt1);
        timemoneyTxt2 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt2);
        timemumTxt2 = (TextView) timelinecontent.findViewById(R.id.timemumTxt2);
        timemoneyTxt3 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt3);
        timemumTxt3 = (TextView) timelinecontent.findViewById(R.id.timemumTxt3);
        timemoneyTxt4 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt4);
        timemumTxt4 = (TextView) timelinecontent.findViewById(R.id.timemumTxt4);
        timemoneyTxt5 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt5);
        timemumTxt5 = (TextView) timelinecontent.findViewById(R.id.timemumTxt5);
        timemoneyTxt6 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt6);
        timemumTxt6 = (TextView) timelinecontent.findViewById(R.id.timemumTxt6);
        timemoneyTxt7 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt7);
        timemumTxt7 = (TextView) timelinecontent.findViewById(R.id.timemumTxt7);
        timemoneyTxt8 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt8);
        timemumTxt8 = (TextView) timelinecontent.findViewById(R.id.timemumTxt8);
        timemoneyTxt9 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt9);
        timemumTxt9 = (TextView) timelinecontent.findViewById(R.id.timemumTxt9);
        timemoneyTxt10 = (TextView) timelinecontent.findViewById(R.id.timemoneyTxt10);
        timemumTxt10 = (TextView) timelinecontent.findViewById(R.id.timemumTxt10);
        // The labels get only a height, 80 for money and 64 for count; the width passed to the
        // scaler is 0.
        StaticData.linearLayoutScale(timenumcontent, 360.0f, 190.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt1, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt1, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt2, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt2, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt3, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt3, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt4, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt4, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt5, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt5, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt6, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt6, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt7, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt7, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt8, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt8, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt9, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt9, 0.0f, 64.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemoneyTxt10, 0.0f, 80.0f, Calendar_StockOne.this);
        StaticData.textViewScale(timemumTxt10, 0.0f, 64.0f, Calendar_StockOne.this);
        // mytime, todayHigh and todayLow must already be set by the handlers before this runs.
        timeklineview.setTimesList(mytime,todayHigh,todayLow);
        daddstockKline.addView(timelinecontent);
    }

    //+--------------------------------------------------------------------------------------------+
    //|
    //|日线 周 月
    //|
    //+--------------------------------------------------------------------------------------------
    private void addKLine() {
        if (daddstockKline != null) {
            daddstockKline.removeAllViews();
        }
        klinecontent = (LinearLayout) inflater.inflate(R.layout.kline_item_style, null);
        addklineview = (KChartsView) klinecontent.findViewById(R.id.addklineview);
        // The view receives the current myeney list. postInvalidate requests a redraw, and adding
        // the layout to daddstockKline last puts it on screen.
        addklineview.setOHLCData(myeney);
        addklineview.postInvalidate();
        daddstockKline.addView(klinecontent);
    }

    //---联网
    Handler klineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The body comes in the message from the thread's own client.
                    String httpstr = (String) msg.obj;
                    if (httpstr != null) {
                        if (myeney != null) myeney.clear();
                        myeney = new ArrayList<OHLCEntity>();
                        // getobjJSONArray fills the fresh list, and its return value becomes the
                        // field. addKLine then draws it.
                        myeney = JsonGet.getobjJSONArray(myeney, httpstr);
                        addKLine();
                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_StockOne.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_StockOne.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_StockOne.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
//--------------------------------------------------------------------------------------------------------

    //---联网分时
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;
                    if (httpstr != null) {
                        if (mytime != null) mytime.clear();
                        mytime = new ArrayList<TimesEntity>();
                        // On a closed day the reply is today's date, two spaces and "not open".
                        // The chart then gets 240 empty entries and a fixed range of 10 to -10
                        // instead of parsed data. The next non-empty quote overwrites that range.
                        String equalsstr = StaticData.getStringToday() + "  not open";
                        if (httpstr.equals(equalsstr)) {
                            todayHigh = 10.0;
                            todayLow = -10.0;
                            for (int i = 0; i < 240; i++) {
                                mytime.add(new TimesEntity("", 0.0, 0.0, 0, 0, 0));
                            }
                        } else {
                            // Parsed points replace the list. todayHigh and todayLow keep the
                            // values from the latest quote.
                            mytime = JsonGet.getJsonArray(mytime, httpstr);
                        }
                        addTimeLine();
                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_StockOne.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_StockOne.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_StockOne.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //---详情页
    private Double todayHigh;
    private Double todayLow;
    private String todayDate;  //今天的日期
    /**
     * Handles quote responses from both the first call in onCreate and each timer cycle. On
     * success it fills the panel and then always requests the chart for the current detailid, so
     * the chart refreshes at the same rate as the quote.
     */
    Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;
                    if (httpstr != null) {
                        if (mytime != null) mytime.clear();
                        // Keys that getnotitleJSONArray reads from the response into DetailArr's
                        // maps. Every panel field below reads one of them from row 0.
                        String[] detailkey = new String[]{"NewPrice", "LastClose", "PriceChangeRatio", "Open", "High", "Low", "Volume", "Amount", "Symbol", "Name"};
                        DetailArr = new ArrayList<HashMap<String, Object>>();
                        DetailArr = JsonGet.getnotitleJSONArray(DetailArr, httpstr, detailkey);
                        // With no quote row the panel keeps its previous values, including
                        // todayHigh and todayLow, but the chart is still loaded. This branch must
                        // stay in step with the selection further down and with the tab click
                        // handlers.
                        if (DetailArr.size() == 0) {
                            if (detailid == 1) {
                                Log.e("分时", "分时");
                                getTimeShare(UrlVO.Quote_Url + "TheTimeTrend.php?r_type=2&symbol=" + Symbol + "&mean_type=2&Date=" + todayDate + "&fq=1");
                            } else if (detailid == 2) {
                                Log.e("日K", "日K");
                                getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=0&num=300&desc=1&fq=1");
                            } else if (detailid == 3) {
                                Log.e("周K", "周K");
                                getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=2&num=300&desc=1&fq=1");
                            } else if (detailid == 4) {
                                Log.e("月K", "月K");
                                getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=1&num=300&desc=1&fq=1");
                            } else if (detailid == 5) {
                                Log.e("分钟", qt_type + "分钟");
                                getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=3&num=300&desc=1&qt_type=" + qt_type + "&fq=1");
                            }
                            return;
                        }
                        String fuhao = "";
                        // At or above the last close, the three change fields turn red and get a
                        // "+". Below it they go back to the layout's #333333 and no sign is added,
                        // because the negative difference already formats with "-".
                        if (Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("NewPrice").toString())) >= Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("LastClose").toString()))) {
                            textone.setTextColor(Color.parseColor("#f15657"));
                            txttwo.setTextColor(Color.parseColor("#f15657"));
                            txtthree.setTextColor(Color.parseColor("#f15657"));
                            fuhao = "+";
                        } else {
                            textone.setTextColor(Color.parseColor("#333333"));
                            txttwo.setTextColor(Color.parseColor("#333333"));
                            txtthree.setTextColor(Color.parseColor("#333333"));
                        }
                        // Worked example: with NewPrice 10.35 and LastClose 10.20, the difference
                        // shows as +0.15. With NewPrice 10.05 it shows as -0.15, because fuhao
                        // stays empty.
                        textone.setText(new DecimalFormat("0.00").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("NewPrice").toString()))));
                        double mytwo = Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("NewPrice").toString())) - Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("LastClose").toString()));
                        txttwo.setText(fuhao + new DecimalFormat("0.00").format(mytwo));
                        // The ratio arrives in percent units and is divided by 100 because the %
                        // pattern multiplies by 100 again. For example, 1.5 becomes 0.015 and
                        // shows as +1.50%.
                        txtthree.setText(fuhao + new DecimalFormat("0.00%").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("PriceChangeRatio").toString())) / 100));
                        opentxt.setText(new DecimalFormat("0.00").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("Open").toString()))));
                        prectxt.setText(new DecimalFormat("0.00").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("LastClose").toString()))));
                        // Volume is divided by 10000 and given a unit suffix, so 1234567 shows as
                        // 123.46万手.
                        successtxt.setText(new DecimalFormat("0.00万手").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("Volume").toString())) / 10000.0));
                        zhifour.setText(new DecimalFormat("0.00").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("High").toString()))));
                        zhiten.setText(new DecimalFormat("0.00").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("Low").toString()))));
                        // Amount is divided by 100000000, so 250000000 shows as 2.50亿.
                        fifteen.setText(new DecimalFormat("0.00亿").format(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("Amount").toString())) / 100000000));
                        //振幅：(最高价 - 最低价) / 昨收价
                        double fu = Math.abs(Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("High").toString())) - (Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("Low").toString())))) / Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("LastClose").toString()));
                        // Worked example: High 10.50, Low 10.00 and LastClose 10.20 give 0.50 /
                        // 10.20 ≈ 0.0490, which shows as 4.90%. A zero LastClose makes this double
                        // division produce infinity or NaN rather than an exception.
                        futxt.setText(new DecimalFormat("0.00%").format(fu));
                        // These are stored before the chart request below, so a time-share
                        // response drawn afterwards uses this quote's range.
                        todayHigh = Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("High").toString()));
                        todayLow = Double.valueOf(StaticData.numberOrZero(DetailArr.get(0).get("Low").toString()));
                        base_title.setText(DetailArr.get(0).get("Name").toString());
                        censmalltxt.setVisibility(View.VISIBLE);
                        censmalltxt.setText(Symbol);
                        //按当前选中的类型刷新图表
                        Log.e("detaid", detailid + "");
                        // The detailid-to-URL mapping here must match the early-return branch
                        // above and the tab handlers. 1 is time-share, and 2, 3, 4 and 5 use
                        // return_t 0, 2, 1 and 3.
                        if (detailid == 1) {
                            Log.e("分时", "分时");
                            getTimeShare(UrlVO.Quote_Url + "TheTimeTrend.php?r_type=2&symbol=" + Symbol + "&mean_type=2&Date=" + todayDate + "&fq=1");
                        } else if (detailid == 2) {
                            Log.e("日K", "日K");
                            getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=0&num=300&desc=1&fq=1");
                        } else if (detailid == 3) {
                            Log.e("周K", "周K");
                            getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=2&num=300&desc=1&fq=1");
                        } else if (detailid == 4) {
                            Log.e("月K", "月K");
                            getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=1&num=300&desc=1&fq=1");
                        } else if (detailid == 5) {
                            Log.e("分钟", qt_type + "分钟");
                            getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=3&num=300&desc=1&qt_type=" + qt_type + "&fq=1");
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_StockOne.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_StockOne.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_StockOne.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
//--------------------------------------------------------------------------------------------------------

    //+--------------------------------------------------------------------------------------------+
    //|
    //|内部方法
    private void getDataDay(final String url) {
        new Thread() {
            public void run() {
                Message msg = klineHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    String type = client.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                        msg.obj = client.getInput();
                    } else if (type.equals("failed")) msg.what = 1;
                    else if (type.equals("error")) msg.what = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                klineHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Same flow as getDataDay, but results go to timeHandler for the time-share chart.
     */
    private void getTimeShare(final String url) {
        new Thread() {
            public void run() {
                Message msg = timeHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    String type = client.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                        msg.obj = client.getInput();
                    } else if (type.equals("failed")) msg.what = 1;
                    else if (type.equals("error")) msg.what = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                timeHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Same flow as getDataDay, but results go to detailHandler, which in turn starts a chart
     * fetch.
     */
    private void getDetail(final String url) {
        new Thread() {
            public void run() {
                Message msg = detailHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    String type = client.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                        msg.obj = client.getInput();
                    } else if (type.equals("failed")) msg.what = 1;
                    else if (type.equals("error")) msg.what = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                detailHandler.sendMessage(msg);
            }
        }.start();
    }

    //-----定时器
    private TimeCount time;

    /**
     * Starts a 5-second countdown with 1-second ticks. Each finish fetches the quote and restarts
     * the countdown, so the panel and the selected chart refresh about every 5 seconds until
     * onDestroy cancels it.
     */
    public void timerway() {
        time = new TimeCount(5000, 1000);
        time.start();
    }

    public class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A successful response to this request causes detailHandler to fetch the chart again
            // as well.
            getDetail(UrlVO.Quote_Url + "stock.php?symbol=" + Symbol + "&q_type=2&r_type=2&fq=1");
            // This restarts the same timer object, which timerway has already stored in time.
            time.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks only log the remaining seconds.
            Log.e("longlong", millisUntilFinished / 1000 + "s");
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the cycle. Without it, onFinish would keep sending requests after the
        // activity is destroyed.
        if (time != null) time.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();  //友盟
        // Page tracking under the name "Stock", paired with the matching end and pause calls in
        // onPause.
        MobclickAgent.onPageStart("Stock");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();  //友盟
        MobclickAgent.onPageEnd("Stock");
        MobclickAgent.onPause(this);
    }

    //+--------------------------------------------------------------------------------------------+
    //|
    //|切换条点击事件
    //+--------------------------------------------------------------------------------------------
    public class timetwo implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            nochange();
            timetwo.setTextColor(Color.WHITE);
            timetwo.setBackgroundColor(Color.parseColor("#1a76cc"));
            daddstockKline.removeAllViews();
        }
    }

    public class timeone implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // detailid is set first so that later timed refreshes keep requesting time-share. The
            // area is cleared so the old chart disappears while the request is pending.
            detailid = 1;
            nochange();
            timeone.setTextColor(Color.WHITE);
            timeone.setBackgroundColor(Color.parseColor("#1a76cc"));
            daddstockKline.removeAllViews();
            getTimeShare(UrlVO.Quote_Url + "TheTimeTrend.php?r_type=2&symbol=" + Symbol + "&mean_type=2&Date=" + todayDate + "&fq=1");
        }
    }

    public class timethree implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Day K-line uses detailid 2 and return_t=0. The area is not cleared; the old chart
            // stays until addKLine replaces it.
            detailid = 2;
            nochange();
            timethree.setTextColor(Color.WHITE);
            timethree.setBackgroundColor(Color.parseColor("#1a76cc"));
            getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=0&num=300&desc=1&fq=1");
        }
    }

    public class timefour implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Week K-line uses detailid 3 and return_t=2. This must match the detailid 3 branch in
            // detailHandler.
            detailid = 3;
            nochange();
            timefour.setTextColor(Color.WHITE);
            timefour.setBackgroundColor(Color.parseColor("#1a76cc"));
            getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=2&num=300&desc=1&fq=1");
        }
    }

    public class timefive implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Month K-line uses detailid 4 and return_t=1. This must match the detailid 4 branch
            // in detailHandler.
            detailid = 4;
            nochange();
            timefive.setTextColor(Color.WHITE);
            timefive.setBackgroundColor(Color.parseColor("#1a76cc"));
            getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=1&num=300&desc=1&fq=1");
        }
    }

    public class timelin implements View.OnClickListener {
        private TimePopupWindows timepopup;

        @Override
        public void onClick(View v) {
            // Switches to minute mode. The request waits until the popup's finish button supplies
            // qt_type. The popup shows itself in its constructor, so creating it is enough.
            detailid = 5;
            nochange();
            timesix.setTextColor(Color.WHITE);
            timelin.setBackgroundColor(Color.parseColor("#1a76cc"));
            // The arrow swaps to arrowbg_abv. nochange restores it on the next tab click.
            arrowbg_bot.setBackgroundResource(R.drawable.arrowbg_abv);
            timepopup = new TimePopupWindows(Calendar_StockOne.this, base_title, base_returnbtn);
        }

    }

    public class base_returnbtn implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishing the activity leads to onDestroy, which cancels the refresh timer.
            finish();
        }
    }

    /**
     * A full-screen popup that wraps a WheelMain wheel for choosing a minute period. It shows
     * itself when constructed, and its finish button writes the choice back to the activity and
     * loads that chart.
     */
    public class TimePopupWindows extends PopupWindow {
        private View view;
        private Button finishbtn;
        private Context mycontext;
        private WheelMain wheelMain;
        /**
         * Labels compared with timesix's text to preselect the wheel. The matching index is passed
         * to initTimehourPicker.
         */
        String[] item = new String[]{
                "1分钟",
                "5分钟",
                "15分钟",
                "30分钟",
                "60分钟"
        };
        private TextView timetitleTxt;

        public TimePopupWindows(final Context mContext, final View parent, final Button btn) {
            // The parent is passed to the superclass first, and then setContentView replaces the
            // content with the inflated layout. The parent still anchors showAtLocation at the top
            // with no offset.
            super(parent);
            mycontext = mContext;
            view = View.inflate(mContext, R.layout.hour_select, null);
            setWidth(FrameLayout.LayoutParams.FILL_PARENT);
            setHeight(FrameLayout.LayoutParams.FILL_PARENT);
            setOutsideTouchable(false);
            setContentView(view);
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();
            wheelMain = new WheelMain(view, false);
            // 设置屏幕高度
            ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
            wheelMain.screenheight = screenInfo.getHeight();
            //设置哪个选中
            if (timesix.getText().toString().equals("分钟")) {
                wheelMain.initTimehourPicker(0, 0);
            } else {
                for (int i = 0; i < item.length; i++) {
                    if (timesix.getText().toString().trim().equals(item[i])) {
                        wheelMain.initTimehourPicker(0, i);
                    }
                }
            }
            //显示时钟
            timetitleTxt = (TextView) view.findViewById(R.id.timetitleTxt);
            finishbtn = (Button) view.findViewById(R.id.finishbtn);
            // The title shows the wheel's getTimeStr() as it is when the popup opens.
            timetitleTxt.setText(wheelMain.getTimeStr());
            //----------------------------------------------------------------------------------
            finishbtn.setOnClickListener(new View.OnClickListener() {
                //完成处理
                public void onClick(View v) {
                    // Order matters here: qt_type is derived from the wheel's label before the
                    // request is built. timelin has already set detailid to 5, so timed refreshes
                    // reuse this qt_type.
                    dismiss();
                    timesix.setText(wheelMain.getmintime());
                    qt_type = StaticData.getNumbers(wheelMain.getmintime());
                    getDataDay(UrlVO.Quote_Url + "kline.php?symbol=" + Symbol + "&r_type=2&return_t=3&num=300&desc=1&qt_type=" + qt_type + "&fq=1");
                }
            });
            //----------------------------------------------------------------------------------
        }
    }
}
