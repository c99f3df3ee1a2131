/*
 * Feeds a list view with reply notices, one row per map in the backing list. Each row shows who
 * replied and what they wrote in a single text view, coloured by whether the notice has been read.
 * Rows are recycled through a ViewHolder kept in each view's tag, and setData swaps the list and
 * asks the list to redraw.
 */
package com.raltania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import raltania.com.myapplication.R;

public class Helpercomm_adapter extends BaseAdapter {

    private Context context;
    /**
     * Each map needs user__name and is_read entries, which go through toString; content is
     * concatenated directly, so a null value shows as the text null.
     */
    private ArrayList<HashMap<String, Object>> baselist;
    private int selectId = -1;
    public Map<Integer, Boolean> mcheckflag = null;// 记录每一行的选中状态

    private ViewHolder viewHolder;

    public Helpercomm_adapter(Context context,
                          ArrayList<HashMap<String, Object>> baselist) {
        this.baselist = baselist;
        this.context = context;
        init();
    }

    /**
     * baselist must be non-null here; later setData calls leave this map as built.
     */
    void init() {
        mcheckflag = new HashMap<Integer, Boolean>();
        for (int i = 0; i < baselist.size(); i++) {
            mcheckflag.put(i, false);
        }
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
        // A null list reports zero rows.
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
        // Children are looked up only for a newly inflated row; recycled rows take the holder from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.helpercomm_adapter, null);

            viewHolder = new ViewHolder();
            viewHolder.commrel=(RelativeLayout)convertView.findViewById(R.id.commrel);
            viewHolder.commtxt=(TextView)convertView.findViewById(R.id.commtxt);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The row reads as the replier's name, the fixed phrase 对你进行了回复：, then the reply content,
        // all in one text view.
        viewHolder.commtxt.setText(baselist.get(position).get("user__name").toString()+"对你进行了回复："+baselist.get(position).get("content"));
        // is_read is compared as text: only the exact string false gives black, and any other
        // value, true included, gives grey #787878.
        if(baselist.get(position).get("is_read").toString().equals("false"))
            viewHolder.commtxt.setTextColor(Color.BLACK);
        else
            viewHolder.commtxt.setTextColor(Color.parseColor("#787878"));


        Log.d("MyBaseAdapter", "convertView,position=" + position);
        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout commrel;
        public TextView commtxt;

    }

}
