/*
 * Shows a list of posts, each with avatar, VIP badge, name, text, day and a block of reply rows
 * built from the post's "list" JSON string. On every bind getView parses "list" into othermesArr
 * with the Json helper and calls Mealin per reply, which inflates an other_style view into the
 * row's allMess container and wires its clicks. Tapping a reply stores the post id, target user id
 * and name in the static fields othertlckid, touserid and othername, then calls the Callback given
 * to the constructor. Tapping the show-all button posts the post id on a worker thread;
 * allMesHandler then writes the returned reply JSON into the tapped row's map and redraws.
 */
package com.raltania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

import raltania.com.myapplication.Person_HomePage;
import raltania.com.myapplication.R;

public class TakeAll_adapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> baselist;
	private Context context;
	private ViewHolder viewHolder;
	private DisplayImageOptions options;
	private int selectId = -1;
	private Json JsonGet = new Json();
	/**
	 * The three static fields are set together by a reply tap just before mCallback.click, so the
	 * callback reads them as one set; every instance writes the same fields.
	 */
	public static String othertlckid;//回复后，回复别人所留言的id
	 public static String touserid;//回复后，留言用户id
	 public static String othername;//回复后，要@的别人名字
	  private ArrayList<LinearLayout> LiuArr = new  ArrayList<LinearLayout> ();//留言集合
	  private ArrayList<RelativeLayout> mesArr = new  ArrayList<RelativeLayout> ();//留言集合
      /**
       * Replies of the row currently being bound; Mealin reads its entries by index, so it must be
       * assigned before Mealin runs.
       */
      private ArrayList<HashMap<String, Object>> othermesArr;//留言集合
      private ArrayList<ArrayList<HashMap<String, Object>>> newother=new  ArrayList<ArrayList<HashMap<String, Object>>> ();//留言集合
      private ArrayList<TextView> mestxtArr = new  ArrayList<TextView> ();//留言按钮集合
	  /**
	   * Scratch references to the reply view Mealin is building; each Mealin call overwrites them,
	   * and SpecTextsColorSize writes into txtone, so it must run while txtone still points at the
	   * current reply.
	   */
	  private LinearLayout other_style;
	  private RelativeLayout meslin;
	  private ImageView samllicon;
	  private ImageView samlliconimg;

	private TextView txtone;
	private TextView txttwo;
	private TextView txtthree;
	private TextView timetxt;
	private String talkid;
	public String tackid;
	/**
	 * Receives the tapped reply view after the static reply fields are filled.
	 */
	private Callback mCallback;
	/**
	 * options is used both for the post avatar and for every reply avatar.
	 */
	public TakeAll_adapter(Context context,ArrayList<HashMap<String, Object>> baselist,DisplayImageOptions options,Callback cal) {
		this.baselist = baselist;
		this.context = context;
		this.options = options;
		mCallback = cal;
	}
	public void setData(ArrayList<HashMap<String, Object>> datas) {
		baselist = datas;
		notifyDataSetChanged();
	}
	public void setSelected(int id) {
		selectId = id;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return baselist == null ? 0 : baselist.size();
	}

	@Override
	public Object getItem(int position) {
		return baselist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.takeall_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.helperrel = (RelativeLayout)convertView.findViewById(R.id.helperrel);
			viewHolder.picicon = (ImageView)convertView.findViewById(R.id.picicon);
			viewHolder.nametxt = (TextView)convertView.findViewById(R.id.nametxt);
			viewHolder.contenttxt = (TextView)convertView.findViewById(R.id.contenttxt);
			viewHolder.timetxt = (TextView)convertView.findViewById(R.id.timetxt);

			viewHolder.allMess = (LinearLayout)convertView.findViewById(R.id.allMess);//留言集合
			viewHolder.Messliu = (TextView)convertView.findViewById(R.id.Messliu);//留言按钮
			viewHolder.piciconimg = (ImageView)convertView.findViewById(R.id.piciconimg);
			StaticData.imageViewScale(viewHolder.picicon,70,70,context);
			StaticData.imageViewScale(viewHolder.piciconimg,24,24,context);
			LiuArr.add(viewHolder.allMess);//把线性布局添加进来

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is re-created on every bind so that position is the row's current index;
		// perid comes from that row's user__id, and homepageid and isfriend are fixed at "2" and
		// "false".
		viewHolder.picicon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context,Person_HomePage.class);
				i.putExtra ("homepageid", "2");
				i.putExtra("perid", baselist.get(position).get("user__id").toString());
				i.putExtra("isfriend", "false");
				context.startActivity(i);
			}
		});
		//清空旧的留言，重新添加
		// newother, mestxtArr and mesArr hold only the row being bound, so binds do not grow them.
		newother.clear();
		mestxtArr.clear();
		mesArr.clear();
		// On the very first bind othermesArr is still null and the freshly inflated allMess is
		// empty; after that, old reply views are removed here so a recycled row does not show the
		// previous row's replies.
		if(othermesArr!=null){
			othermesArr.clear();
			viewHolder.allMess.removeAllViews();
		}
		// These keys go to getnotitleJSONArray with the row's "list" string; Mealin and the VIP
		// check read each reply map by these same keys.
		String[]  eventlist={"user__is_admin_2","to_user","user__name", "to_user__name","user__img","content","date","user__id"};//约定的json取值key
		othermesArr=new  ArrayList<HashMap<String, Object>> ();
		othermesArr=JsonGet.getnotitleJSONArray(othermesArr, baselist.get(position).get("list").toString(), eventlist);//解析留言列表
		// Every reply gets the post's "id" as post id and its own user__id and user__name as reply
		// target; for three replies Mealin runs with i = 0, 1, 2 and appends three views in that
		// order.
		for (int i = 0; i < othermesArr.size(); i++) {
			     Mealin(i,baselist.get(position).get("id").toString(),othermesArr.get(i).get("user__id").toString(),othermesArr.get(i).get("user__name").toString());//逐条添加留言
		}
		newother.add(othermesArr);
		// num is parsed with Integer.valueOf, so it must be a decimal integer string; "5" shows
		// "显示全部5条留言", while "3" hides the button.
		if(Integer.valueOf(baselist.get(position).get("num").toString())>3){//大于3条才显示
			viewHolder.Messliu.setVisibility(View.VISIBLE);
		}else{
			viewHolder.Messliu.setVisibility(View.GONE);
		}
		viewHolder.Messliu.setText("显示全部"+baselist.get(position).get("num").toString()+"条留言");
		mestxtArr.add(viewHolder.Messliu);//把按钮保存
		if (baselist.get(position).get("user__is_admin_2").toString().equals("true")) {
			viewHolder.piciconimg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.piciconimg.setVisibility(View.GONE);
		}
		viewHolder.nametxt.setText(baselist.get(position).get("user__name").toString());
		viewHolder.contenttxt.setText(baselist.get(position).get("content").toString());
		// Keeps the first ten characters, the day part of the timestamp; a date shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		viewHolder.timetxt.setText(baselist.get(position).get("date").toString().substring(0,10));

		String userimg;
		// An empty user__img gives the text "null" in place of a media URL; otherwise the URL is
		// Host_Url + "media/" + the value.
		if (TextUtils.isEmpty(baselist.get(position).get("user__img").toString())) {
			userimg="null";
		}else{
			userimg=UrlVO.Host_Url+"media/"+baselist.get(position).get("user__img");
		}
		ImageLoader.getInstance().displayImage(userimg,viewHolder.picicon,options);
		// selectId and talkid are stored in fields before the request; allMesData copies them for
		// that request, so the reply is written into the row that was tapped.
		viewHolder.Messliu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectId=position;
				talkid=baselist.get(position).get("id").toString();//把留言id保存
				allMesData(UrlVO.Host_Url+UrlVO.AllMes_Url);//请求全部留言
			}
		});

		Log.d("MyBaseAdapter", "convertView,position=" + position);
		return convertView;
	}
	/**
	 * Posts talkid on a background thread and reports through allMesHandler: success is 0, failed
	 * 1, error 2 and an exception 3. Any other reply string leaves what at 0 from obtainMessage,
	 * so it is handled like success.
	 */
	private void allMesData(String url) {
		final int row = selectId;
		final String talkid = this.talkid;
		new Thread() {//使用线程请求网络
			@Override
			public void run() {
			Message msg=allMesHandler.obtainMessage();//初始化或重用已有的消息对象obtainMessage()
			try{
			String type;//得到一个类型的返回值
			// Each request has its own client; its reply and row go to the handler in the message.
			UrLClient client = new UrLClient();//引用我自定义的加载类
			List<NameValuePair> params = new ArrayList<NameValuePair>();//需要向服务器上传的数据
			params.add(new BasicNameValuePair("talkid", talkid));//参数对应所要上传的参数类型
			// Blocks this worker thread until the post returns; the returned string picks msg.what
			// below, and only on success is the reply body read from client.getInput().
			type = client.postFormsendCookiesData(url, params,context);//传递为第一个为地址 第二个为参数 以数组需要上传的参数形式
			if(type.equals("success")){//type是参数 如果返回的是 success
			msg.what =0;
			msg.obj = client.getInput();
			msg.arg1 = row;
			}else if(type.equals("failed")){//type是参数 如果返回的是 failed
			msg.what =1;
			}else if(type.equals("error")){//type是参数 如果返回的是 error
			msg.what =2;
			}
			}catch(Exception e){
			e.printStackTrace();
			msg.what =3;
			}
			// Sent outside the try, so the handler gets one message per request even after an
			// exception.
			allMesHandler.sendMessage(msg);
			}
			}.start();// 开始
	}
	/**
	 * Built with the no-argument constructor, so messages are handled on the thread whose Looper
	 * was current when the adapter was constructed.
	 */
	Handler allMesHandler = new Handler(){//重写handleMessage()方法用来处理信息
	    public String[] forgetdata;
		public void handleMessage(android.os.Message msg) {
	     switch (msg.what) {
	     case 0://请求成功
	    	// 处理返回的信息
	    	 String httpstr=(String) msg.obj;//获取到之后返回的明文字符串
	    	 // A null body or the literal "[]" ends handling with no redraw, and the return also
	    	 // skips super.handleMessage.
	    	 if(httpstr==null||httpstr.equals("[]")){
	    		 return;
	    	 }
				HashMap<String, Object> obj = new HashMap<String, Object>();//这个数组了用来存放键值对
				// obj is the very map stored in baselist at the tapped row, so the puts already
				// update the row; set stores the same reference.
				obj = baselist.get(msg.arg1);
				obj.put("list", httpstr);
				// With list holding the full reply JSON, the next bind of this row parses and
				// shows every reply; num 0 is not above 3, so that bind hides the show-all button.
				obj.put("num", 0);
				baselist.set(msg.arg1, obj);
				notifyDataSetChanged();//刷新列表
	     break;
	     case 1://参数为failed
	     Toast.makeText(context, "解析失败", 3000).show();
	     break;
	     case 2://参数为error
	     Toast.makeText(context, "网络不给力", 3000).show();
	     break;
	     case 3://请求异常
		     Toast.makeText(context, "网络不给力", 3000).show();
		     break;
	     }
	     super.handleMessage(msg);
	     }
	    };
	    //添加留言
		private void Mealin(final int i,String id,String toid, String name) {
			// Each reply gets its own freshly inflated other_style view, which is why getView must
			// call removeAllViews before rebinding a row.
			other_style = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.other_style, null);
			meslin = (RelativeLayout)other_style.findViewById(R.id.meslin);
			samllicon = (ImageView)other_style.findViewById(R.id.samllicon);
			samlliconimg = (ImageView)other_style.findViewById(R.id.samlliconimg);

			txtone = (TextView)other_style.findViewById(R.id.txtone);
			txttwo = (TextView)other_style.findViewById(R.id.txttwo);
			txtthree = (TextView)other_style.findViewById(R.id.txtthree);
			timetxt = (TextView)other_style.findViewById(R.id.timetxt);
			StaticData.imageViewScale(samllicon,37,37,context);
			StaticData.imageViewScale(samlliconimg,20,20,context);
			String mesurl;
			if (TextUtils.isEmpty(othermesArr.get(i).get("user__img").toString())) {
				mesurl="null";
			}else{
				mesurl=UrlVO.Host_Url+"media/"+othermesArr.get(i).get("user__img").toString();
			}
			ImageLoader.getInstance().displayImage(mesurl,samllicon,options);

			timetxt.setText(othermesArr.get(i).get("date").toString().substring(0,10));
			// For i 0, post id "12", user id "7" and name "x" the tag is "0,12,7,x"; the click
			// splits on "," and takes parts 0 to 3, so a name containing a comma is cut at its
			// first comma.
			meslin.setTag(i+","+id+","+toid+","+name);//保存序号、留言id、回复用户id和姓名
			// Only the part after the comma, the reply author's user__id, is used by the avatar
			// click.
			samllicon.setTag(i+","+toid);//保存回复人Userid
			// alltxt is exactly txt1 + txt2 + txt3, which lets SpecTextsColorSize style it by
			// running lengths.
			String alltxt=othermesArr.get(i).get("user__name").toString()+ "@"+othermesArr.get(i).get("to_user__name").toString()+ othermesArr.get(i).get("content").toString();
			String txt1=othermesArr.get(i).get("user__name").toString();
			String txt2="@"+othermesArr.get(i).get("to_user__name").toString();
			String txt3=othermesArr.get(i).get("content").toString();
			// 20 times the "scale" value from UrlVO.getShareData, truncated toward zero; "1.5"
			// gives 30, passed to AbsoluteSizeSpan as pixels, and a non-numeric value makes
			// parseFloat throw NumberFormatException.
			int txtsize= (int) (20*Float.parseFloat(UrlVO.getShareData("scale",context)));
			//vip判断
			if (othermesArr.get(i).get("user__is_admin_2").toString().equals("true")) {
				samlliconimg.setVisibility(View.VISIBLE);
			}else{
				samlliconimg.setVisibility(View.GONE);
			}
			SpecTextsColorSize(alltxt, txt1, Color.parseColor("#314041"), txtsize,
					        txt2,Color.parseColor("#1a76cc"), txtsize,
					        txt3,Color.parseColor("#cacaca"), txtsize,
					        context);
			mesArr.add(meslin);
			// Uses the viewHolder field, which at this point holds the row that the current
			// getView is binding.
			viewHolder.allMess.addView(other_style);

			meslin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//回复的留言序号
					int i =Integer.valueOf(v.getTag().toString().split(",")[0]);
					//评论的留言id
					othertlckid=v.getTag().toString().split(",")[1];
					//回复的人的id
					touserid=v.getTag().toString().split(",")[2];
					//回复的人的名字
					othername=v.getTag().toString().split(",")[3];
					// Runs after the three static fields are filled, so the callback can read
					// them; the view passed is the tapped meslin.
					mCallback.click(v);
				}
			});
			samllicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(context,Person_HomePage.class);
					i.putExtra("homepageid", "2");
					// The second comma part of the avatar tag is the reply author's user__id.
					i.putExtra("perid", view.getTag().toString().split(",")[1]);
					i.putExtra("isfriend", "false");
					context.startActivity(i);
				}
			});
		}
	//修改字体颜色、大小
	public void SpecTextsColorSize(String text, String txt1, int color, int size,
			String txt2, int color1, int size1,
			String txt3, int color3, int size3,
			Context context)
	{
		// Spans cover [0, len1), [len1, len1+len2) and [len1+len2, len1+len2+len3); for "ab",
		// "@cd" and "xyz" in "ab@cdxyz" that is 0–2, 2–5 and 5–8. The ranges line up only when
		// text equals txt1 + txt2 + txt3, as Mealin builds it.
		if(!text.equals("")){
			SpannableStringBuilder styledText = new SpannableStringBuilder(text);
			styledText.setSpan(new ForegroundColorSpan(color), 0, txt1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan(size), 0, txt1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			styledText.setSpan(new ForegroundColorSpan(color1), txt1.length(), txt1.length()+txt2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan(size1), txt1.length(), txt1.length()+txt2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			styledText.setSpan(new ForegroundColorSpan(color3), txt1.length()+txt2.length(), txt1.length()+txt2.length()+txt3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan(size3), txt1.length()+txt2.length(), txt1.length()+txt2.length()+txt3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Writes into the txtone field, so it must run after Mealin has pointed txtone at the
			// current reply view.
			txtone.setText(styledText);
		}else{
			SpannableStringBuilder styledText = new SpannableStringBuilder(text);
			txtone.setText(styledText);
		}
	}
	private class ViewHolder {
		public LinearLayout allMess;//留言集合
		public TextView Messliu;//留言按钮
		public RelativeLayout helperrel;
		public ImageView picicon;
		public TextView nametxt;
		public TextView contenttxt;
		public TextView timetxt;
		ImageView piciconimg;

		public ImageView arrow_icon;
	}
	/**
	 * click receives the tapped reply view; the reply target is read from the static fields set
	 * just before the call.
	 */
	public interface Callback {
		public void click(View v);
	}
}
