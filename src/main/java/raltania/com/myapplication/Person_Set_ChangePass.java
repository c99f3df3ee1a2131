/*
 * Lets a logged-in user change the login password: the screen builds a title bar and three
 * password rows, and the finish button checks the three fields in order before posting the old and
 * new password on a worker thread. The worker reduces the client's reply string to a code from 0
 * to 3 in a Message. myHandler, on the main thread, turns that code into a toast or, on confirmed
 * success, clears the stored session and sends the user to ManLogin. The urlclient field is shared
 * between the two: the worker creates it and the handler later reads its input, so the handler
 * relies on changeData having run first. Touches outside a focused EditText hide the keyboard, and
 * onResume and onPause report the page to analytics.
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
import android.widget.ImageView;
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

public class Person_Set_ChangePass extends Activity {
    private Button base_returnbtn,base_rightbtn;
    private TextView base_title;
    private RelativeLayout base_titler;
    private LinearLayout titlebar;
    private LayoutInflater inflater;
    private LinearLayout oldpasslin,newlin,newspassagin;
    private ImageView lock_icon,lock_icontwo,lock_iconthree;
    private EditText newpasstxt,newspassagintxt,oldpasstxt;
    private Button finishbtn;
    private AlertPopWindow alertpop;
    private Json JsonGet=new Json();
    public UrLClient urlclient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_set_changepass);

        //-----------------标题栏样式设置------------
        inflater=LayoutInflater.from(this);
        // The shared title bar layout is inflated with no parent and then added to the titlebar
        // container, so its buttons are looked up through base_titler rather than through the
        // activity.
        base_titler=(RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar=(LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn=(Button) base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        base_title=(TextView) base_titler.findViewById(R.id.base_title);
        base_title.setText("修改登录密码");
        base_rightbtn=(Button) base_titler.findViewById(R.id.base_rightbtn);
        StaticData.buttonScale(base_rightbtn, 120, 88, this);
        StaticData.buttonScale(base_returnbtn, 120, 88, this);
        StaticData.linearLayoutScale(titlebar, 640, 88, this);
        //---------------标题栏样式设置完成-----------------------


        oldpasslin=(LinearLayout)findViewById(R.id.oldpasslin);
        newlin=(LinearLayout)findViewById(R.id.newlin);
        newspassagin=(LinearLayout)findViewById(R.id.newspassagin);


        lock_icon=(ImageView)findViewById(R.id.lock_icon) ;
        lock_icontwo=(ImageView)findViewById(R.id.lock_icontwo) ;
        lock_iconthree=(ImageView)findViewById(R.id.lock_iconthree) ;

        finishbtn=(Button)findViewById(R.id.finishbtn) ;

        newpasstxt=(EditText)findViewById(R.id.newpasstxt) ;
        newspassagintxt=(EditText)findViewById(R.id.newspassagintxt);
        oldpasstxt=(EditText)findViewById(R.id.oldpasstxt) ;


        StaticData.linearLayoutScale(oldpasslin, 582, 80, this);
        StaticData.linearLayoutScale(newlin, 582, 80, this);
        StaticData.linearLayoutScale(newspassagin, 582, 80, this);


        StaticData.imageViewScale(lock_icon, 39, 36, this);
        StaticData.imageViewScale(lock_icontwo, 39, 36, this);
        StaticData.imageViewScale(lock_iconthree, 39, 36, this);

        StaticData.buttonScale(finishbtn, 570, 74, this);

        base_returnbtn.setOnClickListener(new base_returnbtn());
        finishbtn.setOnClickListener(new finishbtn());



    }
    //返回键跳转
    public class base_returnbtn implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();

        }
    }
    //完成跳转
    public class finishbtn implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks run top to bottom and only the first failing one shows a toast; every check
            // uses trimmed text, so a field holding only spaces counts as empty.
            if(oldpasstxt.getText().toString().trim().equals(""))
            {
                Toast.makeText(Person_Set_ChangePass.this, "请输入原始密码", 3000).show();
            }
            else
            if(newpasstxt.getText().toString().trim().equals(""))
            {
                Toast.makeText(Person_Set_ChangePass.this, "请输入新密码", 3000).show();
            }
            else
            if(newpasstxt.getText().toString().trim().length()<6||newpasstxt.getText().toString().trim().length()>16)
            {
                Toast.makeText(Person_Set_ChangePass.this, "请输入6-16位密码", 3000).show();

            }
            else
            if(newspassagintxt.getText().toString().trim().equals(""))
            {
                Toast.makeText(Person_Set_ChangePass.this, "请再次输入新密码", 3000).show();
            }
            else if(!(newspassagintxt.getText().toString().trim().equals(newpasstxt.getText().toString().trim())))
            {
                Toast.makeText(Person_Set_ChangePass.this, "输入新密码不一致", 3000).show();
            }

            else {
                // A stored JSESSIONID equal to the string "false" is treated as logged out, so the
                // user is sent to ManLogin instead of posting.
                if(UrlVO.getShareData("JSESSIONID", Person_Set_ChangePass.this).equals("false"))
                {
                    Intent j=new Intent(Person_Set_ChangePass.this,ManLogin.class);
                    startActivity(j);
                }
                else {
                    if (!UrlVO.isNetworkConnected(Person_Set_ChangePass.this)) {
                        // Any earlier popup is dismissed first, so repeated taps without network
                        // leave only the newest popup over the title bar.
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new AlertPopWindow(Person_Set_ChangePass.this, titlebar, "请打开网络", false);
                    } else {

                        changeData(UrlVO.Host_Url + UrlVO.ChangePsw_Url);

                    }
                }}
        }}
    //----------------------修改密码上传接口---------------
    private void changeData(final String url) {
        // The network call runs off the main thread; its only way back to the UI is the Message
        // sent to myHandler at the end.
        new Thread() {
            public void run() {
                // obtainMessage starts with what at its default of 0, so a reply string other than
                // the three checked below leaves 0 and is handled like success.
                Message msg=myHandler.obtainMessage();
                try {
                    urlclient=new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("oldpwd",oldpasstxt.getText().toString().trim()));
                    // newpwd is taken from the confirmation field, which the finish check has
                    // already shown to be equal to the new field after trimming.
                    params.add(new BasicNameValuePair("newpwd",newspassagintxt.getText().toString().trim()));
                    String type=urlclient.postFormsendCookiesData(url, params, Person_Set_ChangePass.this);
                    if(type.equals("success"))
                        msg.what=0;
                    else if(type.equals("failed"))
                        msg.what=1;
                    else if(type.equals("error"))
                        msg.what=2;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=3;
                }
                // The message is sent on every path, so each call to changeData delivers exactly
                // one message to the handler.
                myHandler.sendMessage(msg);
            };

        }.start();

    }
    //-------------发送到主线程------------------
    Handler myHandler = new Handler() {
        public String logindata[];
        public void handleMessage(Message msg) {
            // Code 0 is not enough on its own: the reply body is parsed, and only a "success"
            // value of "true" counts as a changed password.
            switch (msg.what) {case 0:
                String httpstr=urlclient.getInput();
                if(httpstr!=null){
                    String loginkey[]={"success"};
                    // getJSON is indexed in the order of the keys passed in: index 0 is success
                    // here, and index 1 is err_code in the failure branch.
                    logindata = JsonGet.getJSON(httpstr, loginkey);
                }
                if(logindata!=null&&"true".equals(logindata[0]))
                {
                    Toast.makeText(Person_Set_ChangePass.this, "修改成功", 3000).show();
                    // Clearing JSESSIONID and mycheck forces a fresh login with the new password;
                    // FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing ManLogin.
                    UrlVO.clearShareData("JSESSIONID", Person_Set_ChangePass.this);
                    UrlVO.clearShareData("mycheck", Person_Set_ChangePass.this);
                    Intent i=new Intent(Person_Set_ChangePass.this,ManLogin.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else {
                    String wrongkey[] = {"success", "err_code"};

                    String wrongdata[] = JsonGet.getJSON(httpstr, wrongkey);
                    // Only the err_code values 1001, 1002 and 1003 show a toast; any other code,
                    // or a missing err_code, shows nothing.
                    if (wrongdata != null && wrongdata[1] != null) {
                        if (wrongdata[1].equals("1001")) {//原密码错误
                            Toast.makeText(Person_Set_ChangePass.this, "原密码错误", 3000).show();
                        } else if (wrongdata[1].equals("1002")) {//未注册
                            Toast.makeText(Person_Set_ChangePass.this, "未注册", 3000).show();
                        } else if (wrongdata[1].equals("1003")) {//上传参数为空
                            Toast.makeText(Person_Set_ChangePass.this, "上传参数为空", 3000).show();
                        }
                    }
                }
                break;
                case 1:
                    Toast.makeText(Person_Set_ChangePass.this, "请检查账号密码是否正确", 3000).show();
                    break;
                // Codes 2 and 3 show the same weak-network toast.
                case 2:
                    Toast.makeText(Person_Set_ChangePass.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Person_Set_ChangePass.this, "网络不给力", 3000).show();
                    break;
                default:

                    break;
            }
            super.handleMessage(msg);
        }
    };



    /**
     * On each ACTION_DOWN, if the focused view is an EditText and the touch falls outside it, the
     * soft keyboard is hidden and focus is cleared before the event is passed on; all other
     * actions pass straight through.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    { if (ev.getAction() == MotionEvent.ACTION_DOWN) { View v = getCurrentFocus();
    if (isShouldHideInput(v, ev)) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);v.clearFocus(); }
    } return super.dispatchTouchEvent(ev); } // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true; } return onTouchEvent(ev); }

    /**
     * Returns true only when v is an EditText and the touch lies outside the box from
     * getLocationInWindow. For example, left 30, top 200, width 582 and height 80 give right 612
     * and bottom 280; a touch at (100, 300) fails y < 280, so the method returns true. The
     * comparisons are strict, so a touch exactly on the border counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event)
    { if (v != null && (v instanceof EditText)) { int[] leftTop =
            { 0, 0 }; v.getLocationInWindow(leftTop); int left = leftTop[0], top = leftTop[1], bottom = top+ v.getHeight(), right = left + v.getWidth(); if (event.getX() > left && event.getX() < right && event.getY() > top&& event.getY() < bottom) {// 点击EditText的事件，忽略它。
        return false;} else { return true; } } // 如果焦点不是EditText则忽略
        return false;
    }
    /**
     * The page start and end calls under "ChangePwd" are paired in onResume and onPause alongside
     * the session resume and pause calls.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChangePwd");

        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangePwd");
        MobclickAgent.onPause(this);
    }

}
