/*
 * Shows the transaction record list. onCreate sets up the shared titlebar, then initlist(20) fills
 * recordlist through a Record_Adapter built on a list of empty maps; the return button finishes
 * the activity.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.adapter.Record_Adapter;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

public class Person_Money_Record extends Activity {
	private Button base_rightbtn;
	private Button base_returnbtn;
	private TextView base_title;
	private LinearLayout titlebar;
	private LayoutInflater inflater;
	private RelativeLayout base_titler;//自定义titlebar

	private ListView recordlist;
	private ArrayList<HashMap<String, Object>> data;
	private Record_Adapter hotAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_money_record);
		inflater = LayoutInflater.from(this); // 引入自定义标题
		base_titler = (RelativeLayout)  inflater.inflate(R.layout.base_titlebar,null);
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		//初始化View
		base_returnbtn=(Button)base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title=(TextView)base_titler.findViewById(R.id.base_title);
		base_rightbtn=(Button)base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Money_Record.this);
		base_title.setText("交易记录");
		//屏幕适配
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Money_Record.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Money_Record.this);

		recordlist=(ListView)findViewById(R.id.recordlist);
		//点击监听
		base_returnbtn.setOnClickListener(new base_returnbtn());
		initlist(20);
	}
	/**
	 * Each call builds a list of length empty HashMaps and a new adapter over it, so the row count
	 * equals length, and a length of zero or less gives an empty list. Any earlier list is emptied
	 * first, which also empties what the earlier adapter was built on, before data points to the
	 * new list.
	 */
	public void initlist(int length) {
		if (data != null)
			data.clear();
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> fa = new HashMap<String, Object>();
			data.add(fa);
		}
		hotAdapter = new Record_Adapter(this, data);
		// A second initlist call takes effect because the adapter is replaced here rather than the
		// old one being notified.
		recordlist.setAdapter(hotAdapter);
	}


	public class base_returnbtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			Person_Money_Record.this.finish();
		}
	}
}
