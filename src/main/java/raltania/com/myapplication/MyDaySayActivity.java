/*
 * Shows a paged list of posts under two tabs, one loading from the mysaylist endpoint and the
 * other from mycollectsay, with the type field choosing between them. Each load builds a URL from
 * the current pagenum, fetches it on a background thread and posts the result to mysaylistHandler,
 * which parses it on the main thread. A reply for page 1 replaces the list and builds a new
 * SayAdapter through initlist, while later pages reach the existing adapter through setmoredata.
 * Tab clicks, a refresh and a RESULT_OK return from the detail screen reset pagenum to 1 and
 * reload, while load-more advances it.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltania.adapter.SayAdapter;
import com.raltania.staticpackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import listcontrol.XListView;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class MyDaySayActivity extends Activity implements XListView.IXListViewListener {
    private LayoutInflater inflater;
    private RelativeLayout base_titler;
    private Button base_returnbtn;
    private TextView base_title;
    private Button base_rightbtn;
    private LinearLayout titlebar, sortlin;
    private RelativeLayout mycreate;
    private TextView txtone;
    private ImageView buleicon_one;
    private RelativeLayout mycollect;
    private TextView txttwo;
    private ImageView buleicon_two;
    /**
     * Selects the endpoint: "create" loads the mysaylist URL and any other value loads the
     * mycollectsay URL; onCreate overwrites it from the "saytype" extra.
     */
    private String type = "create";
    /**
     * The 1-based page the next request asks for; onLoadMore raises it before fetching, and every
     * reset sets it back to 1.
     */
    private int pagenum = 1;
    private Json JsonGet = new Json();
    private XListView mysaylist;
    private ProgressDialog dialog;
    /**
     * Built with no Looper argument while the activity is being constructed, so it runs on the
     * main thread and handleMessage can touch views; the background threads only send it messages.
     */
    Handler mysaylistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends both the refresh and the load-more indicator for every reply, whether it
            // succeeded or not, and stamps the refresh time.
            stopload();
            // A failed load-more steps the page back, so the next pull asks for that page again.
            if (msg.what != 0 && pagenum > 1) {
                pagenum--;
            }
            switch (msg.what) {
                case 0:
                    String httpstr = (String) msg.obj;
                    // A null body or "[]" changes nothing, so an empty later page leaves the rows
                    // on screen and pagenum where onLoadMore put it.
                    if (httpstr != null && !httpstr.equals("[]")) {
                        // A reply to page 1 starts from a fresh list so a refresh or tab switch
                        // does not mix in rows from the earlier list.
                        if (msg.arg1 == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            list = new ArrayList<HashMap<String, Object>>();
                        }
                        // Column names handed to the parser; the item click later reads "id" and
                        // "user" from each row.
                        String[] saykey = {"user__is_admin_2", "user__img", "user__name", "title", "label__name", "label", "user__is_superuser",
                                "raisenum", "user", "date", "content", "id", "talknum", "label__color"};
                        // The returned list replaces the field; for later pages the current rows
                        // are passed in, and the result goes to the adapter.
                        list = JsonGet.getnotitleJSONArray(list, httpstr, saykey);
                        // Page 1 needs a new adapter and click listener; page 2 and later hand the
                        // grown list to the adapter that already exists.
                        if (msg.arg1 == 1) {
                            initlist();
                        } else {
                            adapter.setmoredata(list);
                        }
                    }
                    break;
                case 1:
                    // Code 1 shows one message, while codes 2 and 3 share the other, so an "error"
                    // status and a thrown exception look the same to the user.
                    Toast.makeText(MyDaySayActivity.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(MyDaySayActivity.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(MyDaySayActivity.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private SayAdapter adapter;
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private boolean isfirstlist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_day_say);

        // The extra decides both the first request and which tab setUI highlights, so it must be
        // read before setUI runs.
        type = getIntent().getStringExtra("saytype");
        inflater = LayoutInflater.from(this);
        settitle();
        setUI();
        base_returnbtn.setOnClickListener(new backclick());
        mycreate.setOnClickListener(new mycreateclick());
        mycollect.setOnClickListener(new mycollectclick());

        if (type.equals("create")) {
            getmysaylist(UrlVO.Host_Url + UrlVO.mysaylist_Url + "?page=" + pagenum);
        } else {
            getmysaylist(UrlVO.Host_Url + UrlVO.mycollectsay_Url + "?page=" + pagenum);
        }
    }

    /**
     * Runs the request off the main thread and reports through mysaylistHandler: 0 success, 1
     * "failed", 2 "error", 3 exception. Any other status leaves what at its default 0, which the
     * handler treats as success. The message carries the requested page in arg1 and the body in obj.
     */
    private void getmysaylist(final String url) {
        // Captured now because pagenum can change before the reply arrives; for example, a
        // load-more for page 2 still reports arg1 = 2 even if a refresh has since reset pagenum to
        // 1.
        final int page = pagenum;
        new Thread() {
            @Override
            public void run() {
                Message msg = mysaylistHandler.obtainMessage();
                msg.arg1 = page;
                try {
                    // Each request has its own client, so its reply carries its own body.
                    UrLClient client = new UrLClient();
                    // This local shadows the type field and holds the status word returned by the
                    // call, not the tab.
                    String type = client.getSendCookiesData(url, MyDaySayActivity.this);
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
                mysaylistHandler.sendMessage(msg);
            }
        }.start();
    }

    private class backclick implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    private void settitle() {
        // The shared title bar layout is inflated into the titlebar container, and the back, title
        // and right views are looked up inside it rather than in the activity layout.
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_title.setText("天天说");
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        // INVISIBLE rather than GONE keeps the right button's space in the bar.
        base_rightbtn.setVisibility(View.INVISIBLE);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        StaticData.linearLayoutScale(titlebar, 640, 88, this);
        StaticData.buttonScale(base_returnbtn, 120, 88, this);
        StaticData.buttonScale(base_rightbtn, 120, 88, this);
    }

    private void setUI() {
        sortlin = (LinearLayout) findViewById(R.id.sortlin);
        mycreate = (RelativeLayout) findViewById(R.id.mycreate);
        txtone = (TextView) findViewById(R.id.txtone);
        buleicon_one = (ImageView) findViewById(R.id.buleicon_one);
        mycollect = (RelativeLayout) findViewById(R.id.mycollect);
        txttwo = (TextView) findViewById(R.id.txttwo);
        buleicon_two = (ImageView) findViewById(R.id.buleicon_two);
        StaticData.linearLayoutScale(sortlin, 640, 80, this);
        StaticData.imageViewScale(buleicon_one, 144, 4, this);
        StaticData.imageViewScale(buleicon_two, 144, 4, this);

        // The selected tab gets "#1a76cc" text and a visible underline icon, while the other gets
        // "#d6d6d6" text with its icon GONE; both click listeners repeat this styling.
        if (type.equals("create")) {
            txtone.setTextColor(Color.parseColor("#1a76cc"));
            txttwo.setTextColor(Color.parseColor("#d6d6d6"));
            buleicon_one.setVisibility(View.VISIBLE);
            buleicon_two.setVisibility(View.GONE);
        } else {
            txtone.setTextColor(Color.parseColor("#d6d6d6"));
            txttwo.setTextColor(Color.parseColor("#1a76cc"));
            buleicon_one.setVisibility(View.GONE);
            buleicon_two.setVisibility(View.VISIBLE);
        }
        mysaylist = (XListView) findViewById(R.id.mysaylist);
        // Both pull actions are enabled and report to this activity's onRefresh and onLoadMore
        // through the listener set next.
        mysaylist.setPullRefreshEnable(true);
        mysaylist.setPullLoadEnable(true);
        mysaylist.setXListViewListener(this);
    }

    private class mycreateclick implements View.OnClickListener {
        public void onClick(View v) {
            txtone.setTextColor(Color.parseColor("#1a76cc"));
            txttwo.setTextColor(Color.parseColor("#d6d6d6"));
            buleicon_one.setVisibility(View.VISIBLE);
            buleicon_two.setVisibility(View.GONE);
            // Switching tabs resets to page 1 and empties the rows before the request, so the
            // page-1 reply rebuilds the list for the new endpoint.
            type = "create";
            pagenum = 1;
            emptyList();
            list = new ArrayList<HashMap<String, Object>>();
            getmysaylist(UrlVO.Host_Url + UrlVO.mysaylist_Url + "?page=" + pagenum);
        }
    }

    private class mycollectclick implements View.OnClickListener {
        public void onClick(View v) {
            txtone.setTextColor(Color.parseColor("#d6d6d6"));
            txttwo.setTextColor(Color.parseColor("#1a76cc"));
            buleicon_one.setVisibility(View.GONE);
            buleicon_two.setVisibility(View.VISIBLE);
            type = "collect";
            pagenum = 1;
            emptyList();
            list = new ArrayList<HashMap<String, Object>>();
            getmysaylist(UrlVO.Host_Url + UrlVO.mycollectsay_Url + "?page=" + pagenum);
        }
    }

    /** Empties the shown list and tells the adapter, which exists only after the first non-empty page. */
    private void emptyList() {
        if (list != null) {
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initlist() {
        // Builds a new adapter over the current list; setting isfirstlist makes the next onRefresh
        // only stop the indicators instead of reloading.
        adapter = new SayAdapter(MyDaySayActivity.this, list);
        mysaylist.setAdapter(adapter);
        isfirstlist = true;
        mysaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent i1 = new Intent(MyDaySayActivity.this, SayDetailActivity.class);
                // List positions run one ahead of row indexes here: a click at position 1 reads
                // row 0.
                i1.putExtra("sayid", list.get(i - 1).get("id").toString());
                // Rows whose "user" equals the stored "uid" open with "owner" set to "me"; all
                // others get "other".
                if (list.get(i - 1).get("user").toString().equals(UrlVO.getShareData("uid", MyDaySayActivity.this))) {
                    i1.putExtra("owner", "me");
                } else {
                    i1.putExtra("owner", "other");
                }
                // Request code 1 is what onActivityResult checks before it reloads.
                startActivityForResult(i1, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the detail screen reloads page 1 of the current tab; any
        // other result leaves the list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            pagenum = 1;
            emptyList();
            list = new ArrayList<HashMap<String, Object>>();
            if (type.equals("create")) {
                getmysaylist(UrlVO.Host_Url + UrlVO.mysaylist_Url + "?page=" + pagenum);
            } else {
                getmysaylist(UrlVO.Host_Url + UrlVO.mycollectsay_Url + "?page=" + pagenum);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The first refresh after initlist uses up the flag and only stops the indicators; each
        // later refresh empties the rows and fetches page 1 again.
        if (isfirstlist) {
            stopload();
            isfirstlist = false;
        } else {
            pagenum = 1;
            emptyList();
            list = new ArrayList<HashMap<String, Object>>();
            if (type.equals("create")) {
                getmysaylist(UrlVO.Host_Url + UrlVO.mysaylist_Url + "?page=" + pagenum);
            } else {
                getmysaylist(UrlVO.Host_Url + UrlVO.mycollectsay_Url + "?page=" + pagenum);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before the request goes out; if the reply fails, the handler lowers it again, for
        // example from 3 back to 2.
        pagenum++;
        if (type.equals("create")) {
            getmysaylist(UrlVO.Host_Url + UrlVO.mysaylist_Url + "?page=" + pagenum);
        } else {
            getmysaylist(UrlVO.Host_Url + UrlVO.mycollectsay_Url + "?page=" + pagenum);
        }
    }

    private void stopload() {
        mysaylist.stopRefresh();
        mysaylist.stopLoadMore();
        // Formats the current time to the minute with the pattern "yyyy-MM-dd HH:mm" and shows it
        // as the last refresh time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String nowdatestr = formatter.format(curDate);
        mysaylist.setRefreshTime(nowdatestr);
    }

    @Override
    protected void onDestroy() {
        // Drops the messages already queued for this handler, so those replies never reach views
        // after the activity is gone.
        mysaylistHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
