/*
 * Shows user records as rows with an avatar, a name, an optional badge and a follow checkbox, and
 * sends a follow or cancel request when a box is toggled. Box states live in mcheckflag keyed by
 * position, filled from each record's isfriend in the constructor and in setData. getView copies
 * them onto the row's checkbox and its listener writes the new state back. A toggle stores the
 * record's id in friendid, and AddFoucsData posts it on a new thread, then sends followHandler a
 * Message whose what code (0 success, 1 failed, 2 error, 3 exception) decides which toast, if any,
 * appears.
 */
package com.raltania.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 获取值 的数据适配器
 */
public class FansSeek_Adapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> baselist;				//数据
	public ArrayList<HashMap<String, Object>> seekArr;
	private ViewHolder viewHolder;										//配置类

	private DisplayImageOptions options;
	private Context context;

	private int selectId = -1;

	private String friendid;


	private int foucscurr = -1;

	/**
	 * One parser reused by followHandler for each reply.
	 */
	private Json JsonGet=new Json();

	public FansSeek_Adapter(Context context, ArrayList<HashMap<String, Object>> baselist,DisplayImageOptions options ) {

		this.baselist   = baselist;
		this.context	= context;
		this.options	= options;

		mcheckflag = new HashMap<Integer, Boolean>();
		//关注状态数组: filled once for this result list; later only the user's toggles change it
		for(int i=0; i<baselist.size(); i++){
			// Boolean.valueOf(String) is true only for "true" in any case; any other text, e.g.
			// "1", reads as false.
			mcheckflag.put(i, Boolean.valueOf(baselist.get(i).get("isfriend").toString()));
		}


	}

	/**
	 * Marks every position of the current list unchecked without redrawing.
	 */
	void init(){	 //初始化
		for(int i=0;i<baselist.size();i++){
			mcheckflag.put(i, false);
		}
	}

	/**
	 * 在activity调用适配器时传递数据
	 *
	 * @param datas
	 */
	public void setData(ArrayList<HashMap<String, Object>> datas) {
		this.baselist = datas;
		// The box states follow the new list, filled from isfriend as in the constructor.
		mcheckflag.clear();
		// Looping to getCount means a null list leaves the map empty instead of throwing.
		for(int i=0; i<getCount(); i++){
			mcheckflag.put(i, Boolean.valueOf(baselist.get(i).get("isfriend").toString()));
		}
		notifyDataSetChanged();
	}

	/**
	 * 在activity里面提供点击时改变背景色的方法
	 *
	 * @param selectedId
	 */
	public void setSelected(int selectedId) {
		this.selectId = selectedId;
		notifyDataSetChanged();//放在onclick当时去更新
	}


	@Override
	public int getCount() {					//注意应该为数组长度 而不是0，不然不显示数据

		return baselist == null ? 0 : baselist.size();

	}

	@Override
	public Object getItem(int i) {

		return baselist.get(i);

	}

	@Override
	public long getItemId(int i) {

		return i;

	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		if (view == null) {
			//加载/创建布局文件
			view = LayoutInflater.from(context).inflate(R.layout.fansseek_adapter, null);

			//配置类配置已经定义好的布局数据，需要在每一个View中间加上view.。。。必须找到布局 即view.findViewById 而不是findViewById(R.layout.)
			viewHolder =new ViewHolder();

			viewHolder.messrel = (RelativeLayout) view.findViewById(R.id.messrel);

			viewHolder.pic_icon = (ImageView) view.findViewById(R.id.pic_icon);
			viewHolder.arrow_icon = (ImageView) view.findViewById(R.id.arrow_icon);

			viewHolder.nametxt = (TextView) view.findViewById(R.id.nametxt);
				viewHolder.pic_iconimg = (ImageView) view.findViewById(R.id.pic_iconimg);

			viewHolder.arrow_icon.setVisibility(View.GONE);
			viewHolder.mycheck = (CheckBox) view.findViewById(R.id.mycheck);
			viewHolder.mycheck.setVisibility(View.VISIBLE);

			//根据字体放大倍数进行设置布局
			StaticData.relativeLayoutScale(viewHolder.messrel, 640, 99, context);
			StaticData.imageViewScale(viewHolder.pic_icon, 68, 68, context);
			StaticData.checkBoxScale(viewHolder.mycheck, 40, 40, context);
			StaticData.imageViewScale(viewHolder.pic_iconimg, 24, 24, context);

			view.setTag(viewHolder);
		}else{
			//取出配置类
			viewHolder = (ViewHolder) view.getTag();
		}

		// name, img, is_admin_2 and id must all be present, since toString on a missing value
		// throws.
		viewHolder.nametxt.setText(baselist.get(position).get("name").toString());

		//通过ImageLoader将头像显示到imageView上
		String imgurl = UrlVO.Host_Url +"media/"+baselist.get(position).get("img").toString();
		// The avatar address is Host_Url plus "media/" plus the record's img, loaded into pic_icon
		// by ImageLoader with the given options.
		ImageLoader.getInstance().displayImage(imgurl, viewHolder.pic_icon, options);

		// The badge appears only when is_admin_2's text is exactly "true".
		if(baselist.get(position).get("is_admin_2").toString().equals("true")){
			viewHolder.pic_iconimg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.pic_iconimg.setVisibility(View.GONE);
		}

		//插入checkBox值, with no listener attached, so only the user's tap sends a request
		viewHolder.mycheck.setOnCheckedChangeListener(null);
		// State comes from mcheckflag rather than the recycled view, so a reused box never shows
		// the previous row's state.
		viewHolder.mycheck.setChecked(mcheckflag.get(position).booleanValue());

		//如果checkbox状态改变
		viewHolder.mycheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked) {
					mcheckflag.put(position, true);

					// friendid is copied for this request before its worker thread starts.
					friendid=baselist.get(position).get("id").toString();
					AddFoucsData(UrlVO.Host_Url + UrlVO.AddFoucs_Url);

				} else {
					mcheckflag.put(position, false);

					friendid=baselist.get(position).get("id").toString();
					AddFoucsData(UrlVO.Host_Url + UrlVO.CancelFoucs_Url);

				}

			}});

		// The signed-in user's own row, matched against the stored "uid", hides its box; INVISIBLE
		// keeps its layout space, and equals compares the stored object, so a non-String id never
		// matches.
		if(baselist.get(position).get("id").equals(UrlVO.getShareData("uid", context))){
			viewHolder.mycheck.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.mycheck.setVisibility(View.VISIBLE);
		}

		Log.d("MyBaseAdapter","convertView,position="+position);

		return view;
	}


	//配置类 ViewHolder
	private class ViewHolder{

		public RelativeLayout messrel;

		public ImageView pic_icon;
		ImageView pic_iconimg;

		public TextView nametxt;
		public CheckBox mycheck;
		public ImageView arrow_icon;
	}

	/**
	 * Position to checked state; it stays one entry per position of the current list.
	 */
	public Map<Integer, Boolean> mcheckflag = null;

	private void AddFoucsData(final String urlstr) {
		// The thread reads this final local, so a later toggle that overwrites the field cannot
		// change this request's id.
		final String friendid = this.friendid;

		//启动一个线程来实现，由子线程返回值给主线程，主线程进行UI的修改
		final Thread thread = new Thread() {

			@Override
			public void run() {

				// If the reply text is none of the three words, what stays 0 with obj null, and
				// case 0 then does nothing.
				final Message msg = followHandler.obtainMessage();
				try {

					// Each request has its own client, and its reply goes to the handler in the message.
					UrLClient client = new UrLClient();


					final List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("friendid", friendid));

					String type =client.postFormsendCookiesData(urlstr, params, context) ;

					if(type.equals("success")){
						msg.what = 0;
						// The reply text from getInput rides along as obj for case 0 to parse.
						msg.obj = client.getInput();
					}else if(type.equals("failed")){
						msg.what = 1;
					}else if(type.equals("error")){
						msg.what = 2;
					}


				}catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				// Sent on every path, including after an exception, so each request ends in
				// exactly one message.
				followHandler.sendMessage(msg);
			}


		};
		thread.start();

	}


	/**
	 * Built with the no-argument constructor, it runs on the looper of the thread that creates the
	 * adapter, which is where the toasts are shown.
	 */
	Handler followHandler = new Handler(){

		public String[] forgetdata;

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 0:
					String httpstr=(String) msg.obj;
					if(httpstr!=null){

					    String[] seekkey={"success"};
						// Reads only the "success" field from the reply.
						String[] foucsData=JsonGet.getJSON(httpstr, seekkey);
						if(foucsData[0].equals("true")){

						}
					}
					break;
				case 1:
					Toast.makeText(context, "解析失败", 3000).show();
					break;
				// Cases 2 and 3 show the same message; case 1 shows its own.
				case 2:    //网络或服务器异常
					Toast.makeText(context, "网络不给力", 3000).show();
					break;
				case 3:
					Toast.makeText(context, "网络不给力", 3000).show();
					break;


			}
			super.handleMessage(msg);
		}

	};


}
