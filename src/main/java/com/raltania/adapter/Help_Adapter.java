/*
 * Binds help entries, given as maps with "title" and "content" keys, to rows that fold open. Open
 * state lives in the public mcheckflag map keyed by position, which other code changes before a
 * redraw. getView reads it on every call and sets the arrow, the title bar height and the
 * content's visibility from it.
 */
package com.raltania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import raltania.com.myapplication.R;

/**
 * 帮助中心列表: 标题行带箭头, 点开后显示内容. 展开状态由 Calendar_Help 记在 mcheckflag.
 */
public class Help_Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> baselist;
	private ViewHolder viewHolder;
	/** 每个位置是否展开 */
	public HashMap<Integer, Boolean> mcheckflag = new HashMap<Integer, Boolean>();

	public Help_Adapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.baselist = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.help_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.titlerel = (RelativeLayout) convertView.findViewById(R.id.titlerel);
			viewHolder.titletxt = (TextView) convertView.findViewById(R.id.titletxt);
			viewHolder.arrcheck = (CheckBox) convertView.findViewById(R.id.arrcheck);
			viewHolder.contenttxt = (TextView) convertView.findViewById(R.id.contenttxt);
			// The first scaling sets the title bar to 640 wide; later calls pass width 0 and
			// change only the height.
			StaticData.relativeLayoutScale(viewHolder.titlerel, 640, 88, context);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold both "title" and "content"; a missing value makes toString throw.
		viewHolder.titletxt.setText(baselist.get(position).get("title").toString());
		viewHolder.contenttxt.setText(baselist.get(position).get("content").toString());
		// 复用的行按记下的状态恢复
		boolean open = Boolean.TRUE.equals(mcheckflag.get(position));
		// A position missing from the map, or mapped to null, counts as closed.
		viewHolder.arrcheck.setChecked(open);
		// Open rows get a title bar 99 design pixels high instead of 88.
		StaticData.relativeLayoutScale(viewHolder.titlerel, 0, open ? 99 : 88, context);
		viewHolder.contenttxt.setVisibility(open ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public static class ViewHolder {
		public RelativeLayout titlerel;
		public TextView titletxt;
		public CheckBox arrcheck;
		public TextView contenttxt;
	}
}
