/*
 * Serves a message list whose position 0 is a fixed row of entry buttons and whose later positions
 * are conversations, so every list position is one ahead of its baselist index. The entry buttons
 * get click listeners once, when the row is inflated, and pass the clicked view to Callback. Their
 * visibility is reapplied from flags on every getView, and setFlags swaps the flags and redraws.
 */
package com.raltania.adapter;

import DBPackage.SiPersonVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import urlget.UrlVO;

import raltania.com.myapplication.R;

/**
 * 消息列表: 第 0 行是固定入口 (小助手、组合提醒、天天快报、组合评论、天天说), 之后每行一个私信会话.
 * 前三个入口按 flags.get(k).get(k) 显示或隐藏; 入口的点击交给 Callback.
 */
public class Fragment3_Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<SiPersonVO> baselist;
	private Callback mCallback;
	private List<Map<Integer, Boolean>> flags;
	private DisplayImageOptions options;
	/**
	 * Points at the holder of the row being bound by the latest getView; it is reassigned on every
	 * call and means nothing outside it.
	 */
	private ViewHolder viewHolder;

	public Fragment3_Adapter(Context context, ArrayList<SiPersonVO> list, Callback cal,
			List<Map<Integer, Boolean>> flags, DisplayImageOptions options) {
		this.context = context;
		this.baselist = list;
		this.mCallback = cal;
		this.flags = flags;
		this.options = options;
	}

	public void setFlags(List<Map<Integer, Boolean>> flags) {
		this.flags = flags;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list still yields the entry row, so the count is never below 1.
		return 1 + (baselist == null ? 0 : baselist.size());
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : baselist.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the entry layout and the conversation layout apart, so a recycled
		// convertView always has the layout of its own position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	/** 入口行只响应各入口自己的点击 */
	@Override
	public boolean isEnabled(int position) {
		return position > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment3_top, null);
				int[] ids = {R.id.helperrel, R.id.remindbgrel, R.id.newsrel, R.id.commrel, R.id.shuorel};
				for (int id : ids) {
					RelativeLayout rel = (RelativeLayout) convertView.findViewById(id);
					StaticData.relativeLayoutScale(rel, 640, 99, context);
					// Listeners are set only when the row is first inflated; a recycled entry row
					// keeps them.
					rel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCallback.click(v);
						}
					});
				}
			}
			int[] shown = {R.id.helperrel, R.id.remindbgrel, R.id.newsrel};
			// Only the first three entries can be hidden; commrel and shuorel always stay visible.
			// Entry k reads key k of flags.get(k), so flags must hold at least three maps.
			for (int k = 0; k < shown.length; k++) {
				convertView.findViewById(shown[k]).setVisibility(flags.get(k).get(k) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment3_row, null);
			viewHolder = new ViewHolder();
			viewHolder.messrel = (RelativeLayout) convertView.findViewById(R.id.messrel);
			viewHolder.pic_icon = (ImageView) convertView.findViewById(R.id.pic_icon);
			viewHolder.viptxt = (TextView) convertView.findViewById(R.id.viptxt);
			viewHolder.nametxt = (TextView) convertView.findViewById(R.id.nametxt);
			viewHolder.timetxt = (TextView) convertView.findViewById(R.id.timetxt);
			viewHolder.unreadtxt = (TextView) convertView.findViewById(R.id.unreadtxt);
			StaticData.relativeLayoutScale(viewHolder.messrel, 640, 99, context);
			StaticData.imageViewScale(viewHolder.pic_icon, 68, 68, context);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SiPersonVO person = baselist.get(position - 1);
		viewHolder.nametxt.setText(person.getUsername());
		viewHolder.timetxt.setText(person.getDatestr());
		if (options != null) {
			ImageLoader.getInstance().displayImage(UrlVO.Host_Url + "media/" + person.getUserimg(), viewHolder.pic_icon, options);
		}
		// The flags are text: only exactly "true" shows the unread marker or the VIP label, and
		// null hides them.
		viewHolder.unreadtxt.setVisibility("true".equals(person.getIsunread()) ? View.VISIBLE : View.GONE);
		viewHolder.viptxt.setVisibility("true".equals(person.getIssuper()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public interface Callback {
		public void click(View v);
	}

	private class ViewHolder {
		public RelativeLayout messrel;
		public ImageView pic_icon;
		public TextView viptxt;
		public TextView nametxt;
		public TextView timetxt;
		public TextView unreadtxt;
	}
}
