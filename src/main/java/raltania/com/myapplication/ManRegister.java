/*
 * A phone-number screen that serves four flows chosen by the "pageid" intent extra: registration,
 * forgotten password, a second registration path, and changing the account's phone number. Button
 * listeners check the input, then start a background thread that posts the phone number (and, when
 * changing the number, the code as "token") through UrLClient. The thread reports its outcome as a
 * Message code to one of three main-thread Handlers, and each Handler reads the response body back
 * from the shared urlclient field. The Handler then shows a toast, opens ManRegisterNext, or
 * closes the screen.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class ManRegister extends Activity {
	private Button base_rightbtn, nextbut;
    private Button base_returnbtn;
    private TextView base_title, codetxt;
    private RelativeLayout base_titler;
    private LayoutInflater inflater;
    private EditText loginphonetxt, passwordtxt, recotxt;
	private ImageView phoneimg, passwordimg, reco_icon;
	private LinearLayout phonelin, recolin;
	private RelativeLayout passwordlin;
	/**
	 * Replaced by each request thread before it posts its Message, so the Handler that gets that
	 * Message reads the response body from the client that made the request.
	 */
	public UrLClient urlclient;
	/**
	 * Shared JSON helper; getJSON returns one value per requested key, in the same order as the
	 * key array.
	 */
	private Json JsonGet = new Json();
    private LinearLayout titlebar;  
    /**
     * Selects the flow: "1" and "3" register, "2" is forgot-password, and any other value is
     * change-phone; it is read again on every click of the next button.
     */
    private String pageid;
    /**
     * Recreated on each code request so that a fresh 60-second countdown drives the code button's
     * label.
     */
    private TimeCount time;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manregister);    
        inflater = LayoutInflater.from(this);
        // The shared title bar is inflated separately and added to the titlebar container, so its
        // buttons are looked up on base_titler rather than on the activity.
        base_titler = (RelativeLayout)inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout)findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);            
        base_title = (TextView) base_titler.findViewById(R.id.base_title);            
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        // Each widget's size is passed as a width and height pair to the StaticData scaling
        // helpers.
        StaticData.buttonScale(base_rightbtn,120,88,ManRegister.this);
        base_title.setText("注册");
    	StaticData.buttonScale(base_returnbtn,120,88,ManRegister.this);
    	StaticData.linearLayoutScale(titlebar,640,88,ManRegister.this);
    	phonelin = (LinearLayout)findViewById(R.id.phonelin);
		passwordlin = (RelativeLayout)findViewById(R.id.passwordlin);
		recolin = (LinearLayout)findViewById(R.id.recolin);
		phoneimg = (ImageView)findViewById(R.id.phoneimg);
		passwordimg = (ImageView)findViewById(R.id.passwordimg);
		reco_icon = (ImageView)findViewById(R.id.reco_icon);    
		codetxt = (TextView) findViewById(R.id.codetxt);
		nextbut = (Button)findViewById(R.id.nextbut);
		loginphonetxt = (EditText)findViewById(R.id.loginphonetxt);
		passwordtxt = (EditText)findViewById(R.id.passwordtxt);
		recotxt = (EditText)findViewById(R.id.recotxt);
		
		StaticData.linearLayoutScale(phonelin,582,80,ManRegister.this);
		StaticData.relativeLayoutScale(passwordlin,582,80,ManRegister.this);
		StaticData.linearLayoutScale(recolin,582,80,ManRegister.this);
		StaticData.imageViewScale(phoneimg,39,36,ManRegister.this);
		StaticData.imageViewScale(passwordimg,39,36,ManRegister.this);
		StaticData.imageViewScale(reco_icon,39,36,ManRegister.this);
		StaticData.textViewScale(codetxt,152,46,ManRegister.this);
		StaticData.buttonScale(nextbut,540,75,ManRegister.this);
		base_returnbtn.setOnClickListener(new base_returnbtn());
		nextbut.setOnClickListener(new nextbut());
		codetxt.setOnClickListener(new codetxt());
		
		// Only the title and the next button's label depend on the flow; the referral row recolin
		// is hidden in every branch.
		pageid = getIntent().getStringExtra("pageid");
		if(pageid.equals("1")){
			base_title.setText("注册");
			recolin.setVisibility(View.GONE);
		}else if(pageid.equals("2")){
			base_title.setText("忘记密码");
			recolin.setVisibility(View.GONE);
		}else if(pageid.equals("3")){
			base_title.setText("注册");
			recolin.setVisibility(View.GONE);
		}else{
			recolin.setVisibility(View.GONE);
			base_title.setText("修改手机号");
			nextbut.setText("完成");
		}
    }
    
    /**
     * Handles the phone-check request started by PhoneNumber; what codes 1–3 come from the
     * thread's result mapping and 0 means the HTTP call reported success.
     */
    Handler PhoneHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg){
    	  switch (msg.what){
    	  case 1:
    		Toast.makeText(ManRegister.this, "解析失败", 3000).show();
    		break;
    	  case 2:
    		Toast.makeText(ManRegister.this,"网络不给力",3000).show();    		
    		break;
    	  case 3:
    		Toast.makeText(ManRegister.this,"网络不给力",3000).show();  
    		break;              		                	    	  
    	  case 0:
  			String issuccess = "";
  			// The body is pulled from urlclient, not from the Message, so this depends on the
  			// thread having assigned urlclient before sending.
  			String httpstr = urlclient.getInput();
	  			if(httpstr != null){
	  				String loginkey[] = {"success"};	  		   	      
	  		    	String logindata[] = JsonGet.getJSON(httpstr, loginkey);	  		    		
	  		    	issuccess = logindata[0];
	  		    	}
	  			// A "success" of "true" here means the number already exists, so the flow stops
	  			// with a toast instead of moving on.
	  			if(issuccess.equals("true")){
	  				Toast.makeText(ManRegister.this,"手机号已注册",3000).show();  		
	  			}else{
	  				// passwordtxt holds the SMS verification code on this screen; it must be
	  				// non-empty before the next step opens.
	  				if(TextUtils.isEmpty(passwordtxt.getText().toString().trim())){
	  	  				Toast.makeText(ManRegister.this,"验证码为空",3000).show();  	  					
	  	  			}else{
	  	  				// The phone number, the code (as "token") and the referral text are handed
	  	  				// to ManRegisterNext together with the same pageid, so the next screen
	  	  				// runs the same flow.
	  	  				Intent i = new Intent(ManRegister.this, ManRegisterNext.class);
	  	  				i.putExtra("pageid", pageid);
	  	  				i.putExtra("phone", loginphonetxt.getText().toString().trim());
	  	  				i.putExtra("token", passwordtxt.getText().toString().trim());
	  	  				i.putExtra("code",recotxt.getText().toString().trim());
	  	  				startActivity(i);		  						
	  	  			}		  				
	  			}	  
    	  default:
          super.handleMessage(msg);
        }
      }
    };
    
    /**
     * Receives the result of the verification-code request; on success it only parses the
     * "success" flag and changes nothing on screen, since the countdown was already started by the
     * click.
     */
    Handler CodeHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg){
    	  switch (msg.what){
    	  case 1:
    		Toast.makeText(ManRegister.this, "解析失败", 3000).show();
    		break;
    	  case 2:
    		Toast.makeText(ManRegister.this,"网络不给力",3000).show();    		
    		break;
    	  case 3:
    		Toast.makeText(ManRegister.this,"网络不给力",3000).show();  
    		break;              		                	    	  
    	  case 0:
  			String issuccess = "";
  			String httpstr = urlclient.getInput();
	  			if(httpstr != null){
	  				String codekey[] = {"success"};	  		   	      
	  		    	String logindata[] = JsonGet.getJSON(httpstr, codekey);	  		    		
	  		    	issuccess = logindata[0];
	  		    	}
	  			if(issuccess.equals("true")){
	  				
	  			}
    	  default:
          super.handleMessage(msg);
        }
      }
    };
    
    /**
     * Handles the change-phone request; its toasts map server error codes to user messages.
     */
    Handler myHandler = new Handler(){
    	// Kept as a handler field, so it holds the last parsed result between messages.
    	public String[] logindata;
    	
    	@Override
    	public void handleMessage(Message msg){
    	  switch (msg.what){
    	  case 1:
    		Toast.makeText(ManRegister.this, "请检查账号密码是否正确", 3000).show();
    		break;
    	  case 2:
    		Toast.makeText(ManRegister.this,"网络不给力",3000).show();    		
    		break;
    	  case 3:
    		Toast.makeText(ManRegister.this,"网络不给力",3000).show();  
    		break;              		                	    	  
    	  case 0:
  			String httpstr = urlclient.getInput();
	  			if(httpstr != null){
	  				String loginkey[] = {"success"};
	  		    	logindata = JsonGet.getJSON(httpstr, loginkey);
	  		    	}
	  			// A "true" success flag finishes this activity and returns to the previous screen.
	  			if(logindata[0].equals("true")){
	  				Toast.makeText(ManRegister.this,"修改成功",3000).show();
	  				ManRegister.this.finish();
	  			}else{
	  				// The body is parsed again with two keys so that wrongdata[1] holds
	  				// "err_code"; codes 1001, 1002 and 1003 each have a toast, and any other code
	  				// shows nothing.
	  				String wrongkey[] = {"success","err_code"};
	  				String wrongdata[] = JsonGet.getJSON(httpstr, wrongkey);
	  				if(wrongdata[1] != null){
	  					if(wrongdata[1].equals("1001")){
	  						Toast.makeText(ManRegister.this,"原密码错误",3000).show();
	  					}else if(wrongdata[1].equals("1002")){
	  						Toast.makeText(ManRegister.this,"未注册",3000).show();
	  					}else if(wrongdata[1].equals("1003")){
	  						Toast.makeText(ManRegister.this,"上传参数为空",3000).show();
	  					}
	  				}
	  			}    	    	  
    	  default:
          super.handleMessage(msg);
        }
      }
    };
    
    /**
     * Runs the HTTP post off the main thread and reports back only through PhoneHandler; the
     * result string "success", "failed" or "error" becomes what 0, 1 or 2.
     */
    private void PhoneNumber(final String url){
		new Thread(){
			public void run(){
				Message msg = PhoneHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", loginphonetxt.getText().toString().trim()));
					String type = urlclient.PostHttp(url, params,ManRegister.this);
	  		    	if(type.equals("success")){
	  		    		msg.what = 0;
	  		    	}else if(type.equals("failed")){
	  		    		msg.what = 1;
	  		    	}else if(type.equals("error")){
	  		    		msg.what = 2;
	  		    	}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the request is reported as what 3, which shows the same
					// network toast as code 2.
					msg.what = 3;
				}
				PhoneHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same request pattern as PhoneNumber, but it posts to the code URL and reports to
	 * CodeHandler.
	 */
	private void CodeNumber(final String url){
		new Thread(){
			public void run(){
				Message msg = CodeHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", loginphonetxt.getText().toString().trim()));
					String type = urlclient.PostHttp(url, params,ManRegister.this);
	  		    	if(type.equals("success")){
	  		    		msg.what = 0;
	  		    	}else if(type.equals("failed")){
	  		    		msg.what = 1;
	  		    	}else if(type.equals("error")){
	  		    		msg.what = 2;
	  		    	}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				CodeHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Posts the new number and the verification code with postFormsendCookiesData, a different
	 * UrLClient call from the registration requests, and reports to myHandler.
	 */
	private void changePhoneData(final String url){
		new Thread(){
			public void run(){
				Message msg = myHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("newphone", loginphonetxt.getText().toString().trim()));
					params.add(new BasicNameValuePair("token", passwordtxt.getText().toString().trim()));
					String type = urlclient.postFormsendCookiesData(url, params,ManRegister.this);
	  		    	if(type.equals("success")){
	  		    		msg.what = 0;
	  		    	}else if(type.equals("failed")){
	  		    		msg.what = 1;
	  		    	}else if(type.equals("error")){
	  		    		msg.what = 2;
	  		    	}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
    /**
     * Closes the screen without any network call.
     */
    public class base_returnbtn implements View.OnClickListener {
    	
		@Override
    	public void onClick(View v) {
    		ManRegister.this.finish();	
    	}
    }
    
    /**
     * Checks the phone format first in every flow, then checks that the code is present in flows
     * other than "1", then either calls the server or moves on directly.
     */
    public class nextbut implements View.OnClickListener {
    	
		@Override
    	public void onClick(View v) {
    		if(pageid.equals("1")){
    			if(!StaticData.isPhone(loginphonetxt.getText().toString().trim())){
    				Toast.makeText(ManRegister.this,"输入手机号码格式错误",3000).show();
    			}else{
    	    		// Registration checks the number with the server before anything else; the
    	    		// code is only checked once PhoneHandler replies.
    	    		PhoneNumber(UrlVO.Host_Url+UrlVO.Phone_Url); 
    	    	}    					
    		}else if(pageid.equals("2")){
    			if(!StaticData.isPhone(loginphonetxt.getText().toString().trim())){
    				Toast.makeText(ManRegister.this,"输入手机号码格式错误",3000).show();
    			}else if(TextUtils.isEmpty(passwordtxt.getText().toString().trim())){
    				Toast.makeText(ManRegister.this,"请输入验证码",3000).show();    				    				
    			}else{
    				// Forgot-password opens the next screen straight away with the phone number
    				// and code, and makes no server call from here.
    				Intent i = new Intent(ManRegister.this, ManRegisterNext.class);
    				i.putExtra("pageid", pageid);
    				i.putExtra("phone", loginphonetxt.getText().toString().trim());
    				i.putExtra("token", passwordtxt.getText().toString().trim());
    				startActivity(i);	    				
    			}  			
    		}else if(pageid.equals("3")){
    			if(!StaticData.isPhone(loginphonetxt.getText().toString().trim())){
    				Toast.makeText(ManRegister.this,"输入手机号码格式错误",3000).show();
    			}else if(TextUtils.isEmpty(passwordtxt.getText().toString().trim())){
    				Toast.makeText(ManRegister.this,"请输入验证码",3000).show();    				    				
    			}else{
    				// A stored JSESSIONID that reads "false" sends the user to ManLogin instead of
    				// making the request.
    				if(UrlVO.getShareData("JSESSIONID", ManRegister.this).equals("false")){
    		    		Intent j = new Intent(ManRegister.this, ManLogin.class);
    		    		startActivity(j);   			
    		    	}else{
    		    		PhoneNumber(UrlVO.Host_Url+UrlVO.Phone_Url);  		    		
    		    	}  				
    			}  			
    		}else{
    			if(!StaticData.isPhone(loginphonetxt.getText().toString().trim())){
    				Toast.makeText(ManRegister.this,"输入手机号码格式错误",3000).show();
    			}else if(TextUtils.isEmpty(passwordtxt.getText().toString().trim())){
    				Toast.makeText(ManRegister.this,"请输入验证码",3000).show();    				    				
    			}else{
    				// Changing the number needs the same session check before changePhoneData
    				// runs.
    				if(UrlVO.getShareData("JSESSIONID", ManRegister.this).equals("false")){
    		    		Intent j = new Intent(ManRegister.this, ManLogin.class);
    		    		startActivity(j);   			
    		    	}else{
    		    		changePhoneData(UrlVO.Host_Url+UrlVO.ChangePhone_Url);
    		    	}  				
    			}
    		}	
    	}
    }
    
    /**
     * Requests a verification code for a valid number and starts a 60-second countdown that keeps
     * the code button from being clicked until it ends.
     */
    public class codetxt implements View.OnClickListener {
    	
        @Override
        public void onClick(View v) {
        	if(!StaticData.isPhone(loginphonetxt.getText().toString().trim())){
        		Toast.makeText(ManRegister.this,"输入手机号码格式错误",3000).show();
        	}else{
        		CodeNumber(UrlVO.Host_Url+UrlVO.Code_Url);
        		// 60000 ms total with a 1000 ms tick gives about sixty label updates before
        		// onFinish makes the button clickable again.
        		time = new TimeCount(60000, 1000);
        		time.start();
        	}
        }
    }
    
    
    // 定义一个倒计时的内部类
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);		//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {	//计时完毕时触发
        	// Restores the label and clickability so the user can ask for another code.
        	codetxt.setText("重新获取验证码");
        	codetxt.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){
        	codetxt.setClickable(false);
        	// Integer division drops the fraction, e.g. 45800 ms left shows as 45s.
        	codetxt.setText("等待"+millisUntilFinished /1000+"s");
        }
    }
    
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // Only a press-down can dismiss the keyboard; moves and releases skip this check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            // The keyboard is hidden and focus cleared only when the focused view is an EditText
            // and the touch lands outside it.
            if (isShouldHideInput(v, ev)) {         
                InputMethodManager imm = (InputMethodManager) getSystemService(  
                        INPUT_METHOD_SERVICE);  
                if (imm != null) {  
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
                    v.clearFocus();  
                }  
            }  
            // The down event is still dispatched normally after any keyboard handling, so the
            // touched widget still gets its press.
            return super.dispatchTouchEvent(ev);  
        }  
        // 必不可少，否则所有的组件都不会有TouchEvent了  
        if (getWindow().superDispatchTouchEvent(ev)) {  
            // Other actions go to the window first, and onTouchEvent runs only when no view in the
            // window consumed the event.
            return true;  
        }  
        return onTouchEvent(ev);  
    }  
  
    /**
     * Returns true only for a focused EditText touched outside its bounds; a null or non-EditText
     * focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {  
        if (v != null && (v instanceof EditText)) {  
            int[] leftTop = { 0, 0 };    
            v.getLocationInWindow(leftTop);    
            // Bounds come from the view's position in the window plus its size, e.g. left 20, top
            // 200, width 500 and height 80 give right 520 and bottom 280.
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left    
                    + v.getWidth();    
            // The comparisons are strict, so with the bounds above a touch at (100, 250) keeps the
            // keyboard, while (100, 280) on the bottom edge counts as outside.
            if (event.getX() > left && event.getX() < right    
                    && event.getY() > top && event.getY() < bottom) {    
                return false;    
            } 
            return true;  
        }  
        return false;  
    }
    
	@Override
	 protected void onResume() {
	  super.onResume();
	  // Page tracking under "Register" starts here and is ended in onPause, so each visit is timed
	  // as one page view.
	  MobclickAgent.onPageStart("Register");
	  MobclickAgent.onResume(this);
	 }
	
	@Override
	 protected void onPause() {
	  super.onPause();
	  // Must pair with the onPageStart call in onResume, using the same page name.
	  MobclickAgent.onPageEnd("Register");
	  MobclickAgent.onPause(this);
	 }
}
