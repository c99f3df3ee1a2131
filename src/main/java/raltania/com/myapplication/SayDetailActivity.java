/*
 * Shows one say with its comments in a pull-to-refresh XListView, and lets the user like it and
 * post comments or replies. When the caller passes owner "me", the user can also edit or delete
 * it; otherwise the user can collect it. Each network action runs on a new Thread through
 * UrLClient and maps the outcome to Message.what 0 (body in obj), 1, 2 or 3 (exception), then
 * posts it to its own Handler, which updates the views. The shared list holds the say as row 0 and
 * comments from row 1 on. A load always fetches the say first, whose handler then asks for comment
 * page 1, and only page 1 builds the adapter. pagenum, list, kuangid and mestype are shared by the
 * handlers and listeners, and every reload after the first resets pagenum to 1 and swaps in a
 * fresh list before fetching again.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltania.adapter.SayDetailAdapter;
import com.raltania.staticpackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listcontrol.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * Receives onRefresh and onLoadMore from the XListView, and the adapter's click callback, which
 * opens the input box for a reply.
 */
public class SayDetailActivity extends Activity implements XListView.IXListViewListener,
        SayDetailAdapter.Callback {
    /*成员变量*/
    private Json JsonGet = new Json();
    /**
     * Comment page last requested. onLoadMore raises it before asking, a failed call for a later
     * page lowers it back, and every reload sets it to 1; page 1 is the only one that creates the
     * adapter.
     */
    private int pagenum = 1;
    private ProgressDialog dialog;
    /*成员变量end*/

    /*说说的控件*/
    private RelativeLayout saydetailtitlebar;
    private Button saydbackbtn;
    private Button saydrightbtn;
    private LinearLayout sayheartbtn;
    private ImageView sayheartimg;
    private TextView sayheartTxt;
    private XListView saydetaillist;
    private LinearLayout saymess_bg;
    private RelativeLayout saymess_content;
    /**
     * Input box shared by comments and replies; its hint names the reply target, and the worker
     * threads read its text at the moment they post.
     */
    private EditText saymess_kuang;
    private Button saycallbtn;
    /*说说的控件end*/

    /*除了list的数据*/
    private String owner;
    /**
     * Id of the say taken from the launching intent; the detail, comment list, collect, like,
     * delete and comment requests all send it as id, while a reply sends the chosen comment's id
     * instead.
     */
    private String sayid;
    /**
     * Picks what the send button posts: "0" comments on the say through RecData, any other value
     * replies through OtherMesData. setUI sets "0"; tapping a comment row or the adapter callback
     * sets "1".
     */
    private String kuangid;
    /*除了list的数据end*/

    /*列表数据*/
    private SayDetailAdapter adapter;
    /**
     * Row 0 is the say built by saydetailHandler and later rows are comments added page by page.
     * Reloads replace this reference, so the view only sees the new list once initlist wraps it in
     * a new adapter.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Set by initlist so that the next onRefresh only stops the indicators and clears the flag
     * instead of reloading.
     */
    private boolean isfirstlist = false;
    /*列表数据end*/

    /*发送消息标志*/
    private boolean mestype = false;
    /*发送消息标志end*/

    /*PopWindow*/
    private DeletePopWindow deletepop;
    /**
     * Both popups are kept in fields so that a later tap can dismiss the previous instance before
     * making another, which leaves at most one of each on screen.
     */
    private EditPopWindow editpop;

    /**
     * Full-screen confirmation that shows itself from its constructor. Touches outside it are not
     * taken, so only its sure and cancel buttons close it.
     */
    public class DeletePopWindow extends PopupWindow {
        private LinearLayout popupbg;
        private TextView popoutTxt;
        private Button surebtn, cancelbtn;

        public DeletePopWindow(final Context mContext, View parent) {
            super(parent);
            View view = View.inflate(mContext, R.layout.popup_back, null);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);
            // Showing happens inside the constructor, before the child views are looked up, so
            // creating the object is all a caller needs to do to display it.
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();


            popupbg = (LinearLayout) view.findViewById(R.id.popupbg);
            popoutTxt = (TextView) view.findViewById(R.id.popoutTxt);
            surebtn = (Button) view.findViewById(R.id.surebtn);
            cancelbtn = (Button) view.findViewById(R.id.cancelbtn);

            popoutTxt.setText("您确定要删除么？");
            //static
            StaticData.linearLayoutScale(popupbg, 560, 300, mContext);
            StaticData.buttonScale(surebtn, 240, 72, mContext);
            StaticData.buttonScale(cancelbtn, 240, 72, mContext);

            // Sends the delete with the say id and closes at once; deleteHandler leaves the screen
            // only when the reply's success field is "true".
            surebtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //删除说说
                    getdelete(UrlVO.Host_Url + UrlVO.deletesay_Url + "?id=" + sayid);
                    DeletePopWindow.this.dismiss();
                }
            });

            cancelbtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeletePopWindow.this.dismiss();
                }
            });
        }
    }

    /**
     * Drop-down menu shown under the right title button for the owner, with an edit entry and a
     * delete entry; a tap on its background or outside it closes it.
     */
    public class EditPopWindow extends PopupWindow {
        private Button sayeditbtn, saydeletebtn;
        private LinearLayout editsayback;

        public EditPopWindow(Context mContext, View parent) {
            super(parent);
            View view = View.inflate(mContext, R.layout.editsay_pop_window, null);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAsDropDown(parent);
            update();

            editsayback = (LinearLayout) view.findViewById(R.id.editsayback);
            sayeditbtn = (Button) view.findViewById(R.id.sayeditbtn);
            saydeletebtn = (Button) view.findViewById(R.id.saydeletebtn);

            //static
            StaticData.linearLayoutScale(editsayback, 135, 169, SayDetailActivity.this);

            sayeditbtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EditPopWindow.this.dismiss();
                    // Row 0 is the say; until it has loaded there is nothing to edit.
                    if (list.isEmpty()) {
                        return;
                    }
                    //移动到修改说说Acitvity
                    Intent i = new Intent(SayDetailActivity.this, EditSayActivity.class);
                    i.putExtra("sayid", sayid);
                    i.putExtra("title", list.get(0).get("title").toString());
                    i.putExtra("label", list.get(0).get("label").toString());
                    i.putExtra("label__name", list.get(0).get("label__name").toString());
                    i.putExtra("content", list.get(0).get("content").toString());
                    i.putExtra("img1", list.get(0).get("img1").toString());
                    i.putExtra("img2", list.get(0).get("img2").toString());
                    i.putExtra("img3", list.get(0).get("img3").toString());
                    i.putExtra("img4", list.get(0).get("img4").toString());
                    i.putExtra("img5", list.get(0).get("img5").toString());
                    i.putExtra("img6", list.get(0).get("img6").toString());
                    // onActivityResult checks request code 1; a RESULT_OK coming back from the
                    // edit screen reloads the say and its comments from page 1.
                    startActivityForResult(i, 1);
                }
            });
            // Replaces any open delete confirmation with a new one anchored to the title bar, then
            // closes this menu.
            saydeletebtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deletepop != null) {
                        deletepop.dismiss();
                    }
                    deletepop = new DeletePopWindow(SayDetailActivity.this, saydetailtitlebar);
                    EditPopWindow.this.dismiss();
                }
            });
            // A tap on the menu's own root view, outside the two buttons, closes it.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EditPopWindow.this.dismiss();
                }
            });
        }
    }
    /*PopWindow End*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say_detail);
        Intent i = getIntent();
        // Both extras come from the caller. owner must not be null because setTitle and the
        // handlers call equals on it, and the value "me" marks the user's own say.
        sayid = i.getStringExtra("sayid");
        owner = i.getStringExtra("owner");
        // Order matters: owner is read first because setTitle uses it, and setTitle and setUI fill
        // the view fields that the listener lines below use.
        setTitle();
        setUI();

        saydbackbtn.setOnClickListener(new saydbackclick());
        saydrightbtn.setOnClickListener(new collectclick());
        sayheartbtn.setOnClickListener(new sayheartclick());
        saycallbtn.setOnClickListener(new callbtn());

        //加载页面
        getsaydetail(UrlVO.Host_Url + UrlVO.saydetail_Url + "?id=" + sayid);
    }

    /*解析第一大块数据*/
    private void getsaydetail(final String url) {
        // Fetches the say on a new thread and hands the outcome to saydetailHandler; only the
        // handler touches views.
        new Thread() {
            @Override
            public void run() {
                // A message from obtainMessage starts with what 0 and obj null, so a client result
                // other than the three known strings arrives as code 0 with no body, and the
                // handler's null check treats that as no data.
                Message msg = saydetailHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, SayDetailActivity.this);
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

                saydetailHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created as a field of the activity, so it runs on the main thread. On code 0 with a body it
     * builds row 0, updates the title bar and starts the request for comment page pagenum.
     */
    Handler saydetailHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Both pull indicators stop whatever the outcome, including the error codes.
            stopload();
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;
                    // With a null or "[]" body no row is added and no comments are requested, so
                    // the adapter is neither created nor updated.
                    if (httpstr != null && !httpstr.equals("[]")) {
                        // Each value is stored as returned by getReturnValue. Later code parses
                        // raisenum as an int, and compares israise and iscol with "true".
                        HashMap<String, Object> detailmap = new HashMap<String, Object>();
                        detailmap.put("label__name", JsonGet.getReturnValue(httpstr, "label__name"));
                        detailmap.put("img1", JsonGet.getReturnValue(httpstr, "img1"));
                        detailmap.put("img2", JsonGet.getReturnValue(httpstr, "img2"));
                        detailmap.put("img3", JsonGet.getReturnValue(httpstr, "img3"));
                        detailmap.put("img4", JsonGet.getReturnValue(httpstr, "img4"));
                        detailmap.put("img5", JsonGet.getReturnValue(httpstr, "img5"));
                        detailmap.put("img6", JsonGet.getReturnValue(httpstr, "img6"));
                        detailmap.put("user__img",
                                JsonGet.getReturnValue(httpstr, "user__img"));
                        detailmap.put("title",
                                JsonGet.getReturnValue(httpstr, "title"));
                        detailmap.put("id",
                                JsonGet.getReturnValue(httpstr, "id"));
                        detailmap.put("label",
                                JsonGet.getReturnValue(httpstr, "label"));
                        detailmap.put("content",
                                JsonGet.getReturnValue(httpstr, "content"));
                        detailmap.put("raisenum",
                                JsonGet.getReturnValue(httpstr, "raisenum"));
                        detailmap.put("label__color",
                                JsonGet.getReturnValue(httpstr, "label__color"));
                        detailmap.put("user__name",
                                JsonGet.getReturnValue(httpstr, "user__name"));
                        detailmap.put("user",
                                JsonGet.getReturnValue(httpstr, "user"));
                        detailmap.put("date",
                                JsonGet.getReturnValue(httpstr, "date"));
                        detailmap.put("colnum",
                                JsonGet.getReturnValue(httpstr, "colnum"));
                        detailmap.put("israise",
                                JsonGet.getReturnValue(httpstr, "israise"));
                        detailmap.put("user__is_superuser",
                                JsonGet.getReturnValue(httpstr, "user__is_admin_2"));
                        detailmap.put("iscol",
                                JsonGet.getReturnValue(httpstr, "iscol"));
                        detailmap.put("talknum",
                                JsonGet.getReturnValue(httpstr, "talknum"));
                        // Appended to the list; onCreate starts with an empty list and every
                        // reload passes in a new empty one, so the say always lands at index 0.
                        list.add(detailmap);

                        //设置点赞数
                        sayheartTxt.setText(JsonGet.getReturnValue(httpstr, "raisenum"));

                        // The owner's right button becomes the menu icon. For anyone else it shows
                        // the collect state read from iscol, replacing the uncollected default set
                        // in setTitle.
                        if (owner.equals("me")) {
                            //设置右键
                            saydrightbtn.setBackgroundResource(R.drawable.opensay_btn);
                        } else {
                            if (JsonGet.getReturnValue(httpstr, "iscol").equals("true")) {
                                //已经收藏
                                saydrightbtn.setBackgroundResource(R.drawable.saycollectok);
                            } else {
                                //未收藏
                                saydrightbtn.setBackgroundResource(R.drawable.saycollectno);
                            }
                        }
                        //成功 去解析评论
                        getsayreplydetail(UrlVO.Host_Url + UrlVO.getsayreply_Url +
                                "?id=" + sayid + "&page=" + pagenum);
                    }
                    break;
                // Codes 1 to 3 only show a toast: 1 says parsing failed, and 2 (an error result)
                // and 3 (an exception) both report a weak network.
                case 1:
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //解析评论
    private void getsayreplydetail(final String url) {
        // Fetches one page of comments on a new thread, with the page number already in the URL,
        // and hands the outcome to saydetailreplyHandler.
        new Thread() {
            @Override
            public void run() {
                Message msg = saydetailreplyHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, SayDetailActivity.this);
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

                saydetailreplyHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the main thread. It appends a comment page to the list, then either builds the
     * adapter (page 1) or passes the grown list to the existing adapter (later pages).
     */
    Handler saydetailreplyHandler = new Handler() {
        public void handleMessage(Message msg) {
            stopload();
            // A failed load-more steps the page back, so the next pull asks for that page again.
            if (msg.what != 0 && pagenum > 1) {
                pagenum--;
            }
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;
                    // An empty page 1 still calls initlist, so a say with no comments is shown
                    // alone; an empty later page changes nothing and leaves pagenum at the page
                    // just asked for.
                    if (httpstr != null && !httpstr.equals("[]")) {
                        //获得评论
                        String[] replykey = {
                                "user__is_admin_2", "user__img", "user__name", "fcomment", "content"
                                , "user", "date", "id"
                        };
                        // The parser receives the current list and its return value replaces it,
                        // taking only the eight listed keys for each comment.
                        list = JsonGet.getnotitleJSONArray(list, httpstr, replykey);
                        // Starts at 1 so that row 0, the say, keeps its fields. Every comment row,
                        // earlier pages included, is set to isopen "false" each time a page
                        // arrives.
                        for (int i = 1; i < list.size(); i++) {
                            HashMap<String, Object> replymap = list.get(i);
                            replymap.put("isopen", "false");
                            list.set(i, replymap);
                        }
                        // After a reload pagenum is 1, so a new adapter is made around this list.
                        // After one pull-up pagenum is 2, and setmoredata gets the whole list, say
                        // plus both pages.
                        if (pagenum == 1) {
                            initlist();
                        } else {
                            adapter.setmoredata(list);
                        }
                    } else {
                        //没评论
                        if (pagenum == 1) {
                            initlist();
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /*解析第一大块数据end*/

    /*title的控件*/
    private void setTitle() {
        // Binds the title bar and sizes it through the StaticData scale helpers. Until the say
        // loads, a non-owner sees the uncollected icon.
        saydetailtitlebar = (RelativeLayout) findViewById(R.id.saydetailtitlebar);
        saydbackbtn = (Button) findViewById(R.id.saydbackbtn);
        saydrightbtn = (Button) findViewById(R.id.saydrightbtn);
        sayheartbtn = (LinearLayout) findViewById(R.id.sayheartbtn);
        sayheartimg = (ImageView) findViewById(R.id.sayheartimg);
        sayheartTxt = (TextView) findViewById(R.id.sayheartTxt);
        //static
        StaticData.relativeLayoutScale(saydetailtitlebar, 0, 88, SayDetailActivity.this);
        StaticData.buttonScale(saydbackbtn, 120, 88, SayDetailActivity.this);
        StaticData.buttonScale(saydrightbtn, 80, 88, SayDetailActivity.this);
        StaticData.imageViewScale(sayheartimg, 35, 30, SayDetailActivity.this);

        if (owner.equals("me")) {
            //设置右键
            saydrightbtn.setBackgroundResource(R.drawable.opensay_btn);
        } else {
            //未收藏
            saydrightbtn.setBackgroundResource(R.drawable.saycollectno);
        }
    }

    /*title的控件end*/
    /*说说的控件*/
    private void setUI() {
        // Both pull-down refresh and pull-up load more are enabled, and this activity receives
        // onRefresh and onLoadMore.
        saydetaillist = (XListView) findViewById(R.id.saydetaillist);
        saydetaillist.setPullRefreshEnable(true);
        saydetaillist.setPullLoadEnable(true);
        saydetaillist.setXListViewListener(this);

        saymess_bg = (LinearLayout) findViewById(R.id.saymess_bg);
        saymess_content = (RelativeLayout) findViewById(R.id.saymess_content);
        saymess_kuang = (EditText) findViewById(R.id.saymess_kuang);
        saycallbtn = (Button) findViewById(R.id.saycallbtn);

        //static
        StaticData.linearLayoutScale(saymess_bg, 0, 80, SayDetailActivity.this);
        StaticData.relativeLayoutScale(saymess_content, 520, 60, SayDetailActivity.this);

        // Sends start as comments on the say until a comment is chosen as the reply target.
        kuangid = "0";
    }
    /*说说的控件end*/

    private void initlist() {
        // Each load that succeeds ends here once page 1 of comments has been handled, because only
        // a new adapter brings the latest list reference into the view.
        adapter = new SayDetailAdapter(this, list, this);
        saydetaillist.setAdapter(adapter);
        // The flag makes the next onRefresh call stop the indicators without starting another
        // load.
        isfirstlist = true;

        saydetaillist.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list index is position - 1 and index 0 is the say, so tapping the say does
                // nothing. For example, position 3 picks list row 2, a comment, as the reply
                // target.
                if (position - 1 != 0) {
                    // The target comment id and its author go into static fields of
                    // SayDetailAdapter, and OtherMesData reads them when the reply is sent.
                    SayDetailAdapter.othertlckid = list.get(position - 1).get("id").toString();
                    SayDetailAdapter.touserid = list.get(position - 1).get("user").toString();
                    //显示键盘
                    kuangid = "1";
                    saymess_kuang.setFocusable(true);
                    saymess_kuang.setFocusableInTouchMode(true);
                    saymess_kuang.requestFocus();
                    // The hint becomes "回复" (reply) followed by the author name, so the user sees
                    // whom the next send goes to.
                    saymess_kuang.setHint("回复" + list.get(position - 1).get("user__name").toString());
                    // The keyboard is requested 100 ms later from a Timer thread, after the focus
                    // request above.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) saymess_kuang.getContext()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(saymess_kuang, 0);
                        }

                    }, 100);
                }
            }
        });
    }

    /*评论的点击事件*/
    public class callbtn implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Text that StaticData.Stringspace flags is refused with a toast saying a comment
            // can't be empty, and the box is emptied and loses focus.
            if (StaticData.Stringspace(saymess_kuang.getText().toString())) {
                Toast.makeText(SayDetailActivity.this, "评论不能为空", 3000)
                        .show();
                saymess_kuang.setText("");
                saymess_kuang.clearFocus();
            } else {
                // mestype is set before the request so further taps send nothing while it runs;
                // recHandler and otherHandler clear it when the send's reply comes.
                if (!mestype) {
                    mestype = true;
                    // With kuangid "0" the text becomes a comment on the say; otherwise it becomes
                    // a reply to the comment tapped last.
                    if (kuangid.equals("0")) {
                        RecData(UrlVO.Host_Url + UrlVO.replysay_Url);
                    } else {
                        OtherMesData(UrlVO.Host_Url + UrlVO.commentreplysay_Url);
                    }
                }
            }
        }
    }

    /**
     * Posts a comment, sending the say id and the box text as form fields, and passes codes 0 to 3
     * to recHandler the same way the other workers do.
     */
    private void RecData(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = recHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", sayid));
                    // The text is read on this worker thread when it runs, not at the moment the
                    // button was tapped.
                    params.add(new BasicNameValuePair("content", saymess_kuang.getText().toString()));
                    String type = client.postFormsendCookiesData(url, params, SayDetailActivity.this);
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

                recHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Handles the result of a comment on the say. Only a body whose success field is "true" clears
     * the box, hides the keyboard and reloads everything.
     */
    Handler recHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The send is over, whatever its outcome, so the next tap may send again.
            mestype = false;
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;

                    // A null body or a success field other than "true" leaves the text in the box
                    // so the user can try again.
                    if (httpstr != null) {
                        if (JsonGet.getReturnValue(httpstr, "success").equals("true")) {
                            //发送成功 改变界面
                            Toast.makeText(SayDetailActivity.this, "发送成功", 3000)
                                    .show();
                            saymess_kuang.setText("");
                            mestype = false;
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(saycallbtn.getWindowToken(), 0);
                                saycallbtn.clearFocus();
                            }
                            // Position 1 is the say's row, given the one-position offset the item
                            // listener uses.
                            saydetaillist.setSelection(1);
                            //重新加载界面
                            pagenum = 1;
                            // Clearing the old list empties the adapter that still holds it. A new
                            // list is then made and the say is fetched again, which chains on to
                            // comment page 1 and a new adapter.
                            if (list != null) {
                                list.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            list = new ArrayList<HashMap<String, Object>>();
                            getsaydetail(UrlVO.Host_Url + UrlVO.saydetail_Url + "?id=" + sayid);
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts a reply. The comment id and its author come from SayDetailAdapter.othertlckid and
     * touserid, as left by the last comment tap or adapter callback.
     */
    private void OtherMesData(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = otherHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", SayDetailAdapter.othertlckid));
                    params.add(new BasicNameValuePair("touserid", SayDetailAdapter.touserid));
                    params.add(new BasicNameValuePair("content", saymess_kuang.getText().toString()));
                    String type = client.postFormsendCookiesData(url, params, SayDetailActivity.this);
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

                otherHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Handles the result of a reply, with the same clear, hide, scroll and reload steps as
     * recHandler.
     */
    Handler otherHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The send is over, whatever its outcome, so the next tap may send again.
            mestype = false;
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;

                    // A reply the server refuses keeps the text in the box and the list as it is.
                    if (!JsonGet.getReturnValue(httpstr, "success").equals("true")) {
                        break;
                    }
                    //发送成功 改变界面
                    Toast.makeText(SayDetailActivity.this, "发送成功", 3000)
                            .show();
                    saymess_kuang.setText("");
                    mestype = false;
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(saycallbtn.getWindowToken(), 0);
                        saycallbtn.clearFocus();
                    }
                    // Scrolls to the say's row before the list is emptied and fetched again from
                    // page 1.
                    saydetaillist.setSelection(1);
                    //重新加载界面
                    pagenum = 1;
                    if (list != null) {
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    list = new ArrayList<HashMap<String, Object>>();
                    getsaydetail(UrlVO.Host_Url + UrlVO.saydetail_Url + "?id=" + sayid);
                    break;
                case 1:
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /*评论的点击事件end*/

    /*xlist的事件*/
    public void onRefresh() {
        // Right after initlist the first refresh call only stops the indicators and clears the
        // flag. Any later pull resets to page 1, empties the old list and fetches the say again.
        if (isfirstlist) {
            stopload();
            isfirstlist = false;
        } else {
            //刷新 说说 评论
            pagenum = 1;
            if (list != null) {
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            list = new ArrayList<HashMap<String, Object>>();
            getsaydetail(UrlVO.Host_Url + UrlVO.saydetail_Url + "?id=" + sayid);
        }
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, so the URL asks for the next one. For example,
        // with pagenum 1 it sends page=2, and saydetailreplyHandler lowers it back to 1 if that
        // call returns codes 1 to 3.
        pagenum = pagenum + 1;
        //加载更多评论
        getsayreplydetail(UrlVO.Host_Url + UrlVO.getsayreply_Url + "?id=" + sayid + "&page=" + pagenum);
    }

    /**
     * Ends both XListView animations and stamps the refresh label with the current time as
     * yyyy-MM-dd HH:mm in the device's default zone.
     */
    private void stopload() {
        saydetaillist.stopRefresh();
        saydetaillist.stopLoadMore();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String nowdatestr = formatter.format(curDate);

        saydetaillist.setRefreshTime(nowdatestr);
    }
    /*xlist的事件end*/

    /*回复*/
    @Override
    public void click(View v) {
        //显示键盘
        kuangid = "1";
        // Same keyboard steps as a comment tap in initlist, but the hint takes
        // SayDetailAdapter.othername. This method doesn't set the reply target; it stays whatever
        // othertlckid and touserid hold.
        saymess_kuang.setFocusable(true);
        saymess_kuang.setFocusableInTouchMode(true);
        saymess_kuang.requestFocus();
        saymess_kuang.setHint("回复" + SayDetailAdapter.othername);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) saymess_kuang.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(saymess_kuang, 0);
            }

        }, 100);
    }
    /*回复end*/

    /*收藏和点赞事件*/
    private class collectclick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // For the owner the right button opens the edit menu, closing any open one; for anyone
            // else it toggles collect on the say.
            if (owner.equals("me")) {
                if (editpop != null) {
                    editpop.dismiss();
                }
                editpop = new EditPopWindow(SayDetailActivity.this, saydrightbtn);
            } else {
                // Row 0 is the say; until it has loaded there is nothing to collect.
                if (list.isEmpty()) {
                    return;
                }
                // The button stays disabled until collectHandler answers, and each of the codes 0
                // to 3 there enables it again.
                saydrightbtn.setClickable(false);
                saydrightbtn.setEnabled(false);
                // The request is chosen from row 0's iscol: "true" sends the cancel URL, and any
                // other value sends the collect URL.
                if (list.get(0).get("iscol").toString().equals("true")) {
                    //取消收藏
                    collectdata(UrlVO.Host_Url + UrlVO.cancelcollectsay_Url + "?id=" + sayid);
                } else {
                    //收藏
                    collectdata(UrlVO.Host_Url + UrlVO.collectsay_Url + "?id=" + sayid);
                }
            }
        }
    }

    private class sayheartclick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Row 0 is the say; until it has loaded there is nothing to like.
            if (list.isEmpty()) {
                return;
            }
            // Disabled until the like request answers; cancelraiseHandler and raiseHandler enable
            // it again for each of the codes 0 to 3.
            sayheartbtn.setClickable(false);
            sayheartbtn.setEnabled(false);
            // The request is chosen from row 0's israise: "true" cancels the like, and any other
            // value likes the say.
            if (list.get(0).get("israise").toString().equals("true")) {
                //取消点赞
                cancelraisedata(UrlVO.Host_Url + UrlVO.cancelraisesay_Url + "?id=" + sayid);
            } else {
                //点赞
                raisedata(UrlVO.Host_Url + UrlVO.raisesay_Url + "?id=" + sayid);
            }
        }
    }

    /*
        收藏
     */
    private void collectdata(final String url) {
        // Sends the collect or cancel request on a new thread and hands the outcome to
        // collectHandler.
        new Thread() {
            @Override
            public void run() {
                Message msg = collectHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, SayDetailActivity.this);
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

                collectHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the main thread. It re-enables the right button, and flips the collect state only
     * when the server confirms.
     */
    Handler collectHandler = new Handler() {
        public void handleMessage(Message msg) {
            stopload();
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;

                    if (httpstr != null && !httpstr.equals("[]")) {
                        saydrightbtn.setClickable(true);
                        saydrightbtn.setEnabled(true);
                        // Only a success field of "true" flips row 0's iscol and the icon. The
                        // flip reads the old value, so "true" becomes false and anything else
                        // becomes true.
                        if (JsonGet.getReturnValue(httpstr, "success").equals("true")) {
                            HashMap<String, Object> collectmap = list.get(0);
                            if (list.get(0).get("iscol").toString().equals("true")) {
                                // Stored as a Boolean; its toString gives "true" or "false", so
                                // the string comparisons in collectclick and here still work.
                                collectmap.put("iscol", false);
                                saydrightbtn.setBackgroundResource(R.drawable.saycollectno);
                                Toast.makeText(SayDetailActivity.this, "已取消收藏", 3000)
                                        .show();
                            } else {
                                collectmap.put("iscol", true);
                                saydrightbtn.setBackgroundResource(R.drawable.saycollectok);
                                Toast.makeText(SayDetailActivity.this, "已收藏", 3000)
                                        .show();
                            }
                            list.set(0, collectmap);
                        } else {
                            // The failure toast follows the unchanged iscol: a failed cancel if it
                            // was "true", otherwise a failed collect.
                            if (list.get(0).get("iscol").toString().equals("true")) {
                                //取消收藏失败
                                Toast.makeText(SayDetailActivity.this, "取消收藏失败", 3000)
                                        .show();
                            } else {
                                //收藏失败
                                Toast.makeText(SayDetailActivity.this, "收藏失败", 3000)
                                        .show();
                            }
                        }
                    } else {
                        saydrightbtn.setClickable(true);
                        saydrightbtn.setEnabled(true);
                    }
                    break;
                case 1:
                    saydrightbtn.setClickable(true);
                    saydrightbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    saydrightbtn.setClickable(true);
                    saydrightbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    saydrightbtn.setClickable(true);
                    saydrightbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /*
        收藏end
     */

    /*
        点赞
     */
    private void cancelraisedata(final String url) {
        // Sends the cancel-like request on a new thread and hands the outcome to
        // cancelraiseHandler.
        new Thread() {
            @Override
            public void run() {
                Message msg = cancelraiseHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, SayDetailActivity.this);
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

                cancelraiseHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the main thread. It re-enables the heart button, and on a confirmed cancel lowers
     * the count by one.
     */
    Handler cancelraiseHandler = new Handler() {
        public void handleMessage(Message msg) {
            stopload();
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;
                    if (httpstr != null && !httpstr.equals("[]")) {
                        sayheartbtn.setClickable(true);
                        sayheartbtn.setEnabled(true);
                        if (JsonGet.getReturnValue(httpstr, "success").equals("true")) {
                            //取消点赞
                            HashMap<String, Object> raisemap = list.get(0);

                            // israise becomes a Boolean false, which still reads as "false"
                            // through toString in sayheartclick.
                            raisemap.put("israise", false);
                            // raisenum must hold a decimal integer. It is parsed, lowered by one
                            // and stored back as text, so "5" becomes "4", and the heart label
                            // shows the new value.
                            raisemap.put("raisenum",
                                    String.valueOf((Integer.valueOf(raisemap.get("raisenum").toString())
                                            - 1)));
                            list.set(0, raisemap);
                            sayheartTxt.setText(list.get(0).get("raisenum").toString());
                            Toast.makeText(SayDetailActivity.this, "已取消点赞", 3000)
                                    .show();
                        } else {
                            //取消点赞失败
                            Toast.makeText(SayDetailActivity.this, "取消点赞失败", 3000)
                                    .show();
                        }
                    } else {
                        sayheartbtn.setClickable(true);
                        sayheartbtn.setEnabled(true);
                    }
                    break;
                case 1:
                    sayheartbtn.setClickable(true);
                    sayheartbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    sayheartbtn.setClickable(true);
                    sayheartbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    sayheartbtn.setClickable(true);
                    sayheartbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the like request on a new thread and hands the outcome to raiseHandler.
     */
    private void raisedata(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = raiseHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, SayDetailActivity.this);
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

                raiseHandler.sendMessage(msg);
            }
        }.start();
    }

    Handler raiseHandler = new Handler() {
        public void handleMessage(Message msg) {
            stopload();
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;

                    if (httpstr != null && !httpstr.equals("[]")) {
                        sayheartbtn.setClickable(true);
                        sayheartbtn.setEnabled(true);
                        if (JsonGet.getReturnValue(httpstr, "success").equals("true")) {
                            //点赞
                            HashMap<String, Object> raisemap = list.get(0);

                            // israise becomes a Boolean true, whose toString is "true", so the
                            // next tap on the heart cancels the like.
                            raisemap.put("israise", true);
                            // The mirror of the cancel path: raisenum is parsed and raised by one,
                            // so "4" becomes "5".
                            raisemap.put("raisenum",
                                    String.valueOf((Integer.valueOf(raisemap.get("raisenum").toString())
                                            + 1)));
                            list.set(0, raisemap);
                            sayheartTxt.setText(list.get(0).get("raisenum").toString());
                            Toast.makeText(SayDetailActivity.this, "已点赞", 3000)
                                    .show();
                        } else {
                            //点赞失败
                            Toast.makeText(SayDetailActivity.this, "点赞失败", 3000)
                                    .show();
                        }
                    } else {
                        sayheartbtn.setClickable(true);
                        sayheartbtn.setEnabled(true);
                    }
                    break;
                case 1:
                    sayheartbtn.setClickable(true);
                    sayheartbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    sayheartbtn.setClickable(true);
                    sayheartbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    sayheartbtn.setClickable(true);
                    sayheartbtn.setEnabled(true);
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /*
        点赞end
     */

    /*收藏和点赞事件end*/
    /*
        删除
     */
    private void getdelete(final String url) {
        // Sends the delete request for the say id on a new thread and hands the outcome to
        // deleteHandler.
        new Thread() {
            @Override
            public void run() {
                Message msg = deleteHandler.obtainMessage();

                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, SayDetailActivity.this);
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

                deleteHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the main thread. It closes the screen only on a confirmed delete; other outcomes
     * show a toast and the activity stays open.
     */
    Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            stopload();
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;

                    // A null or "[]" body does nothing. With a body, only a success field of
                    // "true" returns RESULT_OK, the one path in this class that does, which tells
                    // the caller the say is gone.
                    if (httpstr != null && !httpstr.equals("[]")) {
                        if (JsonGet.getReturnValue(httpstr, "success").equals("true")) {
                            Intent i = new Intent();
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            setResult(RESULT_OK, i);
                            finish();
                            Toast.makeText(SayDetailActivity.this, "删除成功", 3000)
                                    .show();
                        } else {
                            //删除失败
                            Toast.makeText(SayDetailActivity.this, "删除失败", 3000)
                                    .show();
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(SayDetailActivity.this, "解析失败", 3000)
                            .show();
                    break;
                case 2:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                case 3:
                    Toast.makeText(SayDetailActivity.this, "网络不给力", 3000)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /*
        删除end
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen started with request code 1 reaches this branch. RESULT_OK reloads
        // the say and comments from page 1; any other result keeps the current list.
        if (requestCode == 1 &&
                resultCode == RESULT_OK) {
            pagenum = 1;
            if (list != null) {
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            list = new ArrayList<HashMap<String, Object>>();
            getsaydetail(UrlVO.Host_Url + UrlVO.saydetail_Url + "?id=" + sayid);
        }
    }

    /**
     * Closes with RESULT_CANCELED, the same result the back key gives in onKeyDown, so only a
     * confirmed delete returns RESULT_OK.
     */
    private class saydbackclick implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_CANCELED, i);
            finish();
        }

    }

    /**
     * Back on key down finishes with RESULT_CANCELED, like the title back button; every other key
     * goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // 界面监听是否点击了返回
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_CANCELED, i);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);// 其他键正常处理
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Drops the messages already queued on each of the eight handlers before the activity is
        // destroyed.
        collectHandler.removeCallbacksAndMessages(null);
        saydetailHandler.removeCallbacksAndMessages(null);
        raiseHandler.removeCallbacksAndMessages(null);
        deleteHandler.removeCallbacksAndMessages(null);
        saydetailreplyHandler.removeCallbacksAndMessages(null);
        recHandler.removeCallbacksAndMessages(null);
        otherHandler.removeCallbacksAndMessages(null);
        cancelraiseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
