package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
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
 * 发布天天说: 标题、标签 (服务器的标签列表)、内容. 成功后 RESULT_OK.
 */
public class CreateSayActivity extends Activity {
	private LayoutInflater inflater;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn;
	protected Button base_rightbtn;
	protected TextView base_title;
	protected EditText titleedit, contentedit;
	private Spinner labelspinner;
	private Json JsonGet = new Json();
	private UrLClient urlclient, tabclient;
	/** 标签 (id, name); 选中的标签 id 随表单提交 */
	protected ArrayList<HashMap<String, Object>> labellist = new ArrayList<HashMap<String, Object>>();
	/** 打开时选中的标签 id */
	protected String labelid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createsay);
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("发布天天说");
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		base_rightbtn.setPadding(0, 0, 20, 0);
		base_rightbtn.setText("发布");
		StaticData.linearLayoutScale(titlebar, 640f, 88f, this);
		StaticData.buttonScale(base_returnbtn, 120f, 88f, this);
		StaticData.buttonScale(base_rightbtn, 120f, 88f, this);
		titleedit = (EditText) findViewById(R.id.saytitleedit);
		contentedit = (EditText) findViewById(R.id.saycontentedit);
		labelspinner = (Spinner) findViewById(R.id.labelspinner);
		StaticData.editTextScale(titleedit, 582f, 80f, this);
		StaticData.editTextScale(contentedit, 582f, 400f, this);
		base_returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		base_rightbtn.setOnClickListener(new base_rightbtn());
		getlabels(UrlVO.Host_Url + UrlVO.getsaytab_Url);
	}

	/** 标签下拉, 选中 labelid 对应的一项 */
	protected void showlabels() {
		ArrayList<String> names = new ArrayList<String>();
		int sel = 0;
		for (int i = 0; i < labellist.size(); i++) {
			names.add(labellist.get(i).get("name").toString());
			if (labellist.get(i).get("id").toString().equals(labelid)) {
				sel = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		labelspinner.setAdapter(adapter);
		labelspinner.setSelection(sel);
	}

	protected String sayurl() {
		return UrlVO.Host_Url + UrlVO.createsay_Url;
	}

	protected List<NameValuePair> sayparams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		int pos = labelspinner.getSelectedItemPosition();
		params.add(new BasicNameValuePair("title", titleedit.getText().toString().trim()));
		params.add(new BasicNameValuePair("label", pos < 0 || pos >= labellist.size() ? "" : labellist.get(pos).get("id").toString()));
		params.add(new BasicNameValuePair("content", contentedit.getText().toString().trim()));
		return params;
	}

	private void getlabels(final String url) {
		new Thread() {
			public void run() {
				Message msg = labelHandler.obtainMessage();
				try {
					tabclient = new UrLClient();
					String type = tabclient.getSendCookiesData(url, CreateSayActivity.this);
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
				labelHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler labelHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String httpstr = tabclient.getInput();
					if (httpstr != null && !httpstr.equals("[]")) {
						String[] tabkey = {"id", "name"};
						labellist = JsonGet.getnotitleJSONArray(new ArrayList<HashMap<String, Object>>(), httpstr, tabkey);
						showlabels();
					}
					break;
				case 1:
					Toast.makeText(CreateSayActivity.this, "解析失败", 3000).show();
					break;
				case 2:
				case 3:
					Toast.makeText(CreateSayActivity.this, "网络不给力", 3000).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void senddata(final String url, final List<NameValuePair> params) {
		new Thread() {
			public void run() {
				Message msg = sendHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					String type = urlclient.postFormsendCookiesData(url, params, CreateSayActivity.this);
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
				sendHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler sendHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null && JsonGet.getReturnValue(httpstr, "success").equals("true")) {
						Toast.makeText(CreateSayActivity.this, "提交成功", 3000).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(CreateSayActivity.this, "提交失败", 3000).show();
					}
					break;
				case 1:
					Toast.makeText(CreateSayActivity.this, "解析失败", 3000).show();
					break;
				case 2:
				case 3:
					Toast.makeText(CreateSayActivity.this, "网络不给力", 3000).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	public class base_rightbtn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (StaticData.Stringspace(titleedit.getText().toString()) || StaticData.Stringspace(contentedit.getText().toString())) {
				Toast.makeText(CreateSayActivity.this, "标题和内容不能为空", 3000).show();
			} else if (UrlVO.getShareData("JSESSIONID", CreateSayActivity.this).equals("false")) {
				Intent j = new Intent(CreateSayActivity.this, ManLogin.class);
				startActivity(j);
			} else {
				senddata(sayurl(), sayparams());
			}
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CreateSay");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CreateSay");
		MobclickAgent.onPause(this);
	}
}
