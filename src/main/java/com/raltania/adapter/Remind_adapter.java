/*
 * Shows reminder rows whose title, body and publish time are copied straight from the "title",
 * "content" and "pubtime" keys. A third line is chosen from the "style" value. Rows are inflated
 * once, scaled to 640x99, and cached in a ViewHolder stored as the view's tag. setData swaps the
 * list and redraws.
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

public class Remind_adapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> baselist;
    private ViewHolder viewHolder;
    private int selectId = -1;

    public Remind_adapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.remind_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.remindrel = (RelativeLayout) convertView.findViewById(R.id.remindrel);
            viewHolder.picicontxt = (TextView) convertView.findViewById(R.id.picicontxt);
            viewHolder.nametxt = (TextView) convertView.findViewById(R.id.nametxt);
            viewHolder.contenttxt = (TextView) convertView.findViewById(R.id.contenttxt);
            viewHolder.timetxt = (TextView) convertView.findViewById(R.id.timetxt);
            // The row container is scaled only at inflation, so recycled views keep their size.
            StaticData.relativeLayoutScale(viewHolder.remindrel, 640, 99, context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.picicontxt.setText(baselist.get(position).get("title").toString());
        viewHolder.nametxt.setText(baselist.get(position).get("content").toString());
        // The publish time is shown exactly as stored, without the 16-character trim News_adapter
        // applies.
        viewHolder.timetxt.setText(baselist.get(position).get("pubtime").toString());
        // The style value must be a String. "1" shows a fixed text, "2" shows the row's "date"
        // followed by a suffix, and anything else, including an Integer 1, shows the default text.
        // A missing "style" makes equals throw a NullPointerException.
        if (baselist.get(position).get("style").equals("1")) {
            viewHolder.contenttxt.setText("组合到期");
        }
        else if (baselist.get(position).get("style").equals("2")) {
            viewHolder.contenttxt.setText(baselist.get(position).get("date").toString()+"将收到推荐");
        }else {
            viewHolder.contenttxt.setText("无组合推荐");
        }
        Log.d("MyBaseAdapter", "convertView,position=" + position);
        return convertView;
    }

    /**
     * The picicon field is never assigned; the row's first line is the picicontxt text view.
     */
    private class ViewHolder {
        public RelativeLayout remindrel;
        public ImageView picicon;
        public TextView picicontxt;
        public TextView nametxt;
        public TextView contenttxt;
        public TextView timetxt;
    }
}
