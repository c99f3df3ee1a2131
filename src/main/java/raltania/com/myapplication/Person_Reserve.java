/*
 * Shows the signed-in user's reserved dates in a list. onCreate builds the shared title bar and,
 * when a session id is stored, calls placeListData. Its worker thread makes the cookie-carrying
 * request and posts a result code to placeListHandler on the main thread. The handler parses the
 * "schedule" entries into DateListArr and calls initlist to bind a new adapter. Without a stored
 * session, onCreate opens the login screen instead of fetching. urlclient passes the response
 * between the threads: the worker assigns it before sending the message, and the handler reads its
 * text afterwards.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Reserve_Adapter;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Person_Reserve extends Activity
{
	private Json JsonGet = new Json();
	private ArrayList<HashMap<String, Object>> DateListArr;
	private ArrayList<HashMap<String, Object>

			> data;
	private Reserve_Adapter hotAdapter;
	/**
	 * Written on the worker thread and read in the handler; the message is sent only after the
	 * request returns, so getInput sees that request's response.
	 */
	public UrLClient urlclient;

	private LayoutInflater inflater;
	private ListView reservelist;

	private LinearLayout titlebar;
	private RelativeLayout base_titler;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title;

	/**
	 * Builds a fresh adapter instead of updating the old one, so it must run again after
	 * DateListArr is reassigned; onCreate and the handler's success branch both call it.
	 */
	public void initlist()
	{
		hotAdapter = new Reserve_Adapter(Person_Reserve.this, DateListArr);
		reservelist.setAdapter(hotAdapter);

	}

	/**
	 * Created on the main thread, so the worker in placeListData can post results here and the
	 * list is touched only on the UI thread. what: 0 success, 1 "failed", 2 "error", 3 exception.
	 */
	Handler placeListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:

					String httpstr = urlclient.getInput();
					String[]

							helpkey =
							{ "schedule" };

					// A null response or exactly "[]" leaves the current list and adapter
					// untouched and returns early.
					if (httpstr != null && !httpstr.equals("[]"))
					{
						if (DateListArr != null)

						{
							DateListArr.clear();
						}
						DateListArr = new ArrayList<HashMap<String, Object>>();

						// The parser gets the list, the raw response and the single key
						// "schedule"; its return value becomes the list that initlist binds.
						DateListArr = JsonGet.getnotitleJSONArray(DateListArr, httpstr, helpkey);

						initlist();

					}

					else
					{
						return;
					}

					break;
				case 1:
					Toast.makeText(Person_Reserve.this, "解析失败", 3000).show();
					break;
				case 2:
					Toast.makeText(Person_Reserve.this, "网络不给力", 3000).show();
					break;
				case 3:
					Toast.makeText(Person_Reserve.this, "网络不给力", 3000).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_reserve);
		inflater = LayoutInflater.from(Person_Reserve.this);

		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);

		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("我预订的日期");
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Reserve.this);
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Reserve.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Reserve.this);

		reservelist = (ListView) findViewById(R.id.reservelist);

		base_returnbtn.setOnClickListener(new base_returnbtn());

		// A stored value equal to the string "false" counts as no session: the login screen starts
		// and no request is made.
		if (UrlVO.getShareData("JSESSIONID", Person_Reserve.this).equals("false"))
		{
			Intent j = new Intent(Person_Reserve.this, ManLogin.class);

			startActivity(j);

		}
		else
		{

			placeListData(UrlVO.Host_Url + UrlVO.PlaceList_Url);

		}

		// Runs on both paths and binds whatever DateListArr holds now; the network result arrives
		// later and triggers a second initlist.
		initlist();

	}

	private void placeListData(final String url)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// obtainMessage starts with what = 0, so a return string other than "success",
				// "failed" or "error" is posted as 0 and handled like success.
				Message msg = placeListHandler.obtainMessage();
				try
				{
					urlclient = new UrLClient();
					String type = urlclient.getSendCookiesData(url, Person_Reserve.this);

					if (type.equals("success"))
						msg.what = 0;
					else if (type.equals("failed"))
						msg.what = 1;
					else if (type.equals("error"))
						msg.what = 2;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = 3;
				}
				// Sent on every path, including after an exception, so each request yields exactly
				// one message.
				placeListHandler.sendMessage(msg);
			}
		}.start();
	}

	public class base_returnbtn implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			finish();

		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause for the analytics page
		// timing to pair up.
		MobclickAgent.onPageStart("MyResrve");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MyResrve");
		MobclickAgent.onPause(this);
	}

}
