/*
 * Shows a private chat with one contact, whose id, name, image, date and flags arrive as intent
 * extras, and lets the user send replies. On create it opens the login screen if the stored
 * session is "false"; otherwise, when online, it posts a read request for the contact, and
 * clearHandler then marks the local contact row read and loads page 1 of the chat list. Each
 * network call runs on its own thread and reports a status code (0 success, 1 failed, 2 error, 3
 * exception) to a main-thread Handler. chatListHandler parses the reply into MessArr and builds or
 * feeds the adapter. Sending goes callbtn, ReplyData, then repHandler, which updates the local row
 * and reloads page 1. The fields page, MessArr, hotAdapter and mestype are shared between these
 * paths.
 */
package raltania.com.myapplication;

import DBPackage.SiPersonDBManager;
import DBPackage.SiPersonVO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.MessageChat_Adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import listcontrol.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * The list calls onRefresh on a pull-down and onLoadMore on a pull-up through the
 * IXListViewListener interface; both funnel into ChatData with the current page.
 */
public class Message_Chat extends Activity implements XListView.IXListViewListener{
    private LayoutInflater inflater;
    private RelativeLayout base_titler;
    private LinearLayout titlebar;
    private TextView base_title;
    private Button base_returnbtn,base_rightbtn;
    /**
     * Created by the getreadmessage and ReplyData threads; the handlers call getInput on it when
     * they receive code 0, so it holds whichever of those two requests started last.
     */
    public UrLClient urlclient;
    private String userid;
    private XListView meschatlist;
    private Json JsonGet = new Json();
    public String[] forgetdata;
    /**
     * The 1-based page sent with each list request. onLoadMore raises it, chatListHandler lowers
     * it after a failed load-more, and refresh or a successful send set it back to 1.
     */
    private int page = 1;
    private AlertPopWindow alertpop;
    private boolean isopen;
    /**
     * After each parsed page, this holds the sender id of the last row not written by the current
     * user.
     */
    public String tackid;
    public ArrayList<HashMap<String, Object>> ReplyArr;
    private ArrayList<HashMap<String, Object>> data;
    /**
     * The rows parsed from the chat-list JSON, each keyed by the seekkey names. The adapter is
     * built over this same list object.
     */
    public ArrayList<HashMap<String, Object>> MessArr;
    private MessageChat_Adapter hotAdapter;
    private RelativeLayout mess_bg;
    private EditText mess_kuang;
    private Button callbtn;
    /**
     * The contact's data, copied from the intent extras in onCreate. They go into every local
     * contact row this screen writes and are sent as the "id" parameter of every request.
     */
    private String recoid,reconame,recoimg,recounread,recodate,recoisdelete,recosuper;
    private SiPersonDBManager sipersondb;
    /**
     * Receives the getreadmessage result on the main thread. Every code loads the chat list; only
     * code 0 also writes the contact row as read.
     */
    Handler clearHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    urlclient.getInput();
                    // The database manager is created here once the read request succeeds, or by
                    // repHandler on a send if it did not; onDestroy closes whichever exists.
                    sipersondb = new SiPersonDBManager(Message_Chat.this);
                    SiPersonVO personvo = new SiPersonVO();
                    personvo.setUserid(recoid);
                    personvo.setOwnerid(UrlVO.getShareData("uid", Message_Chat.this));
                    personvo.setUsername(reconame);
                    personvo.setUserimg(recoimg);
                    // The row is stored as read ("false" unread), while isdelete keeps the value
                    // from the intent.
                    personvo.setIsunread("false");
                    personvo.setDatestr(recodate);
                    personvo.setIsdelete(recoisdelete);
                    personvo.setIssuper(recosuper);
                    sipersondb.update(personvo);
                    ChatData(UrlVO.Host_Url + UrlVO.ChatList_Url);
                    break;
                case 1:
                    ChatData(UrlVO.Host_Url + UrlVO.ChatList_Url);
                    break;
                case 2:
                    ChatData(UrlVO.Host_Url + UrlVO.ChatList_Url);
                    break;
                case 3:
                    ChatData(UrlVO.Host_Url + UrlVO.ChatList_Url);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * True while a send is in flight. callbtn starts no new send while it is set, and repHandler
     * clears it on every result code.
     */
    private boolean mestype = false;
    /**
     * 评论
     */
    Handler repHandler = new Handler(){
        public String[] forgetdata;
        @Override
        public void handleMessage(Message msg) {
            // onDestroy has closed the database, so a reply after it is dropped.
            if(isDestroyed()){
                return;
            }
            // Handles the send result. Only code 0 clears the input, hides the keyboard and
            // updates the local record; every outcome releases the mestype send guard.
            switch(msg.what){
                case 0:
                    // This read of the client's input is not used; only the status code matters
                    // here.
                    urlclient.getInput();
                    Toast.makeText(Message_Chat.this, "发送成功", 3000).show();
                    mess_kuang.setText("");
                    mestype = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(callbtn.getWindowToken(), 0);
                        callbtn.clearFocus();
                    }
                    ArrayList<SiPersonVO> siarr = new ArrayList<SiPersonVO>();
                    if (sipersondb == null) {
                        sipersondb = new SiPersonDBManager(Message_Chat.this);
                    }
                    // findUserid decides between insert and update. Both branches write isdelete
                    // as "false" instead of the intent's recoisdelete.
                    siarr = sipersondb.findUserid(recoid);
                    if (siarr.size() == 0) {
                        ArrayList<SiPersonVO> newsipersonarr = new ArrayList<SiPersonVO>();
                        SiPersonVO siperson = new SiPersonVO();
                        siperson.setUserid(recoid);
                        siperson.setUsername(reconame);
                        siperson.setUserimg(recoimg);
                        siperson.setIsunread("false");
                        siperson.setOwnerid(UrlVO.getShareData("uid", Message_Chat.this));
                        siperson.setDatestr(recodate);
                        siperson.setIsdelete("false");
                        siperson.setIssuper(recosuper);
                        newsipersonarr.add(siperson);
                        sipersondb.add(newsipersonarr);
                    } else {
                        SiPersonVO siperson = new SiPersonVO();
                        siperson.setUserid(recoid);
                        siperson.setUsername(reconame);
                        siperson.setUserimg(recoimg);
                        siperson.setIsunread("false");
                        siperson.setOwnerid(UrlVO.getShareData("uid", Message_Chat.this));
                        siperson.setDatestr(recodate);
                        siperson.setIsdelete("false");
                        siperson.setIssuper(recosuper);
                        sipersondb.update(siperson);
                    }
                    // The new message is on page 1, so the list reloads from there.
                    page = 1;
                    ChatData(UrlVO.Host_Url + UrlVO.ChatList_Url);
                    break;
                case 1:
                    Toast.makeText(Message_Chat.this, "解析失败", 3000).show();
                    mestype = false;
                    break;
                case 2:
                case 3:
                    mestype = false;
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * 列表加载
     */
    private boolean isfirstlist=false;
    /**
     * Runs for every list response. It always stops both the refresh and the load-more indicators
     * and stamps the current time, formatted year-month-day hour:minute, as the refresh time
     * before it looks at the result code.
     */
    Handler chatListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            meschatlist.stopRefresh();
            meschatlist.stopLoadMore();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date curDate = new Date(System.currentTimeMillis());
            String nowdatestr = formatter.format(curDate);
            meschatlist.setRefreshTime(nowdatestr);
            String httpstr;
            // A failed load-more steps the page back, so the next one asks for it again.
            if (msg.what != 0 && page > 1) {
                page--;
            }
            switch(msg.what){
                case 0:
                    httpstr = (String) msg.obj;
                    if(httpstr != null) {
                        // The fields pulled from each JSON object in the reply. fromuser__id is
                        // used just below to tell the user's own rows apart from the contact's.
                        String[] seekkey = {"fromuser__id", "fromuser__name", "fromuser__is_admin_2", "content","date","fromuser__img","id"};
                        // Page 1, or any page while no list is built yet, starts from an empty
                        // list. Later pages pass the existing list to the parser, so new rows join
                        // the rows already loaded.
                        if (page == 1 || hotAdapter == null) {
                            if(MessArr != null){
                                MessArr.clear();
                            }
                            MessArr = new ArrayList<HashMap<String, Object>>();
                        }
                        MessArr = JsonGet.getnotitleJSONArray(MessArr, httpstr, seekkey);
                        // Rows sent by the current user (fromuser__id equal to userid) leave
                        // tackid untouched. For example, with senders A, me, B, tackid ends as B.
                        for(int i=0;i<MessArr.size();i++){
                            if(MessArr.get(i).get("fromuser__id").equals(userid)){

                            }else{
                                tackid = MessArr.get(i).get("fromuser__id").toString();
                            }

                        }
                        // Page 1, or a page that arrives while no adapter is built, builds a new
                        // adapter. Later pages push the grown list into the existing adapter so the
                        // scroll position is kept.
                        if (page == 1 || hotAdapter == null) {
                            initlist();
                        } else {
                            hotAdapter.setData(MessArr);
                        }
                    }else{
                        // A success with no body still builds an adapter over whatever MessArr
                        // currently holds.
                        initlist();
                    }
                    break;
                case 1:
                    // Codes 1 to 3 only show a toast, so the rows already shown stay in place.
                    Toast.makeText(Message_Chat.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Message_Chat.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Message_Chat.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private DisplayImageOptions options;
    //初始化通用属性
    private void initImageUtil(){
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defa_pic)
                .cacheOnDisc(true)//该方法用来实现启用或禁用硬盘缓存功能。
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .showImageForEmptyUri(R.drawable.defa_pic) // 设置图片URI为空或是错误的时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)//该方法用来配置图片的颜色模式。
                .showImageOnFail(R.drawable.defa_pic)
                .build();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_chat);

        inflater = LayoutInflater.from(Message_Chat.this);
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        StaticData.buttonScale(base_rightbtn,120f,88f,Message_Chat.this);
        base_title.setText("私信");
        /**title导航设置*/
        StaticData.buttonScale(base_returnbtn,120f,88f,Message_Chat.this);
        StaticData.linearLayoutScale(titlebar,640f,88f,Message_Chat.this);
        meschatlist = (XListView)findViewById(R.id.meschatlist);
        meschatlist.setPullRefreshEnable(true);
        meschatlist.setPullLoadEnable(true);
        meschatlist.setXListViewListener(this);
        /**底部回复框*/
        mess_bg = (RelativeLayout)findViewById(R.id.mess_bg);
        mess_kuang = (EditText)findViewById(R.id.mess_kuang);
        /*点击编辑框光标还原处理*/
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mess_kuang.setSelection(mess_kuang.getText().length());
        callbtn = (Button)findViewById(R.id.callbtn);
        StaticData.buttonScale(callbtn,100f,80f,Message_Chat.this);
        StaticData.relativeLayoutScale(mess_bg,640f,80f,Message_Chat.this);
        StaticData.editTextScale(mess_kuang,446f,60f,Message_Chat.this);
        base_returnbtn.setOnClickListener(new base_returnbtn());
        callbtn.setOnClickListener(new callbtn());
        Intent i = getIntent();
        recoid = i.getStringExtra("recoid");
        reconame = i.getStringExtra("reconame");
        recoimg = i.getStringExtra("recoimg");
        recounread = i.getStringExtra("recounread");
        recodate = i.getStringExtra("recodate");
        recoisdelete = i.getStringExtra("recoisdelete");
        recosuper = i.getStringExtra("recosuper");
        initImageUtil();
        userid = UrlVO.getShareData("uid",Message_Chat.this);
        // A stored session value of "false" means no login, so the login screen opens and no
        // request is made from here.
        if(UrlVO.getShareData("JSESSIONID",Message_Chat.this).equals("false")){
            Intent j = new Intent(Message_Chat.this, ManLogin.class);
            startActivity(j);
        }else {
            // When offline, only the popup appears and no request starts, so the list stays empty
            // until a pull-down refresh.
            if (!UrlVO.isNetworkConnected(Message_Chat.this)) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new AlertPopWindow(Message_Chat.this, titlebar, "请打开网络", false);
            } else {
                //read message
                getreadmessage(UrlVO.Host_Url + UrlVO.readmessage_Url);
            }
        }
    }
    /**
     * 提示网络重新加载
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if(hasFocus){
            if(!UrlVO.isNetworkConnected(Message_Chat.this) && isopen==false){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop = new AlertPopWindow(Message_Chat.this, titlebar, "请打开网络", false);
                isopen = false;
            }
        }
    }
    /**
     * 已读消息
     * @param url
     */
    private void getreadmessage(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = clearHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id",recoid));
                    String type = urlclient.postFormsendCookiesData(url, params, Message_Chat.this);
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
                clearHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Builds a fresh adapter over MessArr each time it is called. It also sets isfirstlist so the
     * list's next onRefresh only stops the indicators instead of reloading, and it makes a tap on
     * any row hide the keyboard.
     */
    public void initlist() {
        hotAdapter = new MessageChat_Adapter(Message_Chat.this,MessArr,options);
        meschatlist.setAdapter(hotAdapter);
        isfirstlist = true;
        meschatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(callbtn.getWindowToken(), 0);
                    callbtn.clearFocus();
                }
            }
        });
    }
    /**
     * 数据请求
     * @param url
     */
    private void ChatData(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = chatListHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id",recoid));
                    params.add(new BasicNameValuePair("page",page+""));
                    String type = client.postFormsendCookiesData(url, params, Message_Chat.this);
                    if (type.equals("success")) {
                        msg.what = 0;
                        msg.obj = client.getInput();
                    } else if (type.equals("failed")) {
                        msg.what = 1;
                    } else if (type.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                chatListHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * 回复
     * @param url
     */
    private void ReplyData(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = repHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id",recoid));
                    params.add(new BasicNameValuePair("content",mess_kuang.getText().toString()));
                    String type = urlclient.postFormsendCookiesData(url, params, Message_Chat.this);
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
                repHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Closes this screen and returns to the one that opened it.
     */
    public class base_returnbtn implements View.OnClickListener {
        public base_returnbtn() {
        }
        @Override
        public void onClick(View v) {
            Message_Chat.this.finish();
        }
    }
    public class callbtn implements View.OnClickListener {
        public callbtn() {
        }
        @Override
        public void onClick(View v) {
            if (StaticData.Stringspace(mess_kuang.getText().toString())) {
                Toast.makeText(Message_Chat.this, "请先输入一些内容吧！", 3000).show();
                mess_kuang.setText("");
                mess_kuang.clearFocus();
            } else {
                if(mestype == false){
                    mestype = true;
                    ReplyData(UrlVO.Host_Url + UrlVO.Chat_Url);

                }
            }
        }
    }
    /*******************
     * 下拉加载
     ********************/
    @Override
    public void onRefresh() {
        if(isfirstlist == true){
            meschatlist.stopRefresh();
            meschatlist.stopLoadMore();
            isfirstlist = false;
        }else{
            page = 1;
            if(MessArr != null){
                MessArr.clear();
            }
            MessArr = new ArrayList<HashMap<String, Object>>();
            ChatData(UrlVO.Host_Url + UrlVO.ChatList_Url);
        }
    }


    @Override
    public void onLoadMore() {
        page += 1;
        ChatData(UrlVO.Host_Url + UrlVO.ChatList_Url);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the database is opened by a successful read request or by the first send
        if (sipersondb != null) {
            sipersondb.closeDB();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("Message");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("Message");
        MobclickAgent.onPause(this);
    }
}
