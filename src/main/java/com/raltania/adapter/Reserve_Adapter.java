/*
 * Binds a list of string-keyed maps to rows of the reserve_adapter layout, each row showing its
 * map's "schedule" value as text. setData swaps in a new list and setSelected stores an index,
 * each then asking the list to redraw, and getView reuses recycled rows through a ViewHolder kept
 * as the row's tag.
 */
package com.raltania.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import raltania.com.myapplication.R;

public class Reserve_Adapter extends BaseAdapter {
    private int selectId = -1;
    private ArrayList<HashMap<String, Object>> baselist;
    private Context context;
    /**
     * Holds the holder of the row most recently bound; getView overwrites it on every call, so it
     * only means something inside one getView.
     */
    private ViewHolder viewHolder;
    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list appear
     * on the next redraw.
     */
    public void setData(ArrayList<HashMap<String, Object>> datas) {
        baselist = datas;
        notifyDataSetChanged();
    }
    public void setSelected(int id) {
        selectId = id;
        notifyDataSetChanged();
    }

    public Reserve_Adapter(Context context,ArrayList<HashMap<String, Object>> baselist) {
        this.baselist = baselist;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built and shown before any data
        // arrives.
        return baselist == null ? 0 : baselist.size();
    }

    @Override
    public Object getItem(int position) {
        return baselist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes whenever rows shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflating and scaling happen only for a new row; a recycled row already carries its
        // holder as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reserve_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.contetrel = (RelativeLayout)convertView.findViewById(R.id.contetrel);
            viewHolder.arrow_icon = (ImageView)convertView.findViewById(R.id.arrow_icon);
            viewHolder.contenttxt = (TextView)convertView.findViewById(R.id.contenttxt);
            StaticData.relativeLayoutScale(viewHolder.contetrel,640,80,context);
            StaticData.imageViewScale(viewHolder.arrow_icon,19,32,context);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // toString on a missing "schedule" entry throws NullPointerException, so every map must
        // carry that key.
        viewHolder.contenttxt.setText(baselist.get(position).get("schedule").toString());
        Log.d("MyBaseAdapter", "convertView,position=" + position);
        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout contetrel;
        public ImageView arrow_icon;
        public TextView contenttxt;
    }
}
