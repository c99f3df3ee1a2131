/*
 * Activity that shows one URL, taken from its launching Intent, in a WebView under the shared
 * title bar with the title hidden. Links clicked in the page load in the same WebView. The back
 * button finishes the activity, and resume and pause report the page to analytics under one page
 * name.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

public class Calendar_web extends Activity {

    private WebView webpage;

    private LinearLayout titlebar;
    private RelativeLayout base_titler;
    /** 标题 */
    private TextView base_title;
    /** 返回按钮 */
    private Button base_returnbtn;
    /** 右按钮 */
    private Button base_rightbtn;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_web);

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
        base_title.setVisibility(View.INVISIBLE);
        StaticData
                .buttonScale(base_returnbtn, 120f, 88f, this);
        StaticData.linearLayoutScale(titlebar, 640f, 88f, this);

        Intent i = this.getIntent();
        // The "url" extra is required; it is loaded directly into the WebView.
        String url = i.getStringExtra("url");
        i.getStringExtra("title");

        webpage = (WebView)this.findViewById(R.id.webpage);
        // Removes the JavaScript interface registered under that name before the first page loads,
        // so page scripts cannot reach it.
        webpage.removeJavascriptInterface("searchBoxJavaBridge_");
        webpage.loadUrl(url);
        webpage.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webpage.getSettings().setJavaScriptEnabled(true);

        base_returnbtn.setOnClickListener(new base_returnbtn());
    }


    public class base_returnbtn implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Calendar_web.this.finish();
        }
    }

    /**
     * onPageStart here is paired with onPageEnd under the same name in onPause; both must use the
     * same page name.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CalendarZuHeWeb");
        MobclickAgent.onResume(this); // 基础指标统计
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CalendarZuHeWeb");
        MobclickAgent.onPause(this);
    }
}
