/*
 * Binds a list of chat-message maps to list rows, showing the sender's avatar, admin badge, name,
 * message text and a send time cut to minutes. Each row view is inflated once, its child views are
 * cached in a ViewHolder stored as the view's tag, and recycled views reuse that holder. setData
 * swaps the backing list and redraws, and tapping an avatar opens the sender's home page. Each row
 * map must hold every key getView reads, because a missing key gives null and its toString throws
 * a NullPointerException.
 */
package com.raltania.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import java.util.HashMap;
import java.util.Map;

import urlget.UrLClient;
import urlget.UrlVO;

import raltania.com.myapplication.Person_HomePage;
import raltania.com.myapplication.R;

public class MessageChat_Adapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> baselist;
    /**
     * Holder of the row being bound; getView reassigns it on every call, so it only describes the
     * current row during that call.
     */
    private ViewHolder viewHolder;
    private int selectId = -1;
    public Map<Integer, Boolean> mcheckflag = null;
    private DisplayImageOptions options;
    public UrLClient urlclient;

    public MessageChat_Adapter(Context context, ArrayList<HashMap<String, Object>> list, DisplayImageOptions options) {
        this.baselist = list;
        this.context = context;
        this.options = options;
    }

    /**
     * Keeps the caller's list reference and redraws; a null list shows no rows, because getCount
     * treats null as empty.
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
        return (baselist == null) ? 0 : baselist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map itself, so changes the caller makes to it show up on the next
        // redraw.
        return baselist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setData reorders or replaces the rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.messagechat_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.mechatrel = (RelativeLayout) convertView.findViewById(R.id.mechatrel);
            viewHolder.meicon = (ImageView) convertView.findViewById(R.id.meicon);
            viewHolder.nametxt = (TextView) convertView.findViewById(R.id.nametxt);
            viewHolder.contenttxt = (TextView) convertView.findViewById(R.id.contenttxt);
            viewHolder.timetxt = (TextView) convertView.findViewById(R.id.timetxt);
            viewHolder.meiconvipimg = (ImageView) convertView.findViewById(R.id.meiconvipimg);

            viewHolder.mechatreltwo = (RelativeLayout) convertView.findViewById(R.id.mechatreltwo);
            viewHolder.meicontwo = (ImageView) convertView.findViewById(R.id.meicontwo);
            viewHolder.nametxttwo = (TextView) convertView.findViewById(R.id.nametxttwo);
            viewHolder.contenttxttwo = (TextView) convertView.findViewById(R.id.contenttxttwo);
            viewHolder.timetxttwo = (TextView) convertView.findViewById(R.id.timetxttwo);

            // Scaling runs only when a row is first inflated, so recycled rows keep these 68x68
            // and 24x24 sizes without scaling again.
            StaticData.imageViewScale(viewHolder.meicon, 68, 68, context);
            StaticData.imageViewScale(viewHolder.meicontwo, 68, 68, context);
            StaticData.imageViewScale(viewHolder.meiconvipimg, 24, 24, context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind so the captured position matches the row now
        // shown; otherwise a recycled view would open the previous row's user.
        viewHolder.meicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Person_HomePage.class);
                // The extras are passed as strings, with homepageid fixed at "2" and isfriend
                // fixed at "false" for every chat row.
                intent.putExtra("homepageid", "2");
                intent.putExtra("perid", baselist.get(position).get("fromuser__id").toString());
                intent.putExtra("isfriend", "false");
                context.startActivity(intent);
            }
        });

        // Both branches set visibility because a recycled view still carries the badge state of
        // the row it showed before; only the exact string "true" shows it.
        if (baselist.get(position).get("fromuser__is_admin_2").toString().equals("true")) {
            viewHolder.meiconvipimg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.meiconvipimg.setVisibility(View.GONE);
        }
        UrlVO.getShareData("uid",context);
        // Each bind shows the first block and hides the second, so chat rows always use the first
        // block's views.
        viewHolder.mechatreltwo.setVisibility(View.GONE);
        viewHolder.mechatrel.setVisibility(View.VISIBLE);
        viewHolder.nametxt.setText(baselist.get(position).get("fromuser__name").toString());
        viewHolder.contenttxt.setText(baselist.get(position).get("content").toString());

        //粗略的计算时间
        String datetime=baselist.get(position).get("date").toString();
        // Takes the first 16 characters and swaps the T, so "yyyy-MM-ddTHH:mm:ss" becomes
        // "yyyy-MM-dd HH:mm"; a value shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        viewHolder.timetxt.setText(datetime.substring(0,16).replace("T", " "));

        // The avatar path stored in the row is appended to the host plus "media/"; the image is
        // requested again on every bind, so a recycled icon is pointed at this row's URL.
        String imgurl = UrlVO.Host_Url + "media/" + baselist.get(position).get("fromuser__img").toString();
        ImageLoader.getInstance().displayImage(imgurl, viewHolder.meicon, options);
        Log.d("MyBaseAdapter", "convertView,position=" + position);
        return convertView;
    }

    /**
     * Caches the row's child views; the fields ending in "two" belong to the second layout block,
     * which getView keeps hidden.
     */
    private class ViewHolder {
        public RelativeLayout mechatrel;
        public ImageView meicon;
        public TextView nametxt;
        public TextView contenttxt;
        public ImageView pic_icon;
        public ImageView arrow_icon;
        public TextView timetxt;
        public ImageView meiconvipimg;

        public RelativeLayout mechatreltwo;
        public TextView nametxttwo;
        public TextView contenttxttwo;
        public TextView timetxttwo;
        public ImageView meicontwo;
    }
}
