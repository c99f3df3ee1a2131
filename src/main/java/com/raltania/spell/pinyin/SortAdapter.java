/*
 * Turns a list of SortModel rows into a letter-grouped list where each row shows a name, an
 * avatar, an optional badge and a follow checkbox. Check states live in mcheckflag, keyed by row
 * position, so they outlast view recycling. getView reads these states and the checkbox listener
 * writes them. A toggle posts to the add or cancel URL on a worker thread, and followHandler turns
 * the outcome code into toasts on the thread that created the adapter. A group header shows on a
 * row only when that row is the first whose sort letter matches its own.
 */
package com.raltania.spell.pinyin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

import raltania.com.myapplication.R;

public class SortAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * Rows being shown; keys in mcheckflag are positions in this list, and updateListView rebuilds
	 * them when the list is swapped.
	 */
	public List<SortModel> list = null;
	/**
	 * Maps each position to its checked state. getView unboxes the entry straight into setChecked,
	 * so a position with no entry would throw a NullPointerException.
	 */
	public Map<Integer, Boolean> mcheckflag=null;
	public ArrayList<HashMap<String, Object>> seekArr;
	
	private DisplayImageOptions options;
	
	private Json JsonGet=new Json();
	
	private Context mContext;
	
	private String friendid;

	public SortAdapter(Context mContext, List<SortModel> list,DisplayImageOptions options) {
		this.mContext = mContext;
		this.list = list;
		// Filled once from isfriend for this list; later only the user's toggles change it.
		// Boolean.valueOf(String) yields true only for "true", ignoring case.
		mcheckflag=new HashMap<Integer, Boolean>();
		for(int i=0;i<list.size();i++){
			mcheckflag.put(i, Boolean.valueOf(list.get(i).getIsfriend()));
		}
		this.options=options;
	}
	
	/**
	 * Resets every position to unchecked, replacing the isfriend states while keeping the keys 0
	 * to size-1.
	 */
	void init(){
		for(int i=0;i<list.size();i++){
			mcheckflag.put(i, false);
		}
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list){
		this.list = list;
		// The box states follow the new list, filled from isfriend as in the constructor.
		mcheckflag.clear();
		for(int i=0;i<list.size();i++){
			mcheckflag.put(i, Boolean.valueOf(list.get(i).getIsfriend()));
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		final SortModel mContent = list.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
			viewHolder.userrel=(RelativeLayout) view.findViewById(R.id.userrel);
			viewHolder.tagtxt = (TextView) view.findViewById(R.id.tagtxt);
			viewHolder.usericon = (ImageView) view.findViewById(R.id.usericon);
			viewHolder.username = (TextView) view.findViewById(R.id.username);
			viewHolder.focuscheck=(CheckBox) view.findViewById(R.id.focuscheck);
			viewHolder.usericonvipimg=(ImageView) view.findViewById(R.id.usericonvipimg);		
		
			// These scaling calls run only when a row is first inflated, not when a recycled view
			// is reused.
			StaticData.imageViewScale(viewHolder.usericonvipimg, 24, 24, mContext);
			StaticData.textViewScale(viewHolder.tagtxt, 640, 38, mContext);
			StaticData.relativeLayoutScale(viewHolder.userrel, 640, 99, mContext);
			StaticData.imageViewScale(viewHolder.usericon, 68, 68, mContext);
			StaticData.checkBoxScale(viewHolder.focuscheck, 53, 44, mContext);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Example with sort letters A, A, B: position 1 gets section 65, getPositionForSection(65)
		// returns 0, which is not 1, so its header is hidden; positions 0 and 2 show "A" and "B".
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tagtxt.setVisibility(View.VISIBLE);
			viewHolder.tagtxt.setText(mContent.getSortLetters());
		} else {
			viewHolder.tagtxt.setVisibility(View.GONE);
		}
		
		// The badge needs issuper to be exactly "true", case-sensitive.
		if(list.get(position).getIssuper().equals("true")){
			viewHolder.usericonvipimg.setVisibility(View.VISIBLE);
		}else {
			viewHolder.usericonvipimg.setVisibility(View.GONE);
		}
				
		// The stored state is set with no listener attached, so only the user's tap sends a request.
		viewHolder.focuscheck.setOnCheckedChangeListener(null);
		viewHolder.focuscheck.setChecked(mcheckflag.get(position));
		viewHolder.focuscheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isflag) {
				// The listener captures this call's position and is replaced on every bind, so a
				// recycled checkbox writes to the row it now shows.
				if(isflag){
					mcheckflag.put(position, true);
					// friendid holds the id of the most recently toggled row; AddFoucsData copies it
					// for this request before its worker thread starts.
					friendid=list.get(position).getFansid();		
					AddFoucsData(UrlVO.Host_Url+UrlVO.AddFoucs_Url);
				}else{
					mcheckflag.put(position, false);
					friendid=list.get(position).getFansid();		
					AddFoucsData(UrlVO.Host_Url+UrlVO.CancelFoucs_Url);
				}			
			}
			});
		
		viewHolder.username.setText(this.list.get(position).getName());
		
		// Builds the avatar URL as the host, then "media/", then the row's img.
		String imgurl=UrlVO.Host_Url+"media/"+list.get(position).getImg();		
		 ImageLoader.getInstance().displayImage(imgurl, viewHolder.usericon, options);
		
		// For the row whose fansid equals the stored "uid", the checkbox is INVISIBLE, so it keeps
		// its layout space but cannot be tapped.
		if(list.get(position).getFansid().equals(UrlVO.getShareData("uid", mContext))){
			viewHolder.focuscheck.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.focuscheck.setVisibility(View.VISIBLE);
		}
		
		return view;

	}

	/**
	 * Holds the child views of one inflated row and is stored as that row's tag.
	 */
	final static class ViewHolder {
		public TextView tagtxt;
		public ImageView usericon;
		public TextView username;
		public CheckBox focuscheck;
		public RelativeLayout userrel;
		ImageView usericonvipimg;
	}


	/**
	 * Uses the first char code of the sort letters as the section, e.g. "B" gives 66. Empty sort
	 * letters would throw StringIndexOutOfBoundsException.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}


	/**
	 * Scans linearly for the first row whose uppercased first char equals section, and returns -1
	 * if none does. getView calls this for every bound row.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Example: " zhang" gives "Z", while a first char outside A-Z after uppercasing gives "#". An
	 * empty or blank string throws at substring.
	 */
	private String getAlpha(String str) {
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Codes: 0 success, 1 "failed", 2 "error", 3 exception. On success msg.obj holds the reply of
	 * that request.
	 */
	Handler followHandler=new Handler(){
		String[] forgetdata;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String httpstr=(String) msg.obj;
				// A null reply returns early, so super.handleMessage is skipped for it.
				if(httpstr!=null){
					String[] seekkey={"success"};
					String[] foucsData=JsonGet.getJSON(httpstr, seekkey);
					if(foucsData[0].equals("true")){
						
					}
				}else{
					return;
				}
				break;
			case 1:
				Toast.makeText(mContext, "解析失败", 3000).show();
				break;
			case 2:
				Toast.makeText(mContext, "网络不给力", 3000).show();
				break;
			case 3:
				Toast.makeText(mContext, "网络不给力", 3000).show();
				break;
			}
			super.handleMessage(msg);
		}		
	};
	
	/**
	 * Posts friendid as a form field to url on a new thread. The reply type picks the code:
	 * "success" gives 0 with client.getInput() as obj, "failed" gives 1, "error" gives 2, and any
	 * exception gives 3. Any other type leaves obtainMessage's defaults of what 0 and obj null,
	 * which the handler drops at its null check.
	 */
	private void AddFoucsData(final String url){
		final String friendid = this.friendid;
		new Thread(){
			@Override
			public void run() {
				Message msg = followHandler.obtainMessage();
				try {
					UrLClient client=new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("friendid", friendid));
					String type = client.postFormsendCookiesData(url,params,mContext);
					if (type.equals("success")) {
						msg.what = 0;
						msg.obj = client.getInput();
					} else if(type.equals("failed")){
						msg.what = 1;
					} else if(type.equals("error")){
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				// Reached on every path, since the catch does not rethrow, so each request yields
				// exactly one message.
				followHandler.sendMessage(msg);
			}	
		}.start();
	}
}
