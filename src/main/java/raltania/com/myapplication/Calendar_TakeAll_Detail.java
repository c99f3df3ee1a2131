/*
 * Builds a portfolio's detail screen from a chain of network requests. Each request runs on its
 * own background thread and is answered through a Handler on the main thread. The handlers pass
 * work forward through shared fields: the date lists alldate and Shangdate, the stock codes in
 * otherArr and depiaoone, the per-stock price rows, the return series and the integer chart
 * series. Each step therefore reads what the step before it stored. Comments arrive in pages
 * through the page field and the pull-to-refresh view, while likes, collection and replies are
 * single form posts whose handlers update the matching widgets. Sharing captures the scroll view
 * to a JPEG, uploads it, posts a JSON summary of the screen and hands the returned link to the
 * chosen share platform.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.github.charts.LineChart;
import com.github.components.Legend;
import com.github.components.XAxis;
import com.github.components.XAxis.XAxisPosition;
import com.github.components.YAxis;
import com.github.components.YAxis.AxisDependency;
import com.github.components.YAxis.YAxisLabelPosition;
import com.github.data.DataSet;
import com.github.data.Entry;
import com.github.data.LineData;
import com.github.data.LineDataSet;
import com.github.listener.OnChartValueSelectedListener;
import com.github.utils.Highlight;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.TakeAll_adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.ListViewForScrollView;
import com.raltania.staticpackage.PullToRefreshView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * Detail screen for one portfolio. Loading is a chain: portfolio info (takeallHandler), then index
 * history (timeHandler), stock history (oneHandler), real-time quotes (detailHandler), and finally
 * comments (messHandler). Each step starts the next one from its success branch and reads fields
 * that the earlier steps filled.
 */
public class Calendar_TakeAll_Detail extends Activity implements OnChartValueSelectedListener, TakeAll_adapter.Callback,PlatformActionListener,Handler.Callback,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private PullToRefreshView refresh_view;
	private ImageView staricon,chartlineback;
	private Button base_returnbtn,base_rightbtn;
	private TextView base_title,nametxt,censmalltxt,namecount,xianprice;
	private LinearLayout titlebar,alllin,leftlin,rightlin,listlin;
	private RelativeLayout tackall_detail,base_titler,stockrel,mess_bg;
	private ListViewForScrollView messlist;
	private TakeAll_adapter hotAdapter;
	private LinearLayout listdetail,meslin,mess,messtwo;
	private ScrollView scrol;
	private TextView txtone,txttwo;
	private AlertPopWindow alertpop;
	private Json JsonGet=new Json();
	private TextView zuhedatetxt,gaotxt,moretxt,myprosstxt,yellowtxt,chartone,charttwo,chartthree,praisetxt,nowtext;
	/**
	 * kuangid picks the target of callbtn: "0" posts a comment on the portfolio, and any other
	 * value replies to the comment chosen in the list. sharetype is "1", "2" or "3", set by the
	 * share popup and read by shareHandler once the upload chain has finished.
	 */
	private String zansucc,otherid,kuangid,sharetype;
	private Button callbtn;
	private boolean mestype=false;//判断是否被点击
	/**
	 * isopen turns true the first time the no-network popup is shown and is never reset, so the
	 * popup appears once per screen. isrefreshline turns true when detailHandler has finished, and
	 * after that a header pull reloads only the comments.
	 */
	private boolean isopen,isrefreshline; 
	private EditText mess_kuang;
	private LayoutInflater inflater;                 
	private LineChart mChart;
	private RelativeLayout charcontent,aboverel;
	private ImageView yellow_icon,truetime;
	private TextView leitxt,shanglei,leftone,lefttwo,leftthree,leftfour,leftfive,leftsix,leftseven,todayzhang;
	private ImageView black_icon;
	private ProgressBar mypross;
	private LinearLayout colorlin,shouyilin;
	public String tackid;
	/**
	 * type comes from the intent and chooses colors and labels ("1", "2" or anything else).
	 * starttime and endtime hold the portfolio dates with dashes added by takeallHandler.
	 */
	private String type,starttime,endtime;
    /**
     * todayArr and leiArr collect the formatted today and cumulative texts in the order intchart
     * builds the rows. getShare reads them by the same index it uses for piaoallArr.
     */
    private ArrayList<String> todayArr=new ArrayList<String>();
    private ArrayList<String> leiArr=new ArrayList<String>();
    private ArrayList<LinearLayout> clubArr=new ArrayList<LinearLayout>();
	private Boolean CollBo;// 判断是否收藏
	/**
	 * timeflag holds the result of StaticData.getBigtwo(endtime). When it is true the range ends
	 * at endtime, the label reads as cumulative return and the today column is hidden.
	 */
	private boolean timeflag;
	/**
	 * isOver is "1" or "0", copied from the flag by intchart and sent in the share summary.
	 */
	private String zuheid,urlstring,isOver;//组合id
	public ArrayList<HashMap<String, Object>> messArr;
	public ArrayList<HashMap<String, Object>> topArr;
	private String updateid;
	private File updatefile;
	private String[] datearr={"03.25","03.26","03.27","03.28","03.29","03.30","03.31","03.29","03.30","03.31"};
	/**
	 * allArr holds the index history and allArrone the raw history of all stocks. newArrone holds
	 * the same stock rows aligned to one row per stock per date, DetailArr the real-time quotes,
	 * and updateArr the parsed upload reply.
	 */
	private ArrayList<HashMap<String, Object>> allArr,DetailArr,allArrone,newArrone,updateArr;
	public ArrayList<String> Shangdate;
	/**
	 * alldate is the StaticData.alldate list for the range, and its first entry is the base date
	 * of every cumulative return. otherArr is the sorted list of stock codes.
	 */
	private ArrayList<String> alldate,otherArr;
	/**
	 * quArr holds the index series followed by the portfolio series, so its max and min bound both
	 * chart lines. shangdata holds the index cumulative return for each Shangdate entry.
	 */
	public ArrayList<Double> quArr,shangdata;//区间数组
	public String[] forgetdata;
	/**
	 * oneleinum and shangleinum are the cumulative returns shown for the portfolio and the index.
	 * MaxPri and MinPri are the extremes of quArr.
	 */
	private Double oneleinum,shangleinum,MaxPri,MinPri;
	
	/**
	 * distance is MaxPri minus MinPri and is passed to setData as its range argument.
	 */
	private double distance;
	private Bitmap damobit;
	private String depiaoone;//组合里的股票代码，逗号分隔
	/**
	 * OtherData holds the portfolio info values in the order of seekkey in takeallHandler.
	 */
	private String[] OtherData;
	private ArrayList<Double> danArr,todaypro;//个股累计收益率
	/**
	 * 分享弹窗
	 */
	private share_PopupWindows share_popupWindows;
	/**
	 * These codes travel in arg1 of the messages built by the share callbacks, and handleMessage
	 * switches on arg1. MSG_ACTION_CALLBACK goes in what.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	//先写大盘对比的历史收益率
	Handler takeallHandler=new Handler(){
		
		// Each request handler reads the same codes. what 0 carries the response body in obj, 1
		// and 2 mean the client reported "failed" or "error", and 3 means the request thread
		// caught an exception.
		public void handleMessage(Message msg){
			switch (msg.what) {
	            case 0:
	            	//发送到服务器成功 返回数据
					String httpstr=(String) msg.obj;
					// A null body or "[]" stops the chain here, so nothing further loads and
					// CollBo stays null.
					if(httpstr!=null && !httpstr.equals("[]")){
						/**
						 * 取出开始和结束日期，然后请求大盘历史收益率
						 */
						//取得json数据
						String[] seekkey={"good","stocklist","iscol","continuedate","israised","starttime","endtime","type"};
						//顺序O  1 2 3  4 5 6
						OtherData=JsonGet.getJSON(httpstr, seekkey);
						/**
						 * 先得到点赞量，看看是不是已经点过赞
						 */
						praisetxt.setText(OtherData[0]);
						// The string "false" means this user has not liked the portfolio yet, so
						// the count stays tappable. Any other value shows the liked background and
						// disables the count.
						if (OtherData[4].equals("false")) {
							praisetxt.setClickable(true);
							praisetxt.setBackgroundResource(R.drawable.praise_selector);
						}else{
							praisetxt.setClickable(false);
							praisetxt.setBackgroundResource(R.drawable.yet_zan);
						}
						//先取股票代码
						if (otherArr!=null) {
							otherArr.clear();
						}otherArr=new ArrayList<String>();
						// The list created on the previous line is replaced by whatever
						// getJSONnonamekeytitle returns for the stock list text.
						otherArr=JsonGet.getJSONnonamekeytitle(otherArr,OtherData[1]);
						// Sorting the codes ties the stock order together. newArrone and
						// piaoallArr are later sorted by Symbol as well, so index j in danArr,
						// todayuparr and the stock rows refers to the same stock.
						Collections.sort(otherArr);
						StringBuffer sb1=new StringBuffer();
						// Every code is followed by a comma, so codes A and B give "A,B,". nullsys
						// splits on commas, and String.split drops that trailing empty item.
						for(int k=0;k<otherArr.size();k++){ 
				        sb1.append(otherArr.get(k)+",");
				        } 
				        depiaoone=sb1.toString();//得到了组合里面的股票列表
//						t结束日期和开始日期
						StringBuffer sbstwo=new StringBuffer(OtherData[5]);//开始日期
						// A yyyyMMdd string becomes yyyy-MM-dd. The first insert puts a dash after
						// the year and shifts the rest right by one, so index 7 then falls after
						// the month.
						sbstwo.insert(4, "-").insert(7, "-");
						starttime=sbstwo.toString();	
						censmalltxt.setVisibility(View.VISIBLE);
						censmalltxt.setText(StaticData.formatDate(starttime)+"发布");
						base_title.setText("天天组合");
						/**
						 * 看一下结束时间和今天的时间相差多少,判断累计收益还是当前收益
						 */
						StringBuffer sbs=new StringBuffer(OtherData[6]);//结束日期
						sbs.insert(4, "-").insert(7, "-");
						endtime=sbs.toString();
						
						StaticData.getTwoDay(endtime, starttime);
						
						String nowtxt=StaticData.getStringToday();
						// When timeflag is true the range ends at endtime. Otherwise it ends today
						// and the label reads as current return.
						timeflag=StaticData.getBigtwo(endtime);
						String nowtime;
						if (timeflag) {
							nowtime=endtime;
							nowtext.setText("累计收益");
						}else{
							nowtime=StaticData.getStringToday();
							StaticData.getTwoDay(nowtxt, starttime);
							nowtext.setText("当前收益");
						}
						
						// alldate lists the dates of the range. Later steps keep only those dates
						// for which the index has a row.
						alldate=StaticData.alldate(starttime, nowtime);
						zuhedatetxt.setText("持有日期"+starttime+" - "+endtime);
						/**
						 * 开始取大盘的收益率
						 */
						chartDatashang(UrlVO.Quote_Url + "kline.php?symbol=SH000001&desc=1&r_type=2&q_type=0&fq=0&etime="+endtime+"&stime="+starttime+"&fq=1");
						// CollBo starts from the server's collected flag. Both branches leave the
						// star clickable, because a tap toggles between collecting and removing.
						CollBo=Boolean.valueOf(OtherData[2]);
						if (OtherData[2].equals("false")) {
							staricon.setClickable(true);
							staricon.setBackgroundResource(R.drawable.star_selector);
						}else{
							staricon.setClickable(true);
							staricon.setBackgroundResource(R.drawable.yet_col);
						}
					}
					break;
				case 1:
					Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
					break;
				case 2:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
				case 3:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
	    	}
			super.handleMessage(msg);
		}
	};
	
	Handler timeHandler=new Handler(){
		
		public void handleMessage(Message msg){
			switch (msg.what) {
	            case 0:
	            	//发送到服务器成功 返回数据
					String httpstr=(String) msg.obj;
					
					if(httpstr!=null){
						if(allArr!=null){
							allArr.clear();
						}
						allArr=new ArrayList<HashMap<String, Object>>();
						String[] allkey={"Close","Date","Open","LastClose","Symbol","code"};
						// Only the listed keys are read from each row, and leijidata needs Date,
						// Open and Close.
						allArr=JsonGet.getnotitleJSONArray(allArr, httpstr, allkey);
						
						if (Shangdate!=null) {
							Shangdate.clear();
						}
						Shangdate=new ArrayList<String>();
						if (shangdata!=null) {
							shangdata.clear();
						}shangdata=new ArrayList<Double>();
						// Shangdate keeps, in allArr's order, each index trading date that also
						// appears in alldate. Dates outside the range, or without an index row,
						// are dropped.
						for(int m=0;m<allArr.size();m++){
							for (int n = 0; n < alldate.size(); n++) {
								if (alldate.get(n).equals(allArr.get(m).get("Date").toString())) {
									Shangdate.add(allArr.get(m).get("Date").toString());
								}
							}
						}
						// Each point is the return from the Open on alldate's first date to the
						// Close on that Shangdate entry, walking Shangdate from its last entry
						// back to its first. For example, Open 3000 and Close 3060 give 2.0.
						for(int k=Shangdate.size()-1;k>=0;k--){
							double data=leijidata(allArr, alldate.get(0), Shangdate.get(k));
							shangdata.add(data);
						}
						
						// The last point computed, for Shangdate.get(0), is shown as the index's
						// cumulative return.
						shangleinum=shangdata.get(shangdata.size()-1);
						// Positive values are red with a plus sign and the rest are green. For
						// example, 1.234 shows "+1.23%" and -0.5 shows "-0.50%".
						if (shangleinum>0) {
							
							shanglei.setTextColor(Color.parseColor("#dc5656"));
							shanglei.setText("+"+new DecimalFormat("0.00").format(shangleinum)+"%");
						}else{
							
							shanglei.setTextColor(Color.parseColor("#5fbb74"));
							shanglei.setText(new DecimalFormat("0.00").format(shangleinum)+"%");
						}
						// quArr starts as a copy of the index series. oneHandler appends the
						// portfolio series before taking its extremes, then fetches the stock
						// history for depiaoone.
						if (quArr!=null) {
							quArr.clear();
						}quArr=new ArrayList<Double>();
						quArr.addAll(shangdata);
						/**
						 * 配置股票id，然后请求数据
						 */
						chartDataone(UrlVO.Quote_Url + "kline.php?symbol="+depiaoone+"&desc=1&r_type=2&q_type=0&fq=0&etime="+endtime+"&stime="+starttime+"&num=300&fq=1");
					}
					break;
				case 1:
					Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
					break;
				case 2:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
				case 3:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
	    	}
			super.handleMessage(msg);
		}
	};
//	两个数组的收益率
	public ArrayList<Double> dataone=new ArrayList<Double>();
	private ArrayList<Integer> shangdatatwo=new ArrayList<Integer>();
	private ArrayList<Integer> dataonetwo=new ArrayList<Integer>();
	private ArrayList<Double> todayuparr=new ArrayList<Double>();
	public Handler oneHandler=new Handler(){
		
		public void handleMessage(Message msg){
			switch (msg.what) {
	            case 0:
	            	//发送到服务器成功 返回数据
					String httpstr=(String) msg.obj;
					if(httpstr!=null){
						// Name is read here as well, because the stock rows and the filler rows of
						// nullsys need a display name.
						String[] allkey={"Close","Date","Open","LastClose","Symbol","Name"};
						if (allArrone!=null) {
							allArrone.clear();
						}allArrone=new ArrayList<HashMap<String, Object>>();
						allArrone=JsonGet.getnotitleJSONArray(allArrone, httpstr, allkey);
						
						if (dataone!=null) {
							dataone.clear();
						}dataone=new ArrayList<Double>();
						if (newArrone!=null) {
							newArrone.clear();
						}newArrone=new ArrayList<HashMap<String, Object>>();
						// replacearr gives each stock, in otherArr order, one row for every
						// Shangdate entry and fills the days a stock has no row for. As a result
						// every stock has the same number of rows.
						newArrone.addAll(replacearr(allArrone,otherArr));
						/**
						 * 这里做一个顺序的排列
						 */
						Collections.sort(newArrone, new Comparator<HashMap<String, Object>>(){

							@Override
							public int compare(HashMap<String, Object> arg0,
									HashMap<String, Object> arg1) {
								return ((String)arg0.get("Symbol")).compareTo((String)arg1.get("Symbol"));
							}
							
						});
						/*
						 * 日期倒序排列
						 */
						Collections.sort(Shangdate, new Comparator<String>() {
							@Override
							public int compare(String arg0, String arg1) {
								return arg1.compareTo(arg0);
							}
						});
						/**
						 * 取到今日的涨幅
						 */
						if (todayuparr!=null) {
							todayuparr.clear();
						}todayuparr=new ArrayList<Double>();
						// alldata splits newArrone into ten equal blocks, one per stock in Symbol
						// order. todayuparr[m] is therefore the change of the m-th stock on
						// Shangdate.get(0).
						for(int m=0;m<10;m++){
							double todaypronum;
							// The change is measured from that day's Open (isfirst true) only when
							// the oldest listed date is today. Otherwise it is measured from
							// LastClose.
							if (StaticData.getStringToday().equals(Shangdate.get(Shangdate.size()-1))) {
								todaypronum=alldata(newArrone, m,Shangdate.get(0),true);
							}else{
								todaypronum=alldata(newArrone, m,Shangdate.get(0),false);
							}
							todayuparr.add(todaypronum);
						}
						// dataone runs from the oldest date to the newest. Each point is the
						// average of the stocks' returns from the base date's Open to that day's
						// Close.
						for(int k=Shangdate.size()-1;k>=0;k--){
							double data=leijidata(newArrone, alldate.get(0), Shangdate.get(k));
							dataone.add(data);
						}
						if (danArr!=null) {
							danArr.clear();
						}danArr=new ArrayList<Double>();
						/**
						 * 做股票列表的累计收益率数组
						 */
						for(int j=0;j<otherArr.size();j++){
							double leitxt=gupiaolist(newArrone, otherArr.get(j), Shangdate.get(Shangdate.size()-1), Shangdate.get(0));
							danArr.add(leitxt);
						}
						/**
						 * 这两个数组长度是一样的
						 */
						oneleinum=dataone.get(dataone.size()-1);
						if (oneleinum>0) {
							leitxt.setTextColor(Color.parseColor("#dc5656"));
							
							leitxt.setText("+"+new DecimalFormat("0.00").format(oneleinum)+"%");
						}else{
							leitxt.setTextColor(Color.parseColor("#5fbb74"));
							
							leitxt.setText(new DecimalFormat("0.00").format(oneleinum)+"%");
						}
						todaypro=new ArrayList<Double>();
						todaypro.add(dataone.get(dataone.size()-1));
						// After this, quArr holds both series, so the extremes and the seven scale
						// labels cover both lines.
						quArr.addAll(dataone);
						MaxPri=Collections.max(quArr);
						MinPri=Collections.min(quArr);
						// max and min are rounded to two decimals through "#.##" (with a point, so
						// that any locale parses it back) before the step is computed. Only the
						// top and bottom labels use the unrounded MaxPri and MinPri.
						double max=Double.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(MaxPri));
						double min=Double.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(MinPri));

						// The seven labels split the range into six equal steps. For example, max
						// 5.00 and min −1.00 give a step of 1.00, and the labels read 5.00, 4.00,
						// 3.00, 2.00, 1.00, 0.00, −1.00.
						double pin=(max-min)/6;
						leftone.setText(new DecimalFormat("0.00").format(MaxPri)+"%");
						lefttwo.setText(new DecimalFormat("0.00").format(min+5*pin)+"%");
						leftthree.setText(new DecimalFormat("0.00").format(min+4*pin)+"%");
						leftfour.setText(new DecimalFormat("0.00").format(min+3*pin)+"%");
						leftfive.setText(new DecimalFormat("0.00").format(min+2*pin)+"%");
						leftsix.setText(new DecimalFormat("0.00").format(min+pin)+"%");
						leftseven.setText(new DecimalFormat("0.00").format(MinPri)+"%");
						distance=MaxPri-MinPri;
						
						// The chart takes ints, so each percent is multiplied by 100, truncated,
						// shifted so that MinPri maps to 0, then multiplied by 10. For example,
						// with MinPri −1.5 (offset 150): −0.8 → (150 − 80) × 10 = 700, and 2.3 →
						// (230 + 150) × 10 = 3800.
						// A rerun of the chain (header pull) refills both lists from the start.
						shangdatatwo.clear();
						dataonetwo.clear();
						if (MinPri<0) {
							/**
							 * 最小要乘以100
							 * 剩下的加上或者减去 再乘10
							 */
							int nowMinPri = (int)Math.abs(MinPri*100);
							for(int i=0;i<shangdata.size();i++){
								int shuone=0;
								if (Double.valueOf(shangdata.get(i).toString())<0) {
									shuone=nowMinPri-(int)Math.abs((Double.valueOf(shangdata.get(i).toString()))*100);
								}
								else{
									shuone=(int)Math.abs((Double.valueOf(shangdata.get(i).toString()))*100)+nowMinPri;
								}
								shangdatatwo.add(shuone*10);
							}
							for(int i=0;i<dataone.size();i++){
								int shutwo=0;
								if (Double.valueOf(dataone.get(i).toString())<0) {
									shutwo=nowMinPri-(int)Math.abs((Double.valueOf(dataone.get(i).toString()))*100);
								}
								else{
									shutwo=(int)Math.abs((Double.valueOf(dataone.get(i).toString()))*100)+nowMinPri;
								}
								dataonetwo.add(shutwo*10);
							}
						}else if (MinPri>0) {
							int nowMinPri = (int)Math.abs(MinPri*100);
							for(int i=0;i<shangdata.size();i++){
								int shuone=(int)Math.abs((Double.valueOf(shangdata.get(i).toString()))*100)-nowMinPri;
								shangdatatwo.add(shuone*10);
							}
							for(int i=0;i<dataone.size();i++){
								int shutwo=(int)Math.abs((Double.valueOf(dataone.get(i).toString()))*100)-nowMinPri;
								dataonetwo.add(shutwo*10);
							}
						}else{
							
							for(int i=0;i<shangdata.size();i++){
								int shuone=(int)Math.abs((Double.valueOf(shangdata.get(i).toString()))*100);
								shangdatatwo.add(shuone*10);
							}
							for(int i=0;i<dataone.size();i++){
								
								int shutwo=(int)Math.abs((Double.valueOf(dataone.get(i).toString()))*100);
								dataonetwo.add(shutwo*10);
							}
						}
						
						// gaotxt shows the highest point of the portfolio series, red above zero
						// and green otherwise. The share titles reuse its text.
						if (Collections.max(dataone)>0) {
							gaotxt.setTextColor(Color.parseColor("#dc5656"));
							
						}
						else{
							gaotxt.setTextColor(Color.parseColor("#5fbb74"));
							
						}
						gaotxt.setText(new DecimalFormat("0.00").format(Collections.max(dataone))+"%");
						/**
						 * 获取进度
						 */
						mypross.setMax(10);
						mypross.setProgress(shangdata.size());
						myprosstxt.setText(shangdata.size()+"天/10天");
						// The chart is built at this point because Shangdate, dataonetwo and
						// shangdatatwo are all complete. Afterwards the real-time quotes for the
						// same codes are requested for detailHandler.
						setlinechart();
						/**
						 * 获取股票实时行情的数据
						 */
						getDetail(UrlVO.Quote_Url + "stock.php?symbol="+depiaoone+"&q_type=2&r_type=2&fq=1");
					}
					break;
				case 1:
					Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
					break;
				case 2:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
				case 3:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
	    	}
			super.handleMessage(msg);
		}
	};
	private ArrayList<HashMap<String, Object>> piaoallArr=new ArrayList<HashMap<String,Object>>();
	//做最底下的接口
	Handler detailHandler=new Handler(){
		
		public void handleMessage(Message msg){
			switch (msg.what) {
	            case 0:
	            	//发送到服务器成功 返回数据
					String httpstr=(String) msg.obj;
					if(httpstr!=null ){
						// On a rerun of the chain, the old stock rows are removed before intchart
						// adds new ones.
						if(DetailArr!=null){
							DetailArr.clear();
							listdetail.removeAllViews();
						}
						String[] detailkey={"NewPrice","LastClose","PriceChangeRatio","Open","High","Low","Volume","Amount","Symbol","Name"};
						DetailArr = new ArrayList<HashMap<String, Object>>();
						DetailArr = JsonGet.getnotitleJSONArray(DetailArr, httpstr, detailkey);
						// After this line piaoallArr and DetailArr are one list. nullsys appends a
						// filler row to piaoallArr for each code missing from the quotes and
						// returns that same list.
						piaoallArr=DetailArr;
						piaoallArr=nullsys(depiaoone, DetailArr,newArrone ,Shangdate.get(0));
						// Sorting by Symbol lines the rows up with todayuparr and danArr, which
						// follow the sorted codes.
						Collections.sort(piaoallArr, new Comparator<HashMap<String, Object>>(){
							@Override
							public int compare(HashMap<String, Object> arg0,
									HashMap<String, Object> arg1) {
								return ((String)arg0.get("Symbol")).compareTo((String)arg1.get("Symbol"));
							}
							
						});
						// One row is added per stock, and timeflag decides whether each row shows
						// the today column.
						for (int j = 0; j < piaoallArr.size(); j++) {
							intchart(j,timeflag);
						}
						// From now on a header pull reloads only the comments. The chain ends with
						// the first comment page.
						isrefreshline=true;
						messData(UrlVO.Host_Url+UrlVO.Messleave_Url);
					}
					break;
				case 1:
					Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
					break;
				case 2:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
				case 3:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
	    	}
			super.handleMessage(msg);
		}
	};
	private int page=1;
	Handler messHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	//停止刷新
	    	refresh_view.onHeaderRefreshComplete();
	    	refresh_view.onFooterRefreshComplete();
	    	switch (msg.what) {
	            case 0:
	            	//发送到服务器成功 返回数据
					String httpstr=(String) msg.obj;
					// An empty page "[]" leaves the list as it is, so a footer pull past the last
					// page changes nothing on screen.
					if(httpstr!=null &&  !httpstr.equals("[]")){
						String[] seekkey={"user__is_admin_2","user__img","user__name","list","content","num","date","user__id","id"};
						// Page 1 starts from an empty list. Later pages pass the existing list to
						// getnotitleJSONArray together with the new body.
						if (page==1) {
							if (messArr!=null) {
								messArr.clear();
							}messArr = new ArrayList<HashMap<String,Object>>();
						}
						messArr = JsonGet.getnotitleJSONArray(messArr, httpstr, seekkey);
						/**
						 * 刷新评论列表
						 */
						if (page==1) {
							initlist();
						}else{
							hotAdapter.setData(messArr);
						}
					}
					break;
				case 1:
					Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
					break;
				case 2:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
				case 3:
					Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
					break;
	    	}
	    	super.handleMessage(msg);
	    }
	};
	
	Handler ZanHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
            case 0:
            	//发送到服务器成功 返回数据
				String httpstr=(String) msg.obj;
				if(httpstr!=null){
					// Only the string "true" counts as success. Any other value leaves the count
					// and the button unchanged.
					zansucc=JsonGet.getReturnValue(httpstr,"success");
					if (zansucc.equals("true")) {
						// The count is read from the shown text and raised by one locally instead
						// of being fetched again. For example, "12" becomes "13", and then the
						// button is disabled.
						int zannum=Integer.valueOf(praisetxt.getText().toString());
						zannum++;
						praisetxt.setText(zannum+"");
						praisetxt.setBackgroundResource(R.drawable.yet_zan);
						praisetxt.setClickable(false);
						
						Toast.makeText(Calendar_TakeAll_Detail.this, "已点赞", 3000).show();
					}
					
				}
				break;
			case 1:
				Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
			case 3:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
    	}
	    	super.handleMessage(msg);
	    }
	};
	
	Handler colHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
            case 0:
            	//发送到服务器成功 返回数据
				String httpstr=(String) msg.obj;
				if(httpstr!=null){
					String succ=JsonGet.getReturnValue(httpstr,"success");
					if (succ.equals("true")) {
						// CollBo still holds the state from before the request, so success flips
						// both the icon and the flag: false becomes collected, and true becomes
						// removed.
						if (CollBo.equals(false)) {
							staricon.setClickable(true);
							staricon.setBackgroundResource(R.drawable.yet_col);
							CollBo=true;
							Toast.makeText(Calendar_TakeAll_Detail.this, "已收藏", 3000).show();
						}else{
							staricon.setClickable(true);
							staricon.setBackgroundResource(R.drawable.star_selector);
							CollBo=false;
							Toast.makeText(Calendar_TakeAll_Detail.this, "已取消收藏", 3000).show();
						}
						
					}
				}
				break;
			case 1:
				Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
			case 3:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
    	}
	    	super.handleMessage(msg);
	    }
	};
	Handler recHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	// Any response, sent or not, allows the next send. The callbtn guard keeps mestype
	    	// true from the tap until then.
	    	mestype=false;
	    	switch (msg.what) {
            case 0:
            	//发送到服务器成功 返回数据
				String httpstr=(String) msg.obj;
				
				if(httpstr!=null){
					String succ=JsonGet.getReturnValue(httpstr,"success");
					
					if (succ.equals("true")) {
						Toast.makeText(Calendar_TakeAll_Detail.this, "发送成功", 3000).show();
						mess_kuang.setText("");
						
						InputMethodManager imm = (InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(callbtn.getWindowToken(), 0);
							callbtn.clearFocus();
						}
						// The scroll target is 1200 times the stored "scale" value. A scale of 1.5
						// gives 1800 pixels.
						int pad6=(int)(Float.parseFloat(UrlVO.getShareData("scale",Calendar_TakeAll_Detail.this))*1200);
						scrol.smoothScrollTo(0, pad6);
						// The comment list is reloaded with the current page number.
						messData(UrlVO.Host_Url+UrlVO.Messleave_Url);
					}
				}
				break;
			case 1:
				Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
			case 3:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
    	}
	    	super.handleMessage(msg);
	    }
	};
	Handler otherHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	// As in recHandler, any response lets the next send go through.
	    	mestype=false;
	    	switch (msg.what) {
            case 0:
            	//发送到服务器成功 返回数据
				String httpstr=(String) msg.obj;
				// Only a reply the server accepted is reported as sent; otherwise the typed
				// text stays in the box.
				if (!JsonGet.getReturnValue(httpstr,"success").equals("true")) {
					break;
				}
				Toast.makeText(Calendar_TakeAll_Detail.this, "发送成功", 3000).show();
				mess_kuang.setText("");
				InputMethodManager imm = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(callbtn.getWindowToken(), 0);
					callbtn.clearFocus();
				}
				// After a reply, the comments reload with the current page number.
				messData(UrlVO.Host_Url+UrlVO.Messleave_Url);
				break;
			case 1:
				Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
			case 3:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
    	}
	    	super.handleMessage(msg);
	    }
	};
//	分享接口
	Handler shareHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
            case 0:
            	//发送到服务器成功 返回数据
				String httpstr=(String) msg.obj;
				if(httpstr!=null ){
					String sharesuccess=JsonGet.getReturnValue(httpstr, "success");
					// Here success is the string "1", unlike the "true" that the comment, like and
					// collection replies use.
					if (sharesuccess.equals("1")) {
						// The share link is built from the id in the reply. All three share
						// methods read it.
						urlstring="http://203.0.113.10:3000/detail?id="+JsonGet.getReturnValue(httpstr, "id");
						/**
						 * 在这里看分享类型
						 */
						if (sharetype.equals("1")) {
							shareSina();
						}else if (sharetype.equals("2")) {
							shareWechatQuan();
						}else{
							shareWechatFriend();
						}
					}
				}
				break;
			case 1:
				Toast.makeText(Calendar_TakeAll_Detail.this, "解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
			case 3:
				Toast.makeText(Calendar_TakeAll_Detail.this, "网络不给力",3000).show();
				break;
    	}
	    	super.handleMessage(msg);
	    }
	};
	private DisplayImageOptions options;
	/**
	 * These options are handed to the comment adapter in initlist. The default picture stands in
	 * while an image loads, for an empty address and on failure.
	 */
	private void initImageUtil(){
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defa_pic)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.showImageForEmptyUri(R.drawable.defa_pic)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.defa_pic)//图片载入失败的图片
		.build();
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared title bar layout is inflated and added into titlebar. Its buttons and title
		// are then found inside that inflated view.
		setContentView(R.layout.calendar_tatkeall_detail);
		
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("");
		censmalltxt = (TextView) base_titler.findViewById(R.id.censmalltxt);
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		base_rightbtn.setBackgroundResource(R.drawable.sharebtn_selector);
		
		// StaticData receives sizes as width and height pairs and applies them through its scale
		// helpers.
		StaticData.buttonScale(base_returnbtn,120, 88, this);
		StaticData.linearLayoutScale(titlebar, 640, 88, this);
		StaticData.buttonScale(base_rightbtn,120, 88, this);

		
		aboverel = (RelativeLayout) findViewById(R.id.aboverel);
		mypross = (ProgressBar) findViewById(R.id.mypross);
		praisetxt = (TextView) findViewById(R.id.praisetxt);
		// pad1 is 10 times the stored "scale" value. It pads the like count and the stock header
		// row.
		int pad1=(int)(Float.parseFloat(UrlVO.getShareData("scale",Calendar_TakeAll_Detail.this))*10);
		praisetxt.setPadding(0, 0, 0, pad1);
		stockrel = (RelativeLayout) findViewById(R.id.stockrel);
		alllin = (LinearLayout) findViewById(R.id.alllin);
		alllin.setPadding(0, pad1, 0, pad1);
		leftlin = (LinearLayout) findViewById(R.id.leftlin);
		rightlin = (LinearLayout) findViewById(R.id.rightlin);
		listlin = (LinearLayout) findViewById(R.id.listlin);
		listdetail = (LinearLayout) findViewById(R.id.listdetail);
		moretxt = (TextView) findViewById(R.id.moretxt);
		moretxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		scrol = (ScrollView) findViewById(R.id.scrol);
		scrol.smoothScrollTo(0, 0);
		//评论list
		messlist = (ListViewForScrollView) findViewById(R.id.messlist);
		yellowtxt = (TextView) findViewById(R.id.yellowtxt);
		chartone = (TextView) findViewById(R.id.chartone);
		charttwo = (TextView) findViewById(R.id.charttwo);
		chartthree = (TextView) findViewById(R.id.chartthree);
		gaotxt = (TextView) findViewById(R.id.gaotxt);
		mess_bg = (RelativeLayout) findViewById(R.id.mess_bg);
		staricon = (ImageView) findViewById(R.id.staricon);
		mess_kuang = (EditText) findViewById(R.id.mess_kuang);
		// ADJUST_RESIZE lets the window shrink when the keyboard opens, so the comment box can
		// stay above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		yellow_icon = (ImageView) findViewById(R.id.yellow_icon);
		black_icon = (ImageView) findViewById(R.id.black_icon);
		colorlin = (LinearLayout) findViewById(R.id.colorlin);
		shouyilin = (LinearLayout) findViewById(R.id.shouyilin);
		StaticData.linearLayoutScale(shouyilin,0,206, this);
		zuhedatetxt = (TextView) findViewById(R.id.zuhedatetxt);
		myprosstxt = (TextView) findViewById(R.id.myprosstxt);
		callbtn = (Button) findViewById(R.id.callbtn);
		leitxt = (TextView) findViewById(R.id.leitxt);
		shanglei = (TextView) findViewById(R.id.shanglei);
		leftone = (TextView) findViewById(R.id.leftone);
		lefttwo = (TextView) findViewById(R.id.lefttwo);
		leftthree = (TextView) findViewById(R.id.leftthree);
		leftfour = (TextView) findViewById(R.id.leftfour);
		leftfive = (TextView) findViewById(R.id.leftfive);
		leftsix = (TextView) findViewById(R.id.leftsix);
		leftseven = (TextView) findViewById(R.id.leftseven);
		/**
		 * 写今日涨幅和累计收益的切换
		 */
		todayzhang = (TextView) findViewById(R.id.todayzhang);
		truetime = (ImageView) findViewById(R.id.truetime);
		nowtext = (TextView) findViewById(R.id.nowtxt);
		
		refresh_view=(PullToRefreshView) findViewById(R.id.refresh_view);
		refresh_view.setOnHeaderRefreshListener(this);
		refresh_view.setOnFooterRefreshListener(this);
		refresh_view.setLastUpdated(new Date().toLocaleString());
		
		StaticData.relativeLayoutScale(aboverel,640, 101, this);
		StaticData.progressBarScale(mypross,442, 20, this);
		StaticData.textViewScale(praisetxt, 86, 86, this);
		StaticData.relativeLayoutScale(stockrel,620, 311, this);
		StaticData.linearLayoutScale(alllin,640,107, this);
		StaticData.linearLayoutScale(leftlin,300,80, this);
		StaticData.linearLayoutScale(rightlin,300,80, this);
		StaticData.linearLayoutScale(listlin,640,60, this);
		StaticData.textViewScale(moretxt,640,60, this);
		StaticData.relativeLayoutScale(mess_bg,640,80, this);
		
		StaticData.imageViewScale(staricon,45,46, this);
		StaticData.editTextScale(mess_kuang,446,60, this);
		StaticData.imageViewScale(yellow_icon,16,16, this);
		StaticData.imageViewScale(black_icon,16,16, this);
		StaticData.linearLayoutScale(colorlin,620,59, this);
		StaticData.buttonScale(callbtn,120,80, this);
		StaticData.imageViewScale(truetime,24,24, this);
		
		base_returnbtn.setOnClickListener(new base_returnbtn());
		base_rightbtn.setOnClickListener(new base_rightbtn());
		praisetxt.setOnClickListener(new praisetxt());
		staricon.setOnClickListener(new staricon());
		callbtn.setOnClickListener(new callbtn());
		initImageUtil();
		mChart = (LineChart) findViewById(R.id.chart1);
		ViewGroup.LayoutParams mChartscale=mChart.getLayoutParams();
		
		// The chart size is 550 by 224 times the stored scale. A scale of 1.5 gives 825 by 336
		// pixels.
		int pad2=(int)(Float.parseFloat(UrlVO.getShareData("scale",Calendar_TakeAll_Detail.this))*550);
		int pad3=(int)(Float.parseFloat(UrlVO.getShareData("scale",Calendar_TakeAll_Detail.this))*224);
		mChartscale.width=pad2;
		mChartscale.height=pad3;
		mChart.setLayoutParams(mChartscale);
		chartlineback = (ImageView) findViewById(R.id.chartlineback);
		StaticData.imageViewScale(chartlineback, 550, 192, this);
		
		charcontent = (RelativeLayout) findViewById(R.id.charcontent);
		StaticData.relativeLayoutScale(charcontent, 0,225, this);
		Intent i=getIntent();
		type=i.getStringExtra("type");
		zuheid=i.getStringExtra("zuheid");
		// kuangid starts at "0", so the first send posts a comment on the portfolio rather than a
		// reply.
		kuangid="0";
		// type "1" uses red, "2" uses yellow and anything else uses blue for the icon, label and
		// badge. setData applies the same choice again.
		if (type.equals("1")) {
			yellow_icon.setBackgroundResource(R.drawable.red_icon);
			yellowtxt.setText("激进型组合");
			yellowtxt.setTextColor(Color.parseColor("#dc5656"));
			truetime.setBackgroundResource(R.drawable.true_red);
		}else if (type.equals("2")) {
			yellow_icon.setBackgroundResource(R.drawable.yellow_icon);
			yellowtxt.setText("进取型组合");
			yellowtxt.setTextColor(Color.parseColor("#ffbf36"));
			truetime.setBackgroundResource(R.drawable.true_yellow);
		}else{
			yellow_icon.setBackgroundResource(R.drawable.blue_icon);
			yellowtxt.setText("稳健型组合");
			yellowtxt.setTextColor(Color.parseColor("#1a76cc"));
			truetime.setBackgroundResource(R.drawable.true_blue);
		}
		// A stored JSESSIONID of "false" opens the login screen, and nothing is loaded here.
		if (UrlVO.getShareData("JSESSIONID", Calendar_TakeAll_Detail.this).equals("false")) {
			Intent j=new Intent(Calendar_TakeAll_Detail.this,ManLogin.class);
			startActivity(j);
		}
		else{
			// Without a network the chain does not start, and onWindowFocusChanged shows the popup
			// instead.
			if (UrlVO.isNetworkConnected(Calendar_TakeAll_Detail.this)) {
				zuheDetailData(UrlVO.Host_Url+UrlVO.ZuHeDetail_Url);
			}
		}
	}
	/**
	 * On each focus gain without a network the popup is offered, but it shows only once because
	 * isopen stays true. Getting the network back does not restart the loading.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (UrlVO.isNetworkConnected(Calendar_TakeAll_Detail.this)) {
				
			}else{
				if (!isopen) {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertPopWindow(Calendar_TakeAll_Detail.this, titlebar, "请打开网络", false);
					isopen = true;
				}
			}
		}
	}
	
	/**
	 * A footer pull asks for the next comment page, and messHandler then hands the grown list to
	 * the adapter.
	 */
	public void onFooterRefresh(PullToRefreshView view) {

		page++;
		messData(UrlVO.Host_Url+UrlVO.Messleave_Url);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Going back to page 1 makes messHandler rebuild the adapter instead of updating it.
		page=1;
		refresh_view.onHeaderRefreshComplete("更新于:"+new Date().toLocaleString());
		// Until the first full load has finished, the whole chain reruns from the portfolio info.
		// Afterwards only the comments reload.
		if (isrefreshline==false) {
			zuheDetailData(UrlVO.Host_Url+UrlVO.ZuHeDetail_Url);
		}else{
			messData(UrlVO.Host_Url+UrlVO.Messleave_Url);
		}
	}
	/**
	 * The adapter calls this through its callback. It switches the box to reply mode and shows the
	 * adapter's othername in the hint.
	 */
	@Override
	public void click(View v) {
		kuangid="1";
		
		mess_kuang.setFocusable(true);
		mess_kuang.setFocusableInTouchMode(true); 
	    mess_kuang.requestFocus();
	    mess_kuang.setHint("回复"+TakeAll_adapter.othername);
	    // The keyboard is requested 100 ms later from a Timer thread, after focus has been
	    // requested.
	    Timer timer = new Timer();   
		timer.schedule(new TimerTask() { 
			     public void run() { 
			    	InputMethodManager inputManager = (InputMethodManager)mess_kuang.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			    	inputManager.showSoftInput(mess_kuang, 0);  
				} 
		}, 100); 
	}
	/**
	 * Rebuilds the comment adapter from messArr. It is called for page 1 only, and list positions
	 * index directly into messArr.
	 */
	public void initlist(){
		hotAdapter = new TakeAll_adapter(Calendar_TakeAll_Detail.this,messArr,options,Calendar_TakeAll_Detail.this);
		messlist.setAdapter(hotAdapter);
		messlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		  // The chosen comment's id and author are stored in the adapter's static fields.
        		  // OtherMesData sends them as talkid and touserid.
        		  TakeAll_adapter.othertlckid=messArr.get(position).get("id").toString();
        		  TakeAll_adapter.touserid=messArr.get(position).get("user__id").toString();
					kuangid="1";
					
					mess_kuang.setFocusable(true);
					mess_kuang.setFocusableInTouchMode(true); 
				    mess_kuang.requestFocus();
				    mess_kuang.setHint("回复"+messArr.get(position).get("user__name").toString());
				    Timer timer = new Timer();   
					timer.schedule(new TimerTask() { 
						     public void run() { 
						    	InputMethodManager inputManager = (InputMethodManager)mess_kuang.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
						    	inputManager.showSoftInput(mess_kuang, 0);  
							} 
					}, 100); 
             }
		});
		
	}
	/**
	 * 这里要取的值是：
	 * 股票名字，涨跌幅，累计收益，现价
	 */
	
	public void intchart(int i,boolean flag){
		// Each call inflates a fresh row. The widget fields now point at this row only, and
		// earlier rows keep their own views.
		tackall_detail= (RelativeLayout) inflater.inflate(R.layout.tackall_detail,null);
		meslin=(LinearLayout) tackall_detail.findViewById(R.id.meslin);
		mess=(LinearLayout) tackall_detail.findViewById(R.id.mess);
		txtone=(TextView) tackall_detail.findViewById(R.id.txtone);
		messtwo=(LinearLayout) tackall_detail.findViewById(R.id.messtwo);
		txttwo=(TextView) tackall_detail.findViewById(R.id.txttwo);
		nametxt=(TextView) tackall_detail.findViewById(R.id.nametxt);
		namecount=(TextView) tackall_detail.findViewById(R.id.namecount);
		xianprice=(TextView) tackall_detail.findViewById(R.id.xianprice);
		
		// Name and Symbol come from row i of piaoallArr, which after sorting matches todayuparr
		// and danArr at the same index.
		nametxt.setText(piaoallArr.get(i).get("Name").toString());
		namecount.setText(piaoallArr.get(i).get("Symbol").toString());
		// The today column shows todayuparr[i], red with a plus sign above zero and green
		// otherwise.
		if (todayuparr.get(i)>0) {
			txtone.setBackgroundColor(Color.parseColor("#dc5656"));
			txtone.setText("+"+new DecimalFormat("0.00").format(todayuparr.get(i))+"%");
		}
		else{
			txtone.setBackgroundColor(Color.parseColor("#5fbb74"));;
			txtone.setText(new DecimalFormat("0.00").format(todayuparr.get(i))+"%");
		}
		// The shown text is kept in todayArr, so the share summary can send it by the same index.
		todayArr.add(txtone.getText().toString());
		xianprice.setText(new DecimalFormat("0.00").format(Double.valueOf(piaoallArr.get(i).get("NewPrice").toString())));
		
		// The cumulative column shows danArr[i] with the same color rule. Its text goes to leiArr
		// for the share summary.
		if (danArr.get(i)>0) {
			txttwo.setBackgroundColor(Color.parseColor("#dc5656"));;
			txttwo.setText("+"+new DecimalFormat("0.00").format(danArr.get(i))+"%");
		}
		else{
			txttwo.setBackgroundColor(Color.parseColor("#5fbb74"));
			txttwo.setText(new DecimalFormat("0.00").format(danArr.get(i))+"%");
		}
		leiArr.add(txttwo.getText().toString());
		// flag is timeflag. When it is true, the row's today column and the list's today header
		// are hidden and isOver becomes "1".
		if (flag) {
			messtwo.setVisibility(View.GONE);
			todayzhang.setVisibility(View.GONE);
			isOver="1";
		}else{
			messtwo.setVisibility(View.VISIBLE);
			todayzhang.setVisibility(View.VISIBLE);
			isOver="0";
		}
		StaticData.linearLayoutScale(meslin,640,89, Calendar_TakeAll_Detail.this);
		StaticData.textViewScale(txtone,127,59, Calendar_TakeAll_Detail.this);
		StaticData.textViewScale(txttwo,127,59, Calendar_TakeAll_Detail.this);
		// The tag holds the row index, which the click handler uses to find the stock code in
		// piaoallArr.
		meslin.setTag(i);
		clubArr.add(meslin);
		listdetail.addView(tackall_detail);
		
		/**
		 * 把股票代码带过去，打开个股详情
		 */
		meslin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int tag=(Integer)arg0.getTag();
				// Opens the single-stock screen with the Symbol of this row.
				Intent i = new Intent(Calendar_TakeAll_Detail.this,Calendar_StockOne.class);
				i.putExtra("Symbol", piaoallArr.get(tag).get("Symbol").toString());
				startActivity(i); 
			}
		});
	}
	/**
	 * Sets up a chart with no dragging, scaling, zooming, highlighting, legend or visible axes,
	 * then draws it with a two-second animation along x.
	 */
	private void setlinechart(){
		if (mChart!= null) {
			// Any child views of the chart are removed before it is set up again on a rerun.
			mChart.removeAllViews();
		}
		mChart.setOnChartValueSelectedListener(this);
		
		mChart.setDescription("");
		mChart.setNoDataTextDescription("You need to provide data for the chart.");
		
		// disable value highlighting
		mChart.setHighlightEnabled(false);
		// enable touch gestures
		mChart.setTouchEnabled(true);

		// disable scaling and dragging
		mChart.setDragDecelerationFrictionCoef(0f);
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setDrawGridBackground(false);
		mChart.setHighlightPerDragEnabled(false);

		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setPinchZoom(false);
		
		
		/**************取消边框****************/
		mChart.setDrawBorders(false);
		// count is the number of dates. It equals the length of both integer series, since each
		// was built with one point per Shangdate entry.
		setData(Shangdate.size(), (float)distance);

		mChart.animateX(2000);
		// get the legend (only possible after setting data)
		Legend l = mChart.getLegend();
		l.setEnabled(false);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setTextSize(10f);
		xAxis.setTextColor(getResources().getColor(R.color.mainred));
		// 设置轴线
		xAxis.setDrawAxisLine(false);
		// 设置轴线颜色
		xAxis.setAxisLineColor(getResources().getColor(R.color.linebg));
		
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setPosition(XAxisPosition.BOTTOM_INSIDE);
		
		/**************这里是点下边的日期******************/
		xAxis.setDrawLabels(false);
		xAxis.setEnabled(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setEnabled(false);
		leftAxis.setLabelCount(7);
		leftAxis.setDrawLabels(true);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setPosition(YAxisLabelPosition.INSIDE_CHART);
		leftAxis.setDrawTopYLabelEntry(false);
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		
		// Each dataset's draw-values flag is flipped from its current state.
		for (DataSet<?> set : mChart.getData().getDataSets())
			set.setDrawValues(!set.isDrawValuesEnabled());
		mChart.invalidate();
		
	}
	private void setData(int count, float range) {
		ArrayList<String> xVals = new ArrayList<String>();
		// With a single date only chartone is used and chartthree is hidden. Otherwise chartone
		// shows the oldest date and chartthree the newest.
		if (Shangdate.size()==1) {
			chartone.setText(Shangdate.get(0));
			chartthree.setVisibility(View.GONE);
		}
		else{
			chartone.setText(Shangdate.get(Shangdate.size()-1));
			chartthree.setText(Shangdate.get(0));
		}
		// Shangdate lists the newest date first, so the x labels and the entry index i both follow
		// that order.
		xVals.addAll(Shangdate);
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			// The portfolio points use the shifted integer values from oneHandler, not the
			// percentages.
			yVals1.add(new Entry(dataonetwo.get(i), i));
		}

		LineDataSet set1;
			// create a dataset and give it a type
			set1 = new LineDataSet(yVals1, "收益图");
			set1.setAxisDependency(AxisDependency.LEFT);
			if (type.equals("1")) {
				set1.setColor(getResources().getColor(R.color.linefour));
				set1.setCircleColor(getResources().getColor(R.color.linefour));
				yellow_icon.setBackgroundResource(R.drawable.red_icon);
				yellowtxt.setText("激进型组合");
				yellowtxt.setTextColor(Color.parseColor("#dc5656"));
				truetime.setBackgroundResource(R.drawable.true_red);
			}else if (type.equals("2")) {
				set1.setColor(getResources().getColor(R.color.linetwo));
				set1.setCircleColor(getResources().getColor(R.color.linetwo));
				yellow_icon.setBackgroundResource(R.drawable.yellow_icon);
				yellowtxt.setText("进取型组合");
				yellowtxt.setTextColor(Color.parseColor("#ffbf36"));
				truetime.setBackgroundResource(R.drawable.true_yellow);
			}else{
				set1.setColor(getResources().getColor(R.color.lineone));
				set1.setCircleColor(getResources().getColor(R.color.lineone));
				yellow_icon.setBackgroundResource(R.drawable.blue_icon);
				yellowtxt.setText("稳健型组合");
				yellowtxt.setTextColor(Color.parseColor("#1a76cc"));
				truetime.setBackgroundResource(R.drawable.true_blue);
			}
			
			
			// The circle size is 2 times the stored scale and is shared by both lines.
			float pad5=Float.parseFloat(UrlVO.getShareData("scale",Calendar_TakeAll_Detail.this))*2;
			set1.setLineWidth(1f);
			set1.setCircleSize(pad5);
			set1.setDrawCircleHole(false);
		
		////////////////////////////////////大盘/////////////////////////////////////
		ArrayList<Entry> yVals2 = new ArrayList<Entry>();
		
		for (int i = 0; i < count; i++) {
			// The index line uses shangdatatwo with the same x index as the portfolio line.
			yVals2.add(new Entry(shangdatatwo.get(i), i));
		}
		
		LineDataSet set2;
		// create a dataset and give it a type
		set2 = new LineDataSet(yVals2, "收益图");
		set2.setAxisDependency(AxisDependency.LEFT);
		set2.setColor(getResources().getColor(R.color.linethree));
		set2.setCircleColor(getResources().getColor(R.color.linethree));
		set2.setLineWidth(1f);
		set2.setCircleSize(pad5);
		set2.setDrawCircleHole(false);
		
		
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// The index set is added to the list before the portfolio set.
		dataSets.add(set2);
		dataSets.add(set1); // add the datasets        
		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);
		data.setValueTextColor(getResources().getColor(R.color.mainred));
		data.setValueTextSize(10f);

		// set data
		mChart.setData(data);
		
	}
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		
	}

	@Override
	public void onNothingSelected() {
		
	}
	/**
	 * 获取组合详情的接口
	 */
	private void zuheDetailData(final String url) {
		// The request methods that follow use this pattern. A new thread posts, maps the client's
		// result string to what 0 to 2, uses 3 for an exception, and sends the message to its
		// handler.
		new Thread() {
			public void run() {
				Message msg = takeallHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("groupid",zuheid));
					String type = client.postFormsendCookiesData(url,
							params, Calendar_TakeAll_Detail.this);
					// On "success" the body goes in obj. A result string other than the three
					// listed leaves what at 0 with obj null, which takeallHandler skips through
					// its null check.
					if (type.equals("success")) {
						msg.what = 0;
						msg.obj = client.getInput();
					} else if (type.equals("failed")) {
						msg.what = 1;
					} else if (type.equals("error")) {
						msg.what = 2;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}

				takeallHandler.sendMessage(msg);
			}
		}.start();
	}
//	获取大盘收益曲线以及收益率
	private void chartDatashang(final String url) {
		new Thread() {
			public void run() {
				Message msg = timeHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					// The market data URLs are fetched with getGZip, without form fields.
					String type = client.getGZip(url);
					if (type.equals("success")) {
						msg.what = 0;
						msg.obj = client.getInput();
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
//	获取收益的曲线数据
	private void chartDataone(final String url) {
		new Thread() {
			public void run() {
				Message msg = oneHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					String type = client.getGZip(url);
					if (type.equals("success")) {
						msg.what = 0;
						msg.obj = client.getInput();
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
	
	private void messData(final String url) {
		new Thread() {
			public void run() {
				Message msg = messHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("groupid",zuheid));
					// page is read when the thread runs, so it carries the value set by the pull
					// that started this load.
					params.add(new BasicNameValuePair("page",""+page));
					String type = client.postFormsendCookiesData(url,params, Calendar_TakeAll_Detail.this);
					if (type.equals("success")) {
						msg.what = 0;
						msg.obj = client.getInput();
					} else if (type.equals("failed")) {
						msg.what = 1;
					} else if (type.equals("error")) {
						msg.what = 2;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				messHandler.sendMessage(msg);
			}
		}.start();
	}
//	点赞接口
	private void ZanData(final String url) {
		new Thread() {
			public void run() {
				Message msg = ZanHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("groupid",zuheid));
					String type = client.postFormsendCookiesData(url,params, Calendar_TakeAll_Detail.this);
					if (type.equals("success")) {
						msg.what = 0;
						msg.obj = client.getInput();
					} else if (type.equals("failed")) {
						msg.what = 1;
					} else if (type.equals("error")) {
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				ZanHandler.sendMessage(msg);
			}
		}.start();
	}
	
//	收藏接口
		private void CollData(final String url) {
			// The same form serves collecting and removing. The URL that staricon passes decides
			// which one happens.
			new Thread() {
				public void run() {
					Message msg = colHandler.obtainMessage();
					try {
						UrLClient client = new UrLClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("groupid",zuheid));
						String type = client.postFormsendCookiesData(url,params, Calendar_TakeAll_Detail.this);
						if (type.equals("success")) {
							msg.what = 0;
							msg.obj = client.getInput();
						} else if (type.equals("failed")) {
							msg.what = 1;
						} else if (type.equals("error")) {
							msg.what = 2;
						}

					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 3;
					}
					colHandler.sendMessage(msg);
				}
			}.start();
		}
		
		private void RecData(final String url) {
			new Thread() {
				public void run() {
					Message msg = recHandler.obtainMessage();
					try {
						UrLClient client = new UrLClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("groupid",zuheid));
						// The text is read from the box when the thread runs.
						params.add(new BasicNameValuePair("content",mess_kuang.getText().toString()));
						String type = client.postFormsendCookiesData(url,params, Calendar_TakeAll_Detail.this);
						if (type.equals("success")) {
							msg.what = 0;
							msg.obj = client.getInput();
						} else if (type.equals("failed")) {
							msg.what = 1;
						} else if (type.equals("error")) {
							msg.what = 2;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 3;
					}
					recHandler.sendMessage(msg);
				}
			}.start();
		}
		
		
		private void OtherMesData(final String url) {
			new Thread() {
				public void run() {
					Message msg = otherHandler.obtainMessage();
					try {
						UrLClient client = new UrLClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// talkid and touserid come from the adapter's static fields, which are set
						// when a comment is tapped.
						params.add(new BasicNameValuePair("talkid",TakeAll_adapter.othertlckid));
						params.add(new BasicNameValuePair("touserid",TakeAll_adapter.touserid));
						params.add(new BasicNameValuePair("content",mess_kuang.getText().toString()));
						String type = client.postFormsendCookiesData(url,params, Calendar_TakeAll_Detail.this);
						if (type.equals("success")) {
							msg.what = 0;
							msg.obj = client.getInput();
						} else if (type.equals("failed")) {
							msg.what = 1;
						} else if (type.equals("error")) {
							msg.what = 2;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 3;
					}
					otherHandler.sendMessage(msg);
				}
			}.start();
		}
//		分享的接口
		private void getShare(final String url) {
			new Thread() {
				public void run() {
					Message msg = shareHandler.obtainMessage();
					try {
						UrLClient client = new UrLClient();
						/**
						 * 这里要先判断类型
						 */
						JSONObject fatherobj = new JSONObject();
						JSONObject currentobj =new JSONObject();
						String namecolor;
						if (type.equals("1")) {
							namecolor="red";
						}else if (type.equals("2")) {
							namecolor="yellow";
						}else{
							namecolor="blue";
						}
						currentobj.put("icon", namecolor);
						currentobj.put("value", leitxt.getText().toString());
						
						JSONArray piaojson=new JSONArray();
						for (int i = 0; i < piaoallArr.size(); i++) {
							JSONObject objpiao=new JSONObject();
							objpiao.put("ming_cheng", piaoallArr.get(i).get("Name").toString());
							objpiao.put("bian_hao", piaoallArr.get(i).get("Symbol").toString());
							// A portfolio with timeflag true sends an empty today value. Others
							// send the text kept in todayArr.
							if (timeflag) {
								objpiao.put("jin_ri_zhang_die", "");
							}else{
								objpiao.put("jin_ri_zhang_die", todayArr.get(i));
							}
							objpiao.put("lei_ji_zhang_die", leiArr.get(i));
							objpiao.put("xian_jia", new DecimalFormat("0.00").format(Double.valueOf(piaoallArr.get(i).get("NewPrice").toString())));
							piaojson.put(objpiao);
						}
						String piaotype;
						if (type.equals("1")) {
							piaotype="激进型组合";
						}else if (type.equals("2")) {
							piaotype="进取型组合";
						}else{
							piaotype="稳健型组合";
						}
						fatherobj.put("zui_gao_shou_yi",gaotxt.getText().toString());
						fatherobj.put("isOver",isOver);
						fatherobj.put("jin_du",shangdata.size());
						fatherobj.put("type",piaotype);
						// share_date is the oldest date in Shangdate, and chart carries the id of
						// the uploaded screenshot.
						fatherobj.put("share_date",Shangdate.get(Shangdate.size()-1).toString());
						fatherobj.put("has_start",starttime);
						fatherobj.put("has_end",endtime);
						fatherobj.put("shang_zheng_lei_ji", shanglei.getText().toString());
						fatherobj.put("chart",updateid);
						fatherobj.put("shi_shi_shou_yi", currentobj);
						fatherobj.put("gu_piao", piaojson);
						// The summary is posted as JSON, and its reply goes to shareHandler.
						String typeshare = client.postJsonData(url, fatherobj, Calendar_TakeAll_Detail.this);
						if (typeshare.equals("success")) {
							msg.what = 0;
							msg.obj = client.getInput();
						} else if (typeshare.equals("failed")) {
							msg.what = 1;
						} else if (typeshare.equals("error")) {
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
		 * Unlike the other requests, this one uses AsyncHttpClient, and its callbacks are handled
		 * here directly instead of through a Handler.
		 */
		public void updaterdata() {
		    String url = UrlVO.HostShare_Url+UrlVO.UpdateShare_Url;
			try {
	            RequestParams params = new RequestParams();
	            // The screenshot file written by the share popup is sent as a multipart image
	            // field.
	            params.put("inputFile", updatefile,"image/jpeg");
	            params.put("goal", "file");
	            params.put("tag", "file");
	            
	            AsyncHttpClient client = new AsyncHttpClient();

	            client.post(url, params, new AsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(String response) {
	                    Bundle bundle = new Bundle();
	                    bundle.putString("response", response);
	                    if (response!=null && !response.equals("")) {
	                    	String[] key={"success","data"};
	                    	/**
	                    	 * 解析返回值
	                    	 */
	                    	String[] logindata=JsonGet.getJSON(response, key);
	                    	// A success value of "1" continues the chain. The first data item's id
	                    	// becomes updateid, the screenshot bitmap is freed, and the summary is
	                    	// posted.
	                    	if (logindata[0].equals("1")) {
	                    		/**
	                    		 * 获得id和返回地址
	                    		 */
	                    		String[] updatekey={"id","filename"};
	                    		updateArr=new ArrayList<HashMap<String,Object>>();
	                    		updateArr=JsonGet.getJSONArraytitle(updateArr,response, updatekey,"data");
	                    		if (updateArr!=null) {
									updateid=updateArr.get(0).get("id").toString();
									/**
	                    			 * 在这里获取分享地址
	                    			 */
	                    			 if (damobit!=null) {
										damobit.recycle();
										 damobit=null;
									}
	                    			getShare(UrlVO.HostShare_Url+UrlVO.ShareZuHeDetail_Url);
								}
							}
	                		// A success value of "true" instead shows a toast and closes the
	                		// screen.
	                		if (logindata!=null &&logindata[0].equals("true")) {
								Toast.makeText(Calendar_TakeAll_Detail.this, "修改成功",3000).show();
								finish();
							}
						}
	                }
	                @Override
	                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	                    super.onFailure(statusCode, headers, responseBody, error);
	                    Toast.makeText(Calendar_TakeAll_Detail.this, "网络访问异常 ",Toast.LENGTH_SHORT).show();
	                }
	            });
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			
		}
		
		/**
		 * 找出实时行情里没有的股票（停牌），
		 * 用该股票最后一天的数据补一条进去
		 */
		private ArrayList<HashMap<String, Object>> nullsys(String systxt,ArrayList<HashMap<String, Object>> detaArr,ArrayList<HashMap<String, Object>> allArr,String date){
			
			// newArr gathers the history rows of one missing stock and is cleared after each code.
			ArrayList<HashMap<String, Object>> newArr=new ArrayList<HashMap<String,Object>>();
			ArrayList<String> piaoArr=new ArrayList<String>();
			
			// Split drops the trailing empty item left by the final comma in depiaoone.
			String[] depia=systxt.split(",");
			for(int j=0;j<depia.length;j++){
				int num=0;
				for(int i=0;i<detaArr.size();i++){
					if (depia[j].equals(detaArr.get(i).get("Symbol"))) {
						num++;
					}
				}
				// A code with no quote row gets a filler row. NewPrice is the Close of its last
				// history row, the change ratio is 0, and the name comes from its first row.
				if (num==0) {
					piaoArr.add(depia[j]);//这个是没有的票的代码
					for(int k=0;k<allArr.size();k++){
						if (allArr.get(k).get("Symbol").equals(depia[j])) {
							newArr.add(allArr.get(k));
						}
					}
					/**
					 * 这里开始插入一个自己的
					 */
					HashMap<String, Object> oneArr=new HashMap<String, Object>();
					oneArr.put("NewPrice", newArr.get(newArr.size()-1).get("Close"));
					oneArr.put("PriceChangeRatio", 0);
					oneArr.put("Symbol", newArr.get(newArr.size()-1).get("Symbol"));
					oneArr.put("Name", newArr.get(0).get("Name"));
					piaoallArr.add(oneArr);
				}
				newArr.clear();
			}
			return piaoallArr;
		}
		
		
		
		private double alldata(ArrayList<HashMap<String, Object>> allArr,int num,String date,boolean isfirst) {
			double shouyi;
			shouyi=0;
			ArrayList<HashMap<String, Object>> newArr=new ArrayList<HashMap<String,Object>>();
			// Block num covers indices num·n to (num+1)·n − 1, with n = allArr.size()/10. For 30
			// rows and num 2, that is 6 to 8.
			for (int i = (num)*(allArr.size()/10); i < (num+1)*(allArr.size()/10); i++) {
					if (allArr.get(i).get("Date").equals(date)) {
						newArr.add(allArr.get(i));
						// A row with that date counts toward the divisor even when its LastClose
						// is empty and it adds nothing to the sum.
						if (!TextUtils.isEmpty(allArr.get(i).get("LastClose").toString())) {
							// When isfirst is true the change is measured from that day's Open;
							// otherwise it is measured from LastClose. For example, Close 10.50
							// over LastClose 10.00 gives 0.05.
							if (isfirst) {
								shouyi=shouyi+(Double.valueOf(allArr.get(i).get("Close").toString())/Double.valueOf(allArr.get(i).get("Open").toString())-1);
							}else{
								shouyi=shouyi+(Double.valueOf(allArr.get(i).get("Close").toString())/Double.valueOf(allArr.get(i).get("LastClose").toString())-1);
							}
						}
					}
				}
				
			
			// The average over the matching rows is returned as a percent; for example, changes of
			// 0.05 and 0.01 give 3.0. With no matching row the division is 0 by 0 and gives NaN.
			return shouyi/newArr.size()*100;
		}
		
		/**
		 * Returns one stock's return from its Open on startdate to its Close on enddate, so Open
		 * 10.00 and Close 11.00 give 10.0. A missing start date leaves opennum at 0, and the
		 * division then gives infinity or NaN.
		 */
		private double gupiaolist(ArrayList<HashMap<String, Object>> allArr,String piaoname,String startdate,String enddate) {
			double opennum, closenum;
			opennum=0;
			closenum=0;
			ArrayList<HashMap<String, Object>> oneArr=new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<allArr.size();i++){
				if (allArr.get(i).get("Symbol").equals(piaoname)) {
					oneArr.add(allArr.get(i));
				}
			}
			for(int j=0;j<oneArr.size();j++){
				if (oneArr.get(j).get("Date").toString().equals(startdate)) {
					opennum=Double.valueOf(oneArr.get(j).get("Open").toString());
				}if (oneArr.get(j).get("Date").toString().equals(enddate)) {
					closenum=Double.valueOf(oneArr.get(j).get("Close").toString());
				}
			}
			return ((closenum/opennum-1)*100);
		}
			
		private double leijidata(ArrayList<HashMap<String, Object>> allArr,String startdate,String enddate) {
			double leinum;
			leinum=0;
			ArrayList<HashMap<String, Object>> oneArr=new ArrayList<HashMap<String,Object>>();
			ArrayList<HashMap<String, Object>> twoArr=new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<allArr.size();i++){
				// Rows are split into those on enddate and those on startdate, each kept in allArr
				// order.
				if (allArr.get(i).get("Date").equals(enddate)) {
					twoArr.add(allArr.get(i));
				}if (allArr.get(i).get("Date").equals(startdate)) {
					oneArr.add(allArr.get(i));
				}
			}
			for(int k=0;k<oneArr.size();k++){
				// The k-th start row is paired with the k-th end row, so allArr must list the
				// stocks in the same order on both dates.
				leinum=leinum+(Double.valueOf(twoArr.get(k).get("Close").toString())/Double.valueOf(oneArr.get(k).get("Open").toString())-1);
			}
			
			// The mean change across stocks is returned as a percent. For two stocks going 10 → 11
			// (0.10) and 20 → 19 (−0.05), the result is 0.05 / 2 × 100 = 2.5.
			return (leinum/oneArr.size()*100);
		}
		
		
		private ArrayList<HashMap<String, Object>> replacearr(ArrayList<HashMap<String, Object>> allArr,ArrayList<String> oneArr) {
			ArrayList<HashMap<String, Object>> replace=new ArrayList<HashMap<String,Object>>();
			// Each stock's aligned rows follow one another, in the order of the codes.
			for(int j=0;j<oneArr.size();j++){
				/**
				 * 一份股票一份股票的来
				 */
				replace.addAll(stockarr(allArr,oneArr.get(j)));
			}
			return replace;
		}
		
		/**
		 * Builds one stock's rows aligned to Shangdate, producing exactly one row per date.
		 */
		private ArrayList<HashMap<String, Object>> stockarr(ArrayList<HashMap<String, Object>> allArr,String stockcode){
			ArrayList<HashMap<String, Object>> stock=new ArrayList<HashMap<String,Object>>();
			ArrayList<HashMap<String, Object>> newstock=new ArrayList<HashMap<String,Object>>();
			/**
			 * 先取到和自己代码相同的组合
			 */
			for(int i=0;i<allArr.size();i++){
				if (allArr.get(i).get("Symbol").toString().equals(stockcode)) {
					stock.add(allArr.get(i));
				}
			}
			int num=0;
			/**
			 * 做一个时间的判断，自己代码和其他代码是不是匹配，不匹配增加自己
			 */
			for(int m=Shangdate.size()-1;m>=0;m--){
				HashMap<String, Object> dataobj;
				if(isDate(stock, Shangdate.get(m).toString())!=-1){
					dataobj=new HashMap<String, Object>();
					// num remembers the index of the last date found, so a later gap is filled
					// from that row. A gap before any match uses row 0.
					num=isDate(stock, Shangdate.get(m).toString());
					dataobj=stock.get(num);
				}else{
					/**
					 * 自己增加一个
					 */
					dataobj=new HashMap<String, Object>();
					// The filler row repeats the earlier Close as both Close and LastClose, so
					// that day's change against LastClose is 0. It keeps that row's Name.
					dataobj.put("Close", stock.get(num).get("Close").toString());
					dataobj.put("Open", stock.get(num).get("Open").toString());
					dataobj.put("LastClose", stock.get(num).get("Close").toString());
					dataobj.put("Symbol", stock.get(num).get("Symbol").toString());
					dataobj.put("Name", stock.get(num).get("Name"));
					dataobj.put("Date", Shangdate.get(m).toString());
				}
				newstock.add(dataobj);
			}
			return newstock;
		}
		/**
		 * 找到该日期在数组里的位置，没有就返回-1
		 */
		private int isDate(ArrayList<HashMap<String, Object>> stockArr,String date){
			int isdate=-1;
			for (int i = 0; i < stockArr.size(); i++) {
				if (stockArr.get(i).get("Date").toString().equals(date)) {
					isdate=i;
				}
			}
			return isdate;
		}
		
		/**
		 * 这里写分享的东西
		 */
		public void shareWechatFriend() {
			// The title uses the highest-return text, the description uses the date shown in
			// chartone, and the link is the one set by shareHandler.
			ShareSDK.initSDK(this);
			ShareParams wechat = new ShareParams();
			wechat.setTitle("我发现了一个强势组合，收益率高达"+gaotxt.getText().toString());
			wechat.setText("组合发布于"+StaticData.formatDate(chartone.getText().toString())+"，快来关注吧。");
			// The share thumbnail is decoded from a drawable resource on each share.
			InputStream is = getResources().openRawResource(R.drawable.dayday_icon); 
			Bitmap mBitmap = BitmapFactory.decodeStream(is);
			wechat.setImageData(mBitmap);
			/**
			 * 在这里打开分享地址
			 */
			wechat.setUrl(urlstring);
			wechat.setShareType(Platform.SHARE_WEBPAGE);
			// The share result comes back to this activity through its PlatformActionListener
			// methods.
			Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
			weixin.setPlatformActionListener(this); // 设置分享事件回调
			// 执行图文分享
			weixin.share(wechat);
		}
		
//		微信朋友圈
		public void shareWechatQuan() {
			ShareSDK.initSDK(this);
			ShareParams wechat = new ShareParams();
			wechat.setTitle("我发现了一个强势组合，收益率高达"+gaotxt.getText().toString());
			wechat.setText("组合发布于"+StaticData.formatDate(chartone.getText().toString())+"，快来关注吧。");
			InputStream is = getResources().openRawResource(R.drawable.dayday_icon); 
			Bitmap mBitmap = BitmapFactory.decodeStream(is);
			wechat.setImageData(mBitmap);
			/**
			 * 在这里打开分享地址
			 */
			wechat.setUrl(urlstring);
			wechat.setShareType(Platform.SHARE_WEBPAGE);
			// Same content as the friend share, sent to the Moments platform instead.
			Platform weixin = ShareSDK.getPlatform(this, WechatMoments.NAME);
			weixin.setPlatformActionListener(this); // 设置分享事件回调
			// 执行图文分享
			weixin.share(wechat);
		}
		
		public void shareSina() {
			ShareSDK.initSDK(this);
			ShareParams sina = new ShareParams();
			// Sina Weibo gets text only: the fixed title followed by the link.
			sina.setText("天天组合"+urlstring);
			Platform sinap = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			sinap.setPlatformActionListener(this); // 设置分享事件回调
			sinap.share(sina);
	}
		
		/**
		 * Handles the messages the share callbacks send through UIHandler. arg1 tells success,
		 * failure (2, with the error in obj) or cancel.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_TOAST: {
				// 成功
				Toast.makeText(this, "分享成功", 10000).show();
				System.out.println("分享回调成功------------");
			}
				break;
			case 2: {
				// 失败
				Toast.makeText(this, msg.obj.toString(), 300000).show();
			}
				break;
			case MSG_CANCEL_NOTIFY: {
				// 取消
				Toast.makeText(this, "分享取消", 10000).show();
			}
				break;
			}
			return false;
		}
		public void onCancel(Platform arg0, int arg1) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CALLBACK;
			msg.arg1 = MSG_CANCEL_NOTIFY;
			msg.arg2 = arg1;
			msg.obj = arg0;
			UIHandler.sendMessage(msg, this);
		}
		
		/**
		 * The platform's result map goes into obj, but handleMessage shows only a fixed toast for
		 * success.
		 */
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CALLBACK;
			msg.arg1 = MSG_TOAST;
			msg.arg2 = arg1;
			msg.obj = arg2;
			UIHandler.sendMessage(msg, this);
		}
		
		/**
		 * The error is printed and its Throwable is sent in obj. handleMessage shows its text.
		 */
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			arg2.printStackTrace();
			Message msg = new Message();
			msg.what = MSG_ACTION_CALLBACK;
			msg.arg1 = 2;
			msg.arg2 = arg1;
			msg.obj = arg2;
			UIHandler.sendMessage(msg, this);
		}
		
		/**
		 * A full-screen share menu that shows itself when it is constructed. Each platform button
		 * records sharetype, closes the menu, saves a screenshot to a file and starts the upload
		 * chain.
		 */
		public class share_PopupWindows extends PopupWindow {
			private final RelativeLayout sharebg;
			private final Button share_sina,share_friend,share_wechat,sharebtn_cancel;
			/**
			 * 
			 * @param mContext
			 *            上下文环境
			 * @param parent
			 *            父视图
			 */
			@SuppressWarnings("deprecation")
			public share_PopupWindows(final Context mContext, View parent) {

				super(parent);
				View view = View.inflate(mContext, R.layout.popup_share, null);

				this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
				this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
				this.setFocusable(true);
				this.setOutsideTouchable(true);
				this.setContentView(view);
				this.showAtLocation(parent, Gravity.TOP, 0, 0);
				this.update();
				
				sharebg = (RelativeLayout) view.findViewById(R.id.sharebg);
				share_sina = (Button) view.findViewById(R.id.share_sina);
				share_friend = (Button) view.findViewById(R.id.share_friend);
				share_wechat = (Button) view.findViewById(R.id.share_wechat);
				sharebtn_cancel = (Button) view.findViewById(R.id.sharebtn_cancel);
				
				StaticData.relativeLayoutScale(sharebg,640, 300, Calendar_TakeAll_Detail.this);
				StaticData.buttonScale(share_sina,100, 132, Calendar_TakeAll_Detail.this);
				StaticData.buttonScale(share_friend,100, 132, Calendar_TakeAll_Detail.this);
				StaticData.buttonScale(share_wechat,100, 132, Calendar_TakeAll_Detail.this);
				StaticData.buttonScale(sharebtn_cancel,240, 72, Calendar_TakeAll_Detail.this);
				/**
				 * 截图时用的偏移
				 */
				int pad4=(int)(Float.parseFloat(UrlVO.getShareData("scale",Calendar_TakeAll_Detail.this))*125);
				
				// 监听事件
				sharebtn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						share_PopupWindows.this.dismiss();
					}
				});
				share_sina.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						sharetype="1";
						share_PopupWindows.this.dismiss();
						/**
						 * 截屏图片保存
						 */
						
						damobit=StaticData.getBitmapByView(scrol,pad4,mContext);
						try{

							if (damobit!=null) {
								// The same file name in the app's private files directory is
								// overwritten on each share.
								updatefile=new File(getFilesDir(), "update.jpg");
								FileOutputStream out = new FileOutputStream(updatefile);
								// 相片压缩质量比
								damobit.compress(Bitmap.CompressFormat.JPEG,100, out);
								out.flush();
								out.close();
							}
							
						}catch(Exception e){
							e.printStackTrace();
						}	
						/**
						 * 上传图片，获取id和返回地址
						 */
						updaterdata();
					}
				});
				share_friend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						sharetype="2";
						share_PopupWindows.this.dismiss();
						// Same capture, save and upload as the Sina button, with sharetype "2".
						damobit=StaticData.getBitmapByView(scrol,pad4,mContext);
						try{

							if (damobit!=null) {
								updatefile=new File(getFilesDir(), "update.jpg");
								FileOutputStream out = new FileOutputStream(updatefile);
								// 相片压缩质量比
								damobit.compress(Bitmap.CompressFormat.JPEG,100, out);
								out.flush();
								out.close();
							}
							
						}catch(Exception e){
							e.printStackTrace();
						}	
						
						/**
						 * 上传图片，获取id和返回地址
						 */
						updaterdata();
					}
				});
				share_wechat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sharetype="3";
						share_PopupWindows.this.dismiss();
						// Same steps with sharetype "3", which shareHandler sends to a WeChat
						// friend.
						damobit=StaticData.getBitmapByView(scrol,pad4,mContext);
						try{

							if (damobit!=null) {
								updatefile=new File(getFilesDir(), "update.jpg");
								FileOutputStream out = new FileOutputStream(updatefile);
								// 相片压缩质量比
								damobit.compress(Bitmap.CompressFormat.JPEG,100, out);
								out.flush();
								out.close();
							}
							
						}catch(Exception e){
							e.printStackTrace();
						}	
						/**
						 * 上传图片，获取id和返回地址
						 */
						updaterdata();
					}
				});
			}
		}
		
	public class base_returnbtn implements OnClickListener {

		@Override
		public void onClick(View v) {
			Calendar_TakeAll_Detail.this.finish();
		}
	}
	public class callbtn implements OnClickListener {

		@Override
		public void onClick(View v) {
			// When StaticData.Stringspace accepts the text, a toast reports an empty comment, the
			// box is cleared and nothing is sent.
			if (StaticData.Stringspace(mess_kuang.getText().toString())) {
				Toast.makeText(Calendar_TakeAll_Detail.this, "评论不能为空", 3000).show();
				mess_kuang.setText("");
				mess_kuang.clearFocus();
			}else {
				// mestype blocks a second send until recHandler or otherHandler resets it.
				if (!mestype) {
					mestype=true;
					/**
					 * kuangid为0时评论组合，否则回复别人的评论
					 */
					if (kuangid.equals("0")) {
						MobclickAgent.onEvent(Calendar_TakeAll_Detail.this,"talkbtn");
						RecData(UrlVO.Host_Url+UrlVO.Rec_Url);
					}else {
						MobclickAgent.onEvent(Calendar_TakeAll_Detail.this,"talkbtn");
						OtherMesData(UrlVO.Host_Url+UrlVO.RecOther_Url);
					}
				}
			}
		}
	}
//	收藏
	public class staricon implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// CollBo decides whether the tap adds or removes the collection. Only adding is
			// counted in analytics. Before the portfolio info has loaded it is unknown, and the
			// tap does nothing.
			if (CollBo==null) {
				return;
			}
			if (CollBo.equals(false)) {
				/**
				 * 收藏的统计
				 */
				HashMap<String, String> groupmap=new HashMap<String, String>();
				if (type.equals("1")) {
					groupmap.put("grouptype", "激进型组合");
				}else if (type.equals("2")) {
					groupmap.put("grouptype", "进取型组合");
				}else{
					groupmap.put("grouptype", "稳健型组合");
				}
				groupmap.put("date", starttime);
				MobclickAgent.onEvent(Calendar_TakeAll_Detail.this, "collectbtn", groupmap);
				CollData(UrlVO.Host_Url+UrlVO.ZuHeColl_Url);
			}else {
				CollData(UrlVO.Host_Url+UrlVO.RemoveCol_Url);
			}
		}
	}
	
	public class praisetxt implements OnClickListener {

		@Override
		public void onClick(View v) {
			/**
			 * 点赞的统计
			 */
			HashMap<String, String> groupmap=new HashMap<String, String>();
			// Only the analytics event carries the type label. The like request itself sends only
			// the group id.
			if (type.equals("1")) {
				groupmap.put("grouptype", "激进型组合");
			}else if (type.equals("2")) {
				groupmap.put("grouptype", "进取型组合");
			}else{
				groupmap.put("grouptype", "稳健型组合");
			}
			groupmap.put("date", starttime);
			MobclickAgent.onEvent(Calendar_TakeAll_Detail.this, "thinkgoodbtn", groupmap);
			// ZanHandler disables the button after a successful like, so a second tap cannot reach
			// this point.
			ZanData(UrlVO.Host_Url+UrlVO.ZuHeFocus_Url);
		}
	}
//	分享的东西
	public class base_rightbtn implements OnClickListener {

		@Override
		public void onClick(View v) {
			/**
			 * 分享的统计
			 */
			HashMap<String, String> groupmap=new HashMap<String, String>();
			if (type.equals("1")) {
				groupmap.put("grouptype", "激进型组合");
			}else if (type.equals("2")) {
				groupmap.put("grouptype", "进取型组合");
			}else{
				groupmap.put("grouptype", "稳健型组合");
			}
			groupmap.put("date", starttime);
			MobclickAgent.onEvent(Calendar_TakeAll_Detail.this, "onegroupsharebtn", groupmap);
			// The popup shows itself in its constructor, anchored at the title view.
			share_popupWindows = new share_PopupWindows(Calendar_TakeAll_Detail.this,base_title);
		}
	}
//	评论框点击
	public class mess_kuang implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Handling a tap here returns the box to commenting on the portfolio.
			kuangid="0";
			mess_kuang.setFocusable(true);
			mess_kuang.setFocusableInTouchMode(true); 
		    mess_kuang.requestFocus();
		    mess_kuang.setHint("回复"+TakeAll_adapter.othername);
		}
	}
	/**
	 * 页面销毁时清掉未处理的消息
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Messages already queued for each handler are dropped when the screen is destroyed.
		takeallHandler.removeCallbacksAndMessages(null);
		timeHandler.removeCallbacksAndMessages(null);
		oneHandler.removeCallbacksAndMessages(null);
		detailHandler.removeCallbacksAndMessages(null);
		messHandler.removeCallbacksAndMessages(null);
		ZanHandler.removeCallbacksAndMessages(null);
		recHandler.removeCallbacksAndMessages(null);
		colHandler.removeCallbacksAndMessages(null);
		otherHandler.removeCallbacksAndMessages(null);
		shareHandler.removeCallbacksAndMessages(null);
		// The reply target in the adapter's static fields is cleared so that it does not carry
		// over to a later screen.
		TakeAll_adapter.othertlckid=null;
		TakeAll_adapter.touserid=null;
		System.gc();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the one in onPause, so the analytics start and end calls bracket
		// the time this screen is visible.
		MobclickAgent.onPageStart("CalendarZuHeDetail");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CalendarZuHeDetail");
		MobclickAgent.onPause(this);
	}
	
}
