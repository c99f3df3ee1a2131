/*
 * Feeds a list view with helper messages, one row per map in the backing list. getView inflates a
 * row only when no recycled view is offered, caches its children in a ViewHolder stored as the
 * view's tag, and then fills the name, content and time text for the requested position. setData
 * swaps the whole list and asks the list to redraw, while the per-row flag map is built once in
 * the constructor from the first list's size.
 */
package com.raltania.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import raltania.com.myapplication.R;

public class Helper_adapter extends BaseAdapter {

    private Context context;
    /**
     * Each map needs content and pubtime entries, because getView calls toString on both and a
     * missing key throws.
     */
    private ArrayList<HashMap<String, Object>> baselist;
    private int selectId = -1;
    /**
     * Keyed by row index, filled with one false value per row by init.
     */
    public Map<Integer, Boolean> mcheckflag = null;// 记录每一行的选中状态

    private ViewHolder viewHolder;

    public Helper_adapter(Context context,
                          ArrayList<HashMap<String, Object>> baselist) {
        this.baselist = baselist;
        this.context = context;
        init();
    }

    /**
     * baselist must be non-null here, since size() is called on it; a list of 5 entries gives keys
     * 0 to 4, all false.
     */
    void init() {
        mcheckflag = new HashMap<Integer, Boolean>();
        for (int i = 0; i < baselist.size(); i++) {
            mcheckflag.put(i, false);
        }
    }

    /**
     * Only the list reference changes; mcheckflag keeps the row count of the list given to the
     * constructor.
     */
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
        // A null list reports zero rows, so getView is never asked for a position.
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
        // Only a freshly inflated row looks up its children and scales the icon; a recycled row
        // reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.helper_adapter, null);

            viewHolder = new ViewHolder();
            viewHolder.helperrel=(RelativeLayout)convertView.findViewById(R.id.helperrel);
            viewHolder.picicon=(ImageView)convertView.findViewById(R.id.picicon);
            viewHolder.nametxt=(TextView)convertView.findViewById(R.id.nametxt);
            viewHolder.contenttxt=(TextView)convertView.findViewById(R.id.contenttxt);
            viewHolder.timetxt=(TextView)convertView.findViewById(R.id.timetxt);
            viewHolder.hecheck=(CheckBox)convertView.findViewById(R.id.hecheck);

            StaticData.imageViewScale(viewHolder.picicon,50,50,context);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row shows the same fixed sender name; only content and time vary per entry.
        viewHolder.nametxt.setText("天天小助手");
        viewHolder.contenttxt.setText(baselist.get(position).get("content").toString());
        // Keeps the first 16 characters of pubtime, the yyyy-MM-ddTHH:mm part of an ISO style
        // stamp, and turns the T into a space; a shorter value throws.
        viewHolder.timetxt.setText(baselist.get(position).get("pubtime").toString().substring(0,16).replace("T"," "));

        Log.d("MyBaseAdapter", "convertView,position=" + position);
        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout helperrel;
        public ImageView picicon;
        public TextView nametxt;
        public TextView contenttxt;
        public TextView timetxt;
        public CheckBox hecheck;
        public ImageView arrow_icon;
    }

}
