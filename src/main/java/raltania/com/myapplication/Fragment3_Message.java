/*
 * Shows the signed-in user's conversation list in a pull-to-refresh list, merging the server's
 * list into a local database and rendering whatever that database returns. onResume sends a user
 * without a session to the login screen; otherwise it starts a background fetch whose result
 * reaches mesListHandler on the main thread. The handler upserts rows through sipersondb, rereads
 * sipersonArr and rebuilds the adapter through initlist. sipersonArr is shared by the adapter, the
 * click handlers and DeletePopWindow, which index it with list position minus two. A search screen
 * can return new adapter flags, which are saved and applied to the live adapter.
 */
package raltania.com.myapplication;

import DBPackage.SiPersonDBManager;
import DBPackage.SiPersonVO;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Fragment3_Adapter;
import com.raltania.staticpackage.StaticData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import listcontrol.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/**
 * Silences the lint warning about the two anonymous Handler fields, which hold a reference to the
 * fragment.
 */
@SuppressLint("HandlerLeak")
public class Fragment3_Message extends Fragment implements Fragment3_Adapter.Callback,XListView.IXListViewListener {

	private Button base_returnbtn,base_rightbtn;
	private TextView base_title;
	private RelativeLayout base_titler;
	private View parentView;
	private ImageView imgview;
	
	/**
	 * Built in initImageUtil and passed into each new adapter.
	 */
	private DisplayImageOptions options;
	private XListView messlist;
	private LinearLayout titlebar;
	private ProgressDialog dialog;
	/**
	 * Client of the most recent mark-read request; each getreadmessage call replaces it.
	 */
	public UrLClient urlclient;
	private Json JsonGet=new Json();
	/**
	 * Raw maps parsed from the server reply, keyed by the six field names in helpkey.
	 */
	private ArrayList<HashMap<String, Object>> helpListArr;
	private ArrayList<HashMap<String, Object>> data;
	private Fragment3_Adapter hotAdapter;
	/**
	 * Every initlist sets this, so the next pull-to-refresh only stops the header instead of
	 * fetching; onRefresh clears it.
	 */
	private Boolean isfirstlist=false;
	/**
	 * Flags handed to the adapter: loaded from UrlVO storage or defaulted in onCreateView, and
	 * replaced by the search screen's result.
	 */
	private List<Map<Integer,Boolean>> listdata;
	private SiPersonDBManager sipersondb;
	/**
	 * sipersonArr holds the rows currently shown, each time read back from sipersondb.find();
	 * newhelpListArr holds server rows not yet found in the database.
	 */
	private ArrayList<SiPersonVO>sipersonArr,newhelpListArr;
	/**
	 * The confirmation popup currently open, dismissed before a new one is made so only one shows.
	 */
	private DeletePopWindow deletepop;
	
	
	private void initImageUtil(){
		// defa_pic is shown while loading, for an empty uri and on failure; images are cached in
		// memory and on disc, downsampled by an integer factor and decoded as RGB_565, which takes
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.defa_pic) //设置图片在下载期间显示的图片  
        .cacheOnDisc(true)  
        .cacheInMemory(true)  
        .showImageForEmptyUri(R.drawable.defa_pic)//设置图片Uri为空或是错误的时候显示的图片  
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
        .showImageOnFail(R.drawable.defa_pic)  //设置图片加载或解码过程中发生错误显示的图片   
        .build();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built once and kept in parentView, so later calls reuse it together
		// with its list and adapter.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment3_message, null);
			base_titler=(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.base_titlebar, null);
			titlebar=(LinearLayout) parentView.findViewById(R.id.titlebar);
			titlebar.addView(base_titler);
			base_returnbtn=(Button) base_titler.findViewById(R.id.base_returnbtn);
			base_title=(TextView) base_titler.findViewById(R.id.base_title);
			base_title.setText("消息");
			base_rightbtn=(Button) base_titler.findViewById(R.id.base_rightbtn);
			base_rightbtn.setBackgroundResource(R.drawable.seek_selector);
			
			StaticData.linearLayoutScale(titlebar, 640, 88,getActivity());
			StaticData.buttonScale(base_returnbtn, 120, 88,getActivity());
			StaticData.buttonScale(base_rightbtn, 120, 88,getActivity());
			messlist=(XListView) parentView.findViewById(R.id.messlist);
			messlist.setPullRefreshEnable(true);
			messlist.setPullLoadEnable(false);
			messlist.setXListViewListener(this);
			
			listdata=new ArrayList<Map<Integer,Boolean>>();
			// Saved flags are used when UrlVO returns any; initlist runs in both branches.
			if(UrlVO.getlistData(getActivity()).size()>0){
				listdata=UrlVO.getlistData(getActivity());
				helpListArr = new ArrayList<HashMap<String, Object>>();
				initlist();
			}else{
				// With nothing saved, builds the default three entries mapping 0, 1 and 2 to true.
				for(int i=0;i<3;i++){
					Map<Integer,Boolean> map=new HashMap<Integer,Boolean>();
					map.put(i, true);
					listdata.add(map);
				}
				helpListArr = new ArrayList<HashMap<String, Object>>();
				initlist();
			}
			initImageUtil();
			sipersondb =new SiPersonDBManager(getActivity());
			
			base_rightbtn.setOnClickListener(new base_rightbtn());
		}
		// A cached view may still be attached to the container from an earlier call; a view can
		// have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}
	
	
	@Override
	public void onRefresh() {
		// The first pull after a rebuild only closes the header and stamps the time; the following
		// pull fetches MessList_Url, whose reply rebuilds the list and sets the flag again.
		if(isfirstlist){
			stopload();
			isfirstlist=false;
		}else{
			getMesListData(UrlVO.Host_Url+UrlVO.MessList_Url);
		}
	}
	
	/**
	 * Load-more is switched off in onCreateView, so nothing happens here.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
	private void stopload(){
		messlist.stopRefresh();
		messlist.stopLoadMore();
		// Stamps the list header with the refresh time to the minute, in the same pattern as
		// getNowday.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm"); 
		Date curDate = new Date(System.currentTimeMillis()); 
		String nowdatestr = formatter.format(curDate);
		messlist.setRefreshTime(nowdatestr);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageList");
		// A stored session value of "false" opens the login screen and fetches nothing; otherwise
		// any open dialog is dismissed before a new one is shown, and the list is fetched on every
		// resume.
		if (UrlVO.getShareData("JSESSIONID", getActivity()).equals(
				"false")) {
			Intent j = new Intent(getActivity(),ManLogin.class);
			startActivity(j);
		}else{
			if(dialog!=null){
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。",true);
			
			getMesListData(UrlVO.Host_Url+UrlVO.MessList_Url);
		}
	}

	@Override
	public void click(View v) {
		// Called by the adapter through Fragment3_Adapter.Callback; the three Message_Helper_News
		// rows differ only in the choiceid extra "1", "2" or "3", and every case but shuorel also
		// logs a MobclickAgent event.
		switch(v.getId()){
		case R.id.helperrel:
			MobclickAgent.onEvent(getActivity(), "tiantianbtn");
			Intent i=new Intent(getActivity(),Message_Helper_News.class);
			i.putExtra("choiceid", "1");
			startActivity(i);
			break;
		case R.id.remindbgrel:
			MobclickAgent.onEvent(getActivity(), "groupremindbtn");
			Intent j=new Intent(getActivity(),Message_Helper_News.class);
			j.putExtra("choiceid", "2");
			startActivity(j);
			break;
		case R.id.newsrel:
			MobclickAgent.onEvent(getActivity(), "tiantiannewsbtn");
			Intent k=new Intent(getActivity(),Message_Helper_News.class);
			k.putExtra("choiceid", "3");
			startActivity(k);
			break;
		case R.id.commrel:
			MobclickAgent.onEvent(getActivity(), "talknoticebtn");
			Intent g=new Intent(getActivity(),Message_Helper_Comm.class);
			startActivity(g);
			break;
		case R.id.shuorel:
			Intent h=new Intent(getActivity(),GetUnreadSayActivity.class);
			startActivity(h);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the search screen with the current flags under request code 0; its reply arrives in
	 * onActivityResult.
	 */
	public class base_rightbtn implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), "searchbtn");
			Intent i=new Intent(getActivity(),Message_Seek.class);
			i.putExtra("listdata", (Serializable) listdata);
			startActivityForResult(i, 0);
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 carries new flags, in the "mylist" extra; they are saved through
		// UrlVO so the next onCreateView loads them, then pushed to the live adapter.
		if (resultCode == 1) {
			listdata=(List<Map<Integer, Boolean>>) data.getSerializableExtra("mylist");
			UrlVO.savelistData(listdata, getActivity());
			hotAdapter.setFlags(listdata);
		}
	}

	/**
	 * Builds a new adapter over the current sipersonArr on every call rather than updating the old
	 * one, and registers both item listeners again.
	 */
	public void initlist(){
		hotAdapter = new Fragment3_Adapter(getActivity(),sipersonArr,this,listdata,options);
		messlist.setAdapter(hotAdapter);
		isfirstlist=true;
		messlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(getActivity(),Message_Chat.class);
				// The first two list positions are not conversation rows, so position minus two
				// indexes sipersonArr; each field of the tapped row is passed to the chat screen.
				i.putExtra("recoid", sipersonArr.get(position-2).getUserid());
				i.putExtra("reconame", sipersonArr.get(position-2).getUsername());
				i.putExtra("recoimg", sipersonArr.get(position-2).getUserimg());
				i.putExtra("recounread", sipersonArr.get(position-2).getIsunread());
				i.putExtra("recodate", sipersonArr.get(position-2).getDatestr());
				i.putExtra("recoisdelete", sipersonArr.get(position-2).getIsdelete());
				i.putExtra("recosuper", sipersonArr.get(position-2).getIssuper());
				startActivity(i);
			}});
		
		messlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two positions are not conversation rows and have nothing to delete.
				if(position < 2){
					return false;
				}
				if(deletepop!=null){
					deletepop.dismiss();
				}
				// The popup gets the same sipersonArr index that a tap would use.
				deletepop=new DeletePopWindow(getActivity(),titlebar,position-2);
				return true;
			}});
		
	}
	
	/*
	 * 获取消息列表
	 */
	private void getMesListData(final String url) {
		// The request runs off the main thread, and the outcome reaches mesListHandler as what 0
		// (success, body in obj), 1 (failed), 2 (error) or 3 (exception). Any other type leaves
		// what at the obtained default 0 with obj null, so the handler treats it as an empty
		// reply.
		new Thread() {
			@Override
			public void run() {
				Message msg = mesListHandler.obtainMessage();
				try {
					UrLClient client = new UrLClient();
					String type = client.getSendCookiesData(url,getActivity());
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
				mesListHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler mesListHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply after the fragment is gone finds its database closed; it is dropped.
			if(getActivity() == null){
				return;
			}
			// Every outcome first closes the loading dialog and the refresh header.
			if(dialog!=null){
				dialog.dismiss();
			}
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr=(String) msg.obj;
				String[] helpkey = new String[] { "id","name","img","unreadnum","lastdate","is_admin_2"};
				// A null body or an empty JSON array leaves the stored rows as they are; they are
				// simply reread from the database.
				if(httpstr==null ||
						httpstr.equals("[]")){
					if(sipersonArr!=null){
						sipersonArr.clear();
					}
					sipersonArr=new ArrayList<SiPersonVO>();
					sipersonArr=sipersondb.find();
					initlist();
				}else{
					if(helpListArr!=null){
						helpListArr.clear();
					}
					helpListArr=new ArrayList<HashMap<String,Object>>();
					if(newhelpListArr!=null){
						newhelpListArr.clear();
					}
					newhelpListArr=new ArrayList<SiPersonVO>();
					// Each parsed element becomes a SiPersonVO marked unread and not deleted,
					// owned by the stored uid.
					helpListArr=JsonGet.getnotitleJSONArray(helpListArr, httpstr, helpkey);
					for(int h=0;h<helpListArr.size();h++){
						SiPersonVO siperson=new SiPersonVO();
						siperson.setUserid(helpListArr.get(h).get("id").toString());
						siperson.setUsername(helpListArr.get(h).get("name").toString());
						siperson.setUserimg(helpListArr.get(h).get("img").toString());
						siperson.setIsunread("true");
						siperson.setOwnerid(UrlVO.getShareData("uid", getActivity()));
						siperson.setDatestr(helpListArr.get(h).get("lastdate").toString());
						siperson.setIsdelete("false");
						siperson.setIssuper(helpListArr.get(h).get("is_admin_2").toString());
						newhelpListArr.add(siperson);
					}
					ArrayList<SiPersonVO>personlist=new ArrayList<SiPersonVO>();
					personlist=sipersondb.query();
					// 已存在的会话只更新，其余的作为新会话插入
					for(int j=0;j<personlist.size();j++){
					    for(int i=0;i<newhelpListArr.size();i++){
					    	if(newhelpListArr.get(i).getUserid().equals(personlist.get(j).getUserid())){
					    		sipersondb.update(newhelpListArr.get(i));
					    		// Removing at i shifts the next row into i, so i-- keeps it from
					    		// being skipped; for example, server rows [A,B,C] with B already
					    		// stored update B and leave [A,C] for sipersondb.add.
					    		newhelpListArr.remove(i);
					    		i--;
					    	}
					    }
					}
					sipersondb.add(newhelpListArr);
					// After the merge the shown rows are whatever find() returns, not the server
					// list directly, and the adapter is rebuilt over them.
					if(sipersonArr!=null){
						sipersonArr.clear();
					}
					sipersonArr=new ArrayList<SiPersonVO>();
					sipersonArr=sipersondb.find();
					initlist();
				}
				break;
			case 1:
				// Only a failed parse shows a toast; cases 1 to 3 all fall back to the rows
				// already stored.
				Toast.makeText(getActivity(), "解析失败", 3000).show();
				if(sipersonArr!=null){
					sipersonArr.clear();
				}
				sipersonArr=new ArrayList<SiPersonVO>();
				sipersonArr=sipersondb.find();
				initlist();
				break;
			case 2:
				if(sipersonArr!=null){
					sipersonArr.clear();
				}
				sipersonArr=new ArrayList<SiPersonVO>();
				sipersonArr=sipersondb.find();
				initlist();
				break;
			case 3:
				if(sipersonArr!=null){
					sipersonArr.clear();
				}
				sipersonArr=new ArrayList<SiPersonVO>();
				sipersonArr=sipersondb.find();
				initlist();
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 判断第一个时间是否早于第二个时间
	 */
	public static Boolean gettwoDate(String firstDate,String secondDate){
		// Identical strings give false without comparing. Parsing comes first, so if either string
		// fails to parse, the exception is printed and null is returned, even when the two strings
		// are equal.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Boolean flag=null;
		try {
			Date parsedFirst = sdf.parse(firstDate);
			Date parsedSecond = sdf.parse(secondDate);
			if(firstDate.equals(secondDate)){
				flag=false;
			}else{
				flag=parsedFirst.before(parsedSecond);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageList");
	}
	
	
	/*
	 * 联网清空该用户所有未读留言
	 */
	private void getreadmessage(final String url,final String recoid) {
		// Posts the conversation's user id to readmessage_Url on a background thread, with the
		// same outcome codes as getMesListData.
		new Thread() {
			@Override
			public void run() {
				Message msg = clearHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", recoid));
					String type = urlclient.postFormsendCookiesData(url, params,getActivity());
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
	
	Handler clearHandler = new Handler() {
		public void handleMessage(Message msg){
			// Every outcome is ignored; DeletePopWindow updates the local row without waiting for
			// this reply.
			switch(msg.what){
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			}
			super.handleMessage(msg);
		}
		};
		
	/**
	 * Current local time to the minute, the same pattern as the refresh stamp in stopload.
	 */
	public static String getNowday(){
		Date currentTime = new Date();  
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		return formatter.format(currentTime);
	}
	
	/**
	 *  删除会话弹窗
	 */
	public class DeletePopWindow extends PopupWindow {
		private TextView popoutTxt;
		private LinearLayout popupbg;
		private Button surebtn,cancelbtn;
		
		public DeletePopWindow(final Context mContext, View parent,final int pos) {
			// Full-screen, focusable popup shown at the top of the title bar; outside touches are
			// not taken as dismissal, so the two buttons close it.
			super(parent);
			View view = View.inflate(mContext, R.layout.popup_back, null);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(false);
			this.setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			
			popupbg=(LinearLayout) view.findViewById(R.id.popupbg);
			popoutTxt=(TextView) view.findViewById(R.id.popoutTxt);
			surebtn=(Button) view.findViewById(R.id.surebtn);
			cancelbtn=(Button) view.findViewById(R.id.cancelbtn);
			// pos indexes sipersonArr as it stands when the popup opens.
			popoutTxt.setText("是否删除"+sipersonArr.get(pos).getUsername());
			
			StaticData.linearLayoutScale(popupbg, 560, 300,mContext);
			StaticData.buttonScale(surebtn, 240, 72,mContext);
			StaticData.buttonScale(cancelbtn, 240, 72,mContext);

			
			surebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming asks the server to clear this user's unread messages. It then
					// marks the stored row deleted and read, drops it from sipersonArr and
					// refreshes the adapter in place, without waiting for the server.
					getreadmessage(UrlVO.Host_Url+UrlVO.readmessage_Url,sipersonArr.get(pos).getUserid());
					SiPersonVO siperson=new SiPersonVO();
					siperson.setUserid(sipersonArr.get(pos).getUserid());
					siperson.setUsername(sipersonArr.get(pos).getUsername());
					siperson.setUserimg(sipersonArr.get(pos).getUserimg());
					siperson.setIsunread("false");
					siperson.setOwnerid(UrlVO.getShareData("uid", getActivity()));
					siperson.setDatestr(sipersonArr.get(pos).getDatestr());
					siperson.setIsdelete("true");
					sipersondb.update(siperson);
					sipersonArr.remove(pos);
					hotAdapter.notifyDataSetChanged();
					DeletePopWindow.this.dismiss();
				}
			});
			
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeletePopWindow.this.dismiss();
				}
			});
			
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database manager created in onCreateView.
		sipersondb.closeDB();
		
	}
	
}
