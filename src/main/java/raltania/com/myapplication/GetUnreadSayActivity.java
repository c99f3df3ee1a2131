package raltania.com.myapplication;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * 天天说的未读评论和回复; 服务器读取后即标为已读. 点一行打开那条天天说.
 */
public class GetUnreadSayActivity extends Activity {
	private LayoutInflater inflater;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title;
	private ListView unreadlist;
	private Json JsonGet = new Json();
	public UrLClient urlclient;
	private ArrayList<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unreadsay);
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("天天说消息");
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		base_rightbtn.setVisibility(View.INVISIBLE);
		StaticData.linearLayoutScale(titlebar, 640f, 88f, this);
		StaticData.buttonScale(base_returnbtn, 120f, 88f, this);
		StaticData.buttonScale(base_rightbtn, 120f, 88f, this);
		base_returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		unreadlist = (ListView) findViewById(R.id.unreadlist);
		if (UrlVO.getShareData("JSESSIONID", this).equals("false")) {
			Intent j = new Intent(this, ManLogin.class);
			startActivity(j);
		} else {
			getunread(UrlVO.Host_Url + UrlVO.unreadsay_Url);
		}
	}

	private void getunread(final String url) {
		new Thread() {
			public void run() {
				Message msg = unreadHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					String type = urlclient.getSendCookiesData(url, GetUnreadSayActivity.this);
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
				unreadHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler unreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null) {
						String[] unreadkey = {"id", "user", "user__name", "content", "date"};
						list = JsonGet.getnotitleJSONArray(new ArrayList<HashMap<String, Object>>(), httpstr, unreadkey);
						initlist();
					}
					break;
				case 1:
					Toast.makeText(GetUnreadSayActivity.this, "解析失败", 3000).show();
					break;
				case 2:
				case 3:
					Toast.makeText(GetUnreadSayActivity.this, "网络不给力", 3000).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void initlist() {
		// "yyyy-MM-ddTHH:mm:ss" 显示为 "yyyy-MM-dd HH:mm"
		for (HashMap<String, Object> row : list) {
			String date = row.get("date").toString().replace("T", " ");
			row.put("datetxt", date.length() > 16 ? date.substring(0, 16) : date);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.unreadsay_item,
				new String[]{"user__name", "content", "datetxt"}, new int[]{R.id.nametxt, R.id.contenttxt, R.id.timetxt});
		unreadlist.setAdapter(adapter);
		unreadlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(GetUnreadSayActivity.this, SayDetailActivity.class);
				i.putExtra("sayid", list.get(position).get("id").toString());
				i.putExtra("owner", list.get(position).get("user").equals(UrlVO.getShareData("uid", GetUnreadSayActivity.this)) ? "me" : "other");
				startActivity(i);
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UnreadSay");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UnreadSay");
		MobclickAgent.onPause(this);
	}
}
