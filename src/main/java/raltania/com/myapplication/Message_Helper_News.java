/*
 * Shows one of three message lists, picked by the "choiceid" extra: "1", "2", or any other value,
 * each with its own adapter, title and endpoints. With a network connection and a stored session,
 * onCreate first sends a GET to a per-choice endpoint. When readHandler gets a success with a
 * body, it requests the matching list, which noticeHandler parses and binds through initlist. Both
 * requests run on worker threads and store their client in the shared urlclient field, whose
 * getInput the handlers read on the main thread. Without a connection nothing is requested and the
 * list stays empty.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Helper_adapter;
import com.raltania.adapter.News_adapter;
import com.raltania.adapter.Remind_adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * 天天小助手、组合提醒、天天快报消息列表
 */
public class Message_Helper_News extends Activity {
	private LayoutInflater inflater = null;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn,base_rightbtn;
	private TextView base_title;
	private Json JsonGet = new Json();
	private ListView allcomlist;
	/**
	 * Read once in onCreate. It is compared with equals whenever the device is connected, so
	 * callers must supply the extra.
	 */
	private String choiceid;
	private Helper_adapter hotAdapter;
	private News_adapter newsadapter;
	private Remind_adapter remindAdapter;
	private ArrayList<HashMap<String, Object>> data,helpListArr;//所有数据
	/**
	 * Each worker thread replaces it before its request. The list request starts only from
	 * readHandler, after the first reply has been read, so each handler reads the client of its
	 * own request.
	 */
	public UrLClient urlclient;//获取
	private AlertPopWindow alertpop;
	/**
	 * Set only in onWindowFocusChanged and never cleared, so the network prompt appears at most
	 * once per activity instance.
	 */
	private boolean isopen = false;//是否已弹出网络提示
	/**
	 * 初始化UI
	 * @param savedInstanceState
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_helper);
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);

		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);

		StaticData.buttonScale(base_rightbtn, 120, 88, Message_Helper_News.this);

		StaticData.buttonScale(base_returnbtn, 120, 88, Message_Helper_News.this);
		StaticData.linearLayoutScale(titlebar,640,88,Message_Helper_News.this);
		
		choiceid = getIntent().getStringExtra("choiceid");

		// Offline, no title is set and no request starts; the prompt comes from
		// onWindowFocusChanged instead.
		if(UrlVO.isNetworkConnected(Message_Helper_News.this)){
			if(choiceid.equals("1")){
				base_title.setText("天天小助手");
				if(UrlVO.getShareData("JSESSIONID",Message_Helper_News.this).equals("false")){
					Intent j = new Intent(Message_Helper_News.this,ManLogin.class);
					startActivity(j);
				}else{
					// A "false" session value opens the login screen instead of sending any
					// request, the same as in the other two branches.
					clearUnread(UrlVO.Host_Url+UrlVO.ClearOne_Url);
				}
			}else if(choiceid.equals("2")){
				base_title.setText("组合提醒");
				if(UrlVO.getShareData("JSESSIONID",Message_Helper_News.this).equals("false")){
					Intent j = new Intent(Message_Helper_News.this,ManLogin.class);
					startActivity(j);
				}else{
					clearUnread(UrlVO.Host_Url+UrlVO.ClearTwo_Url);
				}
			}else{
			base_title.setText("天天快报");
			if(UrlVO.getShareData("JSESSIONID",Message_Helper_News.this).equals("false")){
				Intent j = new Intent(Message_Helper_News.this,ManLogin.class);
				startActivity(j);
			}else{
				clearUnread(UrlVO.Host_Url+UrlVO.ClearThree_Url);
			}

		}
		}
		// Assigned after the requests start, which is safe because their replies reach the
		// handlers only after onCreate has returned on the main thread.
		allcomlist = (ListView) findViewById(R.id.allcomlist);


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
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			// Runs on each focus gain, but isopen allows only the first offline check to show a
			// prompt; any earlier popup is dismissed first.
			if(!UrlVO.isNetworkConnected(Message_Helper_News.this) && !isopen){
				if(alertpop != null){
					alertpop.dismiss();
				}
				alertpop = new AlertPopWindow(Message_Helper_News.this,titlebar,"请打开网络",false);
				isopen = true;
			}
		}
	}

	/**
	 * 初始化列表
	 */
	public void initlist() {
		if (choiceid.equals("1")) {
			hotAdapter = new Helper_adapter(Message_Helper_News.this, helpListArr);
			allcomlist.setAdapter(hotAdapter);
			allcomlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// Toggles the row's checkbox and records its state by position in the
					// adapter's mcheckflag map. A checked row shows its full content and an
					// unchecked row shows one line.
					Helper_adapter.ViewHolder viewHolder = (Helper_adapter.ViewHolder) view.getTag();
					viewHolder.hecheck.toggle();// 勾上
					hotAdapter.mcheckflag.put(position, viewHolder.hecheck.isChecked());// 存入HashMap
					if(viewHolder.hecheck.isChecked()){
						viewHolder.contenttxt.setMaxLines(1000000);
					}else{
						viewHolder.contenttxt.setMaxLines(1);
					}
				}

			});
		} else if(choiceid.equals("2")){
			remindAdapter = new Remind_adapter(Message_Helper_News.this,helpListArr);
			allcomlist.setAdapter(remindAdapter);
		}else{
			newsadapter = new News_adapter(Message_Helper_News.this, helpListArr);
			allcomlist.setAdapter(newsadapter);
			allcomlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// This ListView has no header, so position indexes helpListArr directly. Style
					// "1" opens the link in the in-app web screen with the row's title; any other
					// style hands the link to the system viewer. An empty link does nothing.
					if(helpListArr.get(position).get("style").equals("1")){
						if(!TextUtils.isEmpty(helpListArr.get(position).get("link").toString())){
							String url = helpListArr.get(position).get("link").toString();
							Intent i = new Intent(Message_Helper_News.this,Calendar_web.class);
							i.putExtra("url", url);
							i.putExtra("title", helpListArr.get(position).get("title").toString());
							startActivity(i);
						}
					}else{
						if(!TextUtils.isEmpty(helpListArr.get(position).get("link").toString())){
							String url = helpListArr.get(position).get("link").toString();
							Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(i);
						}
					}

				}

			});
		}
	}

	/**
	 * Sends a cookie-carrying GET and passes the result code (0 success, 1 failed, 2 error, 3
	 * exception) to readHandler; the body is read later from urlclient.
	 */
	private void clearUnread(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = readHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					String type = urlclient.getSendCookiesData(url, Message_Helper_News.this);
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
				readHandler.sendMessage(msg);
			}

		}.start();
	}

	Handler readHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isDestroyed()){
				return;
			}
			switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null) {
						// The returned value is not used, so the list is requested for any
						// non-null body, whatever its "success" field says.
						JsonGet.getReturnValue(httpstr, "success");
						if(choiceid.equals("1")){
							getHelperData(UrlVO.Host_Url+UrlVO.Helpone_Url);
						}else if(choiceid.equals("2")){
							getHelperData(UrlVO.Host_Url+UrlVO.Helptwo_Url);
						}else{
							getHelperData(UrlVO.Host_Url + UrlVO.Helpthree_Url);
						}
					}else{
						return;
					}
					break;
				case 1:

					Toast.makeText(Message_Helper_News.this, "解析失败", 3000).show();
					break;
				case 2:
					Toast.makeText(Message_Helper_News.this, "网络不给力", 3000).show();
					break;
				case 3:
					Toast.makeText(Message_Helper_News.this, "网络不给力", 3000).show();
					break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * 获取消息列表数据
	 * @param url
	 */
	private void getHelperData(final String url){
		new Thread(){
			@Override
			public void run() {
				Message msg = noticeHandler.obtainMessage();
				try{
					urlclient = new UrLClient();
					String type = urlclient.getSendCookiesData(url, Message_Helper_News.this);
					if(type.equals("success")){
						msg.what=0;
					}else if(type.equals("failed")){
						msg.what=1;
					}else if(type.equals("error")){
						msg.what=2;
					}

				}catch(Exception e){
					e.printStackTrace();
					msg.what=3;
				}

				noticeHandler.sendMessage(msg);
			}

		}.start();
	}

	Handler noticeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isDestroyed()){
				return;
			}
			switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					// These keys are the fields copied from each JSON row into the maps that the
					// three adapters and the item click handlers read.
					String[] helpkey = {"id","content","title","pubtime","style","zuhe","date","link"};
					// A null or "[]" reply keeps the current list; any other reply replaces it
					// completely, since this screen has no paging.
					if(httpstr != null && !httpstr.equals("[]")){
						if(helpListArr != null){
							helpListArr.clear();
						}
						helpListArr = new ArrayList<HashMap<String, Object>>();
						helpListArr = JsonGet.getnotitleJSONArray(helpListArr, httpstr, helpkey);
						initlist();
					}else{
						return;
					}
					break;
				case 1:

					Toast.makeText(Message_Helper_News.this,"解析失败",3000).show();
					break;
				case 2:
					Toast.makeText(Message_Helper_News.this,"网络不给力",3000).show();
					break;
				case 3:
					Toast.makeText(Message_Helper_News.this,"网络不给力",3000).show();
					break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies, and both handlers drop any that arrive later, so that neither
		// builds lists after the activity is destroyed.
		readHandler.removeCallbacksAndMessages(null);
		noticeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the analytics page that onPause closes under the same name.
		MobclickAgent.onPageStart("OtherMessage");
		MobclickAgent.onResume(Message_Helper_News.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OtherMessage");
		MobclickAgent.onPause(Message_Helper_News.this);
	}
}
