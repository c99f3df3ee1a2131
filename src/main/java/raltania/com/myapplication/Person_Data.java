/*
 * Shows and edits the signed-in user's profile: a worker thread fetches it, and personHandler
 * fills the nickname, sex, intro, mail and avatar views on the UI thread. Tapping a row opens
 * Person_DataChange with a "medata" selector, and onActivityResult copies the value that screen
 * returns into the matching label. An avatar bitmap it returns is written to a private file. The
 * save button posts every field plus that file as one request and closes the screen when the
 * server reports success. State shared across these steps is sexid, faceFile, imgurl and
 * PersonData.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import http.AsyncHttpClient;
import http.AsyncHttpResponseHandler;
import http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * Row views come from person_changedata, while the title bar views come from a separately inflated
 * base_titlebar layout.
 */
public class Person_Data extends Activity {
    private RelativeLayout base_titler;
    private LinearLayout titlebar;
    private LayoutInflater inflater;
    private Button base_returnbtn;
    private Button base_rightbtn;
    private TextView base_title;

    private RelativeLayout headiconrel;
    private RelativeLayout namerel;
    private RelativeLayout sexrel;
    private RelativeLayout personrel;
    private RelativeLayout mailrel;

    private ImageView headicon;
    private ImageView arrowone;
    private ImageView arrowtwo;
    private ImageView arrowthree;
    private ImageView arrowfour;

    private CheckBox mancheck;
    private CheckBox womancheck;
    private Button savebtn;

    private TextView nicktxt;
    private TextView persontxt;
    private TextView mailtxt;

    private TextView percontent;

    public String friendid;
    public UrLClient urlclient;
    /**
     * Holds the parsed profile in the order of perkey in personHandler: 0 username, 2 userid, 3
     * userurl, 4 intro, 5 sex, 6 mail.
     */
    public String[] PersonData;
    private Json JsonGet = new Json();

    private DisplayImageOptions options;

    private Bitmap bitmap;
    private String headfile;
    /**
     * Either an absolute URL built from the server's userurl or the literal string "null"; it is
     * forwarded unchanged to the avatar editor as "headbit".
     */
    private String imgurl;//头像图片地址

    private AlertPopWindow alertpop;
    /**
     * Set once the no-network popup has been shown, so later focus gains do not open another
     * popup.
     */
    private boolean isopen;

    /**
     * The same defa_pic drawable covers loading, empty-URI and failed loads. RGB_565 stores 2
     * bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by an integer factor. This must
     * run before personHandler calls displayImage, which onCreate ensures by calling it before the
     * fetch starts.
     */
    private void initImageUtil(){
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defa_pic)       // set a loading image while loading.
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.defa_pic)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.defa_pic)	   //uri ！= null and uri has a wrong,will showed
                .build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.person_changedata);

        inflater = LayoutInflater.from(this);
        // Inflated with no parent, so it carries no layout params until it is added to titlebar.
        base_titler = (RelativeLayout)inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout)findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button)base_titler.findViewById(R.id.base_returnbtn);
        base_returnbtn.setBackgroundResource(R.drawable.return_selector);
        base_title = (TextView)base_titler.findViewById(R.id.base_title);
        base_rightbtn = (Button)base_titler.findViewById(R.id.base_rightbtn);
        // Sizes are given in the same units as the 640 x 88 title bar passed at 115.
        StaticData.buttonScale(base_rightbtn, 120, 88, this);
        base_title.setText("个人信息");

        //界面控件缩放
        StaticData.buttonScale(base_returnbtn, 120, 88, this);
        StaticData.linearLayoutScale(titlebar,640,88,this);
        headiconrel = (RelativeLayout)findViewById(R.id.headiconrel);
        namerel = (RelativeLayout)findViewById(R.id.namerel);
        sexrel = (RelativeLayout)findViewById(R.id.sexrel);
        personrel = (RelativeLayout)findViewById(R.id.personrel);
        mailrel = (RelativeLayout)findViewById(R.id.mailrel);

        headicon = (ImageView)findViewById(R.id.headicon);
        arrowone = (ImageView)findViewById(R.id.arrowone);
        arrowtwo = (ImageView)findViewById(R.id.arrowtwo);
        arrowthree = (ImageView)findViewById(R.id.arrowthree);
        arrowfour = (ImageView)findViewById(R.id.arrowfour);

        mancheck = (CheckBox)findViewById(R.id.mancheck);
        womancheck = (CheckBox)findViewById(R.id.womancheck);
        savebtn = (Button)findViewById(R.id.savebtn);

        nicktxt = (TextView)findViewById(R.id.nicktxt);
        persontxt = (TextView)findViewById(R.id.persontxt);
        mailtxt = (TextView)findViewById(R.id.mailtxt);

        percontent = (TextView)findViewById(R.id.percontent);

        StaticData.relativeLayoutScale(headiconrel, 640, 120, this);
        StaticData.relativeLayoutScale(namerel, 640, 80, this);
        StaticData.relativeLayoutScale(sexrel, 640, 80, this);
        StaticData.relativeLayoutScale(personrel, 640, 80, this);
        StaticData.relativeLayoutScale(mailrel, 640, 80, this);

        StaticData.imageViewScale(headicon, 80, 80, this);
        StaticData.imageViewScale(arrowone, 19, 32, this);
        StaticData.imageViewScale(arrowtwo, 19, 32, this);
        StaticData.imageViewScale(arrowthree, 19, 32, this);
        StaticData.imageViewScale(arrowfour, 19, 32, this);

        StaticData.checkBoxScale(mancheck, 31, 31, this);
        StaticData.checkBoxScale(womancheck, 31, 31, this);

        StaticData.buttonScale(savebtn, 540, 72, this);

        initImageUtil();

        // Each row gets its own inner listener class, and these classes share their names with the
        // view fields; inside new, the name resolves to the class.
        base_returnbtn.setOnClickListener(new base_returnbtn());
        mancheck.setOnClickListener(sexListener);
        womancheck.setOnClickListener(sexListener);
        headiconrel.setOnClickListener(new headiconrel());
        namerel.setOnClickListener(new namerel());
        personrel.setOnClickListener(new personrel());
        mailrel.setOnClickListener(new mailrel());
        savebtn.setOnClickListener(new savebtn());

        // Without a connection nothing is fetched, the views keep their layout defaults, and
        // onWindowFocusChanged shows the warning instead.
        if(UrlVO.isNetworkConnected(this)){
            GetPersonData(UrlVO.Host_Url+UrlVO.PersonData_Url);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, including the return from Person_DataChange, so the connection
        // is checked again each time.
        if(hasFocus){
            if(!UrlVO.isNetworkConnected(Person_Data.this)) {
                if(isopen) return;
                // Dismisses any earlier popup before a new one is anchored to titlebar.
                if(alertpop != null) alertpop.dismiss();
                alertpop = new AlertPopWindow(Person_Data.this,
                        titlebar, "请打开网络", false);
                isopen = true;
            }
        }
    }

    /**
     * Makes the two checkboxes act as a radio pair. A click first toggles the box, then this
     * re-checks the clicked box and clears the other, so tapping a checked box leaves it checked.
     */
    View.OnClickListener sexListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.womancheck:
                    mancheck.setChecked(false);
                    womancheck.setChecked(true);
                    // 1 means woman and 0 means man, the same mapping personHandler reads from
                    // usersex.
                    sexid = 1;
                    break;
                case R.id.mancheck:
                    mancheck.setChecked(true);
                    womancheck.setChecked(false);
                    sexid = 0;
                    break;
            }
        }
    };
    /**
     * Stays 0 (man) until the profile loads or the user taps a box; savebtn sends it as "0" or
     * "1".
     */
    private int sexid;

    public class base_returnbtn implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Person_Data.this.finish();
        }
    }

    public class headiconrel implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // "medata" tells Person_DataChange which field to edit. Results are routed by
            // resultCode, not by this request code.
            Intent i = new Intent(Person_Data.this, Person_DataChange.class);
            i.putExtra("medata", "1");
            i.putExtra("headbit", imgurl);
            startActivityForResult(i,1);
        }
    }

    public class namerel implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Person_Data.this, Person_DataChange.class);
            i.putExtra("medata", "2");
            i.putExtra("nick", nicktxt.getText().toString().trim());
            startActivityForResult(i,2);
        }
    }

    public class personrel implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Person_Data.this, Person_DataChange.class);
            i.putExtra("medata", "3");
            i.putExtra("intro", percontent.getText().toString().trim());
            startActivityForResult(i,3);
        }
    }

    public class mailrel implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Person_Data.this, Person_DataChange.class);
            i.putExtra("medata", "4");
            i.putExtra("mail", mailtxt.getText().toString().trim());
            startActivityForResult(i,4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only resultCode 2 to 5 are handled, and each one reads the extra named for its field.
        // Any other code, such as RESULT_CANCELED when the user backs out, changes nothing, and
        // data is only read inside these branches.
        if(resultCode==2){
            String nick = data.getStringExtra("nick");
            nicktxt.setText(nick);
        }
        else if(resultCode==3){
            String intro = data.getStringExtra("intro");
            percontent.setText(intro);
        }
        else if(resultCode==4){
            String mail = data.getStringExtra("mail");
            mailtxt.setText(mail);
        }
        else if(resultCode==5){
            // If the bitmap is null, the view is cleared and faceFile keeps its previous value.
            Bitmap head = (Bitmap)data.getParcelableExtra("head");
            headicon.setImageBitmap(head);

            if(head != null){
                try {
                    // Writes to the same IMGface.jpg in internal storage each time, overwriting
                    // the last pick, at JPEG quality 100.
                    faceFile = new  File(getFilesDir() ,"IMGface.jpg");
                    FileOutputStream fout = new  FileOutputStream(faceFile);
                    head.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stays null until an avatar comes back with resultCode 5; savebtn sends whatever it holds at
     * that moment.
     */
    File faceFile=null;
    public class savebtn implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            String url = UrlVO.Host_Url+UrlVO.upterData_Url;
            try{

                RequestParams params = new RequestParams();
                params.put("file", faceFile);
                params.put("name",nicktxt.getText().toString().trim());
                // An empty intro is sent as a single space rather than an empty value.
                if(percontent.getText().toString().trim().equals(""))
                    params.put("intro"," ");
                else
                    params.put("intro", percontent.getText().toString().trim());
                params.put("sex",""+sexid);
                params.put("mail",mailtxt.getText().toString().trim());

                AsyncHttpClient client = new AsyncHttpClient();
                // A stored value of "false" is treated as no session; any other value is sent
                // verbatim as the Cookie header.
                if(!UrlVO.getShareData("JSESSIONID",Person_Data.this).equals("false"))
                    client.addHeader("Cookie",UrlVO.getShareData("JSESSIONID",Person_Data.this));
                client.post(url, params, new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String content) {
                        Bundle b = new Bundle();
                        b.putString("response",content);
                        if (content != null && !content.equals("")) {
                            String[] key = {"success"};
                            String[] logindata = JsonGet.getJSON(content, key);
                            if (logindata != null && logindata[0].equals("true")) {
                                Toast.makeText(Person_Data.this, "修改成功", 3000).show();
                                Person_Data.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        Toast.makeText(Person_Data.this, "网络访问异常 ", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper and handleMessage may touch views.
     */
    Handler personHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    // urlclient was assigned by the worker thread before it sent the message, so
                    // the response body is read here on the UI thread.
                    String httpstr = urlclient.getInput();
                    String[] perkey = {"username","attentionnum","userid","userurl",
                            "userintro","usersex","usermail","collectnum","fansnum"};
                    if(httpstr == null)
                        return;
                    // getJSON returns one value per key, in the same order as perkey.
                    PersonData = JsonGet.getJSON(httpstr,perkey);
                    // For example, a userurl of "a/b.jpg" becomes Host_Url + "media/a/b.jpg". An
                    // empty one gives "null", which the loader cannot fetch, so the defa_pic from
                    // options is shown.
                    if(!PersonData[3].equals("")&&!PersonData[3].equals(null))
                        imgurl = UrlVO.Host_Url+"media/"+PersonData[3];
                    else
                        imgurl = "null";
                    ImageLoader.getInstance().displayImage(imgurl, headicon, options);

                    nicktxt.setText(PersonData[0]);
                    // Any value other than "1", including an empty one, selects man.
                    if(PersonData[5].equals("1")){
                        womancheck.setChecked(true);
                        mancheck.setChecked(false);
                        sexid = 1;
                    }
                    else{
                        mancheck.setChecked(true);
                        womancheck.setChecked(false);
                        sexid = 0;
                    }
                    percontent.setText(PersonData[4]);
                    mailtxt.setText(PersonData[6]);
                    friendid = PersonData[2];
                    break;
                // 1, 2 and 3 mirror the "failed", "error" and exception outcomes set in
                // GetPersonData; the fields keep their previous contents.
                case 1:
                    Toast.makeText(Person_Data.this, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(Person_Data.this, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(Person_Data.this, "网络不给力", 3000).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }


    };

    /**
     * Fetches the profile on a worker thread. The result is handed to personHandler as msg.what: 0
     * for "success", 1 for "failed", 2 for "error" and 3 for an exception.
     */
    private void GetPersonData(final String url) {
        // The request runs off the UI thread, and results return only through personHandler. A
        // response type other than the three strings leaves msg.what at 0, so the handler parses
        // it as a success. A null type throws inside the try and is reported as 3.
        new Thread(){
            public void run() {
                Message msg = personHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    String type = urlclient.getSendCookiesData(url,Person_Data.this);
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
                personHandler.sendMessage(msg);
            };
        }.start();
    }

    /*******************************************************************
     * ++++++++++++++++++++ 友盟统计功能+++++++++++++++++++++++++++++++++
     *******************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the library can pair
        // the start and end of the visit.
        MobclickAgent.onPageStart("PersonInfo"); 	//统计页面
        MobclickAgent.onResume(this);			//统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonInfo");
        MobclickAgent.onPause(this);
    }


}
