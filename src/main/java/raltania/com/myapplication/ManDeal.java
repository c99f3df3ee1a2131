package raltania.com.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

/**
 * 用户协议.
 */
public class ManDeal extends Activity {
	private LayoutInflater inflater;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mandeal);
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("用户协议");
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
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Deal");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Deal");
		MobclickAgent.onPause(this);
	}
}
