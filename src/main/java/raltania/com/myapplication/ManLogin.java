/*
 * Drives a login screen that signs a user in with phone and password or through a SinaWeibo, QQ or
 * Wechat account via ShareSDK, then opens YinDaoActivity or MainActivity. onCreate sizes the
 * views, wires the click listeners and, from values read through UrlVO.getShareData, refills
 * remembered credentials or skips the form when a JSESSIONID and the mycheck flag are both stored.
 * Password login runs on a worker thread in loginData and reports to myHandler. Third-party login
 * goes authorize, then onComplete/onError/onCancel, then handleMessage, then StupThree and
 * stupHandler, and loadIcon uploads the avatar on a first sign-in. The shared urlclient field
 * carries each response from a worker thread to its handler.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

import http.AsyncHttpClient;
import http.AsyncHttpResponseHandler;
import http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;


/**
 * Acts as ShareSDK's PlatformActionListener and as the Handler.Callback of handler, so platform
 * results are turned into messages and handled in handleMessage.
 */
public class ManLogin extends Activity implements PlatformActionListener, Handler.Callback{

    private TextView base_title;
    private Button base_rightbtn,base_returnbtn;
    private LinearLayout titlebar;
    private RelativeLayout base_titler;
    private LayoutInflater inflater;

    private LinearLayout phonelin;
    private LinearLayout passwordlin;
    private ImageView phoneimg;
    private ImageView passwordimg;
    private CheckBox checkremember;
    private TextView forgetnumber;
    private Button loginbut,registerbut;
    private ImageView otherloginimg;
    private Button  share_sina,share_qq,share_wechat;
    private EditText loginphonetxt,passwordtxt;

    private DisplayMetrics dm;
    private float scale;


    private static final int MSG_SMSSDK_CALLBACK = 1;
    /**
     * what values for messages posted to handler; they must stay distinct because handleMessage
     * switches on them.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR= 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    /**
     * Replaced by every login thread and later read by myHandler or stupHandler through getInput,
     * so it holds the response of whichever request ran last.
     */
    public UrLClient urlclient;
    private Json JsonGet = new Json();
    /**
     * Filled from the platform's user record in handleMessage and read by the StupThree thread and
     * loadIcon, so they must be set before StupThree starts.
     */
    private String myuserimg,myuserId,myusernick;

    /**
     * Created at the end of onCreate; the ShareSDK callbacks post to it.
     */
    private Handler handler;
    /**
     * Set in stupHandler just before loadIcon; loadIcon uploads this field rather than its path
     * argument, and the two name the same file only because they are assigned together.
     */
    private File myimgfile;
    private Bitmap mythreebit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        inflater = LayoutInflater.from(this);
        // The shared title bar layout is inflated on its own and appended into the titlebar
        // container, so its buttons and title are looked up on base_titler, not on the activity.
        base_titler = (RelativeLayout)inflater.inflate(R.layout.base_titlebar,null);
        titlebar = (LinearLayout)findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button)base_titler.findViewById(R.id.base_returnbtn);
        base_rightbtn = (Button)base_titler.findViewById(R.id.base_rightbtn);
        // The StaticData helpers take width and height pairs; views that should match get the same
        // pair, such as 582 by 80 for both input rows.
        StaticData.buttonScale(base_rightbtn,120,88,this);
        base_title = (TextView)base_titler.findViewById(R.id.base_title);
        base_title.setText("登录");
        StaticData.buttonScale(base_returnbtn,120,88,this);
        StaticData.linearLayoutScale(titlebar,640,88,this);

        phonelin = (LinearLayout)findViewById(R.id.phonelin);
        passwordlin = (LinearLayout)findViewById(R.id.passwordlin);
        phoneimg = (ImageView)findViewById(R.id.phoneimg);
        passwordimg = (ImageView)findViewById(R.id.passwordimg);
        checkremember = (CheckBox)findViewById(R.id.checkremember);
        forgetnumber = (TextView)findViewById(R.id.forgetnumber);
        // Underlines the forgot-password text through its Paint; setFlags replaces the whole flag
        // set rather than adding one flag.
        Paint pt=forgetnumber.getPaint();
        pt.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginbut = (Button)findViewById(R.id.loginbut);
        registerbut = (Button)findViewById(R.id.registerbut);
        otherloginimg = (ImageView)findViewById(R.id.otherloginimg);
        share_sina = (Button)findViewById(R.id.share_sina);
        share_qq = (Button)findViewById(R.id.share_qq);
        share_wechat=(Button)findViewById(R.id.share_wechat);
        loginphonetxt = (EditText)findViewById(R.id.loginphonetxt);
        passwordtxt =(EditText)findViewById(R.id.passwordtxt);

        StaticData.linearLayoutScale(phonelin,582,80,this);
        StaticData.linearLayoutScale(passwordlin,582,80,this);
        StaticData.imageViewScale(phoneimg,39,36,this);
        StaticData.imageViewScale(passwordimg,39,36,this);
        StaticData.checkBoxScale(checkremember,141,32,this);
        StaticData.buttonScale(loginbut,540,72,this);
        StaticData.buttonScale(registerbut,540,72,this);
        StaticData.imageViewScale(otherloginimg,639,27,this);
        StaticData.buttonScale(share_sina,100,132,this);
        StaticData.buttonScale(share_qq,100,132,this);
        StaticData.buttonScale(share_wechat,100,132,this);

        // Each listener is an inner class named after the view it serves.
        registerbut.setOnClickListener(new registerbut());
        forgetnumber.setOnClickListener(new forgetnumber());
        loginbut.setOnClickListener(new loginbut());
        checkremember.setOnClickListener(new checkclcik());

        //第三方登录
        share_sina.setOnClickListener(new share_sina());
        share_qq.setOnClickListener(new share_qq());
        share_wechat.setOnClickListener(new share_wechat());

        // Startup routing: the code treats the stored string "false" as nothing saved. A saved
        // JSESSIONID is copied into StaticData, and if mycheck is also saved the user is sent on
        // without touching the form.
        if(!UrlVO.getShareData("JSESSIONID",this).equals("false")){
            StaticData.JSESSIONID=UrlVO.getShareData("JSESSIONID",this);
            if(UrlVO.getShareData("mycheck",this).equals("false")){
                // Written as "1".equals(...) so that a missing regtype extra (null) falls to the
                // else branch; only "1" refills the form when mycheck is not saved.
                if("1".equals(getIntent().getStringExtra("regtype"))) {
                    loginphonetxt.setText(UrlVO.getShareData("phone", this));
                    passwordtxt.setText(UrlVO.getShareData("pwd", this));
                    checkremember.setChecked(true);
                }else{
                    loginphonetxt.setText("");
                    passwordtxt.setText("");
                    checkremember.setChecked(false);
                }
            }else{
                checkremember.setChecked(true);
                loginphonetxt.setText(UrlVO.getShareData("phone",this));
                passwordtxt.setText(UrlVO.getShareData("pwd",this));
                // When yindao is not saved, YinDaoActivity opens without finish(), so this screen
                // stays beneath it; otherwise MainActivity opens with FLAG_ACTIVITY_CLEAR_TOP and
                // this activity finishes.
                if(UrlVO.getShareData("yindao",this).equals("false")){
                    Intent i=new Intent(this, YinDaoActivity.class);
                    startActivity(i);
                }else{
                    Intent i=new Intent(this,MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("cuttid","0");
                    startActivity(i);
                    finish();
                }
                // Runs after either startActivity and registers the stored uid with JPush and the
                // MobclickAgent profile on every automatic sign-in.
                JPushInterface.setAliasAndTags(ManLogin.this, UrlVO.getShareData("uid",ManLogin.this),null);
                MobclickAgent.onProfileSignIn(UrlVO.getShareData("uid",ManLogin.this));
            }
        }else{
            // Without a saved session the static JSESSIONID is reset to empty, and the form is
            // refilled only if mycheck was saved.
            StaticData.JSESSIONID="";
            if(!UrlVO.getShareData("mycheck",this).equals("false")){
                checkremember.setChecked(true);
                loginphonetxt.setText(UrlVO.getShareData("phone",this));
                passwordtxt.setText(UrlVO.getShareData("pwd",this));
            }else{
                checkremember.setChecked(false);
                loginphonetxt.setText("");
                passwordtxt.setText("");
            }
        }

        // ShareSDK is initialised here, before any third-party button can call
        // ShareSDK.getPlatform.
        ShareSDK.initSDK(this);//初始化sdk
        handler = new Handler(this);
    }

    //登录数据
    private void loginData(final String url){
        new Thread(){
            public void run(){
                // The message is obtained before the try block so the catch block can still send
                // it with code 3.
                Message msg=myHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                    params.add(new BasicNameValuePair("phone",loginphonetxt.getText().toString().trim()));
                    params.add(new BasicNameValuePair("pwd",passwordtxt.getText().toString().trim()));
                    String type=urlclient.Postlogin(url,params,ManLogin.this);
                    // A null result throws here inside the try block and is reported as code 3.
                    if(type.equals("success")){
                        msg.what=0;
                    }else if(type.equals("failed")){
                        msg.what=1;
                    }else if(type.equals("error")){
                        msg.what=2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=3;
                }
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    //登录处理
    Handler myHandler=new Handler(){
        public String[] logindata;
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    // Reads the body that Postlogin left in urlclient; getJSON returns one value
                    // per key in loginkey order, so index 0 is success and index 1 is id.
                    String httpstr=urlclient.getInput();
                    if(httpstr!=null){
                        String[] loginkey={"success","id"};
                        logindata=JsonGet.getJSON(httpstr,loginkey);
                    }
                    // success is compared with the string "true"; on a match the id becomes the
                    // stored uid, which JPush and MobclickAgent then read back.
                    if(logindata[0].equals("true")){
                        UrlVO.saveShareData("uid",logindata[1].toString(),ManLogin.this);
                        //根据别名登录
                        JPushInterface.setAliasAndTags(ManLogin.this, UrlVO.getShareData("uid",ManLogin.this),null);
                        //友盟用户统计
                        MobclickAgent.onProfileSignIn(UrlVO.getShareData("uid",ManLogin.this));
                        //引导页
                        if(UrlVO.getShareData("yindao",ManLogin.this).equals("false")){
                            Intent i=new Intent(ManLogin.this, YinDaoActivity.class);
                            startActivity(i);
                        }else{
                            Intent i=new Intent(ManLogin.this,MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除活动window
                            i.putExtra("cuttid","0");
                            startActivity(i);
                            finish();//结束
                        }
                    }else{
                        // On failure the body is parsed again with err_code at index 2; only 1001,
                        // 1002 and 1003 show a toast, and any other code or a missing one shows
                        // nothing.
                        String[] wrongkey={"success","err_msg","err_code"};
                        String[] wrongdata=JsonGet.getJSON(httpstr,wrongkey);
                        if(wrongdata[2]!=null) {
                            if (wrongdata[2].equals("1001")) {
                                Toast.makeText(ManLogin.this, "账号或密码错误", 3000).show();
                            } else if (wrongdata[2].equals("1002")) {
                                Toast.makeText(ManLogin.this, "未注册", 3000).show();
                            } else if (wrongdata[2].equals("1003")) {
                                Toast.makeText(ManLogin.this, "上传参数为空", 3000).show();
                            }
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(ManLogin.this, "请检查账号密码是否正确", 3000).show();
                    break;
                // Codes 2 and 3 show the same network message, so a Postlogin "error" and a thrown
                // exception look the same to the user.
                case 2:
                    Toast.makeText(ManLogin.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(ManLogin.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //点击注册
    public class registerbut implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent i=new Intent(ManLogin.this, ManRegister.class);
            i.putExtra("pageid","1");
            startActivity(i);
        }
    }

    //忘记密码点击
    public class forgetnumber implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent i=new Intent(ManLogin.this, ManRegister.class);
            i.putExtra("pageid","2");
            startActivity(i);
        }
    }


    //登录点击
    public class loginbut implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Clears stupthree first so no third-party marker from an earlier attempt is left
            // behind. The remembered values are then saved or wiped to match the checkbox before
            // the request, so the saved phone and pwd are the ones actually sent.
            UrlVO.clearShareData("stupthree",ManLogin.this);
            //判断是否记住密码
            if(checkremember.isChecked()){
                UrlVO.saveShareData("mycheck","check",ManLogin.this);
                UrlVO.saveShareData("phone",loginphonetxt.getText().toString().trim(),ManLogin.this);
                UrlVO.saveShareData("pwd",passwordtxt.getText().toString().trim(),ManLogin.this);
            }else{
                UrlVO.clearShareData("mycheck",ManLogin.this);
                UrlVO.clearShareData("phone",ManLogin.this);
                UrlVO.clearShareData("pwd",ManLogin.this);
            }
            // The endpoint is Host_Url joined to Login_Url.
            loginData(UrlVO.Host_Url+UrlVO.Login_Url);
        }
    }

    //记住密码
    public class checkclcik implements View.OnClickListener{
        /**
         * Same save-or-clear as in loginbut, run on each click of the checkbox: unticking forgets
         * the stored phone and pwd at once, and ticking saves whatever is typed at that moment.
         */
        public void onClick(View v){
            if(checkremember.isChecked()){
                UrlVO.saveShareData("mycheck","check",ManLogin.this);
                UrlVO.saveShareData("phone",loginphonetxt.getText().toString().trim(),ManLogin.this);
                UrlVO.saveShareData("pwd",passwordtxt.getText().toString().trim(),ManLogin.this);
            }else{
                UrlVO.clearShareData("mycheck",ManLogin.this);
                UrlVO.clearShareData("phone",ManLogin.this);
                UrlVO.clearShareData("pwd",ManLogin.this);
            }
        }
    }

    /*新浪微博登录*/
    public class share_sina implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // stupthree records which button was used: "1" here, "2" for QQ and "3" for Wechat.
            // handleMessage uses "2" to choose the avatar key, and stupHandler uses the value to
            // tag the MobclickAgent sign-in.
            UrlVO.saveShareData("stupthree","1",ManLogin.this);
            Platform sina= ShareSDK.getPlatform(SinaWeibo.NAME);
            authorize(sina);
        }
    }
    /*QQ登录*/
    public class share_qq implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            UrlVO.saveShareData("stupthree","2",ManLogin.this);
            Platform qq=ShareSDK.getPlatform(QQ.NAME);
            authorize(qq);
        }
    }
    /*微信登录*/
    public class share_wechat implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.e("weixinweixinweixin","微信点击微信点击");
            UrlVO.saveShareData("stupthree","3",ManLogin.this);
            Platform wechat=ShareSDK.getPlatform(Wechat.NAME);
            authorize(wechat);
        }
    }


    /**
     * 授权操作
     * showUser 方法获取授权用户信息
     */
    private void authorize(Platform plat){
        // Registers this activity as the listener, calls SSOSetting(false) and asks for the user
        // profile with showUser(null); the outcome returns through onComplete, onError or onCancel
        // with action ACTION_USER_INFOR.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
        //成功得到授权或者账户信息后会从这里返回
        if (i == Platform.ACTION_USER_INFOR){
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[] {platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Only user-info failures are reported to the user; the stack trace is printed for every
        // action.
        if(i==Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        //取消授权后调用的方法
        if(i == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }


    //监听授权的信息
    @Override
    public boolean handleMessage(Message msg) {
        Log.e("msgmsgmsgmsgmsgmsg",msg.toString());
        // This method returns false in every case, so the Handler's own handleMessage also runs
        // after it.
        switch(msg.what) {
            // arg2 of 0 counts as failure before arg1 is checked; for arg1 3 the payload is posted
            // again as MSG_AUTH_COMPLETE under the name "SMSSDK", which that branch then passes to
            // ShareSDK.getPlatform.
            case MSG_SMSSDK_CALLBACK: {
                //短信验证回调
                if (msg.arg2 == 0) {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 2) {
                    Toast.makeText(this, "验证码已经发送", Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 3) {
                    Toast.makeText(this, "提交验证码成功", Toast.LENGTH_SHORT).show();
                    Message m = new Message();
                    m.what = MSG_AUTH_COMPLETE;
                    m.obj = new Object[] {"SMSSDK", (HashMap<String, Object>) msg.obj};
                    handler.sendMessage(m);
                }
            } break;
            case MSG_AUTH_CANCEL: {
                //取消授权
                Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
            } break;
            case MSG_AUTH_ERROR: {
                //错误授权
                Toast.makeText(this, "授权操作遇到错误", Toast.LENGTH_SHORT).show();
            } break;
            case MSG_AUTH_COMPLETE: {//完成授权
                Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
                // Unpacks the array built in onComplete: index 0 is the platform name and index 1
                // is the result map.
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];//用户信息数据

                //获取平台用户的信息
                Platform plat = ShareSDK.getPlatform(platform);
                // Id, nickname and icon come from the platform's stored record; only when
                // stupthree is "2" is the icon taken from the figureurl_qq_2 entry of the result
                // map instead.
                myuserId=plat.getDb().getUserId();
                if(UrlVO.getShareData("stupthree",this).equals("2")){
                    myuserimg=res.get("figureurl_qq_2").toString();
                }else{
                    myuserimg=plat.getDb().getUserIcon();
                }
                myusernick=plat.getDb().getUserName();
                // Nickname and icon URL are saved here even when the id turns out to be empty.
                UrlVO.saveShareData("myuserimg",myuserimg,this);
                UrlVO.saveShareData("myusernick",myusernick,this);

                // The platform's stored authorization is cleared only after its values have been
                // copied into fields, so StupThree still has them.
                plat.removeAccount();//删除授权信息
                // With no platform user id no server call is made, and the screen stays as it is.
                if (!TextUtils.isEmpty(myuserId)) {
                    StupThree(UrlVO.Host_Url+UrlVO.StupThree_Url);
                }
            } break;
        }
        return false;
    }

    //第三方登录
    private void StupThree(final String url){
        new Thread(){
            public void run(){
                Message msg=stupHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                    params.add(new BasicNameValuePair("openid",myuserId));
                    params.add(new BasicNameValuePair("openname",myusernick));
                    params.add(new BasicNameValuePair("openurl",myuserimg));
                    String type=urlclient.Postlogin(url,params,ManLogin.this);
                    if(type.equals("success")){
                        msg.what=0;
                    }else if(type.equals("failed")){
                        msg.what=1;
                    }else if(type.equals("error")){
                        msg.what=2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=3;
                }
                stupHandler.sendMessage(msg);
            }
        }.start();
    }

    //第三方登录处理
    Handler stupHandler=new Handler(){
        public String[] logindata;
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    String httpstr=urlclient.getInput();
                    Log.d("txtxtxtxxtxt",httpstr);
                    if(httpstr!=null){
                        String[] loginkey={"success","isfirst"};
                        logindata=JsonGet.getJSON(httpstr,loginkey);
                    }
                    if(logindata[0].equals("true")){
                        UrlVO.saveShareData("uid",JsonGet.getReturnValue(httpstr,"id"),ManLogin.this);
                        // An isfirst of "true" means the avatar is saved to IMGthree.jpg under
                        // getFilesDir and uploaded; loadIcon runs on its own thread, so navigation
                        // does not wait for it.
                        if(JsonGet.getReturnValue(httpstr,"isfirst").equals("true")) {
                            myimgfile = new File(getFilesDir(), "IMGthree.jpg");
                            //第一次登陆
                            loadIcon(myuserimg,myimgfile);
                            //跳转下一页
                            if (UrlVO.getShareData("yindao", ManLogin.this).equals("false")) {
                                Intent i = new Intent(ManLogin.this, YinDaoActivity.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(ManLogin.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除活动window
                                i.putExtra("cuttid", "0");
                                startActivity(i);
                                finish();
                            }
                            JPushInterface.setAliasAndTags(ManLogin.this, UrlVO.getShareData("uid", ManLogin.this), null);
                            // The stupthree marker picks the MobclickAgent provider tag: "1" gives
                            // WB, "2" gives QQ, and any other value gives WX.
                            if (UrlVO.getShareData("stupthree", ManLogin.this).equals("1")) {
                                MobclickAgent.onProfileSignIn("WB", UrlVO.getShareData("uid", ManLogin.this));
                            } else if (UrlVO.getShareData("stupthree", ManLogin.this).equals("2")) {
                                MobclickAgent.onProfileSignIn("QQ", UrlVO.getShareData("uid", ManLogin.this));
                            } else {
                                MobclickAgent.onProfileSignIn("WX", UrlVO.getShareData("uid", ManLogin.this));
                            }
                        }else{
                            //跳转下一页
                            if (UrlVO.getShareData("yindao", ManLogin.this).equals("false")) {
                                Intent i = new Intent(ManLogin.this, YinDaoActivity.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(ManLogin.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除活动window
                                i.putExtra("cuttid", "0");
                                startActivity(i);
                                finish();
                            }
                            JPushInterface.setAliasAndTags(ManLogin.this, UrlVO.getShareData("uid", ManLogin.this), null);
                            if (UrlVO.getShareData("stupthree", ManLogin.this).equals("1")) {
                                MobclickAgent.onProfileSignIn("WB", UrlVO.getShareData("uid", ManLogin.this));
                            } else if (UrlVO.getShareData("stupthree", ManLogin.this).equals("2")) {
                                MobclickAgent.onProfileSignIn("QQ", UrlVO.getShareData("uid", ManLogin.this));
                            } else {
                                MobclickAgent.onProfileSignIn("WX", UrlVO.getShareData("uid", ManLogin.this));
                            }
                        }
                    }else{
                        // Same error-code handling as myHandler: only 1001, 1002 and 1003 show a
                        // toast.
                        String[] wrongkey={"success","err_msg","err_code"};
                        String[] wrongdata=JsonGet.getJSON(httpstr,wrongkey);
                        if(wrongdata[2]!=null) {
                            if (wrongdata[2].equals("1001")) {
                                Toast.makeText(ManLogin.this, "账号或密码错误", 3000).show();
                            } else if (wrongdata[2].equals("1002")) {
                                Toast.makeText(ManLogin.this, "未注册", 3000).show();
                            } else if (wrongdata[2].equals("1003")) {
                                Toast.makeText(ManLogin.this, "上传参数为空", 3000).show();
                            }
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(ManLogin.this, "请检查账号密码是否正确", 3000).show();
                    break;
                case 2:
                    Toast.makeText(ManLogin.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(ManLogin.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //保存第三方图片，上传服务器
    public void loadIcon(final String userurl, final File path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL picUrl = new URL(userurl);
                    Bitmap userIcon = BitmapFactory.decodeStream(picUrl.openStream());
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(path);
                        userIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // The stream is flushed and closed in finally before the upload
                            // starts, so the upload reads the file as it was written.
                            out.flush();
                            out.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    String url = UrlVO.Host_Url + UrlVO.upterData_Url;
                    RequestParams params = new RequestParams();
                    params.put("file", myimgfile);
                    params.put("name", myusernick);
                    AsyncHttpClient client = new AsyncHttpClient();
                    if (!UrlVO.getShareData("JSESSIONID", ManLogin.this).equals("false")) {
                        client.addHeader("Cookie", UrlVO.getShareData("JSESSIONID", ManLogin.this));
                    }
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            Bundle data = new Bundle();
                            data.putString("response", response);
                            // A null or empty reply, or a null parse result, is ignored with no
                            // message.
                            if (response != null && !response.equals("")) {
                                String[] key = {"success"};
                                String[] logindata = JsonGet.getJSON(response, key);
                                if (logindata != null) {
                                    if (logindata[0].equals("true")) {
                                        Toast.makeText(ManLogin.this, "修改成功", 3000).show();
                                        finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            Toast.makeText(ManLogin.this, "网络访问异常 ", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm =
                        (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                    v.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch falls outside its bounds in window
     * coordinates; the comparisons are strict, so the edges count as outside. Example: a field at
     * left 20 and top 100 that is 300 wide and 80 high spans x 20 to 320 and y 100 to 180, so a
     * touch at (200, 150) keeps the keyboard and one at (200, 200) hides it. A null or
     * non-EditText view always returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //页面统计
    @Override
    protected void onResume() {
        super.onResume();
        //"Login"为当前页面名称标识
        MobclickAgent.onPageStart("Login");
        MobclickAgent.onResume(this);          //统计时长
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Login");
        MobclickAgent.onPause(this);
    }



}
