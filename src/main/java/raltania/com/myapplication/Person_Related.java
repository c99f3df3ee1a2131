/*
 * Shows the about screen with the shared titlebar, an icon, and a button that opens a full-screen
 * popup. onResume and onPause report page start and page end to MobclickAgent under the same
 * "About" name, so the two calls must keep matching names. Each button tap constructs a new
 * PopupWindows, which shows itself from its constructor and dismisses on a tap in its content.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

public class Person_Related extends Activity {
	private Button base_rightbtn;
	private Button base_returnbtn;
	private TextView base_title;
	private LinearLayout titlebar;
	private LayoutInflater inflater;
	private RelativeLayout base_titler;//自定义titlebar

	private ImageView zuhe_icon;
	private Button callmebtn;

	private PopupWindows popupWindows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_related);
		inflater = LayoutInflater.from(this); // 引入自定义标题
		base_titler = (RelativeLayout)  inflater.inflate(R.layout.base_titlebar,null);
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		//初始化View
		base_returnbtn=(Button)base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title=(TextView)base_titler.findViewById(R.id.base_title);
		base_rightbtn=(Button)base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Related.this);
		base_title.setText("关于我们");
		//屏幕适配
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Related.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Related.this);

		zuhe_icon=(ImageView)findViewById(R.id.zuhe_icon);
		callmebtn=(Button)findViewById(R.id.callmebtn);

		StaticData.imageViewScale(zuhe_icon, 135, 135, Person_Related.this);
		StaticData.buttonScale(callmebtn, 540, 72, Person_Related.this);

		//点击监听
		base_returnbtn.setOnClickListener(new base_returnbtn());
		callmebtn.setOnClickListener(new callmebtn());

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("About"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("About");
		MobclickAgent.onPause(this);
	}

	public class callmebtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Construction alone shows the popup; base_title is the anchor whose window hosts it,
			// and the field keeps only the latest instance.
			popupWindows = new PopupWindows(Person_Related.this, base_title);
		}
	}
	public class base_returnbtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			Person_Related.this.finish();
		}
	}

	/*
	 * 自定义PopupWindow
	 */
	public class PopupWindows extends PopupWindow {
		private final LinearLayout callbg;
		private final TextView messtxt;
		private final ImageView codeimg;

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			// super receives the anchor view as the initial content, but setContentView below
			// replaces it with the inflated popup_callme layout before anything is shown.
			super(parent);
			View view = View.inflate(mContext, R.layout.popup_callme, null);

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// Focusable plus outside-touchable lets the popup take key input such as Back and
			// close on outside touches; at full width and height, taps fall on the content view,
			// whose listener below dismisses it.
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The popup is shown before the child views are looked up and sized, so the size calls
			// below act on views that are already in a showing window.
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();

            callbg=(LinearLayout) view.findViewById(R.id.callbg);
            messtxt=(TextView)view.findViewById(R.id.messtxt);
            codeimg=(ImageView)view.findViewById(R.id.codeimg);

            StaticData.linearLayoutScale(callbg, 560, 669,mContext);
            StaticData.textViewScale(messtxt, 560, 85, mContext);
            StaticData.imageViewScale(codeimg, 257, 257,mContext);


			// The listener sits on the root view, so a tap anywhere that a child does not consume
			// dismisses the popup.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dismiss();
				}
			});

		}

	}

}
