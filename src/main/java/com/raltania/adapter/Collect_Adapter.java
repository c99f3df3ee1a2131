/*
 * Binds a list of records, each a map keyed by strings such as zuhe__style, zuhe__rate and date,
 * into rows of the collect_adapter layout. getView inflates and scales a row only when no recycled
 * view is given, and keeps its views in a ViewHolder stored as the row's tag. It then fills the
 * title, the holding dates, two counts, a colored rate, the collection time and a progress bar out
 * of 10. The shared viewHolder field is set by getView before it calls SpecTextsColorSize, which
 * restyles that holder's ratetxt, so that method relies on being called right after getView has
 * chosen a row.
 */
package com.raltania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import urlget.UrlVO;

import raltania.com.myapplication.R;

/**
 * 获取值 的数据适配器
 */
public class Collect_Adapter extends BaseAdapter {

	/**
	 * Each row reads several keys and calls toString on them, so every key used in getView must be
	 * present and non-null or binding throws.
	 */
	private ArrayList<HashMap<String, Object>> baselist;				//数据

	/**
	 * Holds the most recently bound row; SpecTextsColorSize writes to its ratetxt, so it is only
	 * meaningful right after getView assigns it.
	 */
	private ViewHolder viewHolder;										//配置类

	private Context context;

	/**
	 * Starts at -1, meaning no row chosen; setSelected replaces it and asks the list to redraw.
	 */
	private int selectId = -1;



	public Collect_Adapter(Context context,ArrayList<HashMap<String, Object>> baselist ) {

		this.baselist   = baselist;
		this.context	= context;

	}

	/**
	 * 在activity调用适配器时传递数据
	 *
	 * @param datas
	 */
	public void setData(ArrayList<HashMap<String, Object>> datas) {
		this.baselist = datas;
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

		// A null list gives zero rows instead of a NullPointerException.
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

		// Inflating and scaling happen only for new rows; a recycled row already carries its
		// holder in its tag, so only the data binding below repeats.
		if (view == null) {
			//加载/创建布局文件
			view = LayoutInflater.from(context).inflate(R.layout.collect_adapter, null);

			//配置类配置已经定义好的布局数据，需要在每一个View中间加上view.。。。必须找到布局 即view.findViewById 而不是findViewById(R.layout.)
			viewHolder =new ViewHolder();

			viewHolder.allrel = (RelativeLayout) view.findViewById(R.id.allrel);
			viewHolder.collectzu = (RelativeLayout) view.findViewById(R.id.collectzu);
			viewHolder.collect_arrow = (ImageView) view.findViewById(R.id.collect_arrow);
			viewHolder.shouyilin = (LinearLayout) view.findViewById(R.id.shouyilin);
			viewHolder.progressrel = (RelativeLayout) view.findViewById(R.id.progressrel);
			viewHolder.mypross = (ProgressBar) view.findViewById(R.id.mypross);
			viewHolder.zan_icon = (ImageView) view.findViewById(R.id.zan_icon);
			viewHolder.collect_icon = (ImageView) view.findViewById(R.id.collect_icon);


			viewHolder.myprosstxt = (TextView) view.findViewById(R.id.myprosstxt);
			viewHolder.titletxt = (TextView) view.findViewById(R.id.titletxt);
			viewHolder.datetxt = (TextView) view.findViewById(R.id.datetxt);
			viewHolder.zantxt = (TextView) view.findViewById(R.id.zantxt);
			viewHolder.collecttxt = (TextView) view.findViewById(R.id.collecttxt);
			viewHolder.coltimetxt = (TextView) view.findViewById(R.id.coltimetxt);
			viewHolder.ratetxt = (TextView) view.findViewById(R.id.ratetxt);

			//根据字体放大倍数进行设置布局
			StaticData.relativeLayoutScale(viewHolder.allrel, 620, 181, context);
			StaticData.relativeLayoutScale(viewHolder.collectzu, 640, 50, context);
			StaticData.imageViewScale(viewHolder.collect_arrow, 12, 25, context);
			StaticData.linearLayoutScale(viewHolder.shouyilin, 130, 60, context);
			StaticData.progressBarScale(viewHolder.mypross, 427, 22, context);
			StaticData.imageViewScale(viewHolder.zan_icon, 20, 18, context);
			StaticData.imageViewScale(viewHolder.collect_icon, 20, 20, context);

			// Keeping the holder in the tag lets reused rows skip every findViewById call.
			view.setTag(viewHolder);
		}else{
			//取出配置类
			viewHolder = (ViewHolder) view.getTag();
		}


		// substring(0,10) keeps the leading yyyy-MM-dd part of a timestamp; a value shorter than
		// ten characters throws StringIndexOutOfBoundsException.
		String starttime= baselist.get(position).get("zuhe__starttime").toString().substring(0,10);
		String endtime= baselist.get(position).get("zuhe__endtime").toString().substring(0,10);

		// "1" and "2" choose the first two titles and any other value falls to the third; equals
		// compares the stored object, so a stored Integer 1 would not match "1".
		if(baselist.get(position).get("zuhe__style").equals("1")){
			viewHolder.titletxt.setText("激进型组合"+starttime);
		}else if(baselist.get(position).get("zuhe__style").equals("2")){
			viewHolder.titletxt.setText("进取型组合"+starttime);
		}else{
			viewHolder.titletxt.setText("稳健性组合"+starttime);
		}

		// Dashes become dots, so the label reads yyyy.MM.dd-yyyy.MM.dd.
		viewHolder.datetxt.setText("持有日期"+starttime.replace("-",".")+"-"+endtime.replace("-","."));
		viewHolder.zantxt.setText(baselist.get(position).get("zuhe__good").toString());
		viewHolder.collecttxt.setText(baselist.get(position).get("zuhe__colnum").toString());

		// Empty text or the literal text "null" counts as no rate and shows 0% in the red shade;
		// any other value must parse as a double or Double.valueOf throws.
		if(TextUtils.isEmpty(baselist.get(position).get("zuhe__rate").toString())||baselist.get(position).get("zuhe__rate").equals("null")){
			viewHolder.ratetxt.setText("0%");
			viewHolder.ratetxt.setTextColor(Color.parseColor("#dc5656"));
		}else{
			// Negative rates are green and "0.00" keeps the minus sign, e.g. -1.5 gives "-1.50%";
			// others are red and "+0.00" adds a plus, e.g. 2.5 gives "+2.50%".
			if(Double.valueOf(baselist.get(position).get("zuhe__rate").toString())<0){
				viewHolder.ratetxt.setTextColor(Color.parseColor("#32d08b"));
				viewHolder.ratetxt.setText(new DecimalFormat("0.00").format(Double.valueOf(baselist.get(position).get("zuhe__rate").toString()))+"%");
				viewHolder.shouyilin.setBackgroundResource(R.drawable.collect_earnings_green);
			}else {
				viewHolder.ratetxt.setTextColor(Color.parseColor("#dc5656"));
				viewHolder.ratetxt.setText(new DecimalFormat("+0.00").format(Double.valueOf(baselist.get(position).get("zuhe__rate").toString()))+"%");
				viewHolder.shouyilin.setBackgroundResource(R.drawable.collect_earnings);
			}

			// The text just set is read back so the two font sizes can be applied to it.
			String alltxt=viewHolder.ratetxt.getText().toString().trim();
			//得到布局分辨率倍数
			int fontsize1= (int) (36*Float.parseFloat(UrlVO.getShareData("scale", context)));
			// The shared "scale" value multiplies base sizes 36 and 22 and is truncated to int,
			// e.g. scale 1.5 gives 54 and 33; a value that is not a number makes parseFloat throw.
			int fontsize2= (int) (22*Float.parseFloat(UrlVO.getShareData("scale", context)));

			SpecTextsColorSize(alltxt, fontsize1, fontsize2,context);
		}

		// Keeps the first 16 characters, yyyy-MM-ddTHH:mm, then dashes become dots and the T a
		// space, giving yyyy.MM.dd HH:mm.
		String coltxt=baselist.get(position).get("date").toString().substring(0,16).replace("-",".").replace("T"," ");
		viewHolder.coltimetxt.setText("收藏时间"+coltxt);

		StaticData.getTwoDay(endtime, starttime);
		String nowtxt=StaticData.getStringToday();
		try {
			Date nowdate=new Date();
			// The end date is parsed at midnight; a parse failure is caught and printed, so the
			// rest of the row still binds.
			Date enddate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(endtime);
			if(!enddate.before(nowdate)){
				StaticData.getTwoDay(nowtxt, starttime);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// The bar's maximum is 10 and zuhe__ondate supplies both the bar and the label, e.g. 4
		// gives "4天/10天"; text that is not an integer throws NumberFormatException.
		viewHolder.mypross.setMax(10);
		viewHolder.mypross.setProgress(Integer.valueOf(baselist.get(position).get("zuhe__ondate").toString()));
		viewHolder.myprosstxt.setText(Integer.valueOf(baselist.get(position).get("zuhe__ondate").toString())+"天"+"/10天");

		Log.d("MyBaseAdapter","convertView,position="+position);

		return view;
	}


	/**
	 * 根据画面的改变改变个别的字体大小 即相对于的属性数值
	 *
	 * @param alltext	文本内容
	 * @param size1     首字体
	 * @param size2		后方字体
	 */
	public void SpecTextsColorSize(String alltext,int size1,int size2,Context context) {

		// The last three characters get size2 and the rest size1, e.g. "+2.50%" splits into "+2."
		// and "50%"; getView only passes formatted rates of at least five characters, so the index
		// is never negative.
		if(!alltext.equals("")){
			SpannableStringBuilder styledText = new SpannableStringBuilder(alltext);
			//开始下标 0 ，会包括 可以进行设置
			styledText.setSpan(new AbsoluteSizeSpan(size1), 0, alltext.length()-3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan(size2), alltext.length()-3, alltext.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//最后一个值，为一个常量
			viewHolder.ratetxt.setText(styledText);
		}else {

			// Empty text is set without spans.
			SpannableStringBuilder styledText = new SpannableStringBuilder(alltext);
			viewHolder.ratetxt.setText(styledText);
		}
	}



	//配置类 ViewHolder
	public class ViewHolder{

		/**
		 * Looked up once per inflated row and reused whenever the row is recycled.
		 */
		public RelativeLayout allrel;
		public RelativeLayout collectzu;
		public LinearLayout shouyilin;
		public ImageView collect_arrow;
		public ImageView zan_icon;
		public RelativeLayout progressrel;
		public ProgressBar mypross;
		public ImageView collect_icon;
		public TextView myprosstxt;
		public TextView datetxt;
		public TextView zantxt;
		public TextView collecttxt;
		public TextView coltimetxt;
		public TextView ratetxt;
		public TextView titletxt;
	}


}
