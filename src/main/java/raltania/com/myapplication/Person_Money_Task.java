/*
 * Shows the coin task list. onCreate sets up the shared titlebar, then initlist(1) gives tasklist
 * a MoneyTask_Adapter over one empty map, so the list has a single row; the return button finishes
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

import com.raltania.adapter.MoneyTask_Adapter;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

public class Person_Money_Task extends Activity {
	private Button base_rightbtn;
	private Button base_returnbtn;
	private TextView base_title;
	private LinearLayout titlebar;
	private LayoutInflater inflater;
	private RelativeLayout base_titler;//自定义titlebar

	private ListView tasklist;
	private ArrayList<HashMap<String, Object>> data;
	private MoneyTask_Adapter hotAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_money_task);
		inflater = LayoutInflater.from(this); // 引入自定义标题
		base_titler = (RelativeLayout)  inflater.inflate(R.layout.base_titlebar,null);
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		//初始化View
		base_returnbtn=(Button)base_titler.findViewById(R.id.base_returnbtn);
		base_rightbtn=(Button)base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Money_Task.this);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title=(TextView)base_titler.findViewById(R.id.base_title);
		base_title.setText("天天币任务");
		//屏幕适配
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Money_Task.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Money_Task.this);

		tasklist=(ListView)findViewById(R.id.tasklist);
		//点击监听
		base_returnbtn.setOnClickListener(new base_returnbtn());
		initlist(1);
	}
	/**
	 * Each call puts length empty HashMaps in a fresh list and builds a fresh adapter over it. The
	 * old list is cleared first, so the adapter built on it has nothing left once the new one is
	 * set. A length of 1 yields exactly one entry.
	 */
	public void initlist(int length) {
		if (data != null)
			data.clear();
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> fa = new HashMap<String, Object>();
			data.add(fa);
		}
		hotAdapter = new MoneyTask_Adapter(this, data);
		// setAdapter swaps in the new adapter, so the ListView draws from the new list and not the
		// old one.
		tasklist.setAdapter(hotAdapter);
	}

	public class base_returnbtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			Person_Money_Task.this.finish();
		}
	}
}
