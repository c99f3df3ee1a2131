/*
 * Shows three portfolios of quoted symbols next to the SH000001 index, as four cumulative-return
 * lines, one summary row per portfolio and a block of index figures, and lets the user share the
 * result. Loading runs as one strict chain: each worker thread fills the shared urlclient and
 * posts to one Handler, whose handleMessage on the main thread parses the reply, derives fields
 * and starts the next request. Every series is computed over the same sorted date list Shangdate.
 * stockarr pads each portfolio's symbols to one row per date so that alldata and leijidata average
 * rows that line up. Sharing captures the window to a JPEG, uploads it, posts the figures shown on
 * screen, then passes the returned page link to the share SDK, whose callbacks come back through
 * handleMessage(Message).
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.github.charts.LineChart;
import com.github.components.Legend;
import com.github.components.XAxis;
import com.github.components.YAxis;
import com.github.data.DataSet;
import com.github.data.Entry;
import com.github.data.LineData;
import com.github.data.LineDataSet;
import com.github.listener.OnChartValueSelectedListener;
import com.github.utils.Highlight;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import http.AsyncHttpClient;
import http.AsyncHttpResponseHandler;
import http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Calendar_AllChart extends Activity implements OnChartValueSelectedListener,PlatformActionListener , Handler.Callback {
    /**
     * Shared by every request thread: each thread builds a new instance here before it sends, and
     * the matching handler later reads getInput() from whatever instance the field holds when the
     * message arrives. Two overlapping requests would let one handler parse the other's reply,
     * which is why the chain starts each request only from the previous handler.
     */
    public UrLClient urlclient;
    private Json JsonGet = new Json();
    private LineChart mChart;
    /**
     * date comes from the "date" intent extra; it is sent as the form parameter of the portfolio
     * list request and attached to both analytics events. isover is compared to "true" to hide the
     * today's-change views in intchart and to blank those fields in the share payload.
     */
    private String date,isover;
    private TextView censmalltxt,chartone,chartthree,charttwo,maxtxt,leftone,lefttwo,leftthree,leftfour,leftfive,leftsix,leftseven;
    private LinearLayout allstyle,allchartlin,linone,lintwo,linthree,colorlin,amountlin,shouyilin;
    private ArrayList<RelativeLayout> clubArr=new ArrayList<RelativeLayout>();
    private RelativeLayout allrel,charerel,charcontent;
    private RelativeLayout zuherel;
    private TextView titletxt;
    private ImageView zan_icon,collect_icon,chartlineback,blue_icon,yellow_icon,black_icon,red_icon;
    private TextView zantxt,collecttxt,todaytxt,leitxt,todtxt,shangindex,zhangtxt,tongtxt,tongvalueTxt;
    private LinearLayout zuhelin;
    private View line;
    /**
     * One map per portfolio from the list reply, keyed by style, good, colnum, id, code, starttime
     * and endtime. Its index order is the order of todaypro, todayproArr, todayArr, leiArr and the
     * tag set on each row view, so those lists must stay aligned with it.
     */
    public ArrayList<HashMap<String, Object>> chartArr;
    private ArrayList<HashMap<String, Object>>allArr,DetailArr;
    private String[] titles = {
            "激进型组合2015.05.21",
            "进取型组合2015.05.21",
            "激进型组合2015.05.21"
    };
    /**
     * Hold the exact change text intchart displays for portfolio 0, 1 and 2, so getShare can send
     * what the user saw. With three slots, intchart may only run for indexes 0 to 2.
     */
    private String[]todayArr=new String[3];
    private String[]leiArr=new String[3];
    /**
     * Symbol lists parsed from each portfolio's code field; replacearr walks them in this order,
     * which fixes the row order inside the padded quote lists.
     */
    public ArrayList<String> piaoArrone=new ArrayList<String>();
    public ArrayList<String> piaoArrtwo=new ArrayList<String>();
    public ArrayList<String> piaoArrthree=new ArrayList<String>();
    /**
     * Largest and smallest value over quanArr, that is over all four cumulative series in percent;
     * they set the seven axis labels and the offset applied before plotting.
     */
    public Double MaxPri, MinPri;
    /**
     * Each portfolio's symbols joined with a trailing comma, for example A and B give "A,B,", and
     * passed as the symbol parameter of one quote request per portfolio.
     */
    public String piaoone,piaotwo,piaothree,tackid;
    /**
     * arg1 codes passed from the platform callbacks to handleMessage(Message).
     * MSG_ACTION_CALLBACK goes in what and is not checked there.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;

    private TextView base_title;
    private Button base_returnbtn,base_rightbtn;
    private RelativeLayout base_titler;
    private LayoutInflater inflater;
    private share_PopupWindows share_popupWindows;
    private Bitmap sinabit;

    private AlertPopWindow alertpop;
    /**
     * Set when the no-network alert is shown, so later focus changes do not stack more alerts
     * while it stays set.
     */
    private boolean isopen;
    /**
     * sharetype is "1", "2" or "3" depending on the popup button pressed and picks the share
     * target in shareHandler; urlstring is the page link that shareHandler builds from the
     * server's reply.
     */
    private String sharetype,urlstring;
    private File updatefile;
    private LinearLayout titlebar;
    private ArrayList<HashMap<String, Object>> updateArr;
    private String updateid;

    /**
     * Difference between MaxPri and the absolute MinPri, each first rounded to one decimal; it is
     * handed to setData as its range argument.
     */
    private double distance;

    /**
     * quanArr gathers the index series plus all three portfolio series for the global extremes;
     * threeArr gathers only the portfolio series for the best-return label. todaypro and
     * todayproArr hold one last-day change and one cumulative return per portfolio, in chain
     * order.
     */
    private ArrayList<Double>threeArr,quanArr,todaypro,todayproArr;

    /**
     * Builds the title bar from a separate layout, sizes views through StaticData helpers and
     * reads the intent extras, then starts the load chain only when a session exists and the
     * network is up.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_allchart);

        inflater = LayoutInflater.from(this);
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        censmalltxt = (TextView) base_titler.findViewById(R.id.censmalltxt);
        base_title.setText("");


        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        base_rightbtn.setBackgroundResource(R.drawable.sharebtn_selector);
        StaticData.buttonScale(base_returnbtn, 120, 88, this);
        StaticData.linearLayoutScale(titlebar, 640, 88, this);
        StaticData.buttonScale(base_rightbtn, 120, 88, this);


        charerel = (RelativeLayout)findViewById(R.id.charerel);
        amountlin = (LinearLayout)findViewById(R.id.amountlin);
        linone = (LinearLayout)findViewById(R.id.linone);
        lintwo = (LinearLayout)findViewById(R.id.lintwo);
        linthree = (LinearLayout)findViewById(R.id.linthree);
        allchartlin = (LinearLayout)findViewById(R.id.allchartlin);
        colorlin = (LinearLayout)findViewById(R.id.colorlin);
        blue_icon = (ImageView)findViewById(R.id.blue_icon);
        yellow_icon = (ImageView)findViewById(R.id.yellow_icon);
        black_icon = (ImageView)findViewById(R.id.black_icon);
        red_icon = (ImageView)findViewById(R.id.red_icon);

        shouyilin = (LinearLayout)findViewById(R.id.shouyilin);
        shangindex = (TextView)findViewById(R.id.shangindex);
        zhangtxt = (TextView)findViewById(R.id.zhangtxt);
        tongtxt = (TextView)findViewById(R.id.tongtxt);
        tongvalueTxt = (TextView)findViewById(R.id.tongvalueTxt);

        StaticData.linearLayoutScale(shouyilin, 0, 206, this);
        StaticData.relativeLayoutScale(charerel, 620, 311, this);
        StaticData.linearLayoutScale(amountlin, 0, 100, this);
        StaticData.linearLayoutScale(linone, 200, 80, this);
        StaticData.linearLayoutScale(lintwo, 200, 80, this);
        StaticData.linearLayoutScale(linthree, 200, 80, this);
        StaticData.linearLayoutScale(colorlin, 620,59, this);

        StaticData.imageViewScale(blue_icon, 16, 16, this);
        StaticData.imageViewScale(yellow_icon, 16, 16, this);
        StaticData.imageViewScale(black_icon, 16, 16, this);
        StaticData.imageViewScale(red_icon, 16, 16, this);


        chartone = (TextView)findViewById(R.id.chartone);
        charttwo = (TextView)findViewById(R.id.charttwo);
        chartthree = (TextView)findViewById(R.id.chartthree);
        maxtxt = (TextView)findViewById(R.id.maxtxt);
        leftone = (TextView)findViewById(R.id.leftone);
        lefttwo = (TextView)findViewById(R.id.lefttwo);
        leftthree = (TextView)findViewById(R.id.leftthree);
        leftfour = (TextView)findViewById(R.id.leftfour);
        leftfive = (TextView)findViewById(R.id.leftfive);
        leftsix = (TextView)findViewById(R.id.leftsix);
        leftseven = (TextView)findViewById(R.id.leftseven);

        mChart = (LineChart) findViewById(R.id.chart1);

        ViewGroup.LayoutParams mChartscale = mChart.getLayoutParams();
        // The stored "scale" string is parsed as a float and multiplied by the base size,
        // truncating to int: scale 1.5 gives 825 by 337 pixels for the chart.
        int pad1 = ((int) (Float.parseFloat(UrlVO.getShareData("scale", this)) * 550.0f));
        int pad2 = ((int) (Float.parseFloat(UrlVO.getShareData("scale", this)) * 225.0f));
        mChartscale.width = pad1;
        mChartscale.height = pad2;
        mChart.setLayoutParams(mChartscale);

        chartlineback = (ImageView)findViewById(R.id.chartlineback);
        StaticData.imageViewScale(chartlineback,550,192,this);
        charcontent = (RelativeLayout)findViewById(R.id.charcontent);
        StaticData.relativeLayoutScale(charcontent, 0,225, this);

        base_returnbtn.setOnClickListener(new base_returnbtn());
        base_rightbtn.setOnClickListener(new base_rightbtn());

        // Both extras must be set before intchart and getShare run, since both call equals on
        // isover and date is used in every analytics event.
        Intent i = getIntent();
        date = i.getStringExtra("date");
        isover = i.getStringExtra("isover");

        // A stored JSESSIONID of "false" opens the login screen and loads nothing; this activity
        // stays underneath it, empty.
        if (UrlVO.getShareData("JSESSIONID", this).equals("false")) {
            Intent j = new Intent(this,ManLogin.class);
            startActivity(j);
        } else {
            // Without a connection no request is made and nothing retries here;
            // onWindowFocusChanged is what tells the user.
            if (UrlVO.isNetworkConnected(this)) {
                zuheListData(UrlVO.Host_Url + UrlVO.ZuHeList_Url);

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Shows the network alert only when the window gains focus while offline, dismissing any
        // earlier alert object first so at most one is live.
        if (hasFocus&&(!UrlVO.isNetworkConnected(this))){
            if (!isopen){
                if (alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop = new AlertPopWindow(this,titlebar,"请打开网络",false);
                isopen = true;
            }
        }
    }


    /**
     * Inflates one summary row for portfolio i, fills it from chartArr, todaypro and todayproArr
     * at i, and appends it under allchartlin. It must run after threeHandler has filled those
     * lists, and once per index.
     */
    public void intchart(final int i){
        allstyle = (LinearLayout) inflater.inflate(R.layout.chart_style, null);

        allrel = (RelativeLayout)allstyle.findViewById(R.id.allrel);
        zuherel = (RelativeLayout)allstyle.findViewById(R.id.zuherel);
        titletxt = (TextView)allstyle.findViewById(R.id.titletxt);

        zan_icon = (ImageView)allstyle.findViewById(R.id.zan_icon);
        collect_icon = (ImageView)allstyle.findViewById(R.id.collect_icon);
        zantxt = (TextView)allstyle.findViewById(R.id.zantxt);
        collecttxt = (TextView)allstyle.findViewById(R.id.collecttxt);
        todaytxt = (TextView)allstyle.findViewById(R.id.todaytxt);
        leitxt = (TextView)allstyle.findViewById(R.id.leitxt);
        todtxt = (TextView)allstyle.findViewById(R.id.todtxt);
        zuhelin = (LinearLayout)allstyle.findViewById(R.id.zuhelin);
        line = (View)allstyle.findViewById(R.id.line);

        // For a finished portfolio ("true") today's change, its caption and the divider are hidden
        // and the remaining content is left-aligned with a 15-pixel pad.
        if (isover.equals("true")){

            zuhelin.setGravity(Gravity.CENTER_VERTICAL);
            zuhelin.setPadding(15,0,0,0);
            todtxt.setVisibility(View.GONE);
            todaytxt.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {

            zuhelin.setGravity(Gravity.CENTER);
            todtxt.setVisibility(View.VISIBLE);
            todaytxt.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        // Positive values get red text and a plus sign; zero and negative ones get green and no
        // sign. Example: 1.234 shows "+1.23%", -0.5 shows "-0.50%", 0 shows "0.00%".
        if (todaypro.get(i)>0){
            todaytxt.setTextColor(Color.parseColor("#dc5656"));
            todaytxt.setText("+" + new DecimalFormat("0.00").format(todaypro.get(i)) + "%");
        }else {
            todaytxt.setTextColor(Color.parseColor("#5fbb74"));
            todaytxt.setText(new DecimalFormat("0.00").format(todaypro.get(i))+ "%");
        }
        // The displayed text is copied out so getShare can reuse it after these views have been
        // replaced by the next row's views, since the fields are overwritten on each call.
        todayArr[i] = todaytxt.getText().toString();
        if (todayproArr.get(i)>0){
            leitxt.setTextColor(Color.parseColor("#dc5656"));
            leitxt.setText("+" + new DecimalFormat("0.00").format(todayproArr.get(i)) + "%");
        }else {
            leitxt.setTextColor(Color.parseColor("#5fbb74"));
            leitxt.setText( new DecimalFormat("0.00").format(todayproArr.get(i))+ "%");
        }
        leiArr[i] = leitxt.getText().toString();
        zantxt.setText(chartArr.get(i).get("good").toString());
        collecttxt.setText(chartArr.get(i).get("colnum").toString());
        // Style "1" and "2" each pick a color and title prefix; any other value, including a
        // missing one, falls to the third. The title ends with the first ten characters of
        // starttime, so starttime must be at least that long.
        if (chartArr.get(i).get("style").equals("1")){
            titletxt.setTextColor(Color.parseColor("#dc5656"));
            titletxt.setText("激进型组合" + chartArr.get(i).get("starttime").toString().substring(0, 10));
        }else if (chartArr.get(i).get("style").equals("2")){
            titletxt.setTextColor(Color.parseColor("#ffbf36"));
            titletxt.setText("进取型组合" + chartArr.get(i).get("starttime").toString().substring(0,10));
        }else {
            titletxt.setTextColor(Color.parseColor("#1a76cc"));
            titletxt.setText("稳健性组合" + chartArr.get(i).get("starttime").toString().substring(0, 10));
        }

        StaticData.relativeLayoutScale(allrel, 620, 111, this);
        StaticData.relativeLayoutScale(zuherel, 620, 50, this);

        StaticData.imageViewScale(zan_icon,20,18,this);
        StaticData.imageViewScale(collect_icon,20,20,this);

        // The row's own index is stored as its tag because the click listener must look up
        // chartArr later, and clubArr keeps each row view.
        allrel.setTag(i);
        clubArr.add(allrel);
        allchartlin.addView(allstyle);
        allrel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reads the tag back to find the tapped portfolio, logs a grouptypebtn event with
                // the portfolio kind and date, then opens the detail screen with the portfolio's
                // style and id.
                int tag = (int) arg0.getTag();

                HashMap<String,String> groupmap=new HashMap<String,String>();
                if (chartArr.get(tag).get("style").toString().equals("1")){
                    groupmap.put("grouptype", "激进型组合");
                }else if (chartArr.get(tag).get("style").toString().equals("2")){
                    groupmap.put("grouptype", "进取型组合");
                }else{
                    groupmap.put("grouptype", "稳健型组合");
                }
                groupmap.put("date",date);
                MobclickAgent.onEvent(Calendar_AllChart.this, "grouptypebtn", groupmap);

                Intent i = new Intent(Calendar_AllChart.this,Calendar_TakeAll_Detail.class);
                i.putExtra("type",chartArr.get(tag).get("style").toString());
                i.putExtra("zuheid",chartArr.get(tag).get("id").toString());
                startActivity(i);

            }
        });
    }

    private void setlinechart(){
        // Configures the line chart as a static picture: touch stays on, but dragging, scaling,
        // zoom and highlighting are off. It calls setData before the legend, axis and value
        // settings, which need data in place.
        mChart.setOnChartValueSelectedListener(this);

        // no description text
        mChart.setDescription("");
        mChart.setNoDataTextDescription("");

        // enable / disable grid background
        mChart.setDrawGridBackground(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0f);

        // disable scaling and dragging
        mChart.setDragEnabled(false);

        mChart.setHighlightPerDragEnabled(false);

        mChart.setScaleEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawBorders(false);
        // no highlight
        mChart.setHighlightEnabled(false);

        // add data
        setData(Shangdate.size(), (float)distance);

        // Animates the x axis over 2000 ms for the data setData has just installed.
        mChart.animateX(2000);

        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setEnabled(false);

        // The chart's axes are switched off, so the visible scale comes from the TextViews:
        // leftone to leftseven on the side and chartone and chartthree under the chart.
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setTextColor(getResources().getColor(R.color.mainred));
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.linebg));
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawLabels(false);
        xAxis.setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(false);

        leftAxis.setLabelCount(7);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawTopYLabelEntry(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Flips each data set's value-label flag from its current state instead of setting it to a
        // fixed value, so calling this twice on the same data would turn labels back on.
        for (DataSet<?> set : mChart.getData().getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());

        mChart.invalidate();


    }

    /**
     * Builds four line data sets on the x labels in Shangdate, one point per date, from the offset
     * integer lists filled in threeHandler. count is the number of dates, and each list is read at
     * indexes 0 to count - 1.
     */
    private void setData(int count, float range) {


        ArrayList<String> xVals = new ArrayList<String>();
        xVals.addAll(Shangdate);

        // With a single date only the left date label is filled and the right one is hidden;
        // otherwise they show the first and last dates.
        if(Shangdate.size()==1){
            chartone.setText(Shangdate.get(0));
            chartthree.setVisibility(View.GONE);
        }else{
            chartone.setText(Shangdate.get(0));
            chartthree.setText(Shangdate.get(Shangdate.size()-1));
        }
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();



        // Each point uses the offset value at position i as y and i as x. The first set draws the
        // third portfolio; the next sets draw the second portfolio, the index and the first
        // portfolio, each with its own color.
        for (int i = 0; i < count; i++) {

            yVals1.add(new Entry(Float.valueOf(datathreetwo.get(i).toString()), i));
        }
        // Dot size follows the stored screen scale: scale 1.5 gives a size of 3.
        float pad5 = Float.parseFloat(UrlVO.getShareData("scale", this)) * 2.0f;
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, "收益图");

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(getResources().getColor(R.color.lineone));
        set1.setCircleColor(getResources().getColor(R.color.lineone));
        set1.setLineWidth(1.0f);
        set1.setCircleSize(pad5);
        set1.setDrawCircleHole(false);
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {

            yVals2.add(new Entry(Float.valueOf(datatwotwo.get(i).toString()), i));
        }

        // create a dataset and give it a type
        LineDataSet set2 = new LineDataSet(yVals2, "收益图");

        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setColor(getResources().getColor(R.color.linetwo));
        set2.setCircleColor(getResources().getColor(R.color.linetwo));
        set2.setLineWidth(1.0f);
        set2.setCircleSize(pad5);
        set2.setDrawCircleHole(false);

        ArrayList<Entry> yVals3 = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {

            yVals3.add(new Entry(Float.valueOf(shangdatatwo.get(i).toString()), i));
        }
        LineDataSet set3 = new LineDataSet(yVals3, "收益图");

        set3.setAxisDependency(YAxis.AxisDependency.LEFT);
        set3.setColor(getResources().getColor(R.color.linethree));
        set3.setCircleColor(getResources().getColor(R.color.linethree));
        set3.setLineWidth(1.0f);
        set3.setCircleSize(pad5);
        set3.setDrawCircleHole(false);

        ArrayList<Entry> yVals4 = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {

            yVals4.add(new Entry(Float.valueOf(dataonetwo.get(i).toString()), i));
        }
        LineDataSet set4 = new LineDataSet(yVals4, "收益图");

        set4.setAxisDependency(YAxis.AxisDependency.LEFT);
        set4.setColor(getResources().getColor(R.color.linefour));
        set4.setCircleColor(getResources().getColor(R.color.linefour));
        set4.setLineWidth(1.0f);
        set4.setCircleSize(pad5);
        set4.setDrawCircleHole(false);

        // Draw order is the order added here, so later sets paint over earlier ones where lines
        // cross.
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextColor(getResources().getColor(R.color.mainred));
        data.setValueTextSize(10f);

        // set data
        mChart.setData(data);
    }

    /**
     * Left empty; setlinechart registers this listener but turns highlighting off.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Starts the load chain. This result goes to zuheListHandler, which starts chartDatashang, then
     * timeHandler, chartDataone, oneHandler, chartDatatwo, twoHandler, chartDatathree,
     * threeHandler, getDetail and detailHandler. Each step reads fields the step before it set.
     * Every thread also replaces the shared urlclient whose getInput() the handler reads, so only
     * one of these requests may run at a time.
     */
    private void zuheListData(final String url) {
        // Sends the portfolio list request off the main thread and reports through
        // zuheListHandler. The result word maps to what: "success" 0, "failed" 1, "error" 2, and
        // any exception 3.
        new Thread() {
            @Override
            public void run() {
                Message msg = zuheListHandler.obtainMessage();
                try {

                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("date",date));
                    String type = urlclient.postFormsendCookiesData(url, params,Calendar_AllChart.this);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 3;

                }
                zuheListHandler.sendMessage(msg);
            }
        }.start();
    }
    public ArrayList<String> Shangdate;
    Handler zuheListHandler = new Handler() {
        public String[] forgetdata;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // what 0 reads the reply text; a null reply or an empty JSON array "[]" stops
                    // the chain with nothing shown.
                    String httpstr = urlclient.getInput();
                    if (httpstr != null && !httpstr.equals("[]")) {

                        String[] seekkey = {"style", "good", "colnum", "id", "code", "starttime", "endtime"};
                        // Clearing before replacing also empties the old list object for any code
                        // still holding it.
                        if (chartArr!=null){
                            chartArr.clear();
                        }
                        chartArr = new ArrayList<HashMap<String, Object>>();
                        chartArr = JsonGet.getnotitleJSONArray(chartArr, httpstr, seekkey);
                        if (chartArr.size()>0){
                            // The list reply must carry at least three portfolios: once size is
                            // above 0, indexes 0, 1 and 2 are read without further checks.
                            piaoArrone =  JsonGet.getJSONnonamekeytitle(piaoArrone,chartArr.get(0).get("code").toString());
                            piaoArrtwo =  JsonGet.getJSONnonamekeytitle(piaoArrtwo,chartArr.get(1).get("code").toString());
                            piaoArrthree =  JsonGet.getJSONnonamekeytitle(piaoArrthree,chartArr.get(2).get("code").toString());
                            StringBuffer sb1 = new StringBuffer();
                            for (int k = 0;k<piaoArrone.size();k++){
                                sb1.append(piaoArrone.get(k)+",");
                            }
                            piaoone = sb1.toString();
                            StringBuffer sb2 = new StringBuffer();
                            for (int k = 0;k<piaoArrtwo.size();k++){
                                sb2.append(piaoArrtwo.get(k)+",");
                            }
                            piaotwo = sb2.toString();
                            StringBuffer sb3 = new StringBuffer();
                            for (int k = 0;k<piaoArrthree.size();k++){
                                sb3.append(piaoArrthree.get(k)+",");
                            }
                            piaothree = sb3.toString();
                            // The date range comes from the first portfolio only: its starttime
                            // cut to ten characters and its full endtime.
                            String starttime=chartArr.get(0).get("starttime").toString().substring(0,10);
                            endtime=chartArr.get(0).get("endtime").toString();
                            String nowtime;
                            // When StaticData.getBig reports true for endtime, the range ends at
                            // endtime; otherwise it ends at today's date string. nowtime then
                            // bounds the index request and the alldate list.
                            Boolean flag = StaticData.getBig(endtime);
                            if (flag) {
                                nowtime = endtime;
                            } else {
                                nowtime = StaticData.getStringToday();
                            }
                            // alldate is built by StaticData.alldate from the two ends;
                            // timeHandler keeps only quote dates that appear in it.
                            alldate = StaticData.alldate(starttime,nowtime);
                            censmalltxt.setVisibility(View.VISIBLE);
                            censmalltxt.setText(StaticData.formatDate(starttime)+"发布");
                            base_title.setText("天天组合");
                            // Next link: the index quote series over the range, answered in
                            // timeHandler.
                            chartDatashang(UrlVO.Quote_Url + "kline.php?symbol=SH000001&desc=1&r_type=2&q_type=0&etime="+nowtime+"&stime="+starttime+"&fq=1");
                            Log.e("eeeeeeee",alldate.toString());
                        }
                    }
                    break;
                // what 1 shows the parse-failure toast, while 2 and 3 show the same network toast;
                // none of these starts the next request, so the chain stops and the screen keeps
                // whatever was drawn.
                case 1:
                    Toast.makeText(Calendar_AllChart.this, "解析失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public ArrayList<Double> shangdata= new ArrayList<Double>();
    private ArrayList<HashMap<String, Object>>allArrone,allArrtwo,allArrthree,newArrtwo,newArrone,newArrthree;
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null) {
                        // Parses the index series into rows keyed Close, Date, Open, LastClose and
                        // Symbol, then rebuilds Shangdate and shangdata from scratch for this
                        // load.
                        allArr = new ArrayList<HashMap<String, Object>>();
                        String[] allkey = {"Close", "Date", "Open", "LastClose", "Symbol"};
                        allArr = JsonGet.getnotitleJSONArray(allArr, httpstr, allkey);

                        if (Shangdate!=null){
                            Shangdate.clear();
                        }
                        Shangdate = new ArrayList<String>();
                        if (shangdata!=null){
                            shangdata.clear();
                        }
                        shangdata = new ArrayList<Double>();
                        // A quote date enters Shangdate once for every match in alldate, so it is
                        // kept only if alldate lists it, and repeats if alldate does.
                        for (int m = 0; m < allArr.size(); m++) {
                            for (int n = 0; n < alldate.size(); n++) {
                                if (alldate.get(n).equals(allArr.get(m).get("Date").toString())) {
                                    Shangdate.add(allArr.get(m).get("Date").toString());
                                }
                            }
                        }
                        // Natural string order, which is date order for zero-padded year-first
                        // date strings; later code relies on index 0 being the first day and the
                        // last index the latest.
                        Collections.sort(Shangdate,
                                new Comparator<String>() {

                                    @Override
                                    public int compare(String arg0, String arg1) {
                                        return arg0.compareTo(arg1);
                                    }

                                });
                        double data;
                        // Each point is the index's return from the first day's Open to day k's
                        // Close. Example: Open 3000 on the first day and Close 3150 on day k give
                        // 5.0; the first point is that day's own open-to-close change.
                        for (int k = 0; k < Shangdate.size(); k++) {
                             data = leijidata(allArr, Shangdate.get(0), Shangdate.get(k));
                            shangdata.add(data);
                        }

                            // shangtopnum is the index change on the latest date. When today is
                            // the first date, the base is that day's Open; otherwise it is
                            // LastClose, the previous close.
                            if (StaticData.getStringToday().equals(Shangdate.get(0))){
                                shangtopnum = alldata(allArr,Shangdate.get(Shangdate.size()-1),true);
                            }else {
                                shangtopnum = alldata(allArr,Shangdate.get(Shangdate.size()-1),false);
                            }


                        // quanArr restarts here with the index series; the three portfolio
                        // handlers append theirs before the extremes are taken.
                        quanArr =new ArrayList<Double>();
                        quanArr.addAll(shangdata);
                        // The index's cumulative return at the last date, shown by detailHandler
                        // and sent in the share payload.
                        shangleinum = shangdata.get(shangdata.size()-1);


                            // Requests all quotes for the first portfolio's symbols over exactly
                            // the Shangdate span, up to 300 rows, answered in oneHandler.
                            chartDataone(UrlVO.Quote_Url + "kline.php?symbol="+piaoone+"&desc=1&r_type=2&q_type=0&etime="+Shangdate.get(Shangdate.size()-1)+"&stime="+Shangdate.get(0)+"&num=300&fq=1");


                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_AllChart.this, "解析失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public ArrayList<Double> dataone= new ArrayList<Double>();
    Handler oneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null) {
                        allArrone = new ArrayList<HashMap<String, Object>>();
                        String[] allkey = {"Close", "Date", "Open", "LastClose", "Symbol"};
                        allArrone = JsonGet.getnotitleJSONArray(allArrone, httpstr, allkey);
                        if (dataone!=null){
                            dataone.clear();
                        }
                        dataone = new ArrayList<Double>();
                        if (newArrone!=null){
                            newArrone.clear();
                        }
                        newArrone = new ArrayList<HashMap<String, Object>>();
                        // Pads the raw quotes to one row per symbol and date, so every later
                        // average covers the same symbols on every day.
                        newArrone.addAll(replacearr(allArrone, piaoArrone));
                        double data,todaypronum=0;

                            // Same base rule as for the index: Open when today is the first date,
                            // otherwise LastClose, averaged over the portfolio's symbols on the
                            // latest date.
                            if (StaticData.getStringToday().equals(Shangdate.get(0))){
                                todaypronum = alldata(newArrone,Shangdate.get(Shangdate.size()-1),true);
                            }else {
                                todaypronum= alldata(newArrone,Shangdate.get(Shangdate.size()-1),false);
                            }


                        // dataone holds the portfolio's cumulative return for each date, averaged
                        // over its symbols; its last value is the figure shown as the total.
                        for (int k = 0; k < Shangdate.size(); k++) {
                            data = leijidata(newArrone,Shangdate.get(0),Shangdate.get(k));

                            dataone.add(data);
                        }
                        oneleinum = dataone.get(dataone.size()-1);

                        // todaypro and todayproArr are created fresh here, so the first portfolio
                        // always takes index 0 and the next two handlers append indexes 1 and 2.
                        todaypro  = new ArrayList<Double>();
                        todaypro.add(todaypronum);

                         todayproArr = new ArrayList<Double>();
                        todayproArr.add(oneleinum);



                        // threeArr starts with this series and quanArr adds it after the index
                        // series.
                        quanArr.addAll(dataone);
                        threeArr = new ArrayList<Double>();
                        threeArr.addAll(dataone);
                            // Next link: the second portfolio's symbols over the same span,
                            // answered in twoHandler.
                            chartDatatwo(UrlVO.Quote_Url + "kline.php?symbol="+piaotwo+"&desc=1&r_type=2&q_type=0&etime="+Shangdate.get(Shangdate.size()-1)+"&stime="+Shangdate.get(0)+"&num=300&fq=1");



                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_AllChart.this, "解析失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    public ArrayList<Double> datatwo= new ArrayList<Double>();

    Handler twoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null) {
                        allArrtwo = new ArrayList<HashMap<String, Object>>();
                        String[] allkey = {"Close", "Date", "Open", "LastClose", "Symbol"};
                        allArrtwo = JsonGet.getnotitleJSONArray(allArrtwo, httpstr, allkey);
                        if (datatwo!=null){
                            datatwo.clear();
                        }
                        datatwo = new ArrayList<Double>();
                        if (newArrtwo!=null){
                            newArrtwo.clear();
                        }
                        newArrtwo = new ArrayList<HashMap<String, Object>>();

                        // Same padding as for the first portfolio, with the second symbol list.
                        newArrtwo.addAll(replacearr(allArrtwo, piaoArrtwo));

                        double data,todaypronum=0;


                            if (StaticData.getStringToday().equals(Shangdate.get(0))){
                                todaypronum = alldata(newArrtwo,Shangdate.get(Shangdate.size()-1),true);
                            }else {
                                todaypronum= alldata(newArrtwo,Shangdate.get(Shangdate.size()-1),false);
                            }



                        for (int k = 0; k < Shangdate.size(); k++) {
                            data = leijidata(newArrtwo,Shangdate.get(0),Shangdate.get(k));
                            datatwo.add(data);
                        }
                        // The second portfolio's total and last-day change go to index 1 of the
                        // per-portfolio lists.
                        twoleinum = datatwo.get(datatwo.size()-1);
                        todaypro.add(todaypronum);
                        todayproArr.add(twoleinum);
                        quanArr.addAll(datatwo);
                        threeArr.addAll(datatwo);
                        Log.e("datdatdatdtat", datatwo.toString());

                            // Next link: the third portfolio, answered in threeHandler, which also
                            // draws everything.
                            chartDatathree(UrlVO.Quote_Url + "kline.php?symbol="+piaothree+"&desc=1&r_type=2&q_type=0&etime="+Shangdate.get(Shangdate.size()-1)+"&stime="+Shangdate.get(0)+"&num=300&fq=1");

                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_AllChart.this, "解析失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };


    public ArrayList<Double> datathree= new ArrayList<Double>();
    public ArrayList<Integer> shangdatatwo= new ArrayList<Integer>();
    public ArrayList<Integer> dataonetwo= new ArrayList<Integer>();
    public ArrayList<Integer> datatwotwo= new ArrayList<Integer>();
    public ArrayList<Integer> datathreetwo= new ArrayList<Integer>();
    Handler threeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null) {
                        allArrthree = new ArrayList<HashMap<String, Object>>();
                        String[] allkey = {"Close", "Date", "Open", "LastClose", "Symbol"};
                        allArrthree = JsonGet.getnotitleJSONArray(allArrthree, httpstr, allkey);
                        if (datathree!=null){
                            datathree.clear();
                        }
                        datathree = new ArrayList<Double>();
                        if (newArrthree!=null){
                            newArrthree.clear();
                        }
                        newArrthree = new ArrayList<HashMap<String, Object>>();
                        // Last portfolio: its figures take index 2, after which every series is
                        // known and the handler builds the labels, offsets, rows and chart.
                        newArrthree.addAll(replacearr(allArrthree, piaoArrthree));
                        double data,todaypronum=0;

                            if (StaticData.getStringToday().equals(Shangdate.get(0))){
                                todaypronum = alldata(newArrthree,Shangdate.get(Shangdate.size()-1),true);
                            }else {
                                todaypronum= alldata(newArrthree,Shangdate.get(Shangdate.size()-1),false);
                            }



                        for (int k = 0; k < Shangdate.size(); k++) {
                            data = leijidata(newArrthree,Shangdate.get(0),Shangdate.get(k));
                            datathree.add(data);
                        }
                        threeleinum = datathree.get(datathree.size()-1);
                        todaypro.add(todaypronum);
                        quanArr.addAll(datathree);
                        todayproArr.add(threeleinum);
                        threeArr.addAll(datathree);



                        // Extremes over all four series, so every line fits the same vertical
                        // scale.
                        MaxPri = Collections.max(quanArr);
                        MinPri = Collections.min(quanArr);
                        // Rounding to two decimals with US symbols keeps the decimal point a dot,
                        // which Double.valueOf needs in locales that write a comma. Example: 3.456
                        // becomes "3.46" and then 3.46.
                        double max = Double.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(MaxPri));
                        double min = Double.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(MinPri));
                        // Seven labels span six steps. Example: max 6.00 and min 0.00 give pin 1.00,
                        // so the labels read 6.00, 5.00, 4.00, 3.00, 2.00, 1.00 and 0.00 percent.
                        double pin = (max - min) / 6;

                        // The top and bottom labels use the unrounded extremes; the five inner
                        // ones step evenly between the rounded ones.
                        leftone.setText(new DecimalFormat("0.00").format(MaxPri)+"%");
                        lefttwo.setText(new DecimalFormat("0.00").format(pin * 5 + min)+"%");
                        leftthree.setText(new DecimalFormat("0.00").format(pin * 4 + min)+"%");
                        leftfour.setText(new DecimalFormat("0.00").format(pin * 3 + min)+"%");
                        leftfive.setText(new DecimalFormat("0.00").format(pin * 2 + min)+"%");
                        leftsix.setText(new DecimalFormat("0.00").format(pin + min)+"%");
                        leftseven.setText(new DecimalFormat("0.00").format(MinPri)+"%");



                        int nowMinPri;
                        // Example: MaxPri 3.46 and MinPri -1.24 round to 3.5 and 1.2, giving a
                        // distance of about 2.3.
                        distance = Float.valueOf(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(MaxPri))-Float.valueOf(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(Math.abs(MinPri)));

                        // shift every series by the overall minimum so the plotted values start at zero
                        if (MinPri<0){
                            // With a negative minimum every value v becomes, roughly, v times 100
                            // plus the absolute minimum times 100, truncated, then times 10.
                            // Example: MinPri -1.5 gives 150; v -0.5 maps to 100 and then 1000, v
                            // 2.0 to 350 and then 3500, and the minimum itself to 0.
                            nowMinPri = (int) Math.abs(MinPri*100);

                            for (int i = 0;i<shangdata.size();i++){
                                int shuone;
                                if (Double.valueOf(shangdata.get(i).toString())<0){
                                    shuone = nowMinPri - (int) Math.abs(Double.valueOf(shangdata.get(i).toString()) * 100) ;
                                }else{
                                    shuone =  (int) Math.abs(Double.valueOf(shangdata.get(i).toString()) * 100) + nowMinPri;
                                }
                                // The offset lists are appended to, never reset in this handler;
                                // setData reads their first count entries.
                                shangdatatwo.add(shuone * 10);
                            }

                            for (int i = 0;i<dataone.size();i++){
                                int shutwo;
                                if (Double.valueOf(dataone.get(i).toString())<0){
                                    shutwo = nowMinPri - (int) Math.abs(Double.valueOf(dataone.get(i).toString()) * 100) ;
                                }else{
                                    shutwo =  (int) Math.abs(Double.valueOf(dataone.get(i).toString()) * 100) + nowMinPri;
                                }
                                dataonetwo.add(shutwo * 10);
                            }

                            for (int i = 0;i<datatwo.size();i++){
                                int shuthree;
                                if (Double.valueOf(datatwo.get(i).toString())<0){
                                    shuthree = nowMinPri - (int) Math.abs(Double.valueOf(datatwo.get(i).toString()) * 100) ;
                                }else{
                                    shuthree =  (int) Math.abs(Double.valueOf(datatwo.get(i).toString()) * 100) + nowMinPri;
                                }
                                datatwotwo.add(shuthree * 10);
                            }

                            for (int i = 0;i<datathree.size();i++){
                                int shufour;
                                if (Double.valueOf(datathree.get(i).toString())<0){
                                    shufour = nowMinPri - (int) Math.abs(Double.valueOf(datathree.get(i).toString()) * 100) ;
                                }else{
                                    shufour =  (int) Math.abs(Double.valueOf(datathree.get(i).toString()) * 100) + nowMinPri;
                                }
                                datathreetwo.add(shufour * 10);
                            }
                        }else if (MinPri>0){
                            // With a positive minimum, the offset subtracts it instead. Example:
                            // MinPri 0.5 gives 50, so v 2.0 maps to 150 and then 1500, while the
                            // minimum maps to 0.
                            nowMinPri = (int)Math.abs(MinPri * 100);
                            for (int i = 0;i<shangdata.size();i++){
                                int shuone =  (int) Math.abs(Double.valueOf(shangdata.get(i).toString()) * 100) -nowMinPri;
                                shangdatatwo.add(shuone * 10);
                            }
                            for (int i = 0;i<dataone.size();i++){
                                int shutwo =  (int) Math.abs(Double.valueOf(dataone.get(i).toString()) * 100) - nowMinPri;
                                dataonetwo.add(shutwo * 10);
                            }
                            for (int i = 0;i<datatwo.size();i++){
                                int shuthree =  (int) Math.abs(Double.valueOf(datatwo.get(i).toString()) * 100) - nowMinPri;
                                datatwotwo.add(shuthree * 10);
                            }
                            for (int i = 0;i<datathree.size();i++){
                                int shufour =  (int) Math.abs(Double.valueOf(datathree.get(i).toString()) * 100) - nowMinPri;
                                datathreetwo.add(shufour * 10);
                            }
                        }else {
                            // A minimum of exactly zero means no value is negative, so each one is
                            // only scaled: v 2.5 maps to 250 and then 2500.
                            for (int i = 0;i<shangdata.size();i++){
                                int shuone =  (int) Math.abs(Double.valueOf(shangdata.get(i).toString()) * 100) ;
                                shangdatatwo.add(shuone * 10);
                            }
                            for (int i = 0;i<dataone.size();i++){
                                int shutwo =  (int) Math.abs(Double.valueOf(dataone.get(i).toString()) * 100) ;
                                dataonetwo.add(shutwo * 10);
                            }
                            for (int i = 0;i<datatwo.size();i++){
                                int shuthree =  (int) Math.abs(Double.valueOf(datatwo.get(i).toString()) * 100) ;
                                datatwotwo.add(shuthree * 10);
                            }
                            for (int i = 0;i<datathree.size();i++){
                                int shufour =  (int) Math.abs(Double.valueOf(datathree.get(i).toString()) * 100) ;
                                datathreetwo.add(shufour * 10);
                            }
                        }

                        // maxtxt shows the best value any portfolio reached on any date, red when
                        // above zero and green otherwise.
                        if (Collections.max(threeArr)>0){
                            maxtxt.setTextColor(Color.parseColor("#dc5656"));
                        }else{
                            maxtxt.setTextColor(Color.parseColor("#5fbb74"));
                        }

                        maxtxt.setText(new DecimalFormat("0.00").format(Collections.max(threeArr))+"%");

                            // The rows need todaypro and todayproArr, and setlinechart needs the
                            // offset lists, so both run only now, after all three series are in.
                            for (int j = 0; j < chartArr.size(); j++) {

                                intchart(j);
                            }
                            setlinechart();

                        // Last link: the index's current quote, for the figures under the chart.
                        getDetail(UrlVO.Quote_Url + "stock.php?symbol=SH000001&q_type=2&r_type=2&fq=1");

                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_AllChart.this, "解析失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private ArrayList<String> alldate;
    private String endtime;
    private double oneleinum,twoleinum,threeleinum, shangleinum, shangtopnum;
    /**
     * Fetches the index quote off the main thread and reports through detailHandler, using the
     * same result codes as the other requests.
     */
    private void getDetail(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = detailHandler.obtainMessage();
                try {

                    urlclient = new UrLClient();

                    String type = urlclient.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 3;

                }
                detailHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Fills the index block: the latest price from the quote reply, plus the change and cumulative
     * figures already computed in timeHandler.
     */
    Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null) {


                        String [] detailkey = new String[]{"NewPrice","LastClose","PriceChangeRatio","Open","High","Low","Volume","Amount","Symbol","Name"};
                        DetailArr = new ArrayList<HashMap<String, Object>>();
                        DetailArr = JsonGet.getnotitleJSONArray(DetailArr,httpstr,detailkey);

                        // The first row's NewPrice is shown with two decimals; the reply must
                        // contain at least one row.
                        shangindex.setText(new DecimalFormat("0.00").format(Double.valueOf(DetailArr.get(0).get("NewPrice").toString()))+"");
                        // Same sign and color rule as the rows: above zero is red with a plus
                        // sign, zero or below is green.
                        if (shangtopnum>0){
                            zhangtxt.setTextColor(Color.parseColor("#dc5656"));
                            zhangtxt.setText("+"+new DecimalFormat("0.00").format(shangtopnum)+"%");
                        }else{
                            zhangtxt.setTextColor(Color.parseColor("#5fbb74"));
                            zhangtxt.setText(new DecimalFormat("0.00").format(shangtopnum) + "%");
                        }
                    if (shangleinum>0){
                        tongvalueTxt.setTextColor(Color.parseColor("#dc5656"));
                        tongvalueTxt.setText("+" + new DecimalFormat("0.00").format(shangleinum) + "%");
                    }else{
                        tongvalueTxt.setTextColor(Color.parseColor("#5fbb74"));
                        tongvalueTxt.setText( new DecimalFormat("0.00").format(shangleinum)+ "%");
                    }



                        StaticData.getStringToday();

                        // When StaticData.getBigtwo reports true for the first portfolio's
                        // endtime, the middle figure block is hidden and the caption switches to
                        // the other wording; otherwise the block shows.
                        Boolean flagtwo = StaticData.getBigtwo(endtime);

                        if (flagtwo){
                            lintwo.setVisibility(View.GONE);
                            tongtxt.setText("同期上证");
                        }else{
                            lintwo.setVisibility(View.VISIBLE);
                            tongtxt.setText("上证累计");
                        }


                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_AllChart.this, "解析失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Fetches the index quote series with getGZip and reports to timeHandler; the result codes
     * match zuheListData.
     */
    private void chartDatashang(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = timeHandler.obtainMessage();
                try {

                    urlclient = new UrLClient();

                    String type = urlclient.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 3;

                }
                timeHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Fetches the first portfolio's quotes and reports to oneHandler.
     */
    private void chartDataone(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = oneHandler.obtainMessage();
                try {

                    urlclient = new UrLClient();

                    String type = urlclient.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 3;

                }
                oneHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Fetches the second portfolio's quotes and reports to twoHandler.
     */
    private void chartDatatwo(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = twoHandler.obtainMessage();
                try {

                    urlclient = new UrLClient();

                    String type = urlclient.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 3;

                }
                twoHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Fetches the third portfolio's quotes and reports to threeHandler.
     */
    private void chartDatathree(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = threeHandler.obtainMessage();
                try {

                    urlclient = new UrLClient();

                    String type = urlclient.getGZip(url);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 3;

                }
                threeHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Drops messages already queued on the six load handlers so their handleMessage does not run
     * against a destroyed screen; shareHandler is not cleared here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        zuheListHandler.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
        oneHandler.removeCallbacksAndMessages(null);
        twoHandler.removeCallbacksAndMessages(null);
        threeHandler.removeCallbacksAndMessages(null);
        detailHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * Closes the screen.
     */
    public class base_returnbtn implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    /**
     * Logs a groupsharebtn event with the date, then opens the share popup anchored on the title
     * view.
     */
    public class base_rightbtn implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            HashMap<String,String> groupmap=new HashMap<String,String>();

            groupmap.put("date",date);
            MobclickAgent.onEvent(Calendar_AllChart.this, "groupsharebtn", groupmap);

            share_popupWindows = new share_PopupWindows(Calendar_AllChart.this,base_title);
        }
    }
    /**
     * Full-screen share sheet that shows itself as soon as it is constructed. Each target button
     * records sharetype, closes the sheet, captures the window to update.jpg and starts the upload
     * that leads to getShare and the share call.
     */
    public class  share_PopupWindows extends PopupWindow {

        private final Button share_sina;
        private final Button share_friend;
        private final Button share_wechat;
        private final Button sharebtn_cancel;
        private final RelativeLayout sharebg;

        public share_PopupWindows(Context mContext, View parent) {
            super(parent);

            View view = View.inflate(mContext, R.layout.popup_share, null);


            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            showAtLocation(parent,Gravity.TOP, 0, 0);
            update();

            sharebg = (RelativeLayout)view.findViewById(R.id.sharebg);

            share_sina = (Button) view.findViewById(R.id.share_sina);
            share_friend = (Button) view.findViewById(R.id.share_friend);
            share_wechat = (Button) view.findViewById(R.id.share_wechat);
            sharebtn_cancel = (Button) view.findViewById(R.id.sharebtn_cancel);

            StaticData.relativeLayoutScale(sharebg,640f,300f,Calendar_AllChart.this);

            StaticData.buttonScale(share_sina, 100, 132, Calendar_AllChart.this);
            StaticData.buttonScale(share_friend, 100, 132, Calendar_AllChart.this);
            StaticData.buttonScale(share_wechat, 100, 132, Calendar_AllChart.this);
            StaticData.buttonScale(sharebtn_cancel, 240, 72, Calendar_AllChart.this);


            // Capture size passed to getBitmapByWindow, from the stored scale: scale 1 gives 122 and 664.
            int pad3 = ((int) (Float.parseFloat(UrlVO.getShareData("scale", Calendar_AllChart.this)) * 122.0f));
            int pad4 = ((int) (Float.parseFloat(UrlVO.getShareData("scale", Calendar_AllChart.this)) * 664.0f));

            share_sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "1" later selects the Sina Weibo share in shareHandler.
                    sharetype = "1";
                    dismiss();

                    // The sheet is dismissed first, before the capture.
                    sinabit = StaticData.getBitmapByWindow(Calendar_AllChart.this,pad3,pad4,mContext);


                    try {
                        if (sinabit != null) {

                            // Always the same file in the app's internal files directory,
                            // overwritten by each share at JPEG quality 100.
                            updatefile = new File(getFilesDir(), "update.jpg");
                            FileOutputStream out = new FileOutputStream(updatefile);
                            sinabit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updaterdata();

                }
            });

            share_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "2" later selects the WeChat Moments share.
                    sharetype = "2";
                    dismiss();

                    sinabit = StaticData.getBitmapByWindow(Calendar_AllChart.this,pad3,pad4,mContext);


                    try {
                        if (sinabit != null) {

                            updatefile = new File(getFilesDir(), "update.jpg");
                            FileOutputStream out = new FileOutputStream(updatefile);
                            sinabit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updaterdata();

                }
            });

            share_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "3", like any value other than "1" and "2", later selects the WeChat friend
                    // share.
                    sharetype = "3";
                    dismiss();

                    sinabit = StaticData.getBitmapByWindow(Calendar_AllChart.this,pad3,pad4,mContext);


                    try {
                        if (sinabit != null) {

                            updatefile = new File(getFilesDir(), "update.jpg");
                            FileOutputStream out = new FileOutputStream(updatefile);
                            sinabit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updaterdata();

                }
            });

            sharebtn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the sheet without sharing.
                    dismiss();

                }
            });

            }




    }

    /**
     * Uploads updatefile as multipart field inputFile with goal and tag set to "file". On a
     * "success" of "1" it keeps the first returned id as updateid, frees the captured bitmap and
     * calls getShare.
     */
    public void updaterdata() {
        String url = UrlVO.HostShare_Url + UrlVO.UpdateShare_Url;
        try {

            RequestParams params = new RequestParams();

            params.put("inputFile", updatefile, "image/jpeg");
            params.put("goal","file");
            params.put("tag","file");
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url,params, new AsyncHttpResponseHandler() {

                // 当拿到响应数据时调用
                @Override
                public void onSuccess(String response) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);

                    if (response != null && !response.equals("")) {
                        String[] key = {"success", "data"};
                        String[] logindata = JsonGet.getJSON(response, key);
                        // The server signals success with the string "1"; the id of the first
                        // entry under "data" becomes the chart reference in the share payload.
                        if (logindata[0].equals("1")) {
                            String[] updatekey = {"id", "filename"};
                            updateArr = new ArrayList<HashMap<String, Object>>();
                            updateArr = JsonGet.getJSONArraytitle(updateArr, response, updatekey, "data");
                            if (updateArr != null) {
                                updateid = updateArr.get(0).get("id").toString();

                                // Recycled only after a successful upload; updatefile on disk
                                // already holds the image.
                                if (sinabit!=null){
                                    sinabit.recycle();
                                    sinabit = null;
                                }

                                getShare(UrlVO.HostShare_Url+UrlVO.ShareZuHe_Url);


                            }
                        }
                        // A separate check for the string "true", which shows a toast and closes
                        // the screen.
                        if (logindata != null && logindata[0].equals("true")) {
                            Toast.makeText(Calendar_AllChart.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }

                // 当访问出现异常时调用
                @Override
                public void onFailure(int statusCode, Header[] h,
                                      byte[] e,
                                      Throwable throwable) {
                    super.onFailure(statusCode, h, e, throwable);

                    Toast.makeText(Calendar_AllChart.this, "网络访问异常 ", Toast.LENGTH_SHORT).show();

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the figures shown on screen as JSON, with today's and total text for each of the three
     * portfolios, the index price and changes, and the uploaded image id. The reply goes to
     * shareHandler.
     */
    private void getShare(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = shareHandler.obtainMessage();
                try {

                    urlclient = new UrLClient();
                    JSONObject objred = new JSONObject();
                    // For a finished portfolio the today's-change fields are sent as empty
                    // strings, matching the hidden views.
                    if (isover.equals("true")){
                        objred.put("jin_ri_shou_yi","");
                    }else {
                        objred.put("jin_ri_shou_yi", todayArr[0]);
                    }
                    objred.put("lei_ji_shou_yi", leiArr[0]);

                        JSONObject objyellow = new JSONObject();
                    if (isover.equals("true")){
                        objyellow.put("jin_ri_shou_yi","");
                    }else {
                        objyellow.put("jin_ri_shou_yi", todayArr[1]);
                    }
                    objyellow.put("lei_ji_shou_yi", leiArr[1]);

                    JSONObject objblue = new JSONObject();
                    if (isover.equals("true")){
                        objblue.put("jin_ri_shou_yi","");
                    }else {
                        objblue.put("jin_ri_shou_yi", todayArr[2]);
                    }
                    objblue.put("lei_ji_shou_yi", leiArr[2]);


                    // share_date is the first date of the range, not the last.
                    JSONObject fatherobj = new JSONObject();
                    fatherobj.put("share_date", Shangdate.get(0).toString());
                    fatherobj.put("shang_zhen_zhi_shu", shangindex.getText().toString());

                    if (isover.equals("true")){
                        fatherobj.put("jin_ri_die_fu","");
                    }else {
                        fatherobj.put("jin_ri_die_fu", zhangtxt.getText().toString());
                    }
                    // The index's total is sent as a number with two decimals and no sign or
                    // percent sign, unlike the other fields, which are copied from the views.
                    fatherobj.put("tong_qi_shang_zhen", new DecimalFormat("0.00").format(shangleinum));
                    fatherobj.put("chart", updateid);
                    fatherobj.put("ji_jin_xing", objred);
                    fatherobj.put("jin_qu_xing", objyellow);
                    fatherobj.put("wen_jian_xing", objblue);
                    // isOver is sent as "1" or "0".
                    if (isover.equals("true")){
                        fatherobj.put("isOver","1");
                    }else {
                        fatherobj.put("isOver", "0");
                    }

                    String type = urlclient.postJsonData(url,fatherobj,Calendar_AllChart.this);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 3;

                }
                shareHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * On a reply whose success is "1", builds the share link from the returned id and calls the
     * share method chosen by sharetype.
     */
    Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null) {
                        if (JsonGet.getReturnValue(httpstr,"success").equals("1")){
                         // The page link is a fixed address with the returned id appended as its
                         // id query parameter.
                         urlstring = "http://203.0.113.10:3000/home?id="+JsonGet.getReturnValue(httpstr,"id");
                            // "1" shares to Sina Weibo, "2" to WeChat Moments, and anything else
                            // to a WeChat friend.
                            if (sharetype.equals("1")){

                                shareSina();

                            }else if (sharetype.equals("2")){

                                shareWechatQuan();

                            }else {

                                shareWechatFriend();

                            }

                        }
                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_AllChart.this, "解析失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_AllChart.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Concatenates the padded rows of each symbol in oneArr order. For n symbols and d dates the
     * result has n times d rows, and the k-th row for any date always belongs to the k-th symbol.
     */
    private ArrayList<HashMap<String,Object>>replacearr(ArrayList<HashMap<String, Object>>allArr,ArrayList<String>oneArr){
        ArrayList<HashMap<String, Object>> replace = new ArrayList<HashMap<String, Object>>();
        for (int j = 0; j < oneArr.size(); j++) {

            replace.addAll(stockarr(allArr, oneArr.get(j)));
        }
        return replace;
    }
    /**
     * Returns exactly one row per Shangdate entry for one symbol, newest date first. Dates without
     * a quote get a filled row, so every symbol has a row on every date.
     */
    private ArrayList<HashMap<String, Object>> stockarr(ArrayList<HashMap<String, Object>>allArr, String stockcode) {
        ArrayList<HashMap<String, Object>>stock = new ArrayList<HashMap<String, Object>>();

        ArrayList<HashMap<String, Object>>newstock = new ArrayList<HashMap<String, Object>>();
        // Keeps only this symbol's rows from the combined reply.
        for(int i = 0;i<allArr.size();i++){
            if(allArr.get(i).get("Symbol").toString().equals(stockcode)){
                stock.add(allArr.get(i));
            }
        }
        int num = 0;
        // walk the dates backwards, reusing the last known quote for days without one
        for (int m = Shangdate.size() - 1; m >= 0; m--) {
            HashMap<String, Object> dataobj;
            // isDate is called twice for the same date; both calls give the same index.
            if (isDate(stock, Shangdate.get(m).toString()) != -1) {

                dataobj = new HashMap<String, Object>();
                num = isDate(stock, Shangdate.get(m).toString());
                dataobj = stock.get(num);
            } else {
                dataobj = new HashMap<String, Object>();
                // If this symbol has no quotes at all, the row stays an empty map with no Date
                // key, which alldata and leijidata pass over.
                if (stock.size() != 0) {
                    // Because the walk runs from newest to oldest, a missing day copies the
                    // nearest later day that had a quote; before any match, num is 0, the symbol's
                    // first row. Setting LastClose to Close makes that day's change zero: Close
                    // 10.2 over LastClose 10.2 gives 0.
                    dataobj.put("Close", stock.get(num).get("Close").toString());
                    dataobj.put("Open", stock.get(num).get("Open").toString());
                    dataobj.put("LastClose", stock.get(num).get("Close").toString());
                    dataobj.put("Symbol", stock.get(num).get("Symbol").toString());
                    dataobj.put("Date", Shangdate.get(m).toString());
                }

            }
            // Rows are added newest first, which is the reverse of Shangdate.
            newstock.add(dataobj);

        }



        return newstock;

    }

    /**
     * Returns the last index whose Date equals date, or -1 when none does. Every row passed in
     * must have a Date key.
     */
    private int isDate(ArrayList<HashMap<String, Object>>stockArr, String date) {
        int isdate = -1;
        for (int i = 0; i < stockArr.size(); i++) {
            if (stockArr.get(i).get("Date").toString().equals(date)) {
                isdate = i;
            }
        }
        return isdate;

    }

    /**
     * Average one-day change in percent across all rows dated date. With isfirst the base is the
     * row's Open, otherwise its LastClose. Example: Close 10.5 over LastClose 10 and Close 9.9
     * over LastClose 10 give 0.05 and -0.01, which average 0.02 and return 2.0.
     */
    private double alldata(ArrayList<HashMap<String, Object>>allArr, String date,boolean isfirst) {
        double shouyi = 0;
        int num = 0;
        ArrayList<HashMap<String, Object>>newArr = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < allArr.size(); i++) {
            // The date is compared against the map value directly, so the empty rows stockarr
            // leaves for symbols without quotes never match.
            if (date.equals(allArr.get(i).get("Date"))) {
                newArr.add(allArr.get(i));

                // Rows whose Open is "" or "0" add nothing and are not counted in num either.
                if (!allArr.get(i).get("Open").toString().equals("")&&!allArr.get(i).get("Open").toString().equals("0")) {
                if (isfirst){
                    shouyi += Double.valueOf(allArr.get(i).get("Close").toString())/Double.valueOf(allArr.get(i).get("Open").toString())  -1;
                }else{
                    shouyi += Double.valueOf(allArr.get(i).get("Close").toString())/Double.valueOf(allArr.get(i).get("LastClose").toString())  -1;
                }


                num++;
                }

            }
        }
        return (shouyi / num)*100;
    }

    /**
     * Average return from each symbol's Open on startdate to its Close on enddate, in percent.
     * Example: Open 10 and Close 11 for one symbol and Open 20 and Close 19 for another give 0.1
     * and -0.05, averaging 2.5.
     */
    private double leijidata(ArrayList<HashMap<String, Object>> allArr,String startdate,String enddate){
        double leinum=0;
        ArrayList<HashMap<String, Object>>oneArr=new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>>twoArr=new ArrayList<HashMap<String, Object>>();

            for (int i=0;i<allArr.size();i++){

                // The k-th start row is paired with the k-th end row, which holds only because
                // replacearr keeps the same symbol order on every date.
                if (enddate.equals(allArr.get(i).get("Date"))){
                    twoArr.add(allArr.get(i));
                }
                if (startdate.equals(allArr.get(i).get("Date"))){
                    oneArr.add(allArr.get(i));
                }
            }
            for (int k=0;k<oneArr.size();k++){
                if (!oneArr.get(k).get("Open").toString().equals("")&&!oneArr.get(k).get("Open").toString().equals("0")) {
                    leinum += Double.valueOf(twoArr.get(k).get("Close").toString())/Double.valueOf(oneArr.get(k).get("Open").toString()) - 1;
                }
            }
        // The divisor counts every start row, including those whose Open was "" or "0", so such a
        // symbol pulls the average toward zero.
        return (leinum/oneArr.size())*100;
    }

    /**
     * Opens the analytics page record under "CalendarZuHe"; onPause closes the same record.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CalendarZuHe");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CalendarZuHe");
        MobclickAgent.onPause(this);
    }

    /**
     * Shares to a WeChat friend as a web page, with the link from shareHandler, a title carrying
     * the best-return text, the first date label and the app icon image.
     */
    public void shareWechatFriend() {
        ShareSDK.initSDK(this);
        Platform.ShareParams wechat = new Platform.ShareParams();
        wechat.setTitle("今日组合表现强势，收益率高达"+maxtxt.getText().toString());
        wechat.setText("组合发布于"+ StaticData.formatDate(chartone.getText().toString()) + "，快来关注吧。");
        InputStream is = getResources().openRawResource(R.drawable.dayday_icon);
        Bitmap mBitmap = BitmapFactory.decodeStream(is);

        wechat.setImageData(mBitmap);

        wechat.setUrl(urlstring);
        wechat.setShareType(Platform.SHARE_WEBPAGE);

        Platform weixin = ShareSDK.getPlatform(this,Wechat.NAME);
        weixin.setPlatformActionListener(this);
        weixin.share(wechat);

    }
    /**
     * Same content as the friend share, sent to WeChat Moments.
     */
    public void shareWechatQuan() {
        ShareSDK.initSDK(this);
        Platform.ShareParams wechat = new Platform.ShareParams();
        wechat.setTitle("今日组合表现强势，收益率高达"+maxtxt.getText().toString());
        wechat.setText("组合发布于"+ StaticData.formatDate(chartone.getText().toString()) + "，快来关注吧。");
        InputStream is = getResources().openRawResource(R.drawable.dayday_icon);
        Bitmap mBitmap = BitmapFactory.decodeStream(is);

        wechat.setImageData(mBitmap);

        wechat.setUrl(urlstring);
        wechat.setShareType(Platform.SHARE_WEBPAGE);

        Platform weixin = ShareSDK.getPlatform(this,WechatMoments.NAME);
        weixin.setPlatformActionListener(this);
        weixin.share(wechat);

    }
    /**
     * Sina Weibo receives only a text that ends with the share link.
     */
    public void shareSina() {
        ShareSDK.initSDK(this);
        Platform.ShareParams sina = new Platform.ShareParams();
        sina.setText("天天组合" + urlstring);

        Platform sinap = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        sinap.setPlatformActionListener(this);
        sinap.share(sina);

    }

    /**
     * Receives the share SDK results relayed by onCancel, onComplete and onError through
     * UIHandler, choosing the toast by arg1: 3 for cancelled, 1 for success, and 2 for the error
     * text in obj. Other arg1 values are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case MSG_CANCEL_NOTIFY: {
                Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_TOAST: {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                System.out.println("分享回调成功------------");
            }
            break;
            case 2: {
                Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
            break;
            default:
            break;
        }

        // Returns false whichever case ran.
        return false;
    }
    /**
     * Relays a cancelled share with arg1 MSG_CANCEL_NOTIFY; the SDK's int argument goes in arg2,
     * which handleMessage does not read.
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {

        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = MSG_CANCEL_NOTIFY;
        msg.arg2 = arg1;
        msg.obj = arg0;
        UIHandler.sendMessage(msg, this);

    }

    /**
     * Relays a finished share with arg1 MSG_TOAST and the SDK's result map as obj.
     */
    @Override
    public void onComplete(Platform arg0, int arg1,
                           HashMap<String, Object> arg2) {

        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = MSG_TOAST;
        msg.arg2 = arg1;
        msg.obj = arg2;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Prints the error, then relays it with arg1 2 so handleMessage shows the Throwable's text.
     */
    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {

        arg2.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 2;
        msg.arg2 = arg1;
        msg.obj = arg2;
        UIHandler.sendMessage(msg, this);
    }
}
