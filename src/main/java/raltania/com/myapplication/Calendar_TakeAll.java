package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

import java.text.DecimalFormat;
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
 * 全部组合, 新的在前; 上拉翻页, 下拉刷新. 点一行打开组合详情.
 */
public class Calendar_TakeAll extends Activity implements XListView.IXListViewListener {
	private LayoutInflater inflater;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title;
	private XListView takealllist;
	private Json JsonGet = new Json();
	public UrLClient urlclient;
	private int pagenum = 1;
	private boolean isfirstlist = false;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_takeall);
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("全部组合");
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
		takealllist = (XListView) findViewById(R.id.takealllist);
		takealllist.setPullRefreshEnable(true);
		takealllist.setPullLoadEnable(true);
		takealllist.setXListViewListener(this);
		if (UrlVO.getShareData("JSESSIONID", this).equals("false")) {
			Intent j = new Intent(this, ManLogin.class);
			startActivity(j);
		} else {
			getTakeAll();
		}
	}

	private void getTakeAll() {
		final String url = UrlVO.Host_Url + UrlVO.TakeAll_Url;
		new Thread() {
			public void run() {
				Message msg = takeallHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("page", String.valueOf(pagenum)));
					String type = urlclient.postFormsendCookiesData(url, params, Calendar_TakeAll.this);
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
				takeallHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler takeallHandler = new Handler() {
		public void handleMessage(Message msg) {
			stopload();
			switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null && !httpstr.equals("[]")) {
						if (pagenum == 1) {
							list = new ArrayList<HashMap<String, Object>>();
						}
						String[] takekey = {"id", "style", "starttime", "endtime", "rate"};
						list = JsonGet.getnotitleJSONArray(list, httpstr, takekey);
						showtext();
						if (pagenum == 1) {
							initlist();
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 1:
					Toast.makeText(Calendar_TakeAll.this, "解析失败", 3000).show();
					break;
				case 2:
				case 3:
					Toast.makeText(Calendar_TakeAll.this, "网络不给力", 3000).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/** 每行的显示文字: 类型+发布日期, 持有日期, 收益 (如 "+3.25%") */
	private void showtext() {
		for (HashMap<String, Object> row : list) {
			String starttime = row.get("starttime").toString();
			String style = row.get("style").toString();
			if (style.equals("1")) {
				row.put("styletxt", "激进型组合" + starttime);
			} else if (style.equals("2")) {
				row.put("styletxt", "进取型组合" + starttime);
			} else {
				row.put("styletxt", "稳健性组合" + starttime);
			}
			row.put("datetxt", "持有日期" + starttime.replace("-", ".") + "-" + row.get("endtime").toString().replace("-", "."));
			double rate = Double.valueOf(StaticData.numberOrZero(row.get("rate").toString()));
			row.put("ratetxt", new DecimalFormat(rate < 0 ? "0.00" : "+0.00").format(rate) + "%");
		}
	}

	private void initlist() {
		adapter = new SimpleAdapter(this, list, R.layout.takeall_item,
				new String[]{"styletxt", "datetxt", "ratetxt"}, new int[]{R.id.titletxt, R.id.datetxt, R.id.ratetxt});
		// 负收益绿色, 其余红色
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String text) {
				if (view.getId() == R.id.ratetxt) {
					((TextView) view).setTextColor(Color.parseColor(text.startsWith("-") ? "#32d08b" : "#dc5656"));
				}
				return false;
			}
		});
		takealllist.setAdapter(adapter);
		isfirstlist = true;
		takealllist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是下拉头
				Intent i = new Intent(Calendar_TakeAll.this, Calendar_TakeAll_Detail.class);
				i.putExtra("type", list.get(position - 1).get("style").toString());
				i.putExtra("zuheid", list.get(position - 1).get("id").toString());
				startActivity(i);
			}
		});
	}

	@Override
	public void onRefresh() {
		if (isfirstlist) {
			stopload();
			isfirstlist = false;
		} else {
			pagenum = 1;
			getTakeAll();
		}
	}

	@Override
	public void onLoadMore() {
		pagenum++;
		getTakeAll();
	}

	private void stopload() {
		takealllist.stopRefresh();
		takealllist.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		takealllist.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TakeAll");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TakeAll");
		MobclickAgent.onPause(this);
	}
}
