/*
 * Lists user search results with avatar, name, admin badge and a checkbox that follows or
 * unfollows that user. The checkbox states live in mcheckflag, keyed by position. The map is
 * seeded from each row's "isfriend" value, changed by the user's taps, and read back by getView to
 * restore each recycled box. A tap stores the row's id in friendid and calls AddFoucsData, which
 * posts it on a background thread and passes a result code to followHandler. followHandler then
 * shows a toast for the failure codes. The signed-in user's own row hides its checkbox.
 */
package com.raltania.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

import raltania.com.myapplication.R;

public class Message_Seek_Adapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> baselist;
    public ArrayList<HashMap<String, Object>> seekArr;
    private ViewHolder viewHolder;
    private int selectId = -1;
    public Map<Integer, Boolean> mcheckflag = null;
    private int foucscurr = -1;
    private DisplayImageOptions options;
    private String friendid;//添加关注的id
    /**
     * Parser used by followHandler to read the "success" field of a successful reply.
     */
    private Json JsonGet = new Json();

    public Message_Seek_Adapter(Context context, ArrayList<HashMap<String, Object>> list, DisplayImageOptions options) {
        this.baselist = list;
        this.context = context;
        this.options = options;
        // Maps a row position to its checkbox state, filled once from "isfriend" for this result
        // list; later only the user's toggles change it. parseBoolean gives false for anything
        // except "true", ignoring case.
        mcheckflag = new HashMap<Integer, Boolean>();
        // Unlike getCount, this loop needs a non-null list; a row without "isfriend" throws a
        // NullPointerException here.
        for (int i = 0; i < baselist.size(); i++) {
            mcheckflag.put(i, Boolean.parseBoolean(baselist.get(i).get("isfriend").toString()));
        }
    }

    /**
     * Sets every box for the current list to unchecked; it does not notify the view, so the change
     * shows only at the next redraw.
     */
    void init() {
        for (int i = 0; i < baselist.size(); i++) {
            mcheckflag.put(i, false);
        }
    }

    public void setData(ArrayList<HashMap<String, Object>> datas) {
        this.baselist = datas;
        // The box states follow the new list, filled from "isfriend" as in the constructor.
        mcheckflag.clear();
        // Clearing first and refilling one entry per row keeps a Boolean for every position, which
        // getView needs because it unboxes mcheckflag.get(position) directly.
        for (int i = 0; i < getCount(); i++) {
            mcheckflag.put(i, Boolean.parseBoolean(baselist.get(i).get("isfriend").toString()));
        }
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
        return baselist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment3_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.messrel = (RelativeLayout) convertView.findViewById(R.id.messrel);
            viewHolder.pic_icon = (ImageView) convertView.findViewById(R.id.pic_icon);
            viewHolder.arrow_icon = (ImageView) convertView.findViewById(R.id.arrow_icon);
            viewHolder.nametxt = (TextView) convertView.findViewById(R.id.nametxt);
            viewHolder.pic_iconvipimg = (ImageView) convertView.findViewById(R.id.pic_iconvipimg);
            // The arrow is hidden and the checkbox shown once, at inflation; recycled rows keep
            // these settings.
            viewHolder.arrow_icon.setVisibility(View.GONE);
            viewHolder.mycheck = (CheckBox) convertView.findViewById(R.id.mycheck);
            viewHolder.mycheck.setVisibility(View.VISIBLE);

            // Sizes are scaled once per inflated view: the row to 640x99, the avatar to 68x68, the
            // checkbox to 40x40 and the badge to 24x24.
            StaticData.relativeLayoutScale(viewHolder.messrel, 640, 99, context);
            StaticData.imageViewScale(viewHolder.pic_icon, 68, 68, context);
            StaticData.checkBoxScale(viewHolder.mycheck, 40, 40, context);
            StaticData.imageViewScale(viewHolder.pic_iconvipimg, 24, 24, context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nametxt.setText(baselist.get(position).get("name").toString());
        String imgurl = UrlVO.Host_Url+"media/"+ baselist.get(position).get("img").toString();
        ImageLoader.getInstance().displayImage(imgurl, viewHolder.pic_icon, options);
        if(baselist.get(position).get("is_admin_2").toString().equals("true")){
            viewHolder.pic_iconvipimg.setVisibility(View.VISIBLE);
        }else {
            viewHolder.pic_iconvipimg.setVisibility(View.GONE);
        }

        // The stored state is set with no listener attached, so only the user's tap sends a request.
        viewHolder.mycheck.setOnCheckedChangeListener(null);
        viewHolder.mycheck.setChecked(mcheckflag.get(position));
        viewHolder.mycheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //根据isChecked来设置checkbox的选中状况
                if (isChecked) {
                    mcheckflag.put(position, true);
                    // friendid must be set before AddFoucsData, which copies it for this request.
                    friendid = baselist.get(position).get("id").toString();
                    AddFoucsData(UrlVO.Host_Url+UrlVO.AddFoucs_Url);
                } else {
                    mcheckflag.put(position, false);
                    friendid = baselist.get(position).get("id").toString();
                    AddFoucsData(UrlVO.Host_Url+UrlVO.CancelFoucs_Url);
                }
            }
        });
        // The user's own row uses INVISIBLE, so the checkbox keeps its space; the match relies on
        // equals between the stored id object and the shared uid value.
        if (baselist.get(position).get("id").equals(UrlVO.getShareData("uid",context))) {
            viewHolder.mycheck.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mycheck.setVisibility(View.VISIBLE);
        }
        Log.d("MyBaseAdapter", "convertView,position=" + position);

        return convertView;
    }

    /**
     * 添加、取消关注数据
     */
    private void AddFoucsData(final String foucsurl) {
        // Copying into a final local lets the thread keep this call's id even if another tap
        // reassigns the field before the thread runs.
        final String friendid = this.friendid;
        // Posts friendid to the given URL off the UI thread and reports a code to followHandler: 0
        // success, 1 failed, 2 error, 3 exception. Any other reply leaves what at its default 0,
        // which is handled like success.
        new Thread() {
            public void run() {
                // The message is taken before the try, so the catch path also has one to send, and
                // each request sends exactly one message.
                Message msg = followHandler.obtainMessage();
                try {
                    // Each request has its own client, and its reply goes to the handler in the message.
                    UrLClient client = new UrLClient();
                    List<NameValuePair> nameValuePair = new ArrayList<>();
                    nameValuePair.add(new BasicNameValuePair("friendid", friendid));
                    // If the reply is null, the equals call below throws, and the catch reports it
                    // as code 3.
                    String returnStr = client.postFormsendCookiesData(foucsurl, nameValuePair, context);
                    if (returnStr.equals("success")) {
                        msg.what = 0;
                        // Only a "success" reply carries the response body, which the handler
                        // parses; the other codes leave obj null.
                        msg.obj = client.getInput();
                    } else if (returnStr.equals("failed")) {
                        msg.what = 1;
                    } else if (returnStr.equals("error")) {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
                followHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * A Handler built with no arguments attaches to the Looper of the thread constructing the
     * adapter, so the toasts below run on that thread rather than the worker thread.
     */
    Handler followHandler = new Handler() {
        public String[] forgetdata;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null body returns before super.handleMessage. That includes the default-0
                    // case, where obj was never set because the reply matched none of the three
                    // strings.
                    String httpstr = (String) msg.obj;
                    if (null != httpstr) {
                        String[] seekkey = {"success"};
                        String[] foucsData = JsonGet.getJSON(httpstr, seekkey);
                        if (foucsData[0].equals("true")) {
                        }
                    } else {
                        return;
                    }
                    break;
                case 1:
                    // Codes 1 to 3 only show a toast, and codes 2 and 3 show the same text; none
                    // of them changes mcheckflag or the checkbox.
                    Toast.makeText(context, "解析失败", 3000).show();
                    break;
                case 2:
                    Toast.makeText(context, "网络不给力", 3000).show();
                    break;
                case 3:
                    Toast.makeText(context, "网络不给力", 3000).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private class ViewHolder {
        public RelativeLayout messrel;
        public TextView nametxt;
        public ImageView pic_icon;
        public ImageView arrow_icon;
        public CheckBox mycheck;
        ImageView pic_iconvipimg;
    }
}
