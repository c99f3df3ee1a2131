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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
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

/**
 * 他人的天天说列表 (hisid), 上拉翻页, 下拉刷新.
 */
public class HisSayActivity extends Activity implements XListView.IXListViewListener {
    private LayoutInflater inflater;
    private RelativeLayout base_titler;
    private Button base_returnbtn;
    private TextView base_title;
    private Button base_rightbtn;
    private LinearLayout titlebar;
    public UrLClient urlclient;
    private String hisid;
    private int pagenum = 1;
    private Json JsonGet = new Json();
    private XListView saylist;
    private SayAdapter adapter;
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private boolean isfirstlist = false;

    Handler saylistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopload();
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null && !httpstr.equals("[]")) {
                        if (pagenum == 1) {
                            list = new ArrayList<HashMap<String, Object>>();
                        }
                        String[] saykey = {"user__is_admin_2", "user__img", "user__name", "title", "label__name", "label",
                                "user", "date", "content", "id", "label__color"};
                        list = JsonGet.getnotitleJSONArray(list, httpstr, saykey);
                        if (pagenum == 1) {
                            initlist();
                        } else {
                            adapter.setmoredata(list);
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(HisSayActivity.this, "解析失败", 3000).show();
                    break;
                case 2:
                case 3:
                    Toast.makeText(HisSayActivity.this, "网络不给力", 3000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hissay);
        hisid = getIntent().getStringExtra("hisid");
        inflater = LayoutInflater.from(this);
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_title.setText("TA的天天说");
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        base_rightbtn.setVisibility(View.INVISIBLE);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        StaticData.linearLayoutScale(titlebar, 640, 88, this);
        StaticData.buttonScale(base_returnbtn, 120, 88, this);
        StaticData.buttonScale(base_rightbtn, 120, 88, this);
        base_returnbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        saylist = (XListView) findViewById(R.id.saylist);
        saylist.setPullRefreshEnable(true);
        saylist.setPullLoadEnable(true);
        saylist.setXListViewListener(this);

        if (UrlVO.getShareData("JSESSIONID", this).equals("false")) {
            Intent j = new Intent(this, ManLogin.class);
            startActivity(j);
        } else {
            getsaylist();
        }
    }

    private void getsaylist() {
        final String url = UrlVO.Host_Url + UrlVO.getothersaylist_Url + "?id=" + hisid + "&page=" + pagenum;
        new Thread() {
            @Override
            public void run() {
                Message msg = saylistHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    String type = urlclient.getSendCookiesData(url, HisSayActivity.this);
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
                saylistHandler.sendMessage(msg);
            }
        }.start();
    }

    private void initlist() {
        adapter = new SayAdapter(HisSayActivity.this, list);
        saylist.setAdapter(adapter);
        isfirstlist = true;
        saylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 第 0 行是下拉头, 数据从 i = 1 开始
                Intent i1 = new Intent(HisSayActivity.this, SayDetailActivity.class);
                i1.putExtra("sayid", list.get(i - 1).get("id").toString());
                i1.putExtra("owner", "other");
                startActivity(i1);
            }
        });
    }

    @Override
    public void onRefresh() {
        if (isfirstlist) {
            stopload();
            isfirstlist = false;
        } else {
            pagenum = 1;
            getsaylist();
        }
    }

    @Override
    public void onLoadMore() {
        pagenum++;
        getsaylist();
    }

    private void stopload() {
        saylist.stopRefresh();
        saylist.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        saylist.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HisSay");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HisSay");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        saylistHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
