/*
 * Produces one identical row per list entry. getView inflates the record layout once per new view,
 * scales its container to 640x138 through StaticData, and never reads the row maps, so only the
 * list size shapes the view. setData swaps the list and redraws.
 */
package com.raltania.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import raltania.com.myapplication.R;

public class Record_Adapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> baselist;
    private ViewHolder viewHolder;
    private int selectId = -1;

    public Record_Adapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.record_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.recordrel = (RelativeLayout) convertView.findViewById(R.id.recordrel);
            // The container is scaled only when a view is first inflated; recycled views keep the
            // 640x138 size.
            StaticData.relativeLayoutScale(viewHolder.recordrel, 640, 138, context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Recycled views return unchanged, since there is no per-row data to bind.
        Log.d("MyBaseAdapter", "convertView,position=" + position);
        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout recordrel;
    }
}
