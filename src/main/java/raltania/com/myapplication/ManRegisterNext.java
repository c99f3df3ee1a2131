/*
 * Drives the second step of a phone-account flow, where the user enters a password twice. The mode
 * comes from the "pageid" intent extra: "1" registers, "2" resets the password, and "3" rebinds a
 * phone. The previous step's phone, token and code extras are read once in onCreate and posted
 * with the password. Each action runs a blocking request on a new thread, posts a status code to
 * its own Handler, and that Handler reads the response body from the shared urlclient field on the
 * UI thread. The Handler then shows a toast or moves to the next screen.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;
import urlget.WrongCodeVO;

/**
 * Mode, credentials and the last response all live in instance fields, so the worker threads and
 * the Handlers only communicate through these fields and the Message status.
 */
public class ManRegisterNext extends Activity {
    private Button base_returnbtn, base_rightbtn;
    private TextView base_title;
    private RelativeLayout base_titler;
    private LayoutInflater inflater;
    private LinearLayout passwordlin, phonelin, titlebar, agreelin;
    private ImageView passwordimg, phoneimg;
    private EditText loginphonetxt, passwordtxt;
    private Button registerbut;
    /**
     * A single JSON helper is shared by all three Handlers; each call passes the keys it wants and
     * gets back an array in the same order.
     */
    private Json JsonGet = new Json();
    /**
     * These are filled from intent extras in onCreate and never changed afterwards. The worker
     * threads read them when they build request parameters.
     */
    private String code, pageid, token, phone;
    private CheckBox agreecheck;
    private TextView dealtxt;
    /**
     * Each worker thread replaces this field before it sends its message, so a Handler's getInput
     * call reads from the client of the most recent request.
     */
    public UrLClient urlclient;
    /**
     * Only releHandler assigns this field, and it keeps its last value between responses.
     */
    private String[] logindata;
    public ArrayList<HashMap<String, Object>> seekArr;
    /**
     * Builds the shared title bar, scales the views to fixed design sizes, wires the click
     * listeners, and then sets the labels for the requested mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manregisternext);
        inflater = LayoutInflater.from(this);
        // The title bar is inflated without a parent and then added to the titlebar container by
        // hand, so its buttons are looked up through base_titler rather than the activity.
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar,
                null);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        StaticData.buttonScale(base_rightbtn, 120, 88, this);
        base_title.setText("注册");
        StaticData.buttonScale(base_returnbtn, 120, 88, this);
        StaticData.linearLayoutScale(titlebar, 640, 88, this);

        phonelin = (LinearLayout)findViewById(R.id.phonelin);
        passwordlin = (LinearLayout)findViewById(R.id.passwordlin);
        phoneimg = (ImageView)findViewById(R.id.phoneimg);
        passwordimg = (ImageView)findViewById(R.id.passwordimg);
        registerbut = (Button)findViewById(R.id.registerbut);
        agreelin = (LinearLayout) findViewById(R.id.agreelin);
        agreecheck = (CheckBox) findViewById(R.id.agreecheck);
        // The agreement box starts checked, so modes "1" and "3" pass the agreement check unless
        // the user clears it.
        agreecheck.setChecked(true);
        loginphonetxt = (EditText)findViewById(R.id.loginphonetxt);
        passwordtxt = (EditText)findViewById(R.id.passwordtxt);
        dealtxt = (TextView) findViewById(R.id.dealtxt);
        StaticData.linearLayoutScale(phonelin, 582, 80, this);
        StaticData.linearLayoutScale(passwordlin, 582, 80, this);
        StaticData.imageViewScale(phoneimg, 39, 36, this);
        StaticData.imageViewScale(passwordimg, 39, 36, this);
        StaticData.buttonScale(registerbut, 540, 75, this);
        StaticData.checkBoxScale(agreecheck, 119, 32, this);

        base_returnbtn.setOnClickListener(new base_returnbtn());
        registerbut.setOnClickListener(new registerbut());
        dealtxt.setOnClickListener(new dealtxt());
        // pageid must be present, because the branch below calls equals on it directly.
        Intent i = getIntent();
        pageid = i.getStringExtra("pageid");
        phone = i.getStringExtra("phone");
        token = i.getStringExtra("token");
        code = i.getStringExtra("code");
        // Modes "1" and "3" show the agreement row and register labels. Mode "2" and any other
        // value hide the row and show the password-change labels. For example, pageid "2" gives
        // the title 修改密码 and the button text 完成.
        if (pageid.equals("1")) {
            agreelin.setVisibility(View.VISIBLE);
            base_title.setText("注册");
            registerbut.setText("注册");
        } else if (pageid.equals("2")) {
            agreelin.setVisibility(View.GONE);
            base_title.setText("修改密码");
            registerbut.setText("完成");
        } else if (pageid.equals("3")) {
            agreelin.setVisibility(View.VISIBLE);
            base_title.setText("注册");
            registerbut.setText("注册");
        } else {
            agreelin.setVisibility(View.GONE);
            base_title.setText("修改密码");
            registerbut.setText("完成");
        }
    }

    /**
     * Opens the ManDeal screen on top of this one; this activity stays on the stack.
     */
    public class dealtxt implements View.OnClickListener {
        public void onClick(View v) {
            Intent i = new Intent(ManRegisterNext.this, ManDeal.class);
            startActivity(i);
        }
    }

    /**
     * Each mode checks its input in a fixed order: the field is not empty, the two entries match
     * after trimming, the agreement is checked (modes "1" and "3" only), and the length is 6–16.
     * Only the first failing check shows a toast. A pageid that is not "1", "2" or "3" does
     * nothing here.
     */
    public class registerbut implements View.OnClickListener {
        public void onClick(View v) {
            if (pageid.equals("1")) {
                // Emptiness is tested on the untrimmed text, so input made only of spaces passes
                // here and is then caught by the length check after trimming.
                if (TextUtils.isEmpty(loginphonetxt.getText())) {
                    Toast.makeText(ManRegisterNext.this, "密码不能为空", 3000).show();
                } else if (!passwordtxt.getText().toString().trim()
                        .equals(loginphonetxt.getText().toString().trim())) {
                    Toast.makeText(ManRegisterNext.this, "两次输入密码不一致", 3000).show();
                } else if (!agreecheck.isChecked()) {
                    Toast.makeText(ManRegisterNext.this, "查看用户协议", 3000).show();
                } else {
                    // The two fields already match after trimming, so measuring loginphonetxt also
                    // limits the passwordtxt value that is sent. For example, "abc12" is 5
                    // characters and is rejected, while "abc123" is 6 and is accepted.
                    if (loginphonetxt.getText().toString().trim().length() >= 6
                            && loginphonetxt.getText().toString().trim()
                            .length() <= 16) {
                        Regpost(UrlVO.Host_Url + UrlVO.Reg_Url);
                    } else {
                        Toast.makeText(ManRegisterNext.this, "请输入6-16位密码", 3000).show();
                    }
                }
            } else if (pageid.equals("2")) {
                if (TextUtils.isEmpty(loginphonetxt.getText())) {
                    Toast.makeText(ManRegisterNext.this, "密码不能为空", 3000).show();
                } else if (!passwordtxt.getText().toString().trim()
                        .equals(loginphonetxt.getText().toString().trim())) {
                    Toast.makeText(ManRegisterNext.this, "两次输入密码不一致", 3000).show();
                } else {
                    if (loginphonetxt.getText().toString().trim().length() >= 6
                            && loginphonetxt.getText().toString().trim()
                            .length() <= 16) {
                        ForgetNumber(UrlVO.Host_Url + UrlVO.Forget_Url);
                    } else {
                        Toast.makeText(ManRegisterNext.this, "请输入6-16位密码", 3000).show();
                    }
                }
            }
            else if (pageid.equals("3")) {
                if (TextUtils.isEmpty(loginphonetxt.getText())) {
                    Toast.makeText(ManRegisterNext.this, "密码不能为空", 3000).show();
                } else if (!passwordtxt.getText().toString().trim()
                        .equals(loginphonetxt.getText().toString().trim())) {
                    Toast.makeText(ManRegisterNext.this, "两次输入密码不一致", 3000).show();
                } else if (!agreecheck.isChecked()) {
                    Toast.makeText(ManRegisterNext.this, "查看用户协议", 3000).show();
                } else {
                    if (loginphonetxt.getText().toString().trim().length() >= 6
                            && loginphonetxt.getText().toString().trim()
                            .length() <= 16) {
                        relePhoneData(UrlVO.Host_Url + UrlVO.Rele_Url);
                    } else {
                        Toast.makeText(ManRegisterNext.this, "请输入6-16位密码", 3000).show();
                    }
                }
            }
        }
    }

    /**
     * Closes this screen and returns to the previous step.
     */
    public class base_returnbtn implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    //重新换绑手机号
    private void relePhoneData(final String url) {
        // Posts phone, token and the trimmed password without a verification code. The network
        // call runs off the UI thread and only the status code is sent back to releHandler.
        new Thread() {
            @Override
            public void run() {
                // obtainMessage starts with what 0, so a type string other than the three tested
                // below is handled like "success".
                Message msg = releHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("phone", phone));
                    params.add(new BasicNameValuePair("token", token));
                    params.add(new BasicNameValuePair("pwd", passwordtxt.getText().toString().trim()));
                    // The returned type selects the status: "success" is 0, "failed" is 1 and
                    // "error" is 2. Any exception becomes 3.
                    String type = urlclient.postFormsendCookiesData(
                            url, params, ManRegisterNext.this);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                // The message is always sent, even after an exception, so the UI gets exactly one
                // answer for each tap.
                releHandler.sendMessage(msg);
            }
        }.start();

    }

    //注册
    private void Regpost(final String url) {
        // Registration is the only request that also sends the verification code that came from
        // the previous step.
        new Thread() {
            @Override
            public void run() {
                Message msg = regHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("phone", phone));
                    params.add(new BasicNameValuePair("token", token));
                    params.add(new BasicNameValuePair("code", code));
                    params.add(new BasicNameValuePair("pwd", passwordtxt.getText().toString().trim()));
                    // Uses regHttp instead of the generic post. The Handler later reads the body
                    // with getInput on this same client.
                    String type = urlclient.regHttp(
                            url, params, ManRegisterNext.this);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                regHandler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Password reset posts phone, token and the new password. It uses Postlogin and hands the
     * result to forgetHandler.
     */
    private void ForgetNumber(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = forgetHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("phone", phone));
                    params.add(new BasicNameValuePair("token", token));
                    params.add(new BasicNameValuePair("pwd", passwordtxt.getText().toString().trim()));
                    String type = urlclient.Postlogin(
                            url, params, ManRegisterNext.this);
                    if (type.equals("success")) {
                        msg.what = 0;
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                forgetHandler.sendMessage(msg);
            }
        }.start();

    }

    //Handler，重新换绑手机号
    Handler releHandler = new Handler() {
        // Runs on the UI thread, because the Handler is created while the activity is being
        // constructed. Status 0 parses the body; statuses 1, 2 and 3 only show a toast.
        @Override
        public void handleMessage(Message msg) {
            String[] loginkey;
            String[] wrongdata, wrongkey;
            //处理界面信息
            switch(msg.what){//获得消息
                case 0:
                    // The body is parsed only when it is not null. Otherwise logindata keeps its
                    // previous value.
                    String httpstr = urlclient.getInput();
                    if (httpstr != null) {
                        loginkey = new String[]{"success"};
                        logindata = JsonGet.getJSON(httpstr, loginkey);
                    }
                    // On success the "yindao" preference chooses the next screen. When it is
                    // "false" the guide activity opens and this one stays. Otherwise MainActivity
                    // opens with cuttid "0" and this screen finishes.
                    if (logindata[0].equals("true")) {
                        Toast.makeText(ManRegisterNext.this, "关联成功", 3000).show();
                        if(UrlVO.getShareData("yindao",ManRegisterNext.this).equals("false")){
                            Intent i = new Intent(ManRegisterNext.this,YinDaoActivity.class);
                            startActivity(i);
                        }else {
                            Intent i = new Intent(ManRegisterNext.this,
                                    MainActivity.class);
                            // CLEAR_TOP removes the activities above an existing MainActivity, so
                            // the earlier steps of this flow do not stay behind it.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("cuttid", "0");
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // The error code is the second requested key, err_code. Only 1001, 1002
                        // and 1003 have messages here; other codes give no toast.
                        wrongkey = new String[]{"success", "err_code"};
                        wrongdata = JsonGet.getJSON(httpstr, wrongkey);
                        if (wrongdata[1] != null) {
                            if (wrongdata[1].equals("1001")) {
                                Toast.makeText(ManRegisterNext.this, "手机号已被注册", 3000).show();
                            } else if (wrongdata[1].equals("1002")) {
                                Toast.makeText(ManRegisterNext.this, "验证码不正确", 3000).show();
                            }else  if (wrongdata[1].equals("1003")){
                                Toast.makeText(ManRegisterNext.this,"上传参数为空",3000).show();
                            }
                        }
                    }
                    break;
                // Status 1 comes from a "failed" type. Statuses 2 and 3 both show the same network
                // message.
                case 1:
                    Toast.makeText(ManRegisterNext.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(ManRegisterNext.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(ManRegisterNext.this, "网络不给力", 3000).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the registration result. On success it saves id, phone and password locally and
     * opens the login screen with regtype "1".
     */
    Handler regHandler = new Handler() {
        // Keeps its value between messages, so it holds the last parsed registration response.
        public String[] regdata;
        @Override
        public void handleMessage(Message msg) {
            String[] wrongdata, wrongkey;
            //处理界面信息
            switch(msg.what){//获得消息
                case 0:
                    String regstr = urlclient.getInput();
                    if (regstr != null) {
                        String[] codekey = new String[]{"success", "phone",
                                "id"};
                        regdata = JsonGet.getJSON(regstr, codekey);
                    }
                    // The keys were requested in the order success, phone, id, so index 2 is the
                    // account id.
                    if (regdata[0].equals("true")) {
                        //把登陆凭证保存到本地
                        UrlVO.saveShareData("id", regdata[2].toString(),
                                ManRegisterNext.this);
                        // The phone comes from the intent extra, and the password is read again
                        // from the field at the time the response arrives.
                        UrlVO.saveShareData("phone", phone,
                                ManRegisterNext.this);
                        UrlVO.saveShareData("pwd", passwordtxt.getText().toString().trim(),
                                ManRegisterNext.this);
                        // This screen is not finished here. Whether it is cleared depends on
                        // CLEAR_TOP finding a ManLogin instance below it.
                        Intent i = new Intent(ManRegisterNext.this, ManLogin.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("regtype", "1");
                        i.putExtra("cuttid", "0");
                        startActivity(i);
                    } else {
                        // Index 2 (err_code) is preferred and turned into a message by
                        // WrongCodeVO. When it is missing, the server's err_msg at index 1 is
                        // shown instead.
                        wrongkey = new String[]{"success", "err_msg",
                                "err_code"};
                        wrongdata = JsonGet.getJSON(regstr, wrongkey);
                        if (wrongdata[2] != null) {
                            Toast.makeText(ManRegisterNext.this,
                                    WrongCodeVO.getErrorcode(wrongdata[2]),
                                    3000).show();
                        } else {
                            Toast.makeText(ManRegisterNext.this, wrongdata[1], 3000)
                                    .show();
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(ManRegisterNext.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(ManRegisterNext.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(ManRegisterNext.this, "网络不给力", 3000).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    //Handler，忘记手机号密码
    Handler forgetHandler = new Handler() {
        // Keeps its value between messages, so it holds the last parsed reset response.
        public String[] forgetdata;
        @Override
        public void handleMessage(Message msg) {
            String[] wrongkey,wrongdata;
            switch (msg.what) {
                case 0:
                    // The body is parsed only when it is not null. Otherwise the previous
                    // forgetdata is checked.
                    String codestr = urlclient.getInput();
                    if (codestr != null) {
                        String[] codekey = new String[] { "success" };
                        forgetdata = JsonGet.getJSON(codestr, codekey);
                    }
                    if (forgetdata[0].equals("true")) {
                        Toast.makeText(ManRegisterNext.this, "密码修改成功", 3000)
                                .show();
                        UrlVO.saveShareData("phone", phone,
                                ManRegisterNext.this);
                        UrlVO.saveShareData("pwd", passwordtxt.getText().toString().trim(),
                                ManRegisterNext.this);
                        Intent i = new Intent(ManRegisterNext.this,
                                ManLogin.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("cuttid", "0");
                        i.putExtra("regtype", "1");
                        startActivity(i);
                    } else {
                        // Index 1 here is error_code, not err_code as in the other handlers. The
                        // codes 1003, 1004 and 1005 have messages that differ from those in
                        // releHandler.
                        wrongkey = new String[] { "err_msg", "error_code",
                                "success" };
                        wrongdata = JsonGet.getJSON(codestr, wrongkey);
                        //防止异常退出
                        if (wrongdata[1] != null) {
                            if (wrongdata[1].equals("1003")) {
                                Toast.makeText(ManRegisterNext.this, "手机号未注册",
                                        3000).show();
                            } else if (wrongdata[1].equals("1004")) {
                                Toast.makeText(ManRegisterNext.this, "上传参数为空",
                                        3000).show();
                            } else if (wrongdata[1].equals("1005")) {
                                Toast.makeText(ManRegisterNext.this, "验证码不正确",
                                        3000).show();
                            }
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(ManRegisterNext.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(ManRegisterNext.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(ManRegisterNext.this, "网络不给力", 3000).show();
                    break; 
                default:
                    break;

            }

            super.handleMessage(msg);
        }

    };

    /**
     * On each touch-down, hides the soft keyboard when an EditText has focus and the touch falls
     * outside it, and still delivers the touch. Other actions go to the window first and fall back
     * to onTouchEvent, the same as the Activity default.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatch;
        // Only ACTION_DOWN is checked, so a drag that starts inside the field and ends outside it
        // keeps the keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 获取输入法管理器实例
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 收起输入法
                    v.clearFocus(); // 清除焦点
                }
            }
            // The event is dispatched whether or not the keyboard was hidden, so a tap on another
            // field or button still takes effect.
            isDispatch = super.dispatchTouchEvent(ev); // 分发点击事件
        } else {
            isDispatch = getWindow().superDispatchTouchEvent(ev) ? true
                    : onTouchEvent(ev);
        }
        return isDispatch;
    }

    /**
     * Compares the event coordinates with the focused view's window rectangle, using strict
     * inequalities. For example, a field at left 20 and top 300 that is 582 by 80 covers x from 20
     * to 602 and y from 300 to 380. A touch at (100, 500) is outside it and returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean res;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 点击非编辑框区域时收起键盘
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {// 点击的是输入框位置，保留点击事件
                // A touch exactly on the field's edge fails the strict test and also hides the
                // keyboard.
                res = false;
            } else {
                res = true;
            }
        } else {
            // When nothing has focus, or the focused view is not an EditText, the keyboard is left
            // as it is.
            res = false;
        }
        return res;
    }

    /**
     * Starts the page-view and session timing for this screen under the label "RegisterNext".
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterNext"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    /**
     * Ends the "RegisterNext" page-view and pauses session timing, matching the calls in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterNext");
        MobclickAgent.onPause(this);
    }
}
