/*
 * Shows news entries as rows with a title, body text and a publish time cut to minutes, read from
 * the "title", "content" and "pubtime" keys of each row map. Each row is inflated once, and its
 * text views are cached in a ViewHolder stored as the view's tag. setData swaps the backing list
 * and redraws.
 */
package com.raltania.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import raltania.com.myapplication.R;

public class News_adapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> baselist;
    private ViewHolder viewHolder;
    private int selectId = -1;

    public News_adapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.baselist = list;
        this.context = context;
    }

    public void setData(ArrayList<HashMap<String, Object>> datas) {
        this.baselist = datas;
        notifyDataSetChanged();
    }

    public void setSelected(int id) {
        selectId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return (baselist == null) ? 0 : baselist.size();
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
        // No StaticData scaling is applied here, so rows keep the sizes defined in the inflated
        // layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.newsrel = (RelativeLayout) convertView.findViewById(R.id.newsrel);
            viewHolder.nametxt = (TextView) convertView.findViewById(R.id.nametxt);
            viewHolder.contenttxt = (TextView) convertView.findViewById(R.id.contenttxt);
            viewHolder.timetxt = (TextView) convertView.findViewById(R.id.timetxt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row map needs "title", "content" and "pubtime"; a missing key gives null, and its
        // toString throws.
        viewHolder.nametxt.setText(baselist.get(position).get("title").toString());
        viewHolder.contenttxt.setText(baselist.get(position).get("content").toString());

        //粗略的计算时间
        String datetime=baselist.get(position).get("pubtime").toString();
        // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm": only the first 16 characters are kept
        // and the T becomes a space; a shorter string throws StringIndexOutOfBoundsException.
        viewHolder.timetxt.setText(datetime.substring(0,16).replace("T", " "));

        Log.d("MyBaseAdapter", "convertView,position=" + position);
        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout newsrel;
        public TextView nametxt;
        public TextView contenttxt;
        public TextView timetxt;
    }
}
