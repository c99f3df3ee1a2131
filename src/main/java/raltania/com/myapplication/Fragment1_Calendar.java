/*
 * Shows a month calendar grid and a rotating banner carousel, both filled from server responses.
 * On resume, a logged-in and connected session shows a progress dialog and fetches banners.
 * myHandler then builds the carousel and starts the calendar request, and calendarHandler parses
 * the reply into calenListArr and calls calendarview to rebuild the grid. When offline or a
 * request fails, the banners come from the JSON cached under "bannerstr" and the calendar is drawn
 * with an empty list. The worker threads share one urlclient field, and month changes swap a fresh
 * GridView into the ViewFlipper while a TimeCount countdown polls the clock to reload at set
 * times.
 */
package raltania.com.myapplication;

import Timepicker.OnWheelChangedListener;
import Timepicker.ScreenInfo;
import Timepicker.WheelMain;
import Timepicker.WheelView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.CalendarAdapter;
import com.raltania.staticpackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * Serves as the banner ViewPager's page listener and as the click listener for the two month
 * arrows, so onPageSelected and onClick below handle those views.
 */
public class Fragment1_Calendar extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private View parentView;
	private RelativeLayout base_titler,aboverel;
	private TextView currentMonth; // 显示年月
	private GridView gridView = null; // 日期格子
	private Button	 base_returnbtn, base_rightbtn,gotofristbtn,jumptoallbtn; // 刷新和帮助说明
	private LinearLayout titlebar,titlecontent,weeklin,view1,paperdot;
	private ImageView calendar_left,calendar_right,daoqiimg,jinxingimg,homeviewimg,yindaoimg;
	private TextView base_title ,smryicon,weektxt1,weektxt2,weektxt3,weektxt4,weektxt5,weektxt6,weektxt7;
    private ViewFlipper flipper;
	/**
	 * Static, so the month offset outlives this fragment instance; onResume resets both offsets to
	 * 0 before a network reload, while the offline path keeps the last offset.
	 */
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0; // 年份偏移,默认为0（即显示当前年）
	/**
	 * year_c, month_c and day_c hold today's date, parsed once in onCreateView and passed to every
	 * CalendarAdapter.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	/**
	 * Number of days in today's month; CalendarData sends it as the day parameter.
	 */
	private int lastday=0;
	private CalendarAdapter calV = null;
	/**
	 * Stays 0 in this code, so each month change inserts the new grid at index 1 of the flipper.
	 */
	private int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
	private GestureDetector gestureDetector = null;
	/**
	 * Per-day records keyed type, toprate, isbuy and isover, parsed from the calendar response and
	 * handed to each new CalendarAdapter; failed requests replace it with an empty list.
	 */
	public ArrayList<HashMap<String, Object>> calenListArr;
	private String currentDate = "";
	/**
	 * Reassigned by each background request, and the handlers read the response from whichever
	 * client the field holds when they run.
	 */
	private UrLClient 	urlclient;
	private Json JsonGet=new Json();
	private ProgressDialog dialog;
	private DisplayImageOptions options; //ImageLoader 显示图片的参数
	private int nowyingdao = 0 ;
	private LayoutInflater inflater;
	private ViewPager mPager;
	/**
	 * Banner pages, with one extra copy at each end for wraparound; dotList holds one dot per page
	 * in the same order.
	 */
	private ArrayList<LinearLayout> views;
	private List<ImageView> dotList;
	/**
	 * The running clock poll; onPause cancels it and sets it to null.
	 */
	private TimeCount timeCount;
	/**
	 * Banner image options: the noimg drawable while loading, for empty URIs and on failure, with
	 * memory and disc caching enabled.
	 */
	private void initImageUtil(){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimg)
				.cacheOnDisc(true)      
				.cacheInMemory(true) 
				.showImageForEmptyUri(R.drawable.noimg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnFail(R.drawable.noimg)
				.build();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/* 从xml中得到view组件 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is built once and kept across view recreations, so the title bar and
		// today's date are set up only on the first call.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment1_calendar, null);
            base_titler=(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.base_titlebar, null);
			titlebar=(LinearLayout) parentView.findViewById(R.id.titlebar);
			titlebar.addView(base_titler);
			base_returnbtn=(Button) base_titler.findViewById(R.id.base_returnbtn);
			titlecontent=(LinearLayout) base_titler.findViewById(R.id.titlecontent);
			base_returnbtn.setBackgroundResource(R.drawable.refresh_selector);
			base_title=(TextView) base_titler.findViewById(R.id.base_title);
            base_title.setText("组合日历");
			base_rightbtn=(Button) base_titler.findViewById(R.id.base_rightbtn);
			base_rightbtn.setBackgroundResource(R.drawable.help_selector);
			StaticData.buttonScale(base_returnbtn, 120.0f, 88.0f, getActivity());
			StaticData.linearLayoutScale(titlebar, 640.0f, 88.0f, getActivity());
			StaticData.buttonScale(base_rightbtn, 120.0f, 88.0f, getActivity());
			StaticData.linearLayoutScale(titlecontent, 0.0f, 88.0f, getActivity());
			
			/** 初始化为图片加载器 **/
			initImageUtil();
			
			/** 初始化日历年月 **/
			Date date = new Date();
			// The pattern has no zero padding, so single-digit months and days split out as plain
			// numbers such as 3 and 7.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
			currentDate = sdf.format(date); // 当期日期
			year_c = Integer.parseInt(currentDate.split("-")[0]);
			month_c = Integer.parseInt(currentDate.split("-")[1]);
			day_c = Integer.parseInt(currentDate.split("-")[2]);
			lastday=StaticData.getMaxDayByYearMonth(year_c, month_c);
			/** 设置按钮Listener **/	
			base_rightbtn.setOnClickListener(new base_rightbtn());
			base_returnbtn.setOnClickListener(new base_returnbtn());

		}

		// 缓存的parentView需要判断父节点是否已经有了，否则会报错。
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}

	/**
	 * Rebuilds the calendar area: it binds and scales the header controls, clears the flipper and
	 * adds one grid for the current jumpMonth and jumpYear using calenListArr. It runs after every
	 * calendar response, on failures with an empty list, and from the refresh button, so
	 * parentView must already exist.
	 */
	public void calendarview() {
		
    	/** 初始化控件 **/
		aboverel=(RelativeLayout) parentView.findViewById(R.id.aboverel);
    	smryicon=(TextView) parentView.findViewById(R.id.smryicon);
    	currentMonth=(TextView) parentView.findViewById(R.id.currentMonth);
		calendar_left=( ImageView) parentView.findViewById(R.id.calendar_left);
		calendar_right=(ImageView) parentView.findViewById(R.id.calendar_right);
		daoqiimg=(ImageView) parentView.findViewById(R.id.daoqiimg);
		jinxingimg=(ImageView) parentView.findViewById(R.id.jinxingimg);
		weeklin=(LinearLayout) parentView.findViewById(R.id.weeklin);
		weektxt1=(TextView) parentView.findViewById(R.id.weektxt1);
		weektxt2=(TextView) parentView.findViewById(R.id.weektxt2);
		weektxt3=(TextView) parentView.findViewById(R.id.weektxt3);
		weektxt4=(TextView) parentView.findViewById(R.id.weektxt4);
		weektxt5=(TextView) parentView.findViewById(R.id.weektxt5);
		weektxt6=(TextView) parentView.findViewById(R.id.weektxt6);
		weektxt7=(TextView) parentView.findViewById(R.id.weektxt7);
		StaticData.relativeLayoutScale(aboverel, 640.0f, 91.0f, getActivity());
		StaticData.textViewScale(smryicon, 147.0f, 66.0f, getActivity());
		StaticData.imageViewScale(calendar_left, 24.0f, 52.0f, getActivity());
		StaticData.imageViewScale(calendar_right, 24.0f, 52.0f, getActivity());
		StaticData.imageViewScale(daoqiimg, 22.0f, 22.0f, getActivity());
		StaticData.imageViewScale(jinxingimg, 22.0f, 22.0f, getActivity());
		StaticData.linearLayoutScale(weeklin, 640.0f, 50.0f, getActivity());
		
		/** 初始化control **/
		setListener();
		// A new detector is made on each rebuild, and every grid's touch listener reads this
		// field, so touches go to the current detector.
		gestureDetector = new GestureDetector(getActivity(),new MyGestureListener());
    	flipper = (ViewFlipper) parentView.findViewById(R.id.flipper);
		// Clearing first means repeated rebuilds leave exactly one grid in the flipper.
		flipper.removeAllViews();
		// Order matters: addGridView must create gridView before the adapter is attached and the
		// grid is added at index 0, and the header text reads from this calV.
		calV = new CalendarAdapter(getActivity(),getResources(), jumpMonth, jumpYear,year_c, month_c, day_c,calenListArr);
    	addGridView(); // 添加一个gridView
		gridView.setAdapter(calV); // 设置菜单Adapter
		flipper.addView(gridView, 0);
		addTextToTopTextView(currentMonth); // 移动到head上

		/** 设置按钮Listener **/	
		smryicon.setOnClickListener(new smryicon());
		currentMonth.setOnClickListener(new currentMonth());
	}

	private void setListener() {
		calendar_left.setOnClickListener(this);
		calendar_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Arrow taps use the same grid-swap code as a horizontal fling.
		switch (v.getId()) {
		case R.id.calendar_left:
			enterPrevMonth(gvFlag);
			break;
		case R.id.calendar_right:
			enterNextMonth(gvFlag);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击下一月
	 */
	private void enterNextMonth(int gvFlag) {
		addGridView();
		jumpMonth++;
		calV = new CalendarAdapter(getActivity(),getResources(),jumpMonth, jumpYear, year_c, month_c,day_c,calenListArr);
		gridView.setAdapter(calV);
		addTextToTopTextView(currentMonth);
		// With gvFlag at 0, the new grid goes to index 1, behind the grid shown at index 0.
		flipper.addView(gridView,gvFlag+1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.push_left_out));
		flipper.showNext();
		// After showNext, removing index 0 leaves the new grid as the only child.
		flipper.removeViewAt(0);
	}

	/**
	 * Mirrors enterNextMonth with jumpMonth decremented and the right-push animations;
	 * showPrevious from index 0 wraps to the grid just added at index 1.
	 */
	private void enterPrevMonth(int gvFlag) {
		addGridView();
		jumpMonth--;
		calV = new CalendarAdapter(getActivity(),getResources(),jumpMonth, jumpYear, year_c, month_c, day_c,calenListArr);
		gridView.setAdapter(calV);
		addTextToTopTextView(currentMonth);
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}

	/**
	 * 移动到head上
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		if (Integer.valueOf(calV.getShowMonth())==1||Integer.valueOf(calV.getShowMonth())!=12) {
		}
		view.setText(textDate);
	}
	
	/**
	 * Creates a fresh seven-column grid and stores it in gridView, replacing the previous
	 * reference. Callers then set its adapter and add it to the flipper. Touches go to the gesture
	 * detector, and taps on an eligible day open the chart screen.
	 */
	private void addGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		WindowManager windowManager = getActivity().getWindowManager(); 
		Display display = windowManager.getDefaultDisplay(); 
		int Width = display.getWidth();
		int Height = display.getHeight();
		gridView = new GridView(getActivity());
		gridView.setNumColumns(7);
		gridView.setColumnWidth(40);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的黄色背景
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setBackgroundColor(Color.parseColor("#d1e0ef"));
		if (Width == 720 && Height == 1280) {
			gridView.setColumnWidth(40);
		}
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			// 将gridview中的触摸事件回传给gestureDetector
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned, so a fling handled by MyGestureListener
				// consumes the touch.
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {

				// 点击任何一个item，得到这个item的日期(排除点击的是周日到周六(点击不响应))
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				if (startPosition <= position+7  && position <= endPosition-7
						) {
					// The text before the first dot in the clicked item's date is taken as the day
					// of month.
					String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					Log.d("时间", scheduleYear+"-"+scheduleMonth+"-"+scheduleDay);
					// Cells where position%7 is 0 or 6, the first and last columns, are ignored,
					// as are days whose record type is "0" or "2"; any other day opens the chart.
					if (position%7!=0&&position%7!=6 && !calV.getBaselist().get(position-(startPosition-7)).get("type").equals("0")&&!calV.getBaselist().get(position-(startPosition-7)).get("type").equals("2")) { // 周日到周六不能点击
						Intent i = new Intent(getActivity(), Calendar_AllChart.class);
						String month,day;
						// Month and day are zero-padded to two digits, so month 3 and day 7 become
						// 03 and 07 in the yyyy-MM-dd string.
						if (Integer.valueOf(scheduleMonth) < 10) {
							month = "0"+scheduleMonth;
						}else{
							month = scheduleMonth;
						}
						if (Integer.valueOf(scheduleDay) < 10) {
							day = "0"+scheduleDay;
						}else{
							day = scheduleDay;
						}
						String date = scheduleYear+"-"+month+"-"+day;
						i.putExtra("date", date);
						// The chart also receives this day's toprate and isover as strings from
						// the same baselist record.
						i.putExtra("toprate", calV.getBaselist().get(position-(startPosition-7)).get("toprate").toString());
						i.putExtra("isover", calV.getBaselist().get(position-(startPosition-7)).get("isover").toString());
						startActivity(i);
						// Logs a calendar analytics event that carries the chosen date.
						HashMap<String, String> eventobj = new HashMap<String, String>();
						eventobj.put("date", date);
						MobclickAgent.onEvent(getActivity(), "calendar", eventobj);
					}
				}

			}

		});
		gridView.setLayoutParams(params);
	}
    /**
     * 获取日历信息
     * */
    private void CalendarData(final String url) {
               // The network call runs off the main thread. Results come back only through
               // calendarHandler, which touches the views.
               new Thread() {
                       public void run() {
                               Message msg = calendarHandler.obtainMessage();
                               try {
                                       // urlclient is reassigned on the worker thread, and
                                       // calendarHandler later reads getInput from whatever client
                                       // the field holds at that time.
                                       urlclient = new UrLClient();
                                       List<NameValuePair> params = new ArrayList<NameValuePair>();
                                       // Sends year_c, month_c and lastday, so the request covers
                                       // today's month whatever jumpMonth the grid is on.
                                       params.add(new BasicNameValuePair("year", String.valueOf(year_c)));
                                       params.add(new BasicNameValuePair("month", String.valueOf(month_c)));
                                       params.add(new BasicNameValuePair("day", String.valueOf(lastday)));
                                       String type = urlclient.postFormsendCookiesData(url, params, getActivity());
                                       // Maps the client's status string to msg.what: success
                                       // gives 0, failed 1 and error 2, and an exception gives 3;
                                       // any other string leaves what as obtainMessage set it.
                                       if (type.equals("success")) {
                                               msg.what = 0;
                                       }
                                       else if (type.equals("failed")) {
                                               msg.what = 1;
                                       } else if (type.equals("error")) {
                                               msg.what = 2;
                                       }
                               } catch (Exception e) {
                                       e.printStackTrace();
                                       msg.what = 3;
                               }
                               calendarHandler.sendMessage(msg);
                       };
               }.start();

       }
       /**
        * Bound to the looper of the thread that creates the fragment. It returns at once if the
        * fragment is detached and otherwise closes the loading dialog. On success it parses the
        * response and rebuilds the grid; failed only shows a toast, while error and exception
        * rebuild with an empty list.
        */
       Handler calendarHandler = new Handler() {
               public void handleMessage(Message msg) {
                       if(getActivity() == null){ return; }
                       if (dialog != null) {
                               dialog.dismiss();
                       }
                       switch (msg.what) {

                       case 0:
                               String httpstr =urlclient.getInput();
                               String[] helpkey1 = { "type", "toprate","isbuy","isover"};
                               // A null body skips the rebuild and leaves the previous grid on
                               // screen.
                               if (httpstr != null) {
                            	   if (calenListArr != null) {
                            		   calenListArr.clear();
       							}
           						calenListArr = new ArrayList<HashMap<String, Object>>();
           						// The list that getnotitleJSONArray returns for the four keys
           						// becomes calenListArr, which calendarview then passes to the
           						// adapter.
           						calenListArr = JsonGet.getnotitleJSONArray(calenListArr,httpstr,helpkey1);     
           						calendarview();
                               }
                               break;
                       case 1:
                               Toast.makeText(getActivity(), "解析失败", 3000).show();
                               break;
                       case 2:
                               Toast.makeText(getActivity(), "网络不给力", 3000).show();
       					 		if (calenListArr != null) {
       					 			calenListArr.clear();
       							}
       							calenListArr = new ArrayList<HashMap<String, Object>>();
       							// On a network error the grid is still drawn, with no per-day
       							// data.
       							calendarview();
                               break;
                       case 3:
                               Toast.makeText(getActivity(), "网络不给力", 3000).show();
       					 		if (calenListArr != null) {
       					 			calenListArr.clear();
       							}
       							calenListArr = new ArrayList<HashMap<String, Object>>();
       							calendarview();
                               break;
                       }
                       super.handleMessage(msg);
               }
       };
       
    /**
     * Banner图获取
     * */
    public ArrayList<HashMap<String, Object>> banArr = new ArrayList<HashMap<String, Object>>();
    /**
     * Fetches banner JSON with a cookie-carrying GET on a worker thread and reports the status to
     * myHandler, using the same 0 to 3 codes as CalendarData.
     */
    private void getBannerData(final String url) {
               new Thread() {
                       public void run() {
                               Message msg = myHandler.obtainMessage();
                               try {
                                       urlclient = new UrLClient();
                                       String type = urlclient.getSendCookiesData(url, getActivity());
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
                               myHandler.sendMessage(msg);
                       };
               }.start();

       }
       /**
        * On success with a non-empty list, it rebuilds the carousel, restarts the ticker and saves
        * the raw JSON under bannerstr. Both success branches then start the calendar request. The
        * error and exception codes fall back to the saved banner JSON and draw an empty calendar,
        * and failed only closes the dialog and shows a toast.
        */
       Handler myHandler = new Handler() {
               public void handleMessage(Message msg) {
                       if(getActivity() == null){ return; }
                       switch (msg.what) {

                       case 0:
                               String httpstr = urlclient.getInput();
                               String[] bannerkey = {"style","link","id","img","title" };
                               // A body of "[]" counts as empty, so the carousel and the cached
                               // copy stay as they were.
                               if (httpstr!=null&&!httpstr.equals("[]")) {
                            	   banArr = new ArrayList<HashMap<String, Object>>();
                            	   banArr = JsonGet.getnotitleJSONArray(banArr,httpstr,bannerkey);
                                   initViewPager();
                                   initDot();
                                   // sleep replaces any pending tick, so repeated rebuilds keep a
                                   // single 3-second timer.
                                   taggleHandler.sleep(3000);
                                   // Only a non-empty response overwrites the cache, so the
                                   // offline fallback keeps the last real banners.
                                   UrlVO.saveShareData("bannerstr", httpstr, getActivity());
								   // The calendar request starts only after the banner response,
								   // keeping the dialog up until calendarHandler closes it.
								   CalendarData(UrlVO.Host_Url+UrlVO.Calendar_Url);
                               }else{
                            	   CalendarData(UrlVO.Host_Url+UrlVO.Calendar_Url);
                               }
                               break;
                       case 1:
                               if (dialog != null) {
                                       dialog.dismiss();
                               }
                               Toast.makeText(getActivity(), "用户名或者密码错误", 3000).show();
                               break;
                       case 2:
                               if (dialog != null) {
                                       dialog.dismiss();
                               }
                               Toast.makeText(getActivity(), "网络不给力", 3000).show();
    					/****初始化banner****/
   						String[] bannerkey2 = { "style","link","id","img","title" };
   						banArr = new ArrayList<HashMap<String, Object>>();
   						// Rebuilds the banners from the copy saved by the last successful fetch.
   						banArr = JsonGet.getnotitleJSONArray(banArr,UrlVO.getShareData("bannerstr", getActivity()),bannerkey2);
   						initViewPager();
   						initDot();
   						taggleHandler.sleep(3000);
   					 	/*****初始化近期、今天、到期*****/
    					if (calenListArr != null) {
    					 	calenListArr.clear();
    					}
    					calenListArr = new ArrayList<HashMap<String, Object>>();
						calendarview();
                               break;
                       case 3:
                               if (dialog != null) {
                                       dialog.dismiss();
                               }
                               Toast.makeText(getActivity(), "网络不给力", 3000).show();
    					/****初始化banner****/
   						String[] bannerkey3 = { "style","link","id","img","title" };
   						banArr = new ArrayList<HashMap<String, Object>>();
   						banArr = JsonGet.getnotitleJSONArray(banArr,UrlVO.getShareData("bannerstr", getActivity()),bannerkey3);
   						initViewPager();
   						initDot();
   						taggleHandler.sleep(3000);
   					 	/*****初始化近期、今天、到期*****/
    					if (calenListArr != null) {
    					 	calenListArr.clear();
    					}
    					calenListArr = new ArrayList<HashMap<String, Object>>();
						calendarview();
						calendarview();
                               break;
                       }
                       super.handleMessage(msg);
               }
       };
       
  /**
   * 定时检查时间，到点刷新数据
   * */
       public class TimeCount extends CountDownTimer {
   		public TimeCount(long millisInFuture, long countDownInterval) {
   			super(millisInFuture, countDownInterval);
   		}
   		@Override
   		public void onFinish() {// 计时完毕
   			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");// 设置日期格式
   			String[] timearr = df.format(new Date()).split(":");// new Date()为获取当前系统时间
   			// Cancels and drops itself first, so timeCount ends up referring to the countdown
   			// started below.
   			if (timeCount != null) {
   				timeCount.cancel();
   				timeCount = null;
   			}
   			if (timearr[0].equals("09")&&timearr[1].equals("30")) {
				if (UrlVO.getShareData("JSESSIONID", getActivity()).equals("false")) {	/**判断是否已登陆**/
					Intent i = new Intent(getActivity(), ManLogin.class);
					startActivity(i);
				}else{
					getBannerData(UrlVO.Host_Url+UrlVO.ManBanner_Url);
				}
				// 1,800,000 ms is 30 minutes with a 60,000 ms tick, long enough that the same
				// matching minute cannot fire twice.
				timeCount = new TimeCount(1800000, 60000);
				timeCount.start();
   			}else if (timearr[0].equals("15")&&timearr[1].equals("35")) {
				if (UrlVO.getShareData("JSESSIONID", getActivity()).equals("false")) {	/**判断是否已登陆**/
					Intent i = new Intent(getActivity(), ManLogin.class);
					startActivity(i);
				}else{
					getBannerData(UrlVO.Host_Url+UrlVO.ManBanner_Url);
				}
				timeCount = new TimeCount(1800000, 60000);
				timeCount.start();
				
			}else{
				// A 20,000 ms countdown means the clock is checked about every 20 seconds, often
				// enough never to skip a whole matching minute.
				timeCount = new TimeCount(20000, 10000);
				timeCount.start();
			}
   			
   		}
   		@Override
   		public void onTick(long millisUntilFinished) {// 计时过程
   		}
   	}  
	/**
	 * Builds banner pages for a wraparound carousel: for n banners it makes n+2 pages. Page 0
	 * shows the last banner, pages 1 to n show banners 0 to n-1, and page n+1 shows the first
	 * banner again. With 3 banners, i=0 maps to 2, i=1..3 map to 0..2 and i=4 maps to 0.
	 */
	private void initViewPager() {
		mPager = (ViewPager) parentView.findViewById(R.id.viewpager);
		paperdot = (LinearLayout) parentView.findViewById(R.id.paperdot);
		StaticData.viewPagerScale(mPager, 640, 238, getActivity());
		
		// Old pages are removed and views is replaced, so a rebuild never mixes pages from an
		// earlier response.
		mPager.removeAllViews();
		if (views != null) {
			views.clear();
		}
		views = new ArrayList<LinearLayout>();
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		if (banArr.size()!=0) {
			int length = banArr.size()+2;
			for (int i = 0; i < length; i++) {
				int position = i-1;
				// length-3 equals banArr.size()-1, the index of the last banner.
				if (i==0) {position = length-3;}
				else if (i==length-1) {position = 0;}
				view1 = (LinearLayout) mInflater.inflate(
						R.layout.view_paper_img, null);
				homeviewimg = (ImageView) view1.findViewById(R.id.homeviewimg);
				StaticData.imageViewScale(homeviewimg, 640, 238, getActivity());
				String imgurl;
				if (banArr.get(position).get("img").equals("")||banArr.get(position).get("img").equals(null)) {
					imgurl = "null";
				}else{
					// Image names are resolved under media/ on Host_Url; an empty name gives the
					// URL "null".
					imgurl=UrlVO.Host_Url+"media/"+banArr.get(position).get("img").toString();
				}
				ImageLoader.getInstance().displayImage(imgurl, homeviewimg, options);
				views.add(view1);
	   		}
			mPager.setAdapter(new myPagerAdapter());
			// Starts on page 1, the first real banner, not its copy on page 0.
			mPager.setCurrentItem(1);
			mPager.setOnPageChangeListener(this);
		}
	}
	/**
	 * The pages are the prebuilt views, and isViewFromObject compares identity because
	 * instantiateItem returns the page view itself.
	 */
	class myPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position));
			if (views.get(position)!=null) {
				views.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> bannermap = new HashMap<String, String>();
						// The click handlers read banArr at position-1 because page 1 holds banner
						// 0.
						bannermap.put("bannername",banArr.get(position-1).get("title").toString());
						MobclickAgent.onEvent(getActivity(), "bannerbtn", bannermap);
						// Style "1" opens the link in the in-app web screen with the banner title,
						// and "2" hands it to an external viewer through ACTION_VIEW; an empty
						// link does nothing for either. Any other style opens the help screen.
						if (banArr.get(position-1).get("style").equals("1")) {		//app内url
							if (!TextUtils.isEmpty(banArr.get(position-1).get("link").toString())) {
								String url = banArr.get(position-1).get("link").toString();
								Intent i = new Intent(getActivity(), Calendar_web.class);
								i.putExtra("url", url);
								i.putExtra("title", banArr.get(position-1).get("title").toString());
								startActivity(i);
							}
						}else if (banArr.get(position-1).get("style").equals("2")) {//app外url
							if (!TextUtils.isEmpty(banArr.get(position-1).get("link").toString())) {
								String url = banArr.get(position-1).get("link").toString();
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(i); 
							}
						}else{														//帮助中心
							Intent i = new Intent(getActivity(), Calendar_Help.class);
							startActivity(i);
						}
					}
				});
			}
			return views.get(position);
		}
	}
	/**
	 * Creates one dot per page, so dot indices match page indices. The copy pages at both ends get
	 * hidden dots, and page 1 starts selected. With no banners, views is empty and no dots are
	 * made.
	 */
	private void initDot() {
		paperdot.removeAllViews();
		if (dotList != null) {
			dotList.clear();
		}
		dotList = new ArrayList<ImageView>();
		// For n banners, size is n+2, so the copy pages have dots too, only hidden.
		int size = views.size();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// The right margin is 4 times the saved scale factor, which must parse as a float.
			int padd = (int) (Float.parseFloat(UrlVO.getShareData("scale", getActivity())) * 4);
			params.setMargins(0, 0, padd, 0);
			ImageView m = new ImageView(getActivity());
			if (i == 0) {
				m.setVisibility(View.GONE);
			}else if (i == 1) {
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.bannerpointselect);
			}else if (i>1&&i<views.size()-1) {
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.bannerpoint);
			}else{
				m.setVisibility(View.GONE);
			}
			m.setLayoutParams(params);
			StaticData.imageViewScale(m, 10.0f, 10.0f,
					getActivity());
			paperdot.addView(m);
			 
			dotList.add(m);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		int pageIndex=arg0;
		if(arg0==0){
			pageIndex= banArr.size();
		}else if(arg0==banArr.size()+1){
			pageIndex=1;
		}
		if (arg0!=pageIndex) {
			currentItem = pageIndex;
		}else{
			currentItem = arg0;
		}
		mPager.setCurrentItem(currentItem, false);
		// dotList has one entry per page, so index i always pairs with page i.
		for (int i = 0; i < views.size(); i++) {
			if (i == currentItem) {
				dotList.get(i).setBackgroundResource(R.drawable.bannerpointselect);
			}else{
				dotList.get(i).setBackgroundResource(R.drawable.bannerpoint);
			}
		}
	}
	
	/**
	 * Auto-advances the banner: each message shows currentItem, schedules the next tick in 3
	 * seconds, then advances currentItem, wrapping to 1 once it reaches views.size().
	 * onPageSelected may reset currentItem between ticks when a copy page is reached.
	 */
	class TaggleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mPager.setCurrentItem(currentItem);
			taggleHandler.sleep(3000);
			if (currentItem>=views.size()) {
				currentItem = 1; 
			}else{
				currentItem++;
			}
		};

		/**
		 * Removing what 0 first keeps at most one pending tick, so calling sleep again restarts
		 * the delay instead of stacking timers.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
	TaggleHandler taggleHandler = new TaggleHandler();
	/**
	 * Index of the banner page the ticker shows next; it starts at 1, the first real banner.
	 */
	private int currentItem = 1;
	
	 /**
	  * Full-screen popup with year, month and day wheels, shown from its constructor, so creating
	  * an instance displays it. It reads the start date from the yyyy-M-d part of datestr before
	  * any space. Confirming stores the chosen day in suredate and calls zuheListData.
	  */
	 public class DatePopupWindows extends PopupWindow {
	    	private WheelMain wheelMain;
	    	public DatePopupWindows(final Context mContext, View parent,String datestr) {
	            super(parent);
	            View view = View.inflate(mContext, R.layout.time_select, null);

	    		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	    		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
	            this.setOutsideTouchable(false);

	            /* 设置弹出窗口特征 */
	            this.setContentView(view);
	            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	            this.update();
	            wheelMain = new WheelMain(view, false);
	            // mContext must be an Activity, because it is cast to one for the screen-height
	            // lookup.
	            ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
	            wheelMain.screenheight = screenInfo.getHeight();
				String[] nowdate = datestr.split(" ");
				int year = Integer.valueOf(nowdate[0].split("-")[0]);
				// The picker takes a zero-based month, so month 3 is passed as 2, and the title
				// adds 1 back.
				int month = Integer.valueOf(nowdate[0].split("-")[1]) - 1;
				int day = Integer.valueOf(nowdate[0].split("-")[2]);
	            wheelMain.initDateTimePicker(year,month,day);
	            final TextView canceltxt = (TextView) view.findViewById(R.id.canceltxt);
	            final Button finishbtn = (Button) view.findViewById(R.id.finishbtn);
	            final TextView timetitleTxt = (TextView) view.findViewById(R.id.timetitleTxt); 
	            final ImageView timeselectback = (ImageView) view.findViewById(R.id.timeselectback);
	            timetitleTxt.setText(String.valueOf(year+"年"+(month+1)+"月"+day+"日"));	
				StaticData.imageViewScale(timeselectback, 599, 62, mContext);
	            // Each of the three wheels refreshes the title from getTime, which splits on "-"
	            // into year, month and day.
	            wheelMain.wv_day.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,int newValue) {
	            		String[] wheelstr = wheelMain.getTime().split("-");
	            		timetitleTxt.setText(wheelstr[0]+"年"+wheelstr[1]+"月"+wheelstr[2]+"日");
					}
				});
	            wheelMain.wv_month.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,int newValue) {
	            		String[] wheelstr = wheelMain.getTime().split("-");
	            		timetitleTxt.setText(wheelstr[0]+"年"+wheelstr[1]+"月"+wheelstr[2]+"日");
					}
				});
	            wheelMain.wv_year.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,int newValue) {
	            		String[] wheelstr = wheelMain.getTime().split("-");
	            		timetitleTxt.setText(wheelstr[0]+"年"+wheelstr[1]+"月"+wheelstr[2]+"日");
					}
				});
	            
	            finishbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the zero-padded yyyy-MM-dd date into suredate before zuheListData
						// reads it on the worker thread.
						dismiss();
	            		String[] wheelstr = wheelMain.getTime().split("-");
	            		String year = wheelstr[0];
	            		String mot,day;
	            		if (Integer.valueOf(wheelstr[1]) < 10) {
	            			mot = "0"+wheelstr[1];
						}else{
							mot = wheelstr[1];
						}
	            		if (Integer.valueOf(wheelstr[2]) < 10) {
	            			day = "0"+wheelstr[2];
						}else{
							day = wheelstr[2];
						}
	            		suredate = year + "-" + mot + "-" + day;
	            		zuheListData(UrlVO.Host_Url+UrlVO.ZuHeList_Url);
					}
				});
	            canceltxt.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    dismiss();
	                }
	            });
	        }
	    }
	 
	/**
	 * Tapping the month header opens the date picker anchored to the title view, seeded with
	 * today's date rather than the month being shown.
	 */
	public class currentMonth implements View.OnClickListener {
		private DatePopupWindows datepopup;

		@Override
		public void onClick(View v) {
			datepopup = new DatePopupWindows(getActivity(),base_title,currentDate);
		}
	}
	
	public class base_rightbtn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), "helpcenterbtn");
			Intent i = new Intent(getActivity(), Calendar_Help.class);
			startActivity(i);
		}
	}
	
	/**
	 * The refresh button only redraws the grid from the calenListArr already held; it does not
	 * fetch again.
	 */
	public class base_returnbtn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			calendarview();
		}
	}
	
	public class smryicon implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent (getActivity(),Calendar_TakeAll.class);
			startActivity(i);
		}
	}
	
	 /**
	  * Date picked in the popup as yyyy-MM-dd; it is set on the main thread before zuheListData
	  * starts, then read by the worker and by zuheListHandler.
	  */
	 private String suredate;
     /**
      * Handles zuheListData results. The chart opens only for a non-empty response other than "[]",
      * and it is marked isover "true".
      */
     Handler zuheListHandler = new Handler() {
    	 String[] forgetdata;
    	 public void handleMessage(Message msg) {
    		 if(getActivity() == null){ return; }
    		 switch (msg.what) {
    		 case 0:
    			 String httpstr = urlclient.getInput();
        		 if (httpstr != null && !httpstr.equals("[]")) {
        			 Intent i = new Intent(getActivity(), Calendar_AllChart.class);
       				i.putExtra("date", suredate);
       				i.putExtra("isover", "true");
       				startActivity(i);
        		 }
    			 break;
    		 case 1:
    			 Toast.makeText(getActivity(), "解析失败", 3000).show();
    			 break;
    		 case 2:
    			 Toast.makeText(getActivity(), "网络不给力", 3000).show();
    			 break;
    		 case 3:
    			 Toast.makeText(getActivity(), "网络不给力", 3000).show();
    			 break;
    		 }
    		 super.handleMessage(msg);
    	 }
     };
     
     /**
 	 *指数
 	 * */
 	private void zuheListData(final String url) {
 		new Thread() {
 			public void run() {
 				Message msg = zuheListHandler.obtainMessage();
 				try {
 					urlclient = new UrLClient();
 					List<NameValuePair> params = new ArrayList<NameValuePair>();
 					params.add(new BasicNameValuePair("date", suredate));
 					String type = urlclient.postFormsendCookiesData(url,params, getActivity());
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
 			};
 		}.start();

 	}
 	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache() ;
		// Drops queued results; a reply that arrives later finds getActivity() null once the
		// fragment is detached, and its handler returns at once.
		zuheListHandler.removeCallbacksAndMessages(null);
		myHandler.removeCallbacksAndMessages(null);
		calendarHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * A fling changes month when the horizontal travel exceeds 120 pixels. Starting at x 400 and
	 * ending at 250 gives 150, which moves to the next month, and the reverse moves back. Shorter
	 * flings return false, so the touch is not consumed.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {	
			 boolean flag = true;
			 if ((e1.getX() - e2.getX()) > 120) {
				 enterNextMonth(gvFlag);
			 }else if((e1.getX() - e2.getX()) < -120){
				 enterPrevMonth(gvFlag);
			 }else{
				 flag = false;
			 }
			 return flag;
		}
	}

	/**
	 * 页面在前台
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Calendar"); //统计页面
		// Restarts the banner ticker that onPause stopped, once banners have been shown.
		if (views != null) {
			taggleHandler.sleep(3000);
		}
		// A JSESSIONID saved as "false" is read as logged out.
		if (UrlVO.getShareData("JSESSIONID", getActivity()).equals("false")) {	/**判断是否已登陆**/
			Intent i = new Intent(getActivity(), ManLogin.class);
			startActivity(i);
		}else{
			if(!UrlVO.isNetworkConnected(getActivity())){
				/****初始化banner****/
				String[] bannerkey = { "style","link","id","img","title" };
				String httpstr=UrlVO.getShareData("bannerstr", getActivity());
				banArr = new ArrayList<HashMap<String, Object>>();
				banArr = JsonGet.getnotitleJSONArray(banArr,httpstr,bannerkey);
				initViewPager();
				initDot();
				taggleHandler.sleep(3000);
			 	/*****初始化近期、今天、到期*****/
				if (calenListArr != null) {
				 	calenListArr.clear();
				}
				calenListArr = new ArrayList<HashMap<String, Object>>();
				calendarview();
			}else{
				// Resetting the static offsets brings the grid back to today's month on each
				// online reload.
				jumpMonth = 0;
				jumpYear = 0;
				if (flipper != null) {
					flipper.removeAllViews();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				// Any earlier dialog is closed first so only one is ever shown. calendarHandler or a
				// myHandler failure case closes this one.
				dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);	
				getBannerData(UrlVO.Host_Url+UrlVO.ManBanner_Url);
			}
		}
		// onPause sets timeCount to null, so a new countdown is created here on every resume.
		timeCount = new TimeCount(20000, 10000);
		timeCount.start();
	}

	/**
	 * Stops the analytics page timing and the clock poll, so no reload is started while the
	 * fragment is paused.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Calendar");
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
		// Stops the banner ticker too; onResume starts it again.
		taggleHandler.removeMessages(0);
	}
	
}
