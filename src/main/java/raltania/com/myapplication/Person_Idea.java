/*
 * Lets a signed-in user send written feedback. The title bar's send button checks the text with
 * Stringspace, then the stored login cookie, then the network, and only then calls BackFeedData.
 * BackFeedData posts the text on a worker thread and reports a status code through
 * backFeedHandler. That handler reads the success field of the reply and, on "true", shows a
 * notice and closes the screen. Taps outside the focused edit box hide the keyboard, and
 * MobclickAgent gets paired page calls.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Person_Idea extends Activity{
	//头部部件.
	private LayoutInflater inflater;
	private RelativeLayout base_titler;
	private LinearLayout titlebar;
	private Button base_returnbtn,base_rightbtn;
	private TextView base_title;
	private EditText ideaedit,idea_small;//反馈文字
	private Json JsonGet = new Json();
	//警告窗
	private AlertPopWindow alertpop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_idea);
		//限定部件
		inflater = LayoutInflater.from(this);
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		base_returnbtn = (Button)base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("意见反馈");
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		// The right padding and the text turn the title bar's right button into this screen's send
		// button.
		base_rightbtn.setPadding(0,0,20,0);
		base_rightbtn.setText("发送");
		StaticData.buttonScale(base_rightbtn, 120f, 88f, this);
		StaticData.buttonScale(base_returnbtn, 120f, 88f, this);
		//限定titlebar
		StaticData.linearLayoutScale(titlebar, 640f, 88f, this);
		//定位部件
		ideaedit = (EditText) this.findViewById(R.id.ideaedit);
		idea_small = (EditText) this.findViewById(R.id.idea_small);
		//输入框
		StaticData.editTextScale(ideaedit, 582f, 281f, this);
		StaticData.editTextScale(idea_small, 582f, 82f, this);
		base_returnbtn.setOnClickListener(new base_returnbtn());
		base_rightbtn.setOnClickListener(new base_rightbtn());
	}
	/*
	 * 提交反馈
	 * post
	 */
	private void BackFeedData(final String url){
		new Thread() {
			public void run() {
				// The message comes back with what at 0 and obj null. A status other than the
				// three below therefore reaches case 0 with no body and is dropped without any
				// notice, while a null status throws and is reported as 3.
				Message msg = backFeedHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Only ideaedit's trimmed text is posted, under the name content.
					params.add(new BasicNameValuePair("content",ideaedit.getText().toString().trim()));
					String type = client.postFormsendCookiesData(url,params,Person_Idea.this);
					if (type.equals("success"))
					{
						 msg.what = 0;  
						 msg.obj = client.getInput();
					}
					else if (type.equals("failed"))
					{
						 msg.what = 1;  
					}
				    else if (type.equals("error"))
				    {
				    	 msg.what = 2;
				    }
			      }
				  catch (Exception e) 
			      {  
			          e.printStackTrace();  
			          msg.what = 3;
			      }
				backFeedHandler.sendMessage(msg);
			}
	   }.start();
	}
	    Handler backFeedHandler = new Handler() {
		    public void handleMessage(android.os.Message msg) {  
	            switch (msg.what) { 
	            case 0:
	            	//成功后的处理
	            	String httpstr = (String) msg.obj;
	            	// A null body returns early, which also skips super.handleMessage.
	            	if (httpstr!=null) {
	            		String[] seekkey = {"success"};
	            		String[] ideaData = JsonGet.getJSON(httpstr, seekkey);
	            		// Any value other than "true" leaves the screen open with no message, so
	            		// the user can send again.
	            		if (ideaData[0].equals("true")) {
	            			Toast.makeText(Person_Idea.this, "反馈成功", 3000).show();
	            			Person_Idea.this.finish();
	            		}
					}else {
						return;
					}
	            	break;
	            case 1:
	            	Toast.makeText(Person_Idea.this, "解析失败", 3000).show();
	            	break;
	            case 2:
	            	Toast.makeText(Person_Idea.this, "网络不给力", 3000).show();
	            	break;
	            // A server error status and a thrown exception show the same text.
	            case 3:
	            	Toast.makeText(Person_Idea.this, "网络不给力", 3000).show();
	            	break;
	            }  
	            super.handleMessage(msg);  
		     }  
	    };
	public class base_returnbtn implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Person_Idea.this.finish();
		}
	}
	public class base_rightbtn implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// When Stringspace returns true nothing is sent, and the box is emptied and loses
			// focus.
			if (StaticData.Stringspace(ideaedit.getText().toString())) {
				Toast.makeText(Person_Idea.this, "请先输入一些内容吧！", 3000).show();
				ideaedit.setText("");
				ideaedit.clearFocus();
			}else {
				//判断登录状态
				String cookiesvalue = UrlVO.getShareData("JSESSIONID",Person_Idea.this);
				// A stored JSESSIONID of "false" counts as logged out: the user goes to ManLogin
				// and the typed text stays in the box.
				if (cookiesvalue.equals("false")) {
					//跳转登陆页
					Intent j = new Intent(Person_Idea.this,ManLogin.class);
					Person_Idea.this.startActivity(j);
				} else {
					if (!UrlVO.isNetworkConnected(Person_Idea.this)) {
						// An earlier prompt is dismissed before a new one is made, so each tap
						// without a network replaces the last one.
						if (alertpop!=null) {
							alertpop.dismiss();
						}
						alertpop = new AlertPopWindow(Person_Idea.this, titlebar, "请打开网络",false);
					}else {
						BackFeedData(UrlVO.Host_Url+UrlVO.BackFeed_Url);
					}
				}
			}
		}
	}
	// 点击收起.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// On ACTION_DOWN, a focused edit box that the touch misses loses focus and the
			// keyboard is hidden, and the event is then dispatched as usual.
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					v.clearFocus();
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only for a focused EditText and a touch strictly outside its rectangle. For
	 * ideaedit at left 29 and top 300, 582 wide and 281 high, a touch at (10, 350) lies left of 29
	 * and hides the keyboard, while (100, 350) is inside and keeps it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	protected void onResume() {
	    super.onResume();
	    // The page name must be the same in onResume and onPause so the two calls pair up.
	    MobclickAgent.onPageStart("Suggest");
		MobclickAgent.onResume(this);
	}


	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("Suggest");
	    MobclickAgent.onPause(this);
	}
}
