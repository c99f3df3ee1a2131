/*
 * Shows the coin guide. The list passed in only sets how many rows there are; each row's title and
 * text come from the two fixed arrays, picked by position.
 */
package com.raltania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import raltania.com.myapplication.R;

/**
 * 天天币使用指南: 两行, 内容由位置决定.
 */
public class Guide_Adapter extends BaseAdapter {

	private static final String[] TITLES = {"什么是天天币", "天天币怎么用"};
	private static final String[] CONTENTS = {
			"天天币是应用内使用的虚拟币。完成“天天币任务”可以获得，也可以在“购买天天币”中购买。",
			"天天币用于应用内的付费服务。每一笔获得和使用都记在“交易记录”里，可随时查看。"};

	private Context context;
	private ArrayList<HashMap<String, Object>> baselist;
	private ViewHolder viewHolder;

	/**
	 * The list is kept by reference, so later changes to it change getCount.
	 */
	public Guide_Adapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.guide_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.titletxt = (TextView) convertView.findViewById(R.id.titletxt);
			viewHolder.contenttxt = (TextView) convertView.findViewById(R.id.contenttxt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position % 2 maps rows 0 and 1 to the two entries; a third row would repeat the first
		// pair.
		viewHolder.titletxt.setText(TITLES[position % 2]);
		viewHolder.contenttxt.setText(CONTENTS[position % 2]);
		return convertView;
	}

	private class ViewHolder {
		public TextView titletxt;
		public TextView contenttxt;
	}
}
