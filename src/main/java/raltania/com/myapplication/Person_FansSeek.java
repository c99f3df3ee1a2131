/*
 * Searches for other users by keyword and lists the matches; tapping a row opens that user's home
 * page. A search starts once from onCreate, or on each click of seektxt. Before it runs, the
 * stored JSESSIONID value is checked, and "false" sends the user to ManLogin instead. SeekData
 * posts the keyword on a worker thread and reports a status code through seekHandler, which parses
 * the JSON body into seekArr and rebuilds the adapter through initlist. A tap outside the focused
 * edit box hides the soft keyboard, and MobclickAgent gets paired page calls.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.FansSeek_Adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * 找粉丝.
 */
public class Person_FansSeek extends Activity {
	// 头部部件.
	private LayoutInflater inflater;
	private RelativeLayout base_titler, seekrel;
	private LinearLayout titlebar;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title, seektxt;
	private ListView seeklist;
	private DisplayImageOptions options;
	private FansSeek_Adapter hotAdapter;
	private EditText seekedit;// 查询的
	/**
	 * Holds one map per result row, keyed isfriend, img, id, name and is_admin_2. It is replaced
	 * on each non-empty result and read by position in the row click listener.
	 */
	public ArrayList<HashMap<String, Object>> seekArr;
	private Json JsonGet = new Json();
	// 警告窗
	private AlertPopWindow alertpop;
	/**
	 * Set once the no-network prompt has been shown. Nothing in this file sets it back, so the
	 * prompt appears at most once per instance of this activity.
	 */
	private boolean isopen;

	/** 初始化图片. */
	private void initImageUtil() {
		// Every row of the results adapter shares these options: the same default picture covers
		// loading, an empty address and a failed load, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defa_pic)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.defa_pic)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.defa_pic).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_fansseek);
		// 限定部件
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(
				R.layout.base_titlebar, null);
		titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button) base_titler
				.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120f, 88f, this);
		base_title.setText("添加关注");
		StaticData.buttonScale(base_returnbtn, 120f, 88f, this);
		// 限定titlebar
		StaticData.linearLayoutScale(titlebar, 640f, 88f, this);
		// 定位部件
		seekrel = (RelativeLayout) this.findViewById(R.id.seekrel);
		seekedit = (EditText) this.findViewById(R.id.seekedit);
		seektxt = (TextView) this.findViewById(R.id.seektxt);
		seeklist = (ListView) this.findViewById(R.id.seeklist);
		// 相对布局
		StaticData.relativeLayoutScale(seekrel, 640f, 99f, this);
		// 编辑框
		StaticData.editTextScale(seekedit, 482f, 62f, this);
		// 查找文字
		StaticData.textViewScale(seektxt, 100f, 80f, this);
		initImageUtil();
		base_returnbtn.setOnClickListener(new base_returnbtn());
		seektxt.setOnClickListener(new seektxt());// 搜索
		// 判断网络
		String cookiesvalue = UrlVO.getShareData("JSESSIONID", this);
		if (cookiesvalue.equals("false")) {
			// 跳转登陆页
			Intent j = new Intent(this, ManLogin.class);
			this.startActivity(j);
		} else {
			// With no connection no request is made here, and the focus callback below shows the
			// prompt instead.
			if (UrlVO.isNetworkConnected(this)) {
				SeekData(UrlVO.Host_Url + UrlVO.SeekFriend_Url);
			}
		}
	}

	/**
	 * 界面重获焦点时调用, 无网络时弹出一次提示窗
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && !UrlVO.isNetworkConnected(this) && !isopen) {
			if (alertpop != null) {
				alertpop.dismiss();
			}
			alertpop = new AlertPopWindow(this, titlebar, "请打开网络",false);
			isopen = true;
		}
	}

	/**
	 * 初始化.
	 */
	public void initlist() {
		// Runs after each non-empty result, so a new adapter and listener replace the old ones
		// rather than the existing adapter being notified.
		hotAdapter = new FansSeek_Adapter(this, seekArr, options);
		seeklist.setAdapter(hotAdapter);
		seeklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent  i = new Intent(Person_FansSeek.this,Person_HomePage.class);
				i.putExtra("homepageid","2");
				// The position indexes seekArr directly, which is the list this adapter was built
				// from just above.
				i.putExtra("perid",seekArr.get(position).get("id").toString());
				i.putExtra("isfriend",seekArr.get(position).get("isfriend").toString());
				startActivity(i);
			}
		});
	}
	/*
	 * 数据查询 post
	 */
	private void SeekData(final String url) {
		// The request runs off the main thread. Its result comes back only through seekHandler,
		// which does all view updates.
		new Thread() {
			public void run() {
				// obtainMessage hands back a message with what at 0 and obj null. A status other
				// than the three below therefore reaches case 0 with no body and empties the list,
				// while a null status throws on equals and is reported as 3.
				Message msg = seekHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Only the trimmed keyword and page "0" are sent, so an empty box sends an
					// empty keyword.
					params.add(new BasicNameValuePair("keyword",seekedit.getText().toString().trim()));
					params.add(new BasicNameValuePair("page","0"));
					String type = client.postFormsendCookiesData(url,params,Person_FansSeek.this);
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
				seekHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler seekHandler = new Handler() {
		public String[] forgetdata;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 成功后的处理
				String httpstr = (String) msg.obj;
				// A null body or an empty JSON array empties the current list. The early return also
				// skips super.handleMessage.
				if (httpstr != null && !httpstr.equals("[]")) {
					// The adapter reads each row by these key names, and the list returned by
					// getnotitleJSONArray becomes seekArr.
					String[] seekkey = {"isfriend", "img", "id", "name","is_admin_2" };
					if (seekArr!= null) {
						// Clearing first also empties the list the current adapter still shows,
						// before the fresh list and adapter replace it.
						seekArr.clear();
					}
					seekArr = new ArrayList<HashMap<String, Object>>();
					seekArr = JsonGet.getnotitleJSONArray(seekArr, httpstr,
							seekkey);
					//初始化
					initlist();
				} else {
					if (seekArr != null) {
						seekArr.clear();
						// Within this file seekArr is assigned only just before initlist runs, so
						// hotAdapter exists whenever seekArr is non-null here.
						hotAdapter.notifyDataSetChanged();
					}
					return;
				}
				break;
			case 1:
				Toast.makeText(Person_FansSeek.this, "解析失败", 3000).show();
				break;
			// A server error status and a thrown exception show the same text to the user.
			case 2:
				Toast.makeText(Person_FansSeek.this, "网络不给力", 3000).show();
				break;
			case 3:
				Toast.makeText(Person_FansSeek.this, "网络不给力", 3000).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 关闭的监听.
	 */
	public class base_returnbtn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Person_FansSeek.this.finish();
		}
	}

	/*
	 * 搜索
	 */
	public class seektxt implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 判断登录状态
			String cookiesvalue = UrlVO.getShareData("JSESSIONID",
					Person_FansSeek.this);
			if (cookiesvalue.equals("false")) {
				// 跳转登陆页
				Intent j = new Intent(Person_FansSeek.this, ManLogin.class);
				Person_FansSeek.this.startActivity(j);
			} else {
				SeekData(UrlVO.Host_Url + UrlVO.SeekFriend_Url);
			}
		}
	}

	// 点击收起.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the ACTION_DOWN of a gesture can hide the keyboard, and the touch is still passed
		// on afterwards, so the tap also reaches the view under it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					v.clearFocus();
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies strictly outside
	 * its bounds. For a box at left 20 and top 200, 482 wide and 62 high, the bounds run from 20
	 * to 502 and from 200 to 262. A touch at (30, 230) gives false and keeps the keyboard, one at
	 * (30, 300) gives true, and one exactly at x 20 also counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the two calls pair up.
		MobclickAgent.onPageStart("AddFans");
		MobclickAgent.onResume(this);
	}


	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddFans");
		MobclickAgent.onPause(this);
	}
}
