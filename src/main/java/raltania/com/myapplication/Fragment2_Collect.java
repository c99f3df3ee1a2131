/*
 * Shows the user's collected items in a pull-to-refresh, paged list, loaded from a server by a
 * filter (typeid) and a sort order (sortnum). Each of the three sort tabs and the title toggle
 * resets page to 1, empties the list, shows a progress dialog and calls colListData. colListData
 * runs the request on a worker thread, and colListHandler parses the reply on the handler's
 * thread: it builds a new adapter for page 1 and passes the grown list to the existing adapter for
 * later pages. A long press opens a remove popup that drops the row locally and calls removeData,
 * whose answer remoHandler reports. page, typeid, sortnum, index and zuhe__id are shared fields,
 * and each worker thread reads them only when it runs.
 */
package raltania.com.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.raltania.adapter.Collect_Adapter;
import com.raltania.staticpackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * onRefresh and onLoadMore are called by the XListView when the user pulls down or scrolls to load
 * more, because this fragment registers itself as the list's listener.
 */
public class Fragment2_Collect extends Fragment implements XListView.IXListViewListener{

	private ImageView buleicon_one;

	private ImageView buleicon_two;

	private ImageView buleicon_three;

	private RelativeLayout collecttime;

	private RelativeLayout releasetime;

	private ProgressDialog dialog;
	private RelativeLayout earningsrel;

	private RelativeLayout titlebarrel;

	private Button titlebtn;

	private TextView titletxt;

	private LinearLayout sortlin;

	private TextView txtone;

	private TextView txttwo;

	private TextView txtthree;

	private XListView collectlist;

	private Collect_Adapter hotAdapter;

	private DisplayImageOptions options;

	/**
	 * The popup from the latest long press; each long press creates a new one.
	 */
	public PopupWindows removepopup;

	/**
	 * The rows on screen, each a map keyed by the names in the handler's seekkey array. On a reset
	 * it is cleared and then replaced by a new list, so the next page-1 reply starts empty.
	 */
	public ArrayList<HashMap<String ,Object>> collArr;
	
	private Boolean titleflag=false;

	/**
	 * Inflated once and kept, so returning to the fragment reuses the same views and their state.
	 */
	private  View parentView;

	public String tackid;

	private ArrayList<HashMap<String ,Object>> data;

	/**
	 * The long-pressed row's index in collArr, already shifted past the list header. It stays -1
	 * until the first long press, and the popup's remove button removes the row at this index.
	 */
	private int index=-1;

	private Json JsonGet=new Json();

	private String typeid;

	private String sortnum;
	
	/**
	 * Set by initlist after a page-1 list is built. The next onRefresh then only stops the
	 * indicators and clears the flag, instead of loading again.
	 */
	private Boolean isfirstlist=false;
	
	/**
	 * A 1-based page number sent with every list request. The resets set it back to 1, and
	 * onLoadMore adds one.
	 */
	private int page=1;
	
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{


		// Views are found and wired only on the first call. Later calls skip to detaching the
		// cached view.
		if(parentView==null)
		{
			parentView = inflater.inflate(R.layout.fragment2_collect, null);
			titlebarrel=(RelativeLayout) parentView.findViewById(R.id.titlebarrel);
			titlebtn=(Button) parentView.findViewById(R.id.titlebtn);
			titletxt=(TextView) parentView.findViewById(R.id.titletxt);
			sortlin=(LinearLayout) parentView.findViewById(R.id.sortlin);
			txtone=(TextView) parentView.findViewById(R.id.txtone);
			txttwo=(TextView) parentView.findViewById(R.id.txttwo);
			txtthree=(TextView) parentView.findViewById(R.id.txtthree);
			buleicon_one=(ImageView) parentView.findViewById(R.id.buleicon_one);
			buleicon_two=(ImageView) parentView.findViewById(R.id.buleicon_two);
			buleicon_three=(ImageView) parentView.findViewById(R.id.buleicon_three);
			collecttime=(RelativeLayout) parentView.findViewById(R.id.collecttime);
			releasetime=(RelativeLayout) parentView.findViewById(R.id.releasetime);
			earningsrel=(RelativeLayout) parentView.findViewById(R.id.earningsrel);
			collectlist = (XListView) parentView.findViewById(R.id.collectlist);
			collectlist.setPullRefreshEnable(true);
			collectlist.setPullLoadEnable(true);
			collectlist.setXListViewListener(this);
			StaticData.relativeLayoutScale(titlebarrel, 640f,88f , getActivity());
			StaticData.buttonScale(titlebtn, 300f,88f , getActivity());
			StaticData.linearLayoutScale(sortlin, 640f,60f , getActivity());
			StaticData.imageViewScale(buleicon_one, 78f, 4f, getActivity());
			StaticData.imageViewScale(buleicon_two, 78f, 4f, getActivity());
			StaticData.imageViewScale(buleicon_three, 78f, 4f, getActivity());
			collecttime.setOnClickListener(new collecttime());
			releasetime.setOnClickListener(new releasetime());
			earningsrel.setOnClickListener(new earningsrel());

			titleflag=false;
			titletxt.setText("全部");
			txtone.setTextColor(Color.parseColor("#1a76cc"));
			txttwo.setTextColor(Color.parseColor("#d6d6d6"));
			txtthree.setTextColor(Color.parseColor("#d6d6d6"));
			// The marker is shown only under the selected tab.
			buleicon_one.setVisibility(View.VISIBLE);
			buleicon_two.setVisibility(View.GONE);
			buleicon_three.setVisibility(View.GONE);
			// typeid "1" goes with the "全部" title and titleflag false, and "0" goes with "正在进行"
			// and true. sortnum 0, 1 and 2 match the three sort tabs.
			typeid="1";
			sortnum="0";
			
			titlebtn.setOnClickListener(new titlebtn());
			titletxt.setOnClickListener(new titletxt());
			// Opens the login screen when the stored session value is the string "false". Setup
			// still finishes, and onResume still requests the list.
			if(UrlVO.getShareData("JSESSIONID", getActivity()).equals("false"))
			{
				Intent j = new Intent(getActivity(), ManLogin.class);
				startActivity(j);
			}
		}

		// A cached view can still be attached to the container from an earlier call. Android
		// refuses to add a view that already has a parent, so it is removed first.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if(parent != null) {
			parent.removeView(parentView);
		}
		return  parentView;

	}
	/**
	 * First sort tab. It and the two classes below share one pattern: highlight their own tab, set
	 * sortnum to 0, 1 or 2, and reload from page 1.
	 */
	public class collecttime implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), "collecttimebtn");
			txtone.setTextColor(Color.parseColor("#1a76cc"));
			txttwo.setTextColor(Color.parseColor("#d6d6d6"));
			txtthree.setTextColor(Color.parseColor("#d6d6d6"));
			buleicon_one.setVisibility(View.VISIBLE);
			buleicon_two.setVisibility(View.GONE);
			buleicon_three.setVisibility(View.GONE);
			sortnum="0";
			page=1;
			emptyList();
			collArr=new ArrayList<HashMap<String, Object>>();
			// Dismissing any earlier dialog first keeps only one progress dialog on screen when
			// taps come quickly.
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);
			colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
			
			
		}
	}

	public class releasetime implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), "submittimebtn");
			txtone.setTextColor(Color.parseColor("#d6d6d6"));
			txttwo.setTextColor(Color.parseColor("#1a76cc"));
			txtthree.setTextColor(Color.parseColor("#d6d6d6"));
			buleicon_one.setVisibility(View.GONE);
			buleicon_two.setVisibility(View.VISIBLE);
			buleicon_three.setVisibility(View.GONE);
			sortnum="1";
			page=1;
			emptyList();
			collArr=new ArrayList<HashMap<String, Object>>();
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);
			colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
			
		}
	}
	public class earningsrel implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), "groupratebtn");
			txtone.setTextColor(Color.parseColor("#d6d6d6"));
			txttwo.setTextColor(Color.parseColor("#d6d6d6"));
			txtthree.setTextColor(Color.parseColor("#1a76cc"));
			buleicon_one.setVisibility(View.GONE);
			buleicon_two.setVisibility(View.GONE);
			buleicon_three.setVisibility(View.VISIBLE);	
			sortnum="2";
			page=1;
			emptyList();
			collArr=new ArrayList<HashMap<String, Object>>();
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);
			colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
		}
	}

	/**
	 * Toggles the filter and reloads from page 1. With titleflag false, it moves to typeid "0" and
	 * titleflag true; otherwise it goes back to typeid "1". titletxt below does exactly the same,
	 * so a tap on either toggles the filter.
	 */
	public class titlebtn implements View.OnClickListener
	{


		@Override
		public void onClick(View v) {
			page=1;
			emptyList();
			collArr=new ArrayList<HashMap<String, Object>>();
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);

			if(titleflag==false)
			{
				titletxt.setText("正在进行");
				titleflag=true;
				typeid="0";
				colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
			}else
			{
				titletxt.setText("全部");
				titleflag=false;
				typeid="1";
				colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
			}
		}
	}

	public class titletxt implements View.OnClickListener
	{


		@Override
		public void onClick(View v) {
			page=1;
			emptyList();
			collArr=new ArrayList<HashMap<String, Object>>();
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);
			
			if(titleflag==false)
			{
				titletxt.setText("正在进行");
				titleflag=true;
				typeid="0";
				colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
			}else
			{
				titletxt.setText("全部");
				titleflag=false;
				typeid="1";
				colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
			}
		}
	}





	/**
	 * This reloads from page 1 on every resume, with the current typeid and sortnum.
	 */
	public void onResume(){
		super.onResume();
		page=1;
		MobclickAgent.onPageStart("Collect");
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = ProgressDialog.show(getActivity(), "", "加载中，请稍后。。。", true);
		colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
	}


	/** Empties the shown list and tells the adapter, which exists only after the first non-empty page. */
	private void emptyList()
	{
		if(collArr!=null)
		{
			collArr.clear();
			if(hotAdapter!=null)
			{
				hotAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Runs on every non-empty page-1 reply. It wraps the current collArr in a new adapter, so the
	 * adapter and the field share one list until collArr is replaced.
	 */
	public void initlist()
	{
		hotAdapter = new Collect_Adapter(getActivity(), collArr);
		collectlist.setAdapter(hotAdapter);
		collectlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Collect_Adapter.ViewHolder viewHolder = (Collect_Adapter.ViewHolder) view.getTag();
				//列表带有下拉刷新头部，位置需减一
				index=position-1;
				// The popup is anchored to the row's myprosstxt view and appears as soon as it is
				// constructed.
				removepopup = new PopupWindows(getActivity(), viewHolder.myprosstxt);
				
				// Saved for removeData, which reads this field when its thread runs. The delete
				// therefore targets the row from the latest long press.
				zuhe__id=collArr.get(position-1).get("zuhe__id").toString();
				return true;
			}
		});
		collectlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap opens the detail screen. It uses the same position minus one for the
				// header offset and passes the row's id and style as strings.
				Intent i = new Intent(getActivity(),Calendar_TakeAll_Detail.class);
				i.putExtra("zuheid", collArr.get(position-1).get("zuhe__id").toString());
				i.putExtra("type", collArr.get(position-1).get("zuhe__style").toString());
				startActivity(i);	

			}
		});

		isfirstlist=true;
	}

	/**
	 * A popup with one remove button, shown as a drop-down under the anchor view.
	 */
	public class PopupWindows extends PopupWindow {
		private final Button removebtn;
		public PopupWindows(Context mContext, View parent) {

			super(parent);

			View view = View.inflate(mContext, R.layout.popup_remove, null);
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			// PopupWindow needs a background drawable before focus and outside touches can dismiss
			// it, so an empty BitmapDrawable is set.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAsDropDown(parent);
			update();


			removebtn=(Button) view.findViewById(R.id.removebtn);
			StaticData.buttonScale(removebtn, 172f,71f , getActivity());
			removebtn.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					// Removes the row locally before the server answers. The size check only
					// guards an empty list; index still comes from the long press.
					if(collArr.size()>0)
					{
						collArr.remove(index);
					}
					hotAdapter.notifyDataSetChanged();
					PopupWindows.this.dismiss();
					removeData(UrlVO.Host_Url+UrlVO.RemoveCol_Url);
				}
			});
			// Tapping the popup's own background closes it without removing anything.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					PopupWindows.this.dismiss();
				}
			});
		}
	}

	/**
	 * The request runs off the main thread, and its result is posted to colListHandler as a code
	 * from 0 to 3.
	 */
	private void colListData(final String url) {
		//开启一个线程
		new Thread()
		{
			public void run(){
				//创建一个Message对象
				Message msg=colListHandler.obtainMessage();
				try 
				{
					//向服务器请求收藏列表
					UrLClient client=new UrLClient();
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					// typeid, sortnum and page are read here on the worker thread. A tab or toggle
					// change made before the thread runs therefore changes this request.
					params.add(new BasicNameValuePair("type", typeid));//类型
					params.add(new BasicNameValuePair("sortnum", sortnum));//排序
					params.add(new BasicNameValuePair("page", ""+page));

					String type=client.postFormsendCookiesData(url, params, getActivity());  
					if (type.equals("success"))
					{
						msg.what=0;
						msg.obj=client.getInput();
					}
					else
						if (type.equals("failed"))
						{
							msg.what=1;
						}
						else
							if (type.equals("error"))
							{
								msg.what=2;
							}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					msg.what=3;
				}
				// Sent even after an exception, so the handler always runs and the progress dialog
				// is dismissed.
				colListHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with no Looper argument, so messages are handled on the thread that constructs the
	 * fragment. That thread is where the views are touched.
	 */
	Handler colListHandler=new Handler()
	{ 
		public void handleMessage(android.os.Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if(getActivity() == null){ return; }
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			// Whatever the outcome, both list indicators stop and the refresh time is stamped as
			// year-month-day hours:minutes.
			collectlist.stopRefresh();
			collectlist.stopLoadMore();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");     
			collectlist.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
			switch (msg.what) {
			case 0:
				// Each request hands its own reply in the message.
				String httpstr=(String) msg.obj;
				// An empty page returns early; an empty page 1 first empties the shown list.
				if(httpstr==null || httpstr.equals("[]"))
				{
					if(page==1 && httpstr!=null)
					{
						emptyList();
					}
					return;
				}

				String[] seekkey = new String[]
						{ 
						"zuhe__style","zuhe__good","zuhe__starttime",
						"zuhe__endtime","zuhe__id","date","zuhe__colnum",
						"zuhe__rate","zuhe__ondate","zuhe__toprate"
						};
				// Page 1 starts from an empty list. For later pages, the rows already held are
				// passed to the parser, and the returned list becomes collArr.
				if(page==1)
				{
					if(collArr!=null)
					{
						collArr.clear();
					}
					collArr=new ArrayList<HashMap<String ,Object>>();
				}
				collArr=JsonGet.getnotitleJSONArray(collArr, httpstr, seekkey);
				// On the third tab, the whole accumulated list is re-sorted by rate, highest
				// first. For example, rates "5.2" and "3.1" give compare(a=5.2, b=3.1) =
				// Double(3.1).compareTo(5.2) = -1, so 5.2 comes first. Text goes through
				// numberOrZero before parsing, and rows from earlier pages can move.
				if(sortnum.equals("2"))
				{
					Collections.sort(collArr, new Comparator<HashMap<String, Object>>() {
			            public int compare(HashMap<String, Object> arg0, HashMap<String, Object> arg1) {
			                return  Double.valueOf(StaticData.numberOrZero(arg1.get("zuhe__rate").toString())).compareTo(Double.valueOf(StaticData.numberOrZero(arg0.get("zuhe__rate").toString())));
			               //按收益率从大到小排序
			            }
				});
				}
				// Page 1 gets a new adapter and list handlers. Later pages hand the grown list to
				// the adapter made earlier.
				if(page==1)
				{
					initlist();
				}
				else
				{
					hotAdapter.setData(collArr);

				}
				break;
			case 1:
				Toast.makeText(getActivity(), "解析失败", 3000).show();
				break;
			// Codes 2 and 3, the client's "error" result and a thrown exception, show the same
			// network message.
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


	public String zuhe__id;

	/**
	 * Ends the "Collect" analytics page that onResume started, so every start has a matching end.
	 */
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("Collect");
	}

	public String[] forgetdata;

	/**
	 * The list header's pull-to-refresh. Apart from the one call consumed by isfirstlist, it
	 * empties the list and reloads page 1 without a progress dialog.
	 */
	@Override
	public void onRefresh() {
		if(isfirstlist==true)
		{
			collectlist.stopRefresh();
			collectlist.stopLoadMore();
			isfirstlist=false;
		}
		else
		{
			page=1;
			emptyList();
			collArr=new ArrayList<HashMap<String, Object>>();
			colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
		}

	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request. colListHandler then sees page above 1 and passes
		// the list to the existing adapter instead of building a new one.
		page=page+1;
		
		colListData(UrlVO.Host_Url+UrlVO.CollectList_Url);
	}
	
	/**
	 * Sends the saved zuhe__id as "groupid". It maps the client's result to codes 0 to 3, just as
	 * colListData does, and posts them to remoHandler.
	 */
	private void removeData(final String url) {
		//开启一个线程
		new Thread()
		{
			public void run(){
				//创建一个Message对象
				Message msg=remoHandler.obtainMessage();
				try 
				{
					//向服务器发送删除请求
					UrLClient client=new UrLClient();
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("groupid", zuhe__id));
					String type=client.postFormsendCookiesData(url, params, getActivity());  
					if (type.equals("success"))
					{
						msg.what=0;
						msg.obj=client.getInput();
					}
					else
						if (type.equals("failed"))
						{
							msg.what=1;
						}
						else
							if (type.equals("error"))
							{
								msg.what=2;
							}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					msg.what=3;
				}
				remoHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler remoHandler=new Handler()
	{ 
		public void handleMessage(android.os.Message msg) {
			if(getActivity() == null){ return; }
			switch (msg.what) {
			case 0:
				String httpstr=(String) msg.obj;
				if(httpstr==null || httpstr.equals("[]"))
					return;

				String[] seekkey = new String[]
						{ 
						"success"
						};
				// The reply's "success" value is read. Only "true" shows the success toast; any
				// other value shows nothing, and the row already removed locally stays gone.
				String[] coldata = JsonGet.getJSON(httpstr, seekkey);
				if (coldata[0].equals("true"))
				{
					Toast.makeText(getActivity(), "删除成功", 3000).show();
				}
				break;
			case 1:
				Toast.makeText(getActivity(), "解析失败", 3000).show();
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

}
