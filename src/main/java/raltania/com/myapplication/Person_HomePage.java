/*
 * Shows a user's profile screen, either the signed-in user's own (homepageid "1") or another
 * user's named by perid, and keeps it loaded through a chain of HTTP requests. Each request runs
 * on a plain background thread and posts a Message to its own Handler, which runs on the main
 * thread, parses the body with JsonGet, updates the views and starts the next request. The last
 * handler builds a HomePage_Adapter from the post previews, the top3 rows and the post list.
 * Fields such as imgurl, recoid, personstr, isfriend and the preview lists are written by these
 * handlers and read by the click listeners and the avatar popup, so what a tap does depends on how
 * far the chain has got. The title bar's right button opens settings on the own page, and on
 * another user's page it sends a follow or unfollow request whose reply flips isfriend.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.HomePage_Adapter;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * 个人中心
 */
public class Person_HomePage extends Activity {
    private RelativeLayout base_titler;
    private LayoutInflater inflater;
    private LinearLayout titlebar;
    private Button base_returnbtn, base_rightbtn;
    private TextView base_title;
    /**
     * One parser shared by every handler; all handlers are created in field initializers on the
     * main thread, so their parse calls run one after another there and never overlap.
     */
    private Json JsonGet = new Json();
    private LinearLayout contentlin, foucslin, merel, compilelin, fanslin, meperson, mecollect;
    private ImageView headicon, sexicon, headiconbg, headiconbgtwo, headvipimg;
    /**
     * isfriend holds "true" or "false" and is only set on another user's page. recoid and
     * personstr stay null until personHandler has parsed the profile.
     */
    private String perid, imgurl, openid, recoid, personstr, userphone, talknum, isfriend;
    private Button compile_btn;
    private ListView homelist;
    /**
     * topArr holds the "top3" rows from the profile reply and otherArr holds the "list" rows from
     * the post-list reply; both are handed to the adapter, and the list's item clicks index into
     * otherArr.
     */
    public ArrayList<HashMap<String, Object>> topArr, otherArr, seekArr;
    private HomePage_Adapter hotAdapter;
    /**
     * Set from the launching intent and compared with equals in onCreate, initlist and several
     * click listeners, so the intent must carry it; "1" means the own page and any other value
     * another user's page.
     */
    private String homepageid;
    private TextView nametxt, contenttxt, colltxt, foucstxt, fanstxt, earningstxt, talltxt;
    /**
     * Full parsed post and collection lists; only their first three entries are copied into the
     * preview lists the adapter shows.
     */
    private ArrayList<HashMap<String, Object>> data, createlist, collectlist;
    private LinearLayout btcontent;
    private AlertPopWindow alertpop;
    /**
     * Becomes true once the offline alert has been shown, so later focus changes do not stack a
     * second alert.
     */
    private boolean isopen;
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    /**
     * The avatar popup currently shown, or null; kept so a new tap can dismiss the old popup
     * before opening another.
     */
    private TouxiangPopWindow touxiangpop;
    private Bitmap homeblur;
    /**
     * Created eagerly because the empty-reply branches call clear() on these lists without a null
     * check, and initlist may pass them to the adapter before any reply has refilled them.
     */
    private ArrayList<HashMap<String, Object>> newcreatelist = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> newcollectlist = new ArrayList<HashMap<String, Object>>();

    /**
     * Builds the display options used for every avatar load: defa_pic is shown while loading, for
     * an empty or null uri and on failure. RGB_565 stores two bytes per pixel instead of four, and
     * IN_SAMPLE_INT lets the loader shrink large images by an integer factor. The options must
     * exist before any displayImage call, which holds because onCreate calls this before onResume
     * can start requests.
     */
    private void initImageUtil() {
        options = new DisplayImageOptions.Builder()
                // 设置图片下载期间显示的图片
                .showImageOnLoading(R.drawable.defa_pic)
                        // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .cacheInMemory(true)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.defa_pic)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.defa_pic).build(); // 创建配置过得DisplayImageOption对象
    }

    /**
     * Builds the title bar and scales each view, wires the click listeners, then sets up the
     * header for the own page or another user's page from the intent extras.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_homepage);
        inflater = LayoutInflater.from(this);
        // The title bar layout is inflated separately and added into the titlebar container, so
        // its buttons are found through base_titler rather than the activity.
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_title.setText("个人主页");
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        StaticData.buttonScale(base_returnbtn, 120f, 88f, Person_HomePage.this);
        StaticData.linearLayoutScale(titlebar, 640f, 88f, Person_HomePage.this);
        StaticData.buttonScale(base_rightbtn, 120f, 88f, Person_HomePage.this);

        headiconbg = (ImageView) findViewById(R.id.headiconbg);
        headiconbgtwo = (ImageView) findViewById(R.id.headiconbgtwo);
        headicon = (ImageView) findViewById(R.id.headicon);
        headvipimg = (ImageView) findViewById(R.id.headvipimg);
        sexicon = (ImageView) findViewById(R.id.sexicon);
        merel = (LinearLayout) findViewById(R.id.merel);
        foucslin = (LinearLayout) findViewById(R.id.foucslin);
        compilelin = (LinearLayout) findViewById(R.id.compilelin);  // 编辑
        compile_btn = (Button) findViewById(R.id.compile_btn);  // 编辑
        earningstxt = (TextView) findViewById(R.id.earningstxt);
        btcontent = (LinearLayout) findViewById(R.id.btcontent);
        talltxt = (TextView) findViewById(R.id.talltxt);

        fanslin = (LinearLayout) findViewById(R.id.fanslin);  //粉丝
        homelist = (ListView) findViewById(R.id.homelist);
        nametxt = (TextView) findViewById(R.id.nametxt);
        contenttxt = (TextView) findViewById(R.id.contenttxt);
        colltxt = (TextView) findViewById(R.id.colltxt);
        foucstxt = (TextView) findViewById(R.id.foucstxt);
        fanstxt = (TextView) findViewById(R.id.fanstxt);
        meperson = (LinearLayout) findViewById(R.id.meperson);  // 我关注的人
        mecollect = (LinearLayout) findViewById(R.id.mecollect);
        contentlin = (LinearLayout) findViewById(R.id.contentlin);

        StaticData.imageViewScale(headiconbg, 640f, 350f, Person_HomePage.this);
        StaticData.imageViewScale(headiconbgtwo, 640f, 350f, Person_HomePage.this);
        StaticData.imageViewScale(headicon, 150f, 150f, Person_HomePage.this);
        StaticData.imageViewScale(headvipimg, 28f, 28f, Person_HomePage.this);
        StaticData.linearLayoutScale(contentlin, 430f, 150f, Person_HomePage.this);
        StaticData.imageViewScale(sexicon, 25f, 26f, Person_HomePage.this);
        StaticData.linearLayoutScale(merel, 591f, 165f, Person_HomePage.this);
        StaticData.linearLayoutScale(foucslin, 580f, 107f, Person_HomePage.this);
        StaticData.textViewScale(earningstxt, 640f, 60f, Person_HomePage.this);
        StaticData.textViewScale(talltxt, 640f, 60f, Person_HomePage.this);
        StaticData.linearLayoutScale(compilelin, 100f, 50f, Person_HomePage.this);

        base_returnbtn.setOnClickListener(new base_returnbtn());
        base_rightbtn.setOnClickListener(new base_rightbtn());
        compilelin.setOnClickListener(new compilelin());
        fanslin.setOnClickListener(new fanslin());
        meperson.setOnClickListener(new meperson());
        mecollect.setOnClickListener(new mecollect());
        headicon.setOnClickListener(new headiconclick());

        // perid and homepageid come from every launch; isfriend is read only on another user's
        // page, where it must be present because it is compared with equals.
        Intent i = getIntent();
        homepageid = i.getStringExtra("homepageid");
        perid = i.getStringExtra("perid");
        // On the own page the right button opens settings and compile_btn shows an edit icon;
        // elsewhere the right button shows the follow state and compile_btn a message icon.
        if (homepageid.equals("1")) {  // 个人主页
            base_rightbtn.setBackgroundResource(R.drawable.meset_selector);
            compile_btn.setBackgroundResource(R.drawable.compile_selector);
            StaticData.buttonScale(compile_btn, 36f, 36f, Person_HomePage.this);
            base_title.setText("个人主页");
        } else {  // 别人主页
            isfriend = i.getStringExtra("isfriend");
            base_rightbtn.setBackgroundResource(R.drawable.focus_selector);
            compile_btn.setBackgroundResource(R.drawable.mess_icon);
            StaticData.buttonScale(compile_btn, 46f, 33f, Person_HomePage.this);
            base_title.setText("个人主页");
            // "false" shows the follow icon; any other value shows the followed icon, matching how
            // focusHandler later toggles it.
            if (isfriend.equals("false")) {   //判断是不是朋友关系
                base_rightbtn.setBackgroundResource(R.drawable.focus_selector); // 还不是朋友关系
            } else {
                base_rightbtn.setBackgroundResource(R.drawable.focus_icon); // 是朋友关系
            }

            // If another-user mode was opened with the signed-in user's own uid, the follow and
            // message buttons are hidden; INVISIBLE keeps their space in the layout so the title
            // stays in place.
            if (perid.equals(UrlVO.getShareData("uid", Person_HomePage.this))) {
                base_rightbtn.setVisibility(View.INVISIBLE);  //朋友id和个人id相同
                compile_btn.setVisibility(View.INVISIBLE);
            } else {
                base_rightbtn.setVisibility(View.VISIBLE);
                compile_btn.setVisibility(View.VISIBLE);
            }
        }
        // Runs last in onCreate but still before onResume, so the options exist before the first
        // image load.
        initImageUtil();
    }

    /**
     * Every resume starts analytics timing, then either sends a logged-out user to ManLogin or
     * reloads the whole page. Returning from any screen opened here therefore refetches the posts,
     * profile and list.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PersonCenter"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // The stored session value "false" marks a logged-out state; ManLogin is started without
        // finishing this activity, so coming back resumes here and runs the same check again.
        if (UrlVO.getShareData("JSESSIONID", Person_HomePage.this).equals("false")) { //注销或没有登录
            Intent j = new Intent(Person_HomePage.this, ManLogin.class);
            startActivity(j);
        } else {
            // The first request asks for page 1 of the user's posts; for perid "42" the query ends
            // in "?id=42&page=1".
            if (UrlVO.isNetworkConnected(Person_HomePage.this)) {
                // Starts the chain saylistHandler, then saylistcollectHandler on the own page
                // only, then personHandler, otherHandler and initlist. A failure code at any step
                // ends the chain, and offline nothing is requested.
                gethissay(UrlVO.Host_Url + UrlVO.getothersaylist_Url + "?id=" + perid + "&page=" + 1);  //获取别人说说
            }
        }
    }

    /**
     * Shows the offline alert at most once per activity instance, when the window gains focus
     * without a network; an older alert is dismissed first so two never overlap.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (!UrlVO.isNetworkConnected(Person_HomePage.this) && isopen == false) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new AlertPopWindow(Person_HomePage.this, titlebar, "请打开网络", false);
                isopen = true;
            }
        }
    }

    /**
     * Builds a new adapter each time the request chain completes; the boolean tells it whether
     * this is the own page (true) or another user's, and it receives the previews, top3 rows, post
     * count and post list.
     */
    public void initlist() {
        if (homepageid.equals("1")) {
            hotAdapter = new HomePage_Adapter(Person_HomePage.this, otherArr, topArr, talknum, newcreatelist, newcollectlist, true, perid);
        } else {
            hotAdapter = new HomePage_Adapter(Person_HomePage.this, otherArr, topArr, talknum, newcreatelist, newcollectlist, false, perid);
        }
        homelist.setAdapter(hotAdapter);
        homelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Person_HomePage.this, Calendar_TakeAll_Detail.class); // 我的动态跳出
                // List rows are offset by one against otherArr, so tapping position 3 opens
                // otherArr.get(2); the style and id of that entry are passed to the detail screen.
                i.putExtra("type", otherArr.get(position - 1).get("zuhe__style").toString());
                i.putExtra("zuheid", otherArr.get(position - 1).get("zuhe__id").toString());
                startActivity(i);
            }
        });
    }

    /**
     * Each tap on the avatar replaces any open popup with a new one, which shows itself in its
     * constructor.
     */
    public class headiconclick implements View.OnClickListener {
        public void onClick(View v) {
            if (touxiangpop != null) {
                touxiangpop.dismiss();
                touxiangpop = null;
            }
            touxiangpop = new TouxiangPopWindow(Person_HomePage.this, titlebar);
            touxiangpop.setFocusable(true); // 设置PopupWindow可获得焦点
        }
    }


    /**
     * Handles the user's own-posts reply. On success it parses each post with saykey, keeps at
     * most three as previews and starts the next request: the collection list on the own page, the
     * profile otherwise. Codes 1 to 3 only show a toast, which ends the chain.
     */
    Handler saylistHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //成功
                    String httpstr = (String) msg.obj;
                    // An empty array empties the preview and still moves on to the next request, so
                    // the profile loads even when the user has no posts.
                    if (httpstr != null && !httpstr.equals("[]")) {
                        if (createlist != null) {
                            createlist.clear();
                        }
                        createlist = new ArrayList<HashMap<String, Object>>();
                        String[] saykey = new String[]{"user__img", "user__name", "title",
                                "label__name", "label", "user__is_superuser",
                                "raisenum", "user", "date", "content", "id", "talknum", "label__color"};
                        createlist = JsonGet.getnotitleJSONArray(createlist, httpstr, saykey);
                        if (newcreatelist != null) {
                            newcreatelist.clear();
                        }
                        newcreatelist = new ArrayList<HashMap<String, Object>>();
                        int length = 0;
                        // Keeps at most three previews: five posts give length 3, two posts give
                        // 2, none gives 0.
                        if (createlist.size() > 3) {
                            length = 3;
                        } else {
                            length = createlist.size();
                        }
                        for (int i = 0; i < length; i++) {
                            newcreatelist.add(createlist.get(i));
                        }

                        // Only the own page has a collection list, so another user's page skips
                        // straight to the profile request.
                        if (homepageid.equals("1")) {   //获取我的收藏
                            getmycollectlist(UrlVO.Host_Url + UrlVO.mycollectsay_Url + "?page=" + 1);
                        } else {
                            OtherData(UrlVO.Host_Url + UrlVO.OtherPer_Url); //获取个人的信息
                        }
                    } else {
                        // Empties the existing preview list object in place, so the adapter built
                        // later gets an empty preview rather than stale rows.
                        newcreatelist.clear();
                        if (homepageid.equals("1")) {
                            getmycollectlist(UrlVO.Host_Url + UrlVO.mycollectsay_Url + "?page=" + 1);
                        } else {
                            OtherData(UrlVO.Host_Url + UrlVO.OtherPer_Url); //获取个人的信息
                        }
                    }
                    break;
                case 1:  //失败
                    Toast.makeText(Person_HomePage.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Same parsing and three-item trimming as the post handler, applied to the signed-in user's
     * collection reply; both the filled and the empty branches go on to the profile request, so an
     * empty collection still loads the profile.
     */
    Handler saylistcollectHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //成功
                    String httpstr = (String) msg.obj;
                    if (httpstr != null && !httpstr.equals("[]")) {
                        if (collectlist != null) {
                            collectlist.clear();
                        }
                        collectlist = new ArrayList<HashMap<String, Object>>();
                        String[] saykey = new String[]{"user__img", "user__name", "title",
                                "label__name", "label", "user__is_superuser",
                                "raisenum", "user", "date", "content", "id", "talknum", "label__color"};
                        collectlist = JsonGet.getnotitleJSONArray(collectlist, httpstr, saykey);
                        if (newcollectlist != null) {
                            newcollectlist.clear();
                        }
                        newcollectlist = new ArrayList<HashMap<String, Object>>();
                        int length = 0;
                        if (collectlist.size() > 3) {
                            length = 3;
                        } else {
                            length = collectlist.size();
                        }
                        for (int i = 0; i < length; i++) {
                            newcollectlist.add(collectlist.get(i));
                        }

                        OtherData(UrlVO.Host_Url + UrlVO.OtherPer_Url);
                    } else {
                        newcollectlist.clear();
                        OtherData(UrlVO.Host_Url + UrlVO.OtherPer_Url);
                    }
                    break;
                case 1:  //失败
                    Toast.makeText(Person_HomePage.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the profile reply. persondata[i] matches seekkey[i]: 0 otherid becomes recoid, 1
     * attentionnum fills foucstxt, 2 othername the name, 4 othersex the sex icon, 5 otherintro the
     * intro, 6 otherrurl the avatar, 7 collectnum and 8 fansnum the counters. It then parses top3
     * and requests the post list. A null or "[]" body updates nothing and ends the chain.
     */
    Handler personHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //成功
                    String httpstr = (String) msg.obj;
                    if (httpstr != null && !httpstr.equals("[]")) {
                        // Kept whole so the chat button can later read othername, otherrurl and
                        // is_admin_2 from it.
                        personstr = httpstr;
                        String[] persondata = null;
                        String[] seekkey = new String[]{"otherid", "attentionnum", "othername", "top3", "othersex", "otherintro", "otherrurl", "collectnum", "fansnum", "othermail", "openid", "userphone", "is_admin_2"};
                        persondata = JsonGet.getJSON(httpstr, seekkey);

                        // An empty avatar path stores the string "null" in imgurl and shows
                        // defa_pic. Otherwise the path is prefixed with Host_Url plus "media/":
                        // for "a/b.jpg" the url is Host_Url + "media/a/b.jpg", loaded into both
                        // the avatar and the header background.
                        if (persondata[6].equals("") || persondata[6].equals(null)) {
                            imgurl = "null";
                            headicon.setBackgroundResource(R.drawable.defa_pic);
                            headiconbg.setBackgroundResource(R.drawable.defa_pic);
                        } else {
                            imgurl = UrlVO.Host_Url + "media/" + persondata[6];
                            ImageLoader.getInstance().displayImage(imgurl, headicon, options);
                            ImageLoader.getInstance().displayImage(imgurl, headiconbg, options);
                        }

                        if (JsonGet.getReturnValue(httpstr, "is_admin_2").equals("true")) {

                            headvipimg.setVisibility(View.VISIBLE);
                        } else {
                            headvipimg.setVisibility(View.GONE);
                        }
                        nametxt.setText(persondata[2]);
                        // "1" selects the woman icon; any other value, including an empty one,
                        // falls back to the man icon.
                        if (persondata[4].equals("1")) {
                            sexicon.setBackgroundResource(R.drawable.woman_icon);
                        } else {
                            sexicon.setBackgroundResource(R.drawable.man_icon);
                        }

                        contenttxt.setText(persondata[5]);
                        colltxt.setText(persondata[7]);
                        foucstxt.setText(persondata[1]);
                        fanstxt.setText(persondata[8]);

                        recoid = persondata[0];

                        if (topArr != null) {
                            topArr.clear();
                        }
                        topArr = new ArrayList<HashMap<String, Object>>();
                        String[] topkey = new String[]{"zuhe__starttime", "zuhe__rate", "zuhe__style", "zuhe__id"};
                        // Rows come from the "top3" array of the same reply, each reduced to the
                        // four zuhe fields the adapter reads.
                        topArr = JsonGet.getJSONArraytitle(topArr, httpstr, topkey, "top3");
                        otherListData(UrlVO.Host_Url + UrlVO.OtherList_Url);  //获取个人说说列表
                    }
                    break;
                case 1:  //失败
                    Toast.makeText(Person_HomePage.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the post-list reply: talknum is read from the top level and the rows from the "list"
     * array, then initlist rebuilds the adapter. This is the last step of the chain; a null or
     * "[]" body leaves the old adapter in place.
     */
    Handler otherHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //成功
                    String httpstr = (String) msg.obj;
                    if (httpstr != null && !httpstr.equals("[]")) {
                        String[] ss = new String[]{"talknum", "list"};
                        talknum = JsonGet.getReturnValue(httpstr, "talknum");
                        if (otherArr != null) {
                            otherArr.clear();
                        }
                        otherArr = new ArrayList<HashMap<String, Object>>();
                        String[] otherkey = new String[]{"content", "zuhe__style", "zuhe__starttime", "replynum", "zuhe__id", "date", "id"};
                        otherArr = JsonGet.getJSONArraytitle(otherArr, httpstr, otherkey, "list");  //其他人的个人说说
                        initlist();
                    }
                    break;
                case 1:  //失败
                    Toast.makeText(Person_HomePage.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public class base_returnbtn implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Person_HomePage.this.finish();
        }

    }

    /**
     * On the own page opens settings. On another user's page it sends a follow request when
     * isfriend is "false" and an unfollow request otherwise; the UI changes only when focusHandler
     * receives a success reply.
     */
    public class base_rightbtn implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (homepageid.equals("1")) {  // 个人主页跳去设置
                Intent i = new Intent(Person_HomePage.this, Person_Set.class);
                startActivity(i);
            } else {
                if (isfriend.equals("false")) {
                    AddFoucsData(UrlVO.Host_Url + UrlVO.AddFoucs_Url);
                } else {
                    AddFoucsData(UrlVO.Host_Url + UrlVO.CancelFoucs_Url);
                }
            }
        }
    }

    /**
     * Serves both follow and unfollow replies: when "success" is "true" it flips isfriend and the
     * button icon based on the current value. Any other success value changes nothing and shows no
     * message.
     */
    Handler focusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //成功
                    String httpstr = (String) msg.obj;
                    if (httpstr != null) {
                        String[] focusdata = null;
                        String[] seekkey = new String[]{"success"};
                        focusdata = JsonGet.getJSON(httpstr, seekkey);
                        if (focusdata[0].equals("true")) {
                            if (isfriend.equals("false")) {
                                base_rightbtn.setBackgroundResource(R.drawable.focus_icon);  // 已经关注
                                isfriend = "true";
                            } else {
                                base_rightbtn.setBackgroundResource(R.drawable.focus_selector);  // 还未关注
                                isfriend = "false";
                            }

                        }
                    }
                    break;
                case 1:  //失败
                    Toast.makeText(Person_HomePage.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Person_HomePage.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Bound to the compilelin container rather than compile_btn, so a tap anywhere in that area
     * triggers it.
     */
    public class compilelin implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // On another user's page the chat intent reads name, avatar and admin flag from
            // personstr, so it relies on personHandler having run.
            if (homepageid.equals("1")) {
                Intent i = new Intent(Person_HomePage.this, Person_Data.class); //跳去个人资料
                startActivity(i);
            } else {
                // recounread, recodate and recoisdelete are fixed values here and do not come from
                // the profile reply.
                Intent i = new Intent(Person_HomePage.this, Message_Chat.class); //和好友聊天
                i.putExtra("recoid", recoid);
                i.putExtra("reconame", JsonGet.getReturnValue(personstr, "othername"));
                i.putExtra("recoimg", JsonGet.getReturnValue(personstr, "otherrurl"));
                i.putExtra("recounread", "false");
                i.putExtra("recodate", "");
                i.putExtra("recoisdelete", "true");
                i.putExtra("recosuper", JsonGet.getReturnValue(personstr, "is_admin_2"));
                startActivity(i);
            }
        }

    }

    /**
     * Both branches send the same extras, page "2" with perid, so own and other pages open the
     * same fans list for that user.
     */
    public class fanslin implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (homepageid.equals("1")) {
                Intent i = new Intent(Person_HomePage.this, Person_Fans.class); //粉丝
                i.putExtra("page", "2");
                i.putExtra("friendid", perid);
                startActivity(i);
            } else {
                Intent i = new Intent(Person_HomePage.this, Person_Fans.class); //粉丝
                i.putExtra("page", "2");
                i.putExtra("friendid", perid);
                startActivity(i);
            }
        }

    }

    /**
     * Opens the same Person_Fans screen as the fans counter but with page "1", the list of people
     * this user follows.
     */
    public class meperson implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(Person_HomePage.this, Person_Fans.class); //关注的人
            i.putExtra("page", "1");
            i.putExtra("friendid", perid);
            startActivity(i);
        }

    }

    public class mecollect implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward and
            // finishes the activities above it, this one included; cuttid "1" is passed for
            // MainActivity to read.
            Intent i = new Intent(Person_HomePage.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("cuttid", "1");
            startActivity(i);
        }

    }

    ;

    //获取别人的说说
    private void gethissay(final String url) {

        new Thread() {
            @Override
            public void run() {
                Message msg = saylistHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, Person_HomePage.this);
                    // Any other result leaves what at its obtainMessage default of 0 and is
                    // handled as success with no body.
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
                saylistHandler.sendMessage(msg);
            }
        }.start();
    }

    //获取我的收藏
    private void getmycollectlist(final String url) {

        new Thread() {
            @Override
            public void run() {
                Message msg = saylistcollectHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    String type = client.getSendCookiesData(url, Person_HomePage.this);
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
                saylistcollectHandler.sendMessage(msg);
            }
        }.start();
    }


    //获取别人信息
    private void OtherData(final String url) {

        new Thread() {
            @Override
            public void run() {
                Message msg = personHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("otherid", perid));
                    String type = client.postFormsendCookiesData(url, pairs, Person_HomePage.this);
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
                personHandler.sendMessage(msg);
            }
        }.start();
    }

    //获取其他人的说说列表
    private void otherListData(final String url) {

        new Thread() {
            @Override
            public void run() {
                Message msg = otherHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("otherid", perid));
                    pairs.add(new BasicNameValuePair("page", "1"));
                    String type = client.postFormsendCookiesData(url, pairs, Person_HomePage.this);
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

    ;

    //进行关注
    private void AddFoucsData(final String url) {

        new Thread() {
            @Override
            public void run() {
                Message msg = focusHandler.obtainMessage();
                try {
                    UrLClient client = new UrLClient();
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("friendid", perid));
                    String type = client.postFormsendCookiesData(url, pairs, Person_HomePage.this);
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
                focusHandler.sendMessage(msg);
            }
        }.start();
    }

    ;

    /**
     * Drops messages already queued on all five handlers so their replies do not touch this
     * activity's views after destruction. It then clears the image loader's whole disk cache, so
     * avatars cached with cacheOnDisc are downloaded again next time.
     */
    protected void onDestroy() {
        super.onDestroy();
        personHandler.removeCallbacksAndMessages(null);
        otherHandler.removeCallbacksAndMessages(null);
        focusHandler.removeCallbacksAndMessages(null);
        saylistcollectHandler.removeCallbacksAndMessages(null);
        saylistHandler.removeCallbacksAndMessages(null);
        if (homeblur != null) {
            homeblur.recycle();
        }
        ImageLoader.getInstance().clearDiscCache();
    }

    /**
     * Closes the analytics page and session timing that onResume opened, keeping the start and end
     * calls paired.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonCenter");
        MobclickAgent.onPause(this);
    }


    //主页头像显示方法
    public class TouxiangPopWindow extends PopupWindow {
        private ImageView touxiangbig;

        public TouxiangPopWindow(Context mContext, View parent) {
            super(parent);
            View view = View.inflate(mContext, R.layout.touxiang_pop_window, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();
            touxiangbig = (ImageView) view.findViewById(R.id.touxiangbig);
            // Sizes the enlarged avatar square with equal width and height arguments before the
            // image is loaded into it.
            StaticData.imageViewScale(touxiangbig, 640f, 640f, mContext);
            // Uses imgurl from personHandler; before the profile has loaded it is null, and the
            // loader shows defa_pic for an empty uri.
            ImageLoader.getInstance().displayImage(imgurl, touxiangbig, options);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing touxiangpop after dismiss lets the next avatar tap skip the dismiss
                    // step in headiconclick and go straight to a new popup.
                    dismiss();
                    if (touxiangpop != null) {
                        touxiangpop = null;
                    }
                }
            });

            touxiangbig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (touxiangpop != null) {
                        touxiangpop = null;
                    }
                }
            });
        }
    }
}
