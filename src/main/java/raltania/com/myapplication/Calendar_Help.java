/*
 * Activity that shows a help list fetched from the server; tapping a row expands or collapses its
 * answer. onCreate builds the shared title bar. A user without a session is sent to the login
 * screen; otherwise, when online, a background request starts. The worker thread posts a code to
 * helpHandler: code 0 parses the response into helpListArr and builds the list, and the other
 * codes show error toasts. A focus check shows a one-time network alert when offline, and resume
 * and pause report the page to analytics.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Help_Adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Calendar_Help extends Activity {

    /**
     * Turns the response text into a list of maps, one per item.
     */
    private Json JsonGet = new Json();

    /**
     * Assigned by the worker thread in getHelpData and read on the main thread in case 0, after
     * the message has been sent.
     */
    private UrLClient urlclient;

    private AlertPopWindow alertpop;

    private LinearLayout titlebar;
    private RelativeLayout base_titler;
    /** 标题 */
    private TextView base_title;
    /** 返回按钮 */
    private Button base_returnbtn;
    /** 右按钮 */
    private Button base_rightbtn;

    private LayoutInflater inflater;

    private Help_Adapter hotAdapter;

    private ListView helplist;

    /** 创建数据源，从网络获取 */
    private ArrayList<HashMap<String, Object>> helpListArr;

    /**
     * Set once the offline alert has been shown, so later focus changes do not show it again;
     * nothing here resets it.
     */
    private boolean isopen;

    /**
     * Bound to the thread that creates the activity, so list and toast updates run on the UI
     * thread.
     */
    Handler helpHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // The body is read from the client the worker stored; a null body leaves any
                    // existing list unchanged.
                    String httpstr = urlclient.getInput();

                    // Fields taken from each JSON item; every item becomes a map with these three
                    // keys.
                    String[] helpkey = new String[] { "id", "content",
                            "title" };


                    if (httpstr != null) {

                        if (helpListArr != null)
                            helpListArr.clear();
                        helpListArr = new ArrayList<HashMap<String, Object>>();


                        helpListArr = JsonGet.getnotitleJSONArray(helpListArr,
                                httpstr, helpkey);


                        initlist();
                    }
                    break;
                case 1:
                    Toast.makeText(Calendar_Help.this, "解析失败", Toast.LENGTH_LONG).show();
                    break;
                // Codes 2 and 3 show the same toast: 2 is an "error" result from the client, 3 is
                // an exception thrown during the request.
                case 2:
                    Toast.makeText(Calendar_Help.this, "网络不给力", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(Calendar_Help.this, "网络不给力", Toast.LENGTH_LONG).show();
                    break;

            }
            super.handleMessage(msg);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_help);

        inflater = LayoutInflater.from(this);

        base_titler = (RelativeLayout) inflater.inflate(
                R.layout.base_titlebar, null);

        titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
        titlebar.addView(base_titler);

        base_returnbtn = (Button) base_titler
                .findViewById(R.id.base_returnbtn);

        base_returnbtn.setBackgroundResource(R.drawable.return_selector);

        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        StaticData.buttonScale(base_rightbtn, 120f, 88f, this);
        base_title.setText("帮助中心");
        StaticData
                .buttonScale(base_returnbtn, 120f, 88f, this);
        StaticData.linearLayoutScale(titlebar, 640f, 88f, this);


        helplist = (ListView) this.findViewById(R.id.helplist);
        base_returnbtn.setOnClickListener(new base_returnbtn());

        // The stored session value is the string "false" when there is none; then the login screen
        // opens and no request is made.
        if (UrlVO.getShareData("JSESSIONID", this).equals("false")) {
            // 登陆页面
            Intent i = new Intent(this, ManLogin.class);
            this.startActivity(i);
        } else {

            // No request is made offline; onWindowFocusChanged handles that case instead.
            if (UrlVO.isNetworkConnected(this)) {

                getHelpData(UrlVO.Host_Url + UrlVO.Help_Url);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (!UrlVO.isNetworkConnected(this)) {
                // 判断网络状态
                if (!isopen) {
                    if (alertpop != null) {
                        alertpop.dismiss();
                    }
                    alertpop = new AlertPopWindow(this, titlebar, "请打开网络", false);
                    isopen = true;
                }
            }
        }
    }

    /**
     * Builds a new adapter each time data arrives and installs a click handler that toggles the
     * row's check box. The checked state is stored per position in the adapter's mcheckflag.
     */
    public void initlist() {

        hotAdapter = new Help_Adapter(this, helpListArr);
        helplist.setAdapter(hotAdapter);
        helplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the holder that the adapter stored in the row's tag, so the row must have
                // been built by Help_Adapter.
                Help_Adapter.ViewHolder viewHolder = (Help_Adapter.ViewHolder) view.getTag();

                viewHolder.arrcheck.toggle();

                hotAdapter.mcheckflag.put(position, viewHolder.arrcheck.isChecked());
                if (viewHolder.arrcheck.isChecked()) {
                    // Expanding scales the title row to 99 units high with width 0 and shows the
                    // answer; collapsing only hides the answer.
                    StaticData.relativeLayoutScale(viewHolder.titlerel, 0f, 99f, Calendar_Help.this);
                    viewHolder.contenttxt.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.contenttxt.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Runs the request off the main thread and maps the client's result string to a message code:
     * "success" to 0, "failed" to 1, "error" to 2, any exception to 3. Any other string leaves
     * what at 0, the default for an obtained message, which the handler treats as success.
     */
    private void getHelpData(final String url) {
        new Thread() {
            public void run() {
                String type = "";
                // Obtained from helpHandler, so sendMessage delivers it there.
                Message msg = helpHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    type = urlclient.getSendCookiesData(url, Calendar_Help.this);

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
                helpHandler.sendMessage(msg);
            }
        }.start();
    }

    public class base_returnbtn implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Calendar_Help.this.finish();
        }
    }

    /**
     * onPageStart here is paired with onPageEnd under the same page name in onPause; the two must
     * stay balanced.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Help");
        MobclickAgent.onResume(this); // 基础指标统计
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Help");
        MobclickAgent.onPause(this);
    }

}
