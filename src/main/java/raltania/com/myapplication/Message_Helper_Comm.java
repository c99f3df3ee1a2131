/*
 * Shows a paged list of combination comment messages, fetched by POST requests that carry a page
 * number. onResume opens the login screen when no session is stored, rebuilds the list from the
 * cached "pinglunstr" JSON when offline, and otherwise fetches page 1. Pull-to-refresh starts
 * again at page 1 and pull-up loads the next page. Each request runs on a worker thread and posts
 * a result code (0 success, 1 failed, 2 error, 3 exception) to a main-thread handler, which parses
 * rows into helpListArr. Tapping a row posts its id and, if the reply's success value is "true",
 * opens the detail screen.
 */
package raltania.com.myapplication;

import DBPackage.TalkDBManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Helpercomm_adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import listcontrol.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * 组合评论消息
 *
 */
public class Message_Helper_Comm extends Activity implements XListView.IXListViewListener{
	private LayoutInflater inflater = null;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn,base_rightbtn;
	private TextView base_title;

	private Json JsonGet = new Json();
	private XListView commlist;
	private ArrayList<HashMap<String, Object>> helpListArr;//评论列表数据
	/**
	 * Page 1 replaces the list and later pages append to it. onRefresh and onResume reset this
	 * to 1; onLoadMore increments it before each request and a failed one steps it back.
	 */
	private int page = 1;//刷新、分页加载标识
	/**
	 * Set by initlist; onRefresh reads it so that the first pull after a list is built only stops
	 * the spinners and clears the flag instead of reloading.
	 */
	private boolean isfirstlist = false;//是否第一次加载list
	private Helpercomm_adapter hotAdapter;
	private String zuheid,zuhetype,clearid;
	private AlertPopWindow alertpop;
	private TalkDBManager talkdb;
	/**
	 * 初始化UI
	 * @param savedInstanceState
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_helper_comm);
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);

		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);

		StaticData.buttonScale(base_rightbtn,120,88,Message_Helper_Comm.this);

		base_title.setText("组合评论");

		StaticData.buttonScale(base_returnbtn,120,88,Message_Helper_Comm.this);
		StaticData.linearLayoutScale(titlebar,640,88,Message_Helper_Comm.this);

		commlist = (XListView) findViewById(R.id.commlist);
		commlist.setPullRefreshEnable(true);
		commlist.setPullLoadEnable(true);

		commlist.setXListViewListener(this);

		base_returnbtn.setOnClickListener(new base_returnbtn());
	}

	/**
	 * 侦听返回键
	 *
	 */
	public class base_returnbtn implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// When the stored JSESSIONID reads "false", the login screen is started and no list is
		// loaded or restored.
		if(UrlVO.getShareData("JSESSIONID",Message_Helper_Comm.this).equals("false")){
			Intent j = new Intent(Message_Helper_Comm.this,ManLogin.class);
			startActivity(j);
		}else{
			// Reloads from page 1, so pages loaded before leaving are not appended again.
			page = 1;
			if(!UrlVO.isNetworkConnected(Message_Helper_Comm.this)){
				// Must match the key list in commHandler, because cached and live data are parsed
				// the same way.
				String[] helpkey = {"user__img","to_user__img","user__name","to_user__name","to__zuhe","content","to_user","user","date","to__zuhe__style","id","is_read"};
				String nowpinglunstr = UrlVO.getShareData("pinglunstr",Message_Helper_Comm.this);
				// An empty, "false" or "[]" cache is skipped and leaves the current list as it is.
				if(!nowpinglunstr.equals("") && !nowpinglunstr.equals("false") && !nowpinglunstr.equals("[]")){
					// page was just set to 1, so in this branch the list is always rebuilt from
					// scratch.
					if(page == 1){
						if(helpListArr != null){
							helpListArr.clear();
						}
						helpListArr = new ArrayList<HashMap<String, Object>>();
					}
					// The parsed rows are taken from the returned list, which replaces
					// helpListArr.
					helpListArr = JsonGet.getnotitleJSONArray(helpListArr, nowpinglunstr, helpkey);
					initlist();

				}

			}else{
				getHelperData(UrlVO.Host_Url+UrlVO.Helpfour_Url);

			}
		}
		MobclickAgent.onPageStart("MessageNotice");
		MobclickAgent.onResume(Message_Helper_Comm.this);
	}
	/** Empties the shown list and tells the adapter, which exists only after the first non-empty page. */
	private void emptyList(){
		if(helpListArr != null){
			helpListArr.clear();
			if(hotAdapter != null){
				hotAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化列表
	 */
	public void initlist(){
		// Each call makes a new adapter over the current helpListArr object; later pages reach an
		// existing adapter through setData instead.
		hotAdapter = new Helpercomm_adapter(Message_Helper_Comm.this,helpListArr);
		commlist.setAdapter(hotAdapter);

		commlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 列表带下拉头，位置需减一
				zuhetype = helpListArr.get(position - 1).get("to__zuhe__style").toString();
				// These values are kept in fields because getoneMes sends clearid from its worker
				// thread and oneHandler reads zuhetype and zuheid when the reply arrives. A second
				// tap before that reply overwrites them.
				zuheid = helpListArr.get(position - 1).get("to__zuhe").toString();
				clearid = helpListArr.get(position - 1).get("id").toString();
				getoneMes(UrlVO.Host_Url + UrlVO.Clearone_Url);

			}

		});
		isfirstlist = true;
	}
	/**
	 * 获取组合评论数据
	 * @param url
	 */
	private void getHelperData(final String url){
		// The request runs off the main thread. The result is handed to commHandler so that views
		// are touched only on the main thread.
		new Thread(){
			@Override
			public void run() {
				// The message is obtained before the try so that every path, including an
				// exception, still sends one. A type outside the three strings leaves what at 0
				// with no obj, and commHandler then returns because the string is null.
				Message msg = commHandler.obtainMessage();
				try{
					UrLClient client = new UrLClient();

					List<NameValuePair> pairs=new ArrayList<NameValuePair>();
					// page is read when the thread runs, so it carries the value that onRefresh,
					// onResume or onLoadMore set just before.
					pairs.add(new BasicNameValuePair("page",page+""));
					String type = client.postFormsendCookiesData(url, pairs,Message_Helper_Comm.this);

					if(type.equals("success")){
						msg.what=0;
						msg.obj = client.getInput();
					}else if(type.equals("failed")){
						msg.what=1;
					}else if(type.equals("error")){
						msg.what=2;
					}

				}catch(Exception e){
					e.printStackTrace();
					msg.what=3;
				}

				commHandler.sendMessage(msg);
			}

		}.start();
	}

	Handler commHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after onDestroy are dropped before any view is touched.
			if(isDestroyed()){
				return;
			}
			// The spinners are stopped and the refresh time is stamped (yyyy-MM-dd HH:mm) for
			// every result code, including failures.
			commlist.stopRefresh();//停止更新
			commlist.stopLoadMore();
			SimpleDateFormat   formatter   =   new SimpleDateFormat   ("yyyy-MM-dd HH:mm");
			Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
			String   nowdatestr   =   formatter.format(curDate);
			commlist.setRefreshTime(nowdatestr);//设置更新时间
			// A failed load-more steps the page back, so the next one asks for it again.
			if(msg.what != 0 && page > 1){
				// Example: onLoadMore raised page from 2 to 3, and an error reply brings it back
				// to 2, so the next pull-up asks for page 3 again. Page 1 is never lowered.
				page--;
			}
			switch (msg.what) {
			case 0:
				String httpstr = (String) msg.obj;
				String[] helpkey = {"user__img","to_user__img","user__name","to_user__name","to__zuhe","content","to_user","user","date","to__zuhe__style","id","is_read"};
				// A null or "[]" reply returns early and leaves both the list and page unchanged.
				if(httpstr != null && !httpstr.equals("[]")){
					// With no adapter yet, even a later page starts a fresh list, so it is not
					// appended to rows that were never shown.
					if(page == 1 || hotAdapter == null){
						if(helpListArr != null){
							helpListArr.clear();
						}
						helpListArr = new ArrayList<HashMap<String, Object>>();
					}
					helpListArr = JsonGet.getnotitleJSONArray(helpListArr, httpstr, helpkey);
					if(page == 1){
						initlist();

						// Only the page 1 reply is cached, and onResume parses it when the device
						// is offline.
						UrlVO.saveShareData("pinglunstr",httpstr,Message_Helper_Comm.this);

					}else if(hotAdapter == null){
						// A later page with no list shown yet (page 1 was empty or failed) builds it.
						initlist();
					}else{
						// The appended list goes to the existing adapter, which keeps the scroll
						// position that a new adapter would reset.
						hotAdapter.setData(helpListArr);
					}
				}else{
					return;
				}
				break;
			case 1:

				Toast.makeText(Message_Helper_Comm.this,"解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(Message_Helper_Comm.this,"网络不给力",3000).show();
				break;
			case 3:
				Toast.makeText(Message_Helper_Comm.this,"网络不给力",3000).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Uses the same result codes as getHelperData, sends clearid as "id", and hands the reply to
	 * oneHandler.
	 */
	private void getoneMes(final String url){
		new Thread(){
			@Override
			public void run() {
				Message msg = oneHandler.obtainMessage();
				try{
					UrLClient client = new UrLClient();

					List<NameValuePair> pairs=new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("id", clearid));
					String type = client.postFormsendCookiesData(url, pairs,Message_Helper_Comm.this);
					if(type.equals("success")){
						msg.what=0;
						msg.obj = client.getInput();
					}else if(type.equals("failed")){
						msg.what=1;
					}else if(type.equals("error")){
						msg.what=2;
					}

				}catch(Exception e){
					e.printStackTrace();
					msg.what=3;
				}

				oneHandler.sendMessage(msg);
			}

		}.start();
	}
	Handler oneHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isDestroyed()){
				return;
			}
			switch (msg.what) {
				case 0:
					String httpstr = (String) msg.obj;
					// The detail screen opens only when the reply's "success" value is "true"; any
					// other value returns without a message.
					String valuestr =  JsonGet.getReturnValue(httpstr, "success");
					if(valuestr.equals("true")){
						Intent iatdetail = new Intent(Message_Helper_Comm.this,Calendar_TakeAll_Detail.class);
						iatdetail.putExtra("type", zuhetype);
						iatdetail.putExtra("zuheid",zuheid);
						startActivity(iatdetail);
					}else{
						return;
					}
					break;
				case 1:
					Toast.makeText(Message_Helper_Comm.this,"解析失败",3000).show();
					break;
				case 2:
					Toast.makeText(Message_Helper_Comm.this,"网络不给力",3000).show();
					break;
				case 3:
					Toast.makeText(Message_Helper_Comm.this,"网络不给力",3000).show();
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 下拉刷新
	 * */
	@Override
	public void onRefresh() {
		if(isfirstlist){
			commlist.stopRefresh();//停止更新
			commlist.stopLoadMore();
			isfirstlist = false;
		}else{
			// Resetting to page 1 makes commHandler replace the list instead of appending to it.
			page = 1;
			// Clearing first removes the old rows at once. The adapter keeps the cleared list
			// until commHandler builds a new one through initlist.
			emptyList();
			helpListArr = new ArrayList<HashMap<String, Object>>();
			getHelperData(UrlVO.Host_Url+UrlVO.Helpfour_Url);
		}

	}

	/**
	 * 上拉加载
	 * */
	@Override
	public void onLoadMore() {
		// Advanced before the request, so commHandler treats the reply as an extra page to append.
		page++;
		getHelperData(UrlVO.Host_Url+UrlVO.Helpfour_Url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies; both handlers also drop any that arrive after this.
		oneHandler.removeCallbacksAndMessages(null);
		commHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics page opened in onResume under the same name.
		MobclickAgent.onPageEnd("MessageNotice");
		MobclickAgent.onPause(Message_Helper_Comm.this);
	}
}
