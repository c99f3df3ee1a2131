/*
 * Turns a list of post maps into rows of the sayday_list_item layout: an avatar loaded through
 * Universal Image Loader, a VIP badge, the author name, a coloured label tag, the title, a
 * formatted publish time and the body text. The constructor builds the DisplayImageOptions once,
 * and getView passes them to each avatar request. setmoredata swaps in a whole new list and
 * removeitem drops one entry; both then redraw the list. getView reads each map by fixed keys, so
 * every map must hold all of them with non-null values.
 */
package com.raltania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import urlget.UrlVO;

import raltania.com.myapplication.R;

public class SayAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> saylist;
    private Context context;
    /**
     * Holds the holder of the row most recently bound; getView overwrites it each call.
     */
    private   ViewHolder viewHolder;

    private DisplayImageOptions options;

    /**
     * Loading, an empty URI and a decode error all show the same defa_pic placeholder. RGB_565
     * stores two bytes per pixel against four for ARGB_8888, and IN_SAMPLE_INT shrinks images by
     * whole-number factors.
     */
    private void initImageUtil(){

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defa_pic) // 设置图片下载期间显示的图片
                .cacheOnDisc(true)//储存在磁盘
                .cacheInMemory(true)//储存在内存
                .showImageForEmptyUri(R.drawable.defa_pic) // 设置图片 Uri为空或是错误的时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.defa_pic) // 设置图片加载或解码过程中发生错误显示的图片
                .build();
    }

    public SayAdapter(Context context, ArrayList<HashMap<String, Object>> saylist) {
        this.saylist = saylist;
        this.context = context;
        // options must exist before the first getView, so it is built here in the constructor.
        initImageUtil();
    }

    /**
     * Replaces the list reference outright instead of appending, so the caller must pass a list
     * that already holds every row to keep.
     */
    public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
        saylist = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return saylist == null ? 0 : saylist.size();
    }
    /**
     * Removes from the same list object the caller handed in, so the caller's list shrinks too;
     * pos outside 0 to size-1 makes remove throw IndexOutOfBoundsException.
     */
    public void removeitem(int pos){
        saylist.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return saylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新convertView,position="+position);
            convertView = LayoutInflater.from(context).inflate(R.layout.sayday_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.saydayphoto = (ImageView)convertView.findViewById(R.id.saydayphotoimg);
            viewHolder.saydayvipimg = (ImageView)convertView.findViewById(R.id.saydayvipimg);
            viewHolder.saydayusernameTxt = (TextView)convertView.findViewById(R.id.saydayusernameTxt);
            viewHolder.saydaytabTxt = (TextView)convertView.findViewById(R.id.saydaytabTxt);
            viewHolder.saydaytitleTxt = (TextView)convertView.findViewById(R.id.saydaytitleTxt);
            viewHolder.saydaytimeTxt = (TextView)convertView.findViewById(R.id.saydaytimeTxt);
            viewHolder.saydaycontentTxt = (TextView)convertView.findViewById(R.id.saydaycontentTxt);

            StaticData.imageViewScale(viewHolder.saydayphoto,120,120,context);
            StaticData.imageViewScale(viewHolder.saydayvipimg,28,28,context);
            StaticData.textViewScale(viewHolder.saydaytabTxt,129,33,context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "convertView,position="+position);
        }
        // For a user__img of "a.jpg" the URL is Host_Url + "media/a.jpg"; an empty value still
        // yields a URL ending in "media/".
        String imgurl=UrlVO.Host_Url+"media/"+saylist.get(position).get("user__img").toString();
        ImageLoader.getInstance().displayImage(imgurl,viewHolder.saydayphoto,options);

        // Both branches set the visibility, so a recycled row never keeps the previous row's
        // badge; only a value printing exactly as "true" shows it.
        if (saylist.get(position).get("user__is_admin_2").toString().equals("true")) {
            viewHolder.saydayvipimg.setVisibility(View.VISIBLE);
        }else{
            viewHolder.saydayvipimg.setVisibility(View.GONE);
        }

        viewHolder.saydayusernameTxt.setText(saylist.get(position).get("user__name").toString());

        // label__color "1" through "5" pick say3tab, say6tab, say1tab, say2tab and say4tab in that
        // order; any other value, such as "0" or "7", falls to say5tab.
        if (saylist.get(position).get("label__color").toString().equals("1")) {
            viewHolder.saydaytabTxt.setBackgroundResource(R.drawable.say3tab);
        }else if (saylist.get(position).get("label__color").toString().equals("2")) {
            viewHolder.saydaytabTxt.setBackgroundResource(R.drawable.say6tab);
        }else if (saylist.get(position).get("label__color").toString().equals("3")) {
            viewHolder.saydaytabTxt.setBackgroundResource(R.drawable.say1tab);
        }else if (saylist.get(position).get("label__color").toString().equals("4")) {
            viewHolder.saydaytabTxt.setBackgroundResource(R.drawable.say2tab);
        }else if (saylist.get(position).get("label__color").toString().equals("5")) {
            viewHolder.saydaytabTxt.setBackgroundResource(R.drawable.say4tab);
        }else {
            viewHolder.saydaytabTxt.setBackgroundResource(R.drawable.say5tab);
        }
        viewHolder.saydaytabTxt.setText(saylist.get(position).get("label__name").toString());

        viewHolder.saydaytitleTxt.setText(saylist.get(position).get("title").toString());
        // For "<day>T08:05:30", datearr is [<day>, "08:05:30"] and timearr is ["08", "05", "30"],
        // so the text shows the day and "08:05" with seconds dropped; a date without "T" makes
        // datearr[1] throw ArrayIndexOutOfBoundsException.
        String[] datearr=saylist.get(position).get("date").toString().split("T");
        String[] timearr=datearr[1].split(":");
        viewHolder.saydaytimeTxt.setText("发布于 "+datearr[0]+" "+timearr[0]+":"+timearr[1]);

        viewHolder.saydaycontentTxt.setText(saylist.get(position).get("content").toString());

        return convertView;
    }

    public class ViewHolder{
        ImageView saydayphoto;
        ImageView saydayvipimg;
        TextView saydayusernameTxt;
        TextView saydaytabTxt;
        TextView saydaytitleTxt;
        TextView saydaytimeTxt;
        TextView saydaycontentTxt;
    }
}
