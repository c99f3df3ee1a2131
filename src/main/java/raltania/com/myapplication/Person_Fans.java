/*
 * Lists either the people a user follows (page "1") or that user's fans, for the "friendid" extra.
 * onCreate picks the endpoint and opens login when no session is stored; otherwise, when online,
 * FansData posts the request on a worker thread. The thread sends a status code to fansHandler,
 * which on success parses the response body held in urlclient into fansArr and fansname and calls
 * initView. initView turns those into SortModel rows keyed by the first pinyin letter, sorts them,
 * binds them to the list and wires the letter bar and row clicks.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.spell.pinyin.AssortView;
import com.raltania.spell.pinyin.AssortView.OnTouchingLetterChangedListener;
import com.raltania.spell.pinyin.CharacterParser;
import com.raltania.spell.pinyin.PinyinComparator;
import com.raltania.spell.pinyin.SortAdapter;
import com.raltania.spell.pinyin.SortModel;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Person_Fans extends Activity {

	private LinearLayout titlebar;
	private RelativeLayout base_titler;
	private Button base_rightbtn;
	private TextView base_title;
	private LayoutInflater inflater;
	/**
	 * Names in the same order as fansArr, so index i in both arrays describes the same person.
	 */
	private String[] fansname;
	private SortAdapter hotadapter;
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private String page;
	private String friendid;
	private PinyinComparator pinyinComparator;
	private ListView fanslist;
	private AssortView assort;
	// 返回按钮
	private Button base_returnbtn;
	private String sortString;
	private AlertPopWindow alertpop;
	/**
	 * Set once the offline alert has been shown and never reset in this class, so the alert
	 * appears at most once for each instance of this activity.
	 */
	private boolean isopen;
	// 为客户端连接对象声明一个变量
	public UrLClient urlclient;
	private DisplayImageOptions options;//头像优化设置
	
	public ArrayList<HashMap<String, Object>> fansArr;// 粉丝信息列表

	private Json JsonGet = new Json();
	// 提示
	Handler fansHandler = new Handler() {// 消息句柄
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				// An empty or "[]" response changes nothing, so before the first load the list
				// simply stays empty.
				if (httpstr == null || httpstr.equals("[]")) {
				
				} else {
					
					// Keys read from each JSON object of the response; every row later calls
					// toString on these values, so each key is expected to be present and
					// non-null.
					String[] seekkey = { "isatt", "is_admin_2", "img", "id", "name" };
					if (fansArr != null) {
						fansArr.clear();
					}
					fansArr = new ArrayList<HashMap<String, Object>>();
					fansArr = JsonGet.getnotitleJSONArray(fansArr, httpstr, seekkey);

					fansname = new String[fansArr.size()];
					for (int i = 0; i < fansArr.size(); i++) {
						fansname[i] = fansArr.get(i).get("name").toString();
					}
					// 加载页面数据
					initView();
				}
				break;
			case 1:
				Toast.makeText(Person_Fans.this, "解析失败", 3000).show();
				break;
			case 2:
				Toast.makeText(Person_Fans.this, "网络不给力", 3000).show();
				break;
			case 3:
				Toast.makeText(Person_Fans.this, "网络不给力", 3000).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 头像加载基础优化设置
	 */
	private void initImageUtil() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defa_pic)
				.cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.defa_pic)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.defa_pic).build();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_fans);
		inflater = LayoutInflater.from(Person_Fans.this);
		
		//初始化titlebar
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		
		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("粉丝");
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		base_rightbtn.setBackgroundResource(R.drawable.seek_selector);
		
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Fans.this);
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Fans.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Fans.this);
		
		base_returnbtn.setOnClickListener(new base_returnbtn());
		base_rightbtn.setOnClickListener(new base_rightbtn());
		
		Intent i = getIntent();
		//将用户的id传到fans数据获取中，获取不同的粉丝
		friendid = i.getStringExtra("friendid");
		page = i.getStringExtra("page");
		
		//初始化头像加载配置
		initImageUtil();
		//关注界面可以搜索
		if (page.equals("1")) {
			base_title.setText("关注的人");
			base_rightbtn.setVisibility(View.VISIBLE);
			// A stored value of "false" means no session: the login screen opens and nothing is
			// fetched. The fetch runs only here in onCreate, so coming back from login does not
			// reload the list.
			if (UrlVO.getShareData("JSESSIONID", this).equals("false")) {
				Intent j = new Intent(Person_Fans.this, ManLogin.class);
				startActivity(j);
			} else {
				if (UrlVO.isNetworkConnected(Person_Fans.this)) {
					FansData(UrlVO.Host_Url + UrlVO.FocusList_Url);
				}
			}
		} else {
			base_title.setText("粉丝");
			base_rightbtn.setVisibility(View.INVISIBLE);
			if (UrlVO.getShareData("JSESSIONID", this).equals("false")) {
				Intent j = new Intent(Person_Fans.this, ManLogin.class);
				startActivity(j);
			} else {
				if (UrlVO.isNetworkConnected(Person_Fans.this)) {
					FansData(UrlVO.Host_Url + UrlVO.FansList_Url);
				}
			}
		}
	}

	public class base_rightbtn implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(Person_Fans.this, Person_FansSeek.class);
			startActivity(i);
		}
	}

	// 判断网络
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs each time the window gains focus. When offline it dismisses any earlier alert and
		// shows a new one anchored to the title bar, but only once because of isopen.
		if (hasFocus == true) {
			if (UrlVO.isNetworkConnected(Person_Fans.this) == false) {
				if (isopen != true) {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertPopWindow(Person_Fans.this, titlebar, "请打开网络", false);
					isopen = true;
				}
			}
		}

	}
	
	public class base_returnbtn implements OnClickListener {

		@Override
		public void onClick(View v) {
			Person_Fans.this.finish();
		}
	}
	
	private void initView() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		assort = (AssortView) findViewById(R.id.assort);
		fanslist = (ListView) findViewById(R.id.fanslist);
		// 右边的选择条
		assort.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter gives the first row for the touched letter; -1 means no row has that
				// letter, and the list is left where it is.
				int position = hotadapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					fanslist.setSelection(position);
				}

			}
		});
		// filledData builds the rows from the fansArr and fansname fields by shared index, not
		// from the array passed in, which here is the same fansname array anyway.
		SourceDateList = filledData(fansname);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		hotadapter = new SortAdapter(Person_Fans.this, SourceDateList ,options);
		fanslist.setAdapter(hotadapter);

		fanslist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(Person_Fans.this, Person_HomePage.class);
				i.putExtra("homepageid", "2");
				// The person's id and follow state go to the home page under "perid" and
				// "isfriend", with "homepageid" fixed at "2".
				i.putExtra("perid", SourceDateList.get(position).getFansid());
				i.putExtra("isfriend", SourceDateList.get(position).getIsfriend());
				startActivity(i);
			}
		});
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < fansArr.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(fansname[i]);
			sortModel.setImg(fansArr.get(i).get("img").toString());
			sortModel.setIsfriend(fansArr.get(i).get("isatt").toString());
			sortModel.setFansid(fansArr.get(i).get("id").toString());
			sortModel.setIssuper(fansArr.get(i).get("is_admin_2").toString());
			// Sort letter rule: an empty name gets "#". Otherwise the first letter of the pinyin
			// spelling is upper-cased and kept if it is A to Z. For example, a spelling starting
			// "zhang" gives "Z", while a name whose spelling starts with "3" gives "#".
			if (TextUtils.isEmpty(fansname[i])) {
				sortModel.setSortLetters("#");
			} else {
				// 汉字转换成拼音
				sortString = characterParser.getSpelling(fansname[i]).substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	// 发送获得粉丝数据
	private void FansData(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = fansHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();// 参数
					params.add(new BasicNameValuePair("friendid", friendid));
					// Posts friendid as a form field with the stored cookies. The returned string
					// is only a status; the body itself is read later through urlclient.getInput
					// on the handler.
					String type = urlclient.postFormsendCookiesData(url, params, Person_Fans.this);
					if (type.equals("success")) {
						msg.what = 0;
					} else if (type.equals("failed")) {
						msg.what = 1;
					} else if (type.equals("error")) {
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including in building the client, is reported as code 3,
					// which shows the same network toast as code 2.
					msg.what = 3;
				}
				fansHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start and end calls under "Fans" pair up on resume and pause, so each visit is
		// reported as one page view.
		MobclickAgent.onPageStart("Fans");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fans");
		MobclickAgent.onPause(this);
	}

}
