/*
 * Shows a feed of posts split into tabs: a tab strip fetched from the server, and a paged
 * pull-to-refresh list of posts for the chosen tab. onCreateView builds the views once, then
 * either opens ManLogin when the stored JSESSIONID is "false" or fetches the tabs. Each fetch runs
 * on its own thread and posts a Message whose what code (0 success, 1 parse failure, 2 or 3
 * network trouble) a main-thread Handler turns into UI. A tab reply rebuilds the strip and then
 * loads the post list for sayid and pagenum. pagenum, sayid, list and adapter are shared by the
 * tab-click, refresh, load-more and activity-result paths, each of which resets or advances the
 * page before calling getsaylist.
 */
package raltania.com.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.SayAdapter;
import com.raltania.staticpackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import listcontrol.XListView;
import listcontrol.XListView.IXListViewListener;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

@SuppressLint("HandlerLeak")
public class Fragment_Say extends Fragment implements IXListViewListener{

	/**
	 * Kept across onCreateView calls, so the title bar, list and listeners are built only once;
	 * later calls reuse it.
	 */
	private View parentView ;
	
	OnBackListener mListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.inflater = inflater;
		
		if(parentView == null){
			parentView = inflater.inflate(R.layout.fragment_say, null);
			settitle();
			setUI();
			base_rightbtn.setOnClickListener(new addclick());
		}
		 // A stored JSESSIONID of "false" leads to the login screen with no fetch. Otherwise any
		 // earlier progress dialog is closed before a new one is shown, so dialog tracks at most
		 // one.
		 if(UrlVO.getShareData("JSESSIONID",getActivity()).equals("false")){
			 Intent j = new Intent(getActivity(),ManLogin.class);
			 startActivity(j);
		 }else{
			 if(dialog != null){
					dialog.dismiss();
				}
				dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);
				initgettab(UrlVO.Host_Url + UrlVO.getsaytab_Url);
		 }

		// The reused view may still be attached to the container of an earlier call; Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup)parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }
		return parentView;
	}
	
    LayoutInflater inflater;
    /********************
     * 设置title
     ********************/
    private Button base_returnbtn,  base_rightbtn;
    private RelativeLayout base_titler;
    private TextView base_title;
    private LinearLayout titlebar;
    /**
     * Inflates the shared title bar into the titlebar container. The return button is INVISIBLE
     * rather than GONE, so it still takes up its space. The sizes 640 by 88 and 120 by 88 are
     * passed to StaticData's scaling helpers.
     */
    private void settitle() {
        inflater = LayoutInflater.from(getActivity());
        base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
        titlebar = (LinearLayout) parentView.findViewById(R.id.titlebar);
        titlebar.addView(base_titler);
        base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
        base_title = (TextView) base_titler.findViewById(R.id.base_title);
        base_title.setText("天天说");
        base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
        base_returnbtn.setVisibility(View.INVISIBLE);
        base_rightbtn.setBackgroundResource(R.drawable.addsay_btn);
        StaticData.linearLayoutScale(titlebar, 640, 88, getActivity());
        StaticData.buttonScale(base_returnbtn, 120, 88, getActivity());
        StaticData.buttonScale(base_rightbtn, 120, 88, getActivity());
        
    }
    
    private Json JsonGet =new Json();
    
    /**
     * Holds one inflated view per tab and is emptied on each successful tab reply before the strip
     * is rebuilt.
     */
    private LinearLayout saytagcontent;
    
    /********************
     * setUIUI
     ********************/
    private XListView saylist;
    /**
     * Turns on both pull-to-refresh and load-more and registers this fragment, so XListView calls
     * onRefresh and onLoadMore below.
     */
    private void setUI() {
    	saytagcontent = (LinearLayout)parentView.findViewById(R.id.saytagcontent);
    	
    	saylist = (XListView)parentView.findViewById(R.id.saylist);
    	saylist.setPullRefreshEnable(true);
    	saylist.setPullLoadEnable(true);
    	saylist.setXListViewListener(this);
    }
    
    
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DaySay");
	}
    
    private ProgressDialog dialog;
    
    /***************************
     * 获取说说tab
     ***************************/
    private void initgettab(final String url) {

		new Thread(){

			public void run() {
				// The message is obtained before the request so the catch path can still send it.
				// A status other than the three handled leaves what at its default 0 with no obj,
				// which the handler treats as an empty tab list.
				Message msg = saytabHandler.obtainMessage();
				
				try {
					UrLClient client = new UrLClient();
					String type = client.getSendCookiesData(url, getActivity());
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
				saytabHandler.sendMessage(msg);
			};
		}.start();
		
	}

    Handler saytabHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if(getActivity() == null){
				return;
			}
			if(dialog != null){
				dialog.dismiss();
			}
			switch (msg.what) {

			case 0:
				String httpstr = (String) msg.obj;

				// The tab list is rebuilt from scratch with a fixed leading "全部" tab. Its empty id
				// makes a click load posts without an id filter, and the server tabs are parsed
				// into the same list behind it.
				saytagcontent.removeAllViews();
				if(tablist != null){
					tablist.clear();
				}
				tablist = new ArrayList<HashMap<String, Object>>();
				HashMap<String,Object> topmap = new HashMap<String,Object>();
				topmap.put("num", 0);
				topmap.put("id", "");
				topmap.put("name", "全部");
				topmap.put("color", 3);
				tablist.add(topmap);
				// A null or "[]" body still shows the 全部 tab and loads its posts.
				if (httpstr == null || httpstr.equals("[]")) {
					inittab();
					
				} else {
					
					String[] tabkey = {"num","id","name","color"};
					tablist = JsonGet.getnotitleJSONArray(tablist, httpstr, tabkey);
					
					inittab();
					
				}
				break;
			case 1:
				Toast.makeText(getActivity(), "解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(getActivity(), "网络不给力", 3000).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "网络不给力", 3000).show();
				break;
			}

			super.handleMessage(msg);
		}

	};
	
	private SayAdapter adapter;
	
	private ArrayList<HashMap<String, Object>> tablist;
	
	private RelativeLayout tabback;
	private ImageView tabsaybackimg;
	private TextView tabsayTxt;
	
	private String sayid = "";
	
	private void inittab() {

		// Tabs are ordered by ascending num. The 全部 tab has num 0, so it comes first unless a
		// server tab has a lower num, and Collections.sort keeps equal nums in parsed order. A
		// non-numeric num throws NumberFormatException.
		Collections.sort(tablist, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> s1,
					HashMap<String, Object> s2) {
				return Integer.valueOf(s1.get("num").toString()).compareTo(Integer.valueOf(s2.get("num").toString()));
			}
		});
		
		for(int i =0;i<tablist.size();i++){
			tabback = (RelativeLayout) inflater.inflate(R.layout.saytab_style, null);
			
			tabsaybackimg = (ImageView)tabback.findViewById(R.id.tabsaybackimg);
			tabsayTxt = (TextView)tabback.findViewById(R.id.tabsayTxt);
			
			// Colour codes 1 to 5 each pick one background, and any other value gets saytab5; for
			// example the 全部 tab's color 3 gives saytab1.
			if(Integer.valueOf(tablist.get(i).get("color").toString()) == 1){
				tabsaybackimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.saytab3));
			}else if(Integer.valueOf(tablist.get(i).get("color").toString()) == 2){
				tabsaybackimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.saytab6));
			}else if(Integer.valueOf(tablist.get(i).get("color").toString()) == 3){
				tabsaybackimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.saytab1));
			}else if(Integer.valueOf(tablist.get(i).get("color").toString()) == 4){
				tabsaybackimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.saytab2));
			}else if(Integer.valueOf(tablist.get(i).get("color").toString()) == 5){
				tabsaybackimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.saytab4));
			}else {
				tabsaybackimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.saytab5));
			}
			StaticData.imageViewScale(tabsaybackimg, 100, 100, getActivity());
			
			// The fields tabback, tabsaybackimg and tabsayTxt are overwritten on every pass, so
			// the tab's index is stored on its image and read back from the clicked view.
			tabsaybackimg.setTag(i);
			
			// Names longer than three characters after trimming break after the second character,
			// so a four-character name becomes two lines of two; names of up to three stay on one
			// line.
			if(tablist.get(i).get("name").toString().trim().length() > 3){
				String namestr = tablist.get(i).get("name").toString().trim();
				tabsayTxt.setText(namestr.substring(0, 2) + "\n" + namestr.substring(2, namestr.length()));
			}else{
				tabsayTxt.setText(tablist.get(i).get("name").toString().trim());
			}
			
			saytagcontent.addView(tabback);
			
			tabsaybackimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a tab restarts at page 1, clears the shown posts and requests page
					// 1 with the tab's id, or with no id when it is empty.
					int pos = Integer.valueOf(v.getTag().toString());
					sayid = tablist.get(pos).get("id").toString();
					
					pagenum = 1;
					
					emptyList();
					list = new ArrayList<HashMap<String, Object>>();
					if(!sayid.equals("")){
						getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url +"?id=" + sayid + "&page=" + pagenum);
					}else{
						getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url+"?page=" + pagenum);
					}
				}
			});
		}

		// Once the strip is built, the posts for the current sayid and pagenum are loaded, so
		// reloading tabs keeps the last chosen filter. Initially sayid is empty and all posts are
		// loaded.
		if(!sayid.equals("")){
			getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url +"?id=" + sayid + "&page=" + pagenum);
		}else{
			getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url+"?page=" + pagenum);
		}

	}
	
	/**
	 * The page shown or last requested. It is 1 after every reset, raised by onLoadMore and
	 * lowered again when a later page fails.
	 */
	private int pagenum = 1;
	
	private void getsaylist(final String url) {
		// The page this request asks for travels with its reply, which is judged by it.
		final int page = pagenum;
		new Thread(){

			public void run() {
				Message msg = saylistHandler.obtainMessage();
				msg.arg1 = page;
				
				try {
					UrLClient client = new UrLClient();
					String type = client.getSendCookiesData(url ,getActivity());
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
			};
		}.start();
		
	}
	
	Handler saylistHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if(getActivity() == null){
				return;
			}
			// Both refresh and load-more indicators stop on every reply, success or not.
			stopload();
			// A failed load-more steps the page back, so the next pull asks for that page again.
			if(msg.what != 0 && pagenum > 1){
				pagenum--;
			}
			
			switch (msg.what) {

			case 0:
				String httpstr = (String) msg.obj;
				
				// An empty or "[]" body changes neither list nor pagenum.
				if (httpstr == null || httpstr.equals("[]")) {
					
				} else {
					// A reply to page 1 replaces the list and builds a new adapter; later pages are
					// appended to list and passed to setmoredata.
					if(msg.arg1 == 1){
						if(list != null){
							list.clear();
						}
						list = new ArrayList<HashMap<String, Object>>();
					}
					String[] saykey = {"user__is_admin_2","user__img","user__name","title","label__name","label","user__is_superuser",
							"raisenum","user","date","content","id","talknum","label__color"};
					// Parsed rows are appended to list, which after a page-1 reply holds only that
					// page.
					list = JsonGet.getnotitleJSONArray(list, httpstr, saykey);
					if(msg.arg1 == 1){
						initlist();
					}else{
						adapter.setmoredata(list);
					}
					
				}
				
				break;
			case 1:
				Toast.makeText(getActivity(), "解析失败",3000).show();
				break;
			case 2:
				Toast.makeText(getActivity(), "网络不给力", 3000).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "网络不给力", 3000).show();
				break;
			}

			super.handleMessage(msg);
		}

	};
	
	
	/**
	 * Posts shown so far: page-1 replies rebuild it and later pages append to it. Tab clicks,
	 * refresh and activity results replace it with a new empty list right after emptyList.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Set when a new adapter is installed. The next pull-to-refresh then only stops its indicator
	 * and clears the flag instead of reloading.
	 */
	private boolean isfirstlist = false;

	/** Empties the shown list and tells the adapter, which exists only after the first non-empty page. */
	private void emptyList() {
		if(list != null){
			list.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds a new SayAdapter over list for a page-1 reply. Item clicks open SayDetailActivity
	 * with request code 1, which onActivityResult watches.
	 */
	private void initlist() {
		adapter = new SayAdapter(getActivity(), list);
		saylist.setAdapter(adapter);
		isfirstlist = true;
		
		saylist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent i = new Intent(getActivity(),SayDetailActivity.class);
				// Click positions run one ahead of list indexes, so position 1 opens list item 0.
				// owner is "me" when the post's user equals the stored uid.
				i.putExtra("sayid", list.get(position - 1).get("id").toString());
				if (list.get(position - 1).get("user").toString().equals(UrlVO.getShareData("uid",getActivity()))){
					i.putExtra("owner", "me");
				}else{
					i.putExtra("owner", "other");
				}
				startActivityForResult(i,1);
			}
		});
	}

	@Override
	public void onRefresh() {
		
		if(isfirstlist){
			stopload();
			isfirstlist = false;
		}else{
			// Otherwise a pull restarts from page 1 of the current tab.
			pagenum = 1;
			emptyList();
			list = new ArrayList<HashMap<String, Object>>();
			if(!sayid.equals("")){
				getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url +"?id=" + sayid + "&page=" + pagenum);
			}else{
				getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url +"?page=" + pagenum);
			}
		}
		
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; if the reply fails, saylistHandler lowers it
		// again, so a failed page 3 leaves pagenum at 2.
		pagenum ++ ;
		if(!sayid.equals("")){
			getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url +"?id=" + sayid + "&page=" + pagenum);
		}else{
			getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url+"?page=" + pagenum);
		}
	}
	
	private void stopload(){
		saylist.stopRefresh();
		saylist.stopLoadMore();
		// The refresh time shown by the list is the current time in yyyy-MM-dd HH:mm form.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");     
		Date curDate =  new Date(System.currentTimeMillis());
		String nowdatestr = formatter.format(curDate); 
		saylist.setRefreshTime(nowdatestr);
	}
	
	/**
	 * Opens CreateSayActivity with the same request code 1 as the detail screen, so a RESULT_OK
	 * from either reloads the list.
	 */
	private class addclick implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			 Intent i = new Intent(getActivity(),CreateSayActivity.class);
			 startActivityForResult(i,1);
		}
	}

	@Override
	public void onPause() {
		// Tab replies already queued when the fragment pauses are dropped, so they do not rebuild
		// the strip.
		saytabHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request code 1 reloads page 1 of the current tab.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			pagenum = 1;
			emptyList();
			list = new ArrayList<HashMap<String, Object>>();
			if(!sayid.equals("")){
				getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url +"?id=" + sayid + "&page=" + pagenum);
			}else{
				getsaylist(UrlVO.Host_Url + UrlVO.getsaylist_Url +"?page=" + pagenum);
			}
		}
	}
	
	/**
	 * Callback type with a single backEvent method; the field mListener is of this type.
	 */
	public interface OnBackListener {
		public void backEvent();
	}

}
