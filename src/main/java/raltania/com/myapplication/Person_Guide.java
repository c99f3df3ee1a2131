/*
 * Shows a fixed usage-guide screen: a title bar whose back button closes the activity, and a list
 * built from empty row maps, so Guide_Adapter alone decides what each row displays. MobclickAgent
 * receives paired page start and end calls in onResume and onPause.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Guide_Adapter;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 使用指南.
 */
public class Person_Guide extends Activity{
	//头部部件.
	private LayoutInflater inflater;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn,base_rightbtn;
	private TextView base_title;
	private ListView guidelist;
	private ArrayList<HashMap<String,Object>> data;
	private Guide_Adapter hotAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_guide);
		//限定部件
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button)base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120f, 88f, this);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("天天币使用指南");
		StaticData.buttonScale(base_returnbtn, 120f, 88f, this);
		//限定titlebar
		StaticData.linearLayoutScale(titlebar, 640f, 88f, this);
		//定位部件
		guidelist = (ListView) this.findViewById(R.id.guidelist);
		base_returnbtn.setOnClickListener(new base_returnbtn());
		initlist(2);
	}
	/**
	 * 初始化.
	 * @param count 列表条目数
	 */
	public void initlist(int count){
		if (data!=null) {
			// Clearing first also empties the data the previous adapter still holds before the new
			// adapter is set.
			data.clear();
		}
		data = new ArrayList<HashMap<String,Object>>();
		for (int i=0;i<count;i++) {
			HashMap<String,Object> fa = new HashMap<String, Object>();
			data.add(fa);
		}
		hotAdapter = new Guide_Adapter(this, data);
		guidelist.setAdapter(hotAdapter);
	}

	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("Tian");
		MobclickAgent.onResume(this);
	}


	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("Tian");
	    MobclickAgent.onPause(this);
	}
	/**
	 * The return button only finishes the activity, going back to whatever screen started it.
	 */
	public class base_returnbtn implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Person_Guide.this.finish();
		}
	}
}
