/*
 * Shows the signed-in user's profile page and its menu inside a tabbed host activity. On every
 * resume it either fills the header from values cached with UrlVO.saveShareData, when there is no
 * network, or fetches fresh profile JSON on a worker thread and posts the outcome to
 * personHandler, which renders it and refreshes that cache. The view tree is inflated once and
 * kept in parentView, so listeners and image options are set up only the first time. Menu rows
 * open other activities or a share popup, and share results come back through ShareSDK callbacks
 * that are posted to handleMessage on the UI thread.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.AlertPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.HashMap;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * Acts as its own ShareSDK listener and as the Handler.Callback that turns those callbacks into
 * toasts.
 */
public class Fragment4_Me extends Fragment implements PlatformActionListener, Handler.Callback{
	/**
	 * Kept across onCreateView calls so the same views, and the fields that point into them,
	 * survive the fragment's view being recreated.
	 */
	private View parentView;
	/**
	 * Shown by onResume before a fetch and dismissed by personHandler whatever the outcome.
	 */
	private ProgressDialog dialog;
	private Json JsonGet=new Json();
	private LayoutInflater inflater;
	private LinearLayout botlin,fanslin,mecollect,foucslin,meperson;
	private RelativeLayout merel,yudingrel,moneyrel,zhinanrel,idearel,friendrel,relatedrel,daysayrel;
	private ImageView me_yuding,me_friend,me_related,me_money,me_zhinan,me_idea,day_say,headiconbg,headiconbgtwo,headicon,sexicon,arrow_icon;
	private DisplayImageOptions options;
	private Bitmap blurbit;
	private TextView nametxt,contenttxt,collecttxt,foucstxt,fanstxt;
	private RadioButton tab_collect;
    OnBackListener mListener;
    /**
     * Parsed profile values in perkey order, for example index 0 username, 2 userid, 3 avatar
     * path, 5 sex; set only by a successful fetch.
     */
    public String[] PersonData;
    /**
     * User id passed to Person_Fans; set from the server on success, otherwise from the cached
     * "userid".
     */
    public String friendid;
    /**
     * Written by the GetPersonData worker thread and read by personHandler case 0.
     */
    public UrLClient urlclient;
    private	Button base_returnbtn,base_rightbtn;
	private	RelativeLayout base_titler;
	private	LinearLayout titlebar;
	private	TextView base_title;
	/**
	 * Replaced by a new popup on every friendrel tap.
	 */
	private share_PopupWindows share_Popup;
	private String userphone;
	private String openid;
	private AlertPopWindow alertpop;
	//分享
	    private static final int MSG_TOAST = 1;
	    /**
	     * These codes travel in msg.arg1: 1 success, 2 error, 3 cancel; the onCancel, onComplete
	     * and onError callbacks all put MSG_ACTION_CALLBACK in what.
	     */
	    private static final int MSG_ACTION_CALLBACK = 2;
	    private static final int MSG_CANCEL_NOTIFY = 3;
	// 容器Activity必须设计实现此接口以便碰到下列事件时通知它们

	public interface OnBackListener
	{
		/**
		 * The host activity must implement this; onAttach keeps it in mListener.
		 */
		public void backEvent();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and can update views.
	 */
	Handler personHandler = new Handler() {
		// A reply that comes after the fragment has left its activity is dropped; otherwise every
		// outcome dismisses the progress dialog first. what comes from GetPersonData: 0 success,
		// 1 "failed", 2 "error", 3 exception.
		public void handleMessage(Message msg){
			if(getActivity() == null){ return; }
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
				case 0:
					// Read here rather than passed in the message, which is why the worker thread
					// must assign urlclient before it sends.
					final String httpstr = urlclient.getInput();//获取到的网页数据
					// The order of these keys fixes the PersonData indices, for example
					// "collectnum" is index 7 and "fansnum" index 8.
					String[] perkey = { "username", "attentionnum", "userid", "userurl", "userintro","usersex","usermail","collectnum","fansnum","openid","userphone"};
					if (httpstr != null) {// 网页数据不为空才执行
						PersonData = JsonGet.getJSON(httpstr, perkey);//解析获取到的数据PersonData[]，PersonData[0]是username
						String imgurl="";
						// A non-empty avatar path becomes Host_Url + "media/" + path, so a path
						// "a/b.png" loads from Host_Url + "media/a/b.png" into both the small icon
						// and the background.
						if (!PersonData[3].equals("")&&!PersonData[3].equals(null)) {
							imgurl=UrlVO.Host_Url+"media/"+PersonData[3];
							ImageLoader.getInstance().displayImage(imgurl, headicon, options);// 显示图片的配置
							ImageLoader.getInstance().displayImage(imgurl, headiconbg, options);
						}else{
							// The string "null" is cached as the avatar; when it is later passed
							// to displayImage, a failed load falls back to defa_pic through
							// showImageOnFail.
							imgurl="null";
							headicon.setBackgroundResource(R.drawable.defa_pic);
							headiconbg.setBackgroundResource(R.drawable.defa_pic);
						}
						// userphone is read directly from the JSON, not from PersonData[10]; a
						// 12-character value stores "true", an 11-character value stores "false".
						if (JsonGet.getReturnValue(httpstr, "userphone").length()>11) {
							UrlVO.saveShareData("stupthree","true",getActivity());
						}else{
							UrlVO.saveShareData("stupthree","false",getActivity());
						}
						// These keys are what cases 1 to 3 and the offline branch of onResume read
						// back, so the cache follows the last successful fetch.
						UrlVO.saveShareData("imgurl",imgurl,getActivity());
						UrlVO.saveShareData("username",PersonData[0],getActivity());
						UrlVO.saveShareData("usermark",PersonData[4],getActivity());
						UrlVO.saveShareData("usersex",PersonData[5],getActivity());
						UrlVO.saveShareData("collectnum",PersonData[7],getActivity());
						UrlVO.saveShareData("fansnum",PersonData[8],getActivity());
						UrlVO.saveShareData("attentionnum",PersonData[1],getActivity());
						UrlVO.saveShareData("userid",PersonData[2],getActivity());
						nametxt.setText(PersonData[0]);
						Log.e("nametxtnametxt",PersonData[0]);
						// Only "1" selects the woman icon; any other value, including empty,
						// selects the man icon.
						if (PersonData[5].equals("1")) {
							sexicon.setBackgroundResource(R.drawable.woman_icon);
						}else{
							sexicon.setBackgroundResource(R.drawable.man_icon);
						}
						contenttxt.setText(PersonData[4]);
						collecttxt.setText(PersonData[7]);
						foucstxt.setText(PersonData[1]);
						fanstxt.setText(PersonData[8]);
						friendid=PersonData[2];
					}
					break;
					// Cases 1, 2 and 3 render the same cached profile as offline onResume; they
					// differ only in the toast text.
					case 1:
					Toast.makeText(getActivity(), "解析失败", 3000).show();
					ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headicon, options);// 显示图片的配置
					ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headiconbg, options);
					nametxt.setText(UrlVO.getShareData("username",getActivity()));
					if (UrlVO.getShareData("usersex",getActivity()).equals("1")) {
						sexicon.setBackgroundResource(R.drawable.woman_icon);
					}else{
						sexicon.setBackgroundResource(R.drawable.man_icon);
					}
					contenttxt.setText(UrlVO.getShareData("usermark",getActivity()));
					collecttxt.setText(UrlVO.getShareData("collectnum",getActivity()));
					foucstxt.setText(UrlVO.getShareData("attentionnum",getActivity()));
					fanstxt.setText(UrlVO.getShareData("fansnum",getActivity()));
					friendid=UrlVO.getShareData("userid",getActivity());
					break;
					// The request returned "error".
					case 2:
					Toast.makeText(getActivity(), "网络不给力", 3000).show();
					ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headicon, options);// 显示图片的配置
					ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headiconbg, options);
					nametxt.setText(UrlVO.getShareData("username",getActivity()));
					if (UrlVO.getShareData("usersex",getActivity()).equals("1")) {
						sexicon.setBackgroundResource(R.drawable.woman_icon);
					}else{
						sexicon.setBackgroundResource(R.drawable.man_icon);
					}
					contenttxt.setText(UrlVO.getShareData("usermark",getActivity()));
					collecttxt.setText(UrlVO.getShareData("collectnum",getActivity()));
					foucstxt.setText(UrlVO.getShareData("attentionnum",getActivity()));
					fanstxt.setText(UrlVO.getShareData("fansnum",getActivity()));
					friendid=UrlVO.getShareData("userid",getActivity());
					break;
					// The worker thread threw, including when the request returned null and
					// type.equals failed.
					case 3:
					Toast.makeText(getActivity(), "网络不给力", 3000).show();
					ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headicon, options);// 显示图片的配置
					ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headiconbg, options);
					nametxt.setText(UrlVO.getShareData("username",getActivity()));
					if (UrlVO.getShareData("usersex",getActivity()).equals("1")) {
						sexicon.setBackgroundResource(R.drawable.woman_icon);
					}else{
						sexicon.setBackgroundResource(R.drawable.man_icon);
					}
					contenttxt.setText(UrlVO.getShareData("usermark",getActivity()));
					collecttxt.setText(UrlVO.getShareData("collectnum",getActivity()));
					foucstxt.setText(UrlVO.getShareData("attentionnum",getActivity()));
					fanstxt.setText(UrlVO.getShareData("fansnum",getActivity()));
					friendid=UrlVO.getShareData("userid",getActivity());
					break;
				default:
					break;
			}


			super.handleMessage(msg);
		}
	};
	/**
	 * Every placeholder (loading, empty URI, failure) is defa_pic; RGB_565 stores 2 bytes per
	 * pixel instead of 4, and IN_SAMPLE_INT downsamples by integer factors only.
	 */
	private void initImageUtil() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defa_pic) // 设置图片在下载期间显示的图片
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.showImageForEmptyUri(R.drawable.defa_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.showImageOnFail(R.drawable.defa_pic) // 设置图片加载或解码过程中发生错误显示的图片
				.build(); // 创建配置过得DisplayImageOption对象

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			// A host that does not implement OnBackListener fails here with a ClassCastException
			// naming the activity.
			mListener = (OnBackListener)activity; 
		}catch (ClassCastException e)
		{
		throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 把来自XML布局文件的当前片段实例化
		this.inflater = inflater;
		// True only on the first call; later calls skip all setup and reuse the cached tree.
		if (parentView == null){
			parentView=inflater.inflate(R.layout.fragment4_me,null);

			// The shared title bar is inflated on its own and inserted into the titlebar container
			// of this layout.
			base_titler=(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.base_titlebar,null);
			titlebar=(LinearLayout) parentView.findViewById(R.id.titlebar);
			titlebar.addView(base_titler);
			base_returnbtn=(Button)base_titler.findViewById(R.id.base_returnbtn);
			// Passing 0 removes the return button's background.
			base_returnbtn.setBackgroundResource(0);
			base_title=(TextView)base_titler.findViewById(R.id.base_title);
			base_title.setText("我");
			// Found through parentView rather than base_titler; this works because the addView
			// above has already put base_titler inside parentView.
			base_rightbtn=(Button)parentView.findViewById(R.id.base_rightbtn);
			base_rightbtn.setBackgroundResource(R.drawable.meset_selector);

			StaticData.buttonScale(base_returnbtn, 120,88,getActivity());
			StaticData.linearLayoutScale(titlebar, 640, 88,getActivity());
			StaticData.buttonScale(base_rightbtn, 120,88,getActivity());

			headiconbg=(ImageView)parentView.findViewById(R.id.headiconbg);
			headiconbgtwo=(ImageView)parentView.findViewById(R.id.headiconbgtwo);
			headicon=(ImageView)parentView.findViewById(R.id.headicon);
			sexicon=(ImageView)parentView.findViewById(R.id.sexicon);
			arrow_icon=(ImageView)parentView.findViewById(R.id.arrow_icon);
			merel=(RelativeLayout)parentView.findViewById(R.id.merel);
			foucslin=(LinearLayout)parentView.findViewById(R.id.foucslin);
			botlin=(LinearLayout)parentView.findViewById(R.id.botlin);
			me_yuding=(ImageView)parentView.findViewById(R.id.me_yuding);
			me_money=(ImageView)parentView.findViewById(R.id.me_money);
			me_zhinan=(ImageView)parentView.findViewById(R.id.me_zhinan);
			me_friend=(ImageView)parentView.findViewById(R.id.me_friend);
			me_idea=(ImageView)parentView.findViewById(R.id.me_idea);
			me_related=(ImageView)parentView.findViewById(R.id.me_related);
			day_say=(ImageView)parentView.findViewById(R.id.day_say);

			yudingrel=(RelativeLayout)parentView.findViewById(R.id.yudingrel);
			moneyrel=(RelativeLayout)parentView.findViewById(R.id.moneyrel);
			zhinanrel=(RelativeLayout)parentView.findViewById(R.id.zhinanrel);
			friendrel=(RelativeLayout)parentView.findViewById(R.id.friendrel);
			idearel=(RelativeLayout)parentView.findViewById(R.id.idearel);
			relatedrel=(RelativeLayout)parentView.findViewById(R.id.relatedrel);
			daysayrel=(RelativeLayout)parentView.findViewById(R.id.daysayrel);
			fanslin=(LinearLayout)parentView.findViewById(R.id.fanslin);
			mecollect=(LinearLayout)parentView.findViewById(R.id.mecollect);
			nametxt=(TextView)parentView.findViewById(R.id.nametxt);
			contenttxt=(TextView)parentView.findViewById(R.id.contenttxt);
			collecttxt=(TextView)parentView.findViewById(R.id.collecttxt);
			foucstxt=(TextView)parentView.findViewById(R.id.foucstxt);
			fanstxt=(TextView)parentView.findViewById(R.id.fanstxt);
			meperson=(LinearLayout)parentView.findViewById(R.id.meperson);
			// Looked up in the host activity, not in this layout, so the activity must contain
			// tab_collect; mecollect uses it to switch tabs.
			tab_collect=(RadioButton)getActivity().findViewById(R.id.tab_collect);

			StaticData.imageViewScale(headiconbg, 640,350,getActivity());
			StaticData.imageViewScale(headiconbgtwo, 640,350,getActivity());
			StaticData.imageViewScale(headicon, 150,150,getActivity());
			StaticData.imageViewScale(sexicon, 25,26,getActivity());
			StaticData.imageViewScale(arrow_icon, 19,32,getActivity());
			StaticData.relativeLayoutScale(merel, 591,150,getActivity());
			StaticData.linearLayoutScale(foucslin, 580,107,getActivity());
			StaticData.linearLayoutScale(botlin, 640,320,getActivity());
			StaticData.imageViewScale(me_yuding, 50,50,getActivity());
			StaticData.imageViewScale(me_money, 50,50,getActivity());
			StaticData.imageViewScale(me_zhinan, 50,50,getActivity());
			StaticData.imageViewScale(me_friend, 50,50,getActivity());
			StaticData.imageViewScale(me_idea, 50,50,getActivity());
			StaticData.imageViewScale(me_related, 50,50,getActivity());
			StaticData.imageViewScale(day_say, 50,50,getActivity());

			//setListener
			yudingrel.setOnClickListener(new yudingrel());
			// Each listener is an inner class named after the view it serves.
			moneyrel.setOnClickListener(new moneyrel());
			zhinanrel.setOnClickListener(new zhinanrel());
			idearel.setOnClickListener(new idearel());
			relatedrel.setOnClickListener(new relatedrel());
			base_rightbtn.setOnClickListener(new base_rightbtn());
			headiconbg.setOnClickListener(new headiconbg());
			fanslin.setOnClickListener(new fanslin());
			mecollect.setOnClickListener(new mecollect());
			meperson.setOnClickListener(new meperson());
			friendrel.setOnClickListener(new friendrel());
			daysayrel.setOnClickListener(new daysayrel());

			// options is built only on the first inflate and is used by the loads in onResume and
			// personHandler, which run after onCreateView.
			initImageUtil();
		}
		// The reused parentView can still be attached to its old container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}


		return  parentView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPageEnd in onPause so the analytics page time covers the
		// visible period.
		MobclickAgent.onPageStart("Me");

		// 无网络时显示缓存的个人资料
		if (!UrlVO.isNetworkConnected(getActivity())) {
			// Offline path: no dialog and no request, only the last cached values.
			ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headicon, options);// 显示图片的配置
			ImageLoader.getInstance().displayImage(UrlVO.getShareData("imgurl",getActivity()), headiconbg, options);
			nametxt.setText(UrlVO.getShareData("username",getActivity()));
			if (UrlVO.getShareData("usersex",getActivity()).equals("1")) {
				sexicon.setBackgroundResource(R.drawable.woman_icon);
			}else{
				sexicon.setBackgroundResource(R.drawable.man_icon);
			}
			contenttxt.setText(UrlVO.getShareData("usermark",getActivity()));
			collecttxt.setText(UrlVO.getShareData("collectnum",getActivity()));
			foucstxt.setText(UrlVO.getShareData("attentionnum",getActivity()));
			fanstxt.setText(UrlVO.getShareData("fansnum",getActivity()));
			friendid=UrlVO.getShareData("userid",getActivity());
		}else{
			// Dismisses a dialog left from an earlier resume so two resumes in a row do not stack
			// dialogs.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);
	        // The result arrives later in personHandler, on the handler's thread.
	        GetPersonData(UrlVO.Host_Url+UrlVO.PersonData_Url);
		}

	}
	/**
	 * Runs the request on a new thread and reports through personHandler with what 0 to 3.
	 */
	private void GetPersonData(final String url) {
		  new Thread()
          {
              @Override
              public void run()
              {
            	  // obtainMessage targets personHandler and starts with what 0.
            	  Message msg = personHandler.obtainMessage();
                  try {
                	    // urlclient is assigned on this worker thread and read by personHandler case
                	    // 0 through getInput(), so the request must finish before the message is
                	    // sent.
                	    urlclient = new UrLClient();//初始化请求

                	    String type=urlclient.getSendCookiesData(url,getActivity());//获取到网页数据

                    // A returned string other than the three checked leaves what at 0, so
                    // personHandler treats it as case 0.
                    if (type.equals("success")) {
      				msg.what=0;
                    }else if (type.equals("failed")) {
               		msg.what=1;
      			}else if (type.equals("error")) {//返回错误码
              		msg.what=2;
           			}

                  } catch (Exception e) {
                      e.printStackTrace();
                      msg.what=3;
                  }
                  personHandler.sendMessage(msg);
              }
          }.start();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Me");
	}
	/**
	 * Shares a web page card to a single WeChat chat; initSDK runs before each share, and the
	 * result comes back to onComplete, onError or onCancel.
	 */
	public void shareWechatFriend() {
		ShareSDK.initSDK(getActivity());
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("天天组合，坐享涨幅");
		sp.setText("天天组合，坐享涨幅");
		sp.setUrl("http://203.0.113.10/");
		sp.setShareType(Platform.SHARE_WEBPAGE);
		
		Platform weixin = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
		weixin.setPlatformActionListener(this); 
		// 执行图文分享
		weixin.share(sp);
	}
	/**
	 * Same card as shareWechatFriend but posted to WeChat Moments; the share_friend button calls
	 * it.
	 */
	public void shareWechatQuan() {
		ShareSDK.initSDK(getActivity());
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("天天组合，坐享涨幅");
		sp.setText("天天组合，坐享涨幅");
		sp.setUrl("http://203.0.113.10/");
		sp.setShareType(Platform.SHARE_WEBPAGE);
		
		Platform weixin = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
		weixin.setPlatformActionListener(this); 
		// 执行图文分享
		weixin.share(sp);
	}
	/**
	 * No share type or URL field is set for Weibo, so the link goes at the end of the text.
	 */
	public void shareSina() {
		ShareSDK.initSDK(getActivity());
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("天天组合，坐享涨幅");
		sp.setText("天天组合，坐享涨幅。http://203.0.113.10/");

		Platform sinap = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
		sinap.setPlatformActionListener(this); 
		// 执行图文分享
		sinap.share(sp);
	}
	/**
	 * Opens the home page with homepageid "1" and the cached "userid", not friendid.
	 */
	public class headiconbg implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_HomePage.class);
			i.putExtra("homepageid","1");
			i.putExtra("perid",UrlVO.getShareData("userid",getActivity()));
			startActivity(i);
		}
	}
	public class base_rightbtn implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Set.class);
			startActivity(i);
		}
	}
	/**
	 * yudingrel, moneyrel, zhinanrel, idearel and relatedrel each open a single activity with no
	 * extras.
	 */
	public class yudingrel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Reserve.class);
			startActivity(i);
		}
	}
	public class moneyrel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Money.class);
			startActivity(i);
		}
	}
	public class zhinanrel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Guide.class);
			startActivity(i);
		}
	}
	public class idearel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Idea.class);
			startActivity(i);
		}
	}
	public class relatedrel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Related.class);
			startActivity(i);
		}
	}
	public class daysayrel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// saytype "create" is the only extra passed.
			Intent i = new Intent(getActivity(), MyDaySayActivity.class);
			i.putExtra("saytype", "create");
			startActivity(i);
		}
	}
	/**
	 * Same target as meperson, with page "2" instead of "1".
	 */
	public class fanslin implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Fans.class);
			i.putExtra("page", "2");
			// friendid holds what the last render set, so it can still be the older value while a
			// fetch is running.
			i.putExtra("friendid", friendid);
			startActivity(i);
		}
	}
	public class meperson implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Person_Fans.class);
			i.putExtra("page", "1");
			i.putExtra("friendid", friendid);
			startActivity(i);
		}
	}
	public class mecollect implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Checking the host's radio button switches tabs through whatever listener the
			// activity attached to it.
			tab_collect.setChecked(true);
		}
	}
	public class friendrel implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The constructor shows the popup immediately, anchored to the title text.
			share_Popup = new share_PopupWindows(getActivity(), base_title);
		}
	}
	public class share_PopupWindows extends PopupWindow {
		private final RelativeLayout sharebg;
		private final Button share_sina;
		private final Button share_friend;
		private final Button share_wechat;
		private final Button sharebtn_cancel;

		/**
		 * Full-screen and focusable with outside touch enabled; it shows itself before its child
		 * views are looked up, which works because the content view is already set.
		 */
		public share_PopupWindows(Context mContext, View parent) {
			super(parent);
			View view = View.inflate(mContext, R.layout.popup_share, null);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0,0);
			update();

			sharebg=(RelativeLayout) view.findViewById(R.id.sharebg);
			share_sina=(Button) view.findViewById(R.id.share_sina);
			share_friend=(Button) view.findViewById(R.id.share_friend);
			share_wechat=(Button) view.findViewById(R.id.share_wechat);
			sharebtn_cancel=(Button) view.findViewById(R.id.sharebtn_cancel);

			StaticData.relativeLayoutScale(sharebg,640,300,getActivity());
			StaticData.buttonScale(share_sina, 100, 132,getActivity());
			StaticData.buttonScale(share_friend, 100, 132,getActivity());
			StaticData.buttonScale(share_wechat, 100, 132,getActivity());
			StaticData.buttonScale(sharebtn_cancel, 240, 72,getActivity());

			// Each share button dismisses the popup first, then starts the share.
			share_sina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					shareSina();

				}
			});
			share_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					shareWechatQuan();
				}
			});
			share_wechat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					shareWechatFriend();
				}
			});
			sharebtn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});

		}
	}
	/**
	 * Called through UIHandler on the UI thread, so the toasts are safe to show here.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		// Dispatch is on arg1, not what: every share callback sets what to MSG_ACTION_CALLBACK
		// and carries the outcome in arg1.
		switch (msg.arg1) {
			case MSG_TOAST: {//提示信息
				Toast.makeText(getActivity(), "分享成功", 10000).show();
				System.out.println("分享回调成功------------");
			}
			break;
			case MSG_ACTION_CALLBACK: {//分享错误消息

				// obj is the Throwable that onError put in the message, so its toString() is
				// displayed.
				Toast.makeText(getActivity(), msg.obj.toString(), 300000).show();

			}
			break;
			case MSG_CANCEL_NOTIFY: {//取消分享信息
				Toast.makeText(getActivity(), "分享取消", 10000).show();

			}
			break;
		}
		// Returning false reports that the message was not fully handled.
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// ShareSDK may call back off the UI thread, so the result is forwarded through UIHandler
		// to handleMessage.
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = MSG_CANCEL_NOTIFY;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = MSG_TOAST;
		msg.arg2 = action;
		// The result map is attached to the message, but the success branch does not read it.
		msg.obj = arg2;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		// The error branch shows the throwable's toString().
		msg.arg1 = MSG_ACTION_CALLBACK;
		msg.arg2 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles blurbit only when it has been set, which the code here never does.
		if (blurbit != null) {
			blurbit.recycle();
		}

		// Clears the disk cache of the shared ImageLoader singleton, so images cached by other
		// screens are removed too.
		ImageLoader.getInstance().clearDiscCache();


	}

}
