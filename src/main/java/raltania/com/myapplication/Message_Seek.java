/*
 * Activity screen that searches people by keyword, lists the matches, and carries three on/off
 * settings from the caller back to it. onCreate builds the title bar, scales the views and reads
 * the "listdata" extra into mylist. It sets the three checkboxes from mylist, then opens ManLogin,
 * shows a network alert, or starts a search. SeekData posts the keyword on a worker thread, and
 * seekHandler turns the reply into seekArr and rebuilds the list through initlist. The checkbox
 * listeners rewrite mylist, and the return button hands it back with result code 1.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Message_Seek_Adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.ListViewForScrollView;
import com.raltania.staticpackage.StaticData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Message_Seek extends Activity {
	private LayoutInflater inflater;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title;
	private RelativeLayout base_titler, seekrel;
	private LinearLayout titlebar, messlin;
	private EditText seekedit;
	private TextView seektxt, messtxt;
	/**
	 * Set once onWindowFocusChanged has shown the no-network alert, so focus changes show it only
	 * once per instance; the alert shown from onCreate does not set it.
	 */
	private boolean isopen;
	private ImageView helperbg, newsbg, remindbg;
	private CheckBox helpercheck, remindcheck, newscheck;
	private AlertPopWindow alertpop;
	private ScrollView clubroll;
	private ListViewForScrollView messeeklist;
	private Json JsonGet = new Json();
	/**
	 * Search result rows, each keyed by the names in seekkey; the row list is replaced by each
	 * non-empty reply and is read by position on item click.
	 */
	public ArrayList<HashMap<String, Object>> seekArr;
	private Message_Seek_Adapter hotAdapter;
	private DisplayImageOptions options;
	/**
	 * Builds the image options handed to the adapter; onCreate calls this before any search
	 * starts, so initlist always has them.
	 */
	private void initImageUtil() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defa_pic).cacheOnDisc(true) // 加载图片时的图片
				.cacheInMemory(true) // 是否缓存到内存
				.showImageForEmptyUri(R.drawable.defa_pic) // URI为空时显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.defa_pic).build();
	}
	/**
	 * Entry i is a one-key map whose key is also i, for example [{0=true},{1=false},{2=true}] for
	 * helper, remind and news.
	 */
	private List<Map<Integer, Boolean>> mylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_seek);
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(
				R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button) base_titler
				.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120f, 88f, this);
		base_title.setText("添加联系人");
		StaticData.buttonScale(base_returnbtn, 120f, 88f, this);
		StaticData.linearLayoutScale(titlebar, 640f, 88f, this);
		seekrel = (RelativeLayout) findViewById(R.id.seekrel);
		seekedit = (EditText) findViewById(R.id.seekedit);
		seektxt = (TextView) findViewById(R.id.seektxt);
		clubroll = (ScrollView) findViewById(R.id.clubroll);
		clubroll.smoothScrollTo(0, 0);
		messeeklist = (ListViewForScrollView) findViewById(R.id.messeeklist);
		messtxt = (TextView) findViewById(R.id.messtxt);
		messlin = (LinearLayout) findViewById(R.id.messlin);
		helperbg = (ImageView) findViewById(R.id.helperbg);
		remindbg = (ImageView) findViewById(R.id.remindbg);
		newsbg = (ImageView) findViewById(R.id.newsbg);
		helpercheck = (CheckBox) findViewById(R.id.helpercheck);
		remindcheck = (CheckBox) findViewById(R.id.remindcheck);
		newscheck = (CheckBox) findViewById(R.id.newscheck);
		StaticData.relativeLayoutScale(seekrel, 640f, 99f, this);
		StaticData.editTextScale(seekedit, 482f, 62f, this);
		StaticData.textViewScale(seektxt, 100f, 80f, this);
		StaticData.textViewScale(messtxt, 640f, 59f, this);
		StaticData.linearLayoutScale(messlin, 640f, 240f, this);
		StaticData.imageViewScale(helperbg, 50f, 50f, this);
		StaticData.imageViewScale(remindbg, 50f, 50f, this);
		StaticData.imageViewScale(newsbg, 50f, 50f, this);
		StaticData.checkBoxScale(helpercheck, 40, 40, this);
		StaticData.checkBoxScale(remindcheck, 40, 40, this);
		StaticData.checkBoxScale(newscheck, 40, 40, this);
		base_returnbtn.setOnClickListener(new base_returnbtn());
		helpercheck.setOnCheckedChangeListener(new helpercheck());
		remindcheck.setOnCheckedChangeListener(new remindcheck());
		newscheck.setOnCheckedChangeListener(new newscheck());
		seektxt.setOnClickListener(new seektxt());
		// Precondition: the caller must supply this extra with at least three entries keyed as
		// above, or the reads below throw.
		mylist = (List<Map<Integer, Boolean>>) getIntent().getSerializableExtra("listdata");
		initImageUtil();
		// toString turns a Boolean false into "false". The listeners are already attached, so a
		// setChecked that changes the state replaces the entry with an equal new map.
		if(mylist.get(0).get(0).toString().equals("false")){
    		helpercheck.setChecked(false);
    	}else{
    		helpercheck.setChecked(true);	
    	}if(mylist.get(1).get(1).toString().equals("false")){
			remindcheck.setChecked(false);
		}else{
			remindcheck.setChecked(true);	
		}if(mylist.get(2).get(2).toString().equals("false")){
			newscheck.setChecked(false);
		}
		else{
			newscheck.setChecked(true);	
		}if(UrlVO.getShareData("JSESSIONID", Message_Seek.this).equals("false")){
			Intent j =new Intent(Message_Seek.this,ManLogin.class);
			startActivity(j);
		}else if (!UrlVO.isNetworkConnected(Message_Seek.this)) {
			if (alertpop != null) {
				alertpop.dismiss();
			}
			// Any earlier popup is dismissed first so only one alert is visible.
			alertpop = new AlertPopWindow(Message_Seek.this, titlebar, "请打开网络",
					false);
		} else {
			SeekData(UrlVO.Host_Url + UrlVO.SeekFriend_Url);
		}
	}
	/**
	 * Rechecks the network whenever the window regains focus, for example after returning from
	 * another screen, but only until isopen is set.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (!UrlVO.isNetworkConnected(Message_Seek.this)&&!isopen) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertPopWindow(Message_Seek.this, titlebar, "请打开网络",
						false);
				isopen = true;
			}
		}
	}
	/**
	 * Only this button sets the result: mylist goes back under "mylist" with code 1 before
	 * finishing.
	 */
	public class base_returnbtn implements View.OnClickListener {

		public void onClick(View v) {
			Intent i = new Intent();
			i.putExtra("mylist", (Serializable) mylist);
			setResult(1, i);
			finish();
		}

	}

	/**
	 * Each listener stores a new map rather than changing the old one, keeping the key equal to
	 * the list index that onCreate reads.
	 */
	public class helpercheck implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				map.put(0, true);
				mylist.set(0, map);
			} else {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				map.put(0, false);
				mylist.set(0, map);
			}
		}

	}

	/**
	 * Same pattern for index 1.
	 */
	public class remindcheck implements CompoundButton.OnCheckedChangeListener {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				map.put(1, true);
				mylist.set(1, map);
			} else {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				map.put(1, false);
				mylist.set(1, map);
			}
		}

	}

	/**
	 * Same pattern for index 2.
	 */
	public class newscheck implements CompoundButton.OnCheckedChangeListener {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				map.put(2, true);
				mylist.set(2, map);
			} else {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				map.put(2, false);
				mylist.set(2, map);
			}
		}

	}
	/**
	 * Checks the session again on every tap, so a login lost after onCreate sends the user to
	 * ManLogin instead of searching.
	 */
	public class seektxt implements View.OnClickListener {

		public void onClick(View v) {
			if(UrlVO.getShareData("JSESSIONID", Message_Seek.this).equals("false")){
				Intent j =new Intent(Message_Seek.this,ManLogin.class);
				startActivity(j);
			}else{
				SeekData(UrlVO.Host_Url + UrlVO.SeekFriend_Url);
			}
		}

	}

	/**
	 * Builds a new adapter over the current seekArr on each call. Item clicks pass the row's "id"
	 * and "isfriend" as strings with a fixed homepageid of "2".
	 */
	public void initlist() {
		hotAdapter = new Message_Seek_Adapter(Message_Seek.this, seekArr, options);
		messeeklist.setAdapter(hotAdapter);
		messeeklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i =new Intent(Message_Seek.this,Person_HomePage.class);
				i.putExtra("homepageid", "2");
				i.putExtra("perid", seekArr.get(position).get("id").toString());
				i.putExtra("isfriend", seekArr.get(position).get("isfriend").toString());
				startActivity(i);
			}
		});
	}
	/**
	 * The request runs off the UI thread, and only the reply code and body cross back through
	 * seekHandler. The keyword is read from seekedit on this worker thread. Every search asks
	 * for page 0.
	 */
	private void SeekData(final String url) {
		new Thread() {
			public void run() {
				// The message is taken before the try so one is sent on every path. A reply type
				// other than the three known ones leaves what at 0 with a null obj, which the
				// handler treats as an empty reply.
				Message msg = seekHandler.obtainMessage();
				String type;
				try {
					UrLClient client = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("keyword", seekedit
							.getText().toString().trim()));
					params.add(new BasicNameValuePair("page","0"));
					// If this returns null, equals throws and the catch reports code 3.
					type = client.postFormsendCookiesData(url, params, Message_Seek.this);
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
	/**
	 * Created during field setup on the main thread, so handleMessage runs where the views can be
	 * changed.
	 */
	Handler seekHandler = new Handler() {
		public String[] forgetdata;
		@Override
		public void handleMessage(Message msg) {
			String httpstr;
			switch (msg.what) {
			case 0:
				// The body is this request's own, handed over in msg.obj. A null or "[]" reply
				// leaves the earlier results on screen.
				httpstr = (String) msg.obj;
				if (httpstr == null||httpstr.equals("[]")) {
				} else {
					 // Fields pulled from each JSON object; the adapter and the item click depend
					 // on "id" and "isfriend" being present.
					 String[] seekkey ={"isfriend","is_admin_2","img","id","name"};  
					 if (seekArr != null) {
						// Clearing also empties the list the old adapter still shows, just before
						// initlist swaps in a new adapter.
						seekArr.clear();
					}
					seekArr = new ArrayList<HashMap<String, Object>>();
					// The returned list, not the fresh one passed in, is what seekArr keeps.
					seekArr = JsonGet
							.getnotitleJSONArray(seekArr, httpstr,
									seekkey);
					initlist();
				}
				break;
			case 1:
				// Code 1 means the server answered "failed"; codes 2 and 3 show the same network
				// message.
				Toast.makeText(Message_Seek.this, "解析失败", 3000).show();
				break;
			case 2:
				Toast.makeText(Message_Seek.this, "网络不给力", 3000).show();
				break;
			case 3:
				Toast.makeText(Message_Seek.this, "网络不给力", 3000).show();
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * On ACTION_DOWN, hides the keyboard when the tap lands outside the focused EditText, then
	 * dispatches normally. Other actions go to the window first and fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v
							.getWindowToken(), 0);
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
	 * Compares the touch point with the view's window rectangle using strict bounds, so edge
	 * touches count as outside. Example: an EditText at (20,100) sized 482x62 contains 20<x<502
	 * and 100<y<162, so a touch at (300,200) returns true. A null or non-EditText focus returns
	 * false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the "AddPerson" analytics page; onPause ends it, so the two must stay paired.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddPerson");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddPerson");
		MobclickAgent.onPause(this);
	}
}
