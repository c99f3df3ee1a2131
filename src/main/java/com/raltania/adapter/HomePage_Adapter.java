/*
 * Drives the home page list: row 0 is a header assembled from three extra data lists, and each
 * later row shows one entry of baselist. The header is inflated anew on each draw; getView first
 * stores its container views in fields, then initbtn, initcreate and initcollect append one child
 * per entry to those containers, so they can only run after that lookup. Each child carries its
 * list index as a tag, and its click listener reads the list at that index to open a detail
 * screen. The isme flag picks the header wording, the more button's target and whether the collect
 * section is shown and filled.
 */
package com.raltania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import urlget.UrlVO;

import raltania.com.myapplication.Calendar_TakeAll_Detail;
import raltania.com.myapplication.HisSayActivity;
import raltania.com.myapplication.MyDaySayActivity;
import raltania.com.myapplication.R;
import raltania.com.myapplication.SayDetailActivity;

public class HomePage_Adapter extends BaseAdapter {

    /**
     * Most click handlers cast this to Activity before startActivity, so it must be an Activity.
     */
    private Context context;
    /**
     * Row n (n at least 1) shows entry n - 1; each map needs zuhe__style, zuhe__starttime,
     * content, replynum and date.
     */
    private ArrayList<HashMap<String, Object>> baselist;
    /**
     * Each entry needs zuhe__style, zuhe__starttime, zuhe__rate and zuhe__id for the header rows
     * built by initbtn.
     */
    private ArrayList<HashMap<String, Object>> topArr;
    private int selectId = -1;

    /**
     * Header views are reassigned each time row 0 is inflated, so they point at the most recently
     * built header.
     */
    public LinearLayout createtitlecontent;

    public TextView createsaytxt;

    public Button createsaymorebtn;

    /**
     * Containers that initbtn, initcreate and initcollect append to; they stay null until row 0
     * has been drawn once.
     */
    private LinearLayout btcontent;
    public LinearLayout btcreatecontent;
    public LinearLayout btcollectcontent;
    private TextView talltxt;// 讨论数

    public LinearLayout collecttitlecontent;

    public Button collectsaymorebtn;

    private TextView earningstxt;

    /**
     * Each clickable child built by initbtn, initcreate or initcollect is appended to the matching
     * list.
     */
    private ArrayList<LinearLayout> btrelArr = new ArrayList<LinearLayout>();
    private ArrayList<LinearLayout> btrelcreateArr = new ArrayList<LinearLayout>();
    private ArrayList<LinearLayout> btrelcollectArr = new ArrayList<LinearLayout>();

    private TextView addtxt;
    private TextView nametxt;//组合名称

    /**
     * Scratch references, overwritten by every initbtn, initcreate or initcollect call to point at
     * the view being built.
     */
    private LinearLayout zuherel;
    private RelativeLayout contentrel;
    private LinearLayout createcontentrel;
    private LinearLayout collectcontentrel;

    /**
     * name holds the label of the data row being bound, zutime the label of the header row being
     * built.
     */
    private String name;
    private String zutime;
    /**
     * Inserted verbatim into the header as 讨论（talknum）.
     */
    private String talknum;
    /**
     * Each map needs title, date, label__color, label__name, id and user.
     */
    private ArrayList<HashMap<String, Object>> saycreateArr;//发布的说说
    /**
     * Sent as hisid when the more button opens another user's list.
     */
    public String perid;


    /**
     * Shared by initcreate and initcollect, each pointing them at the child it is filling.
     */
    private TextView saytitleTxt;
    private TextView sayuserTxt;
    private TextView saytimeTxt;
    private TextView saytabTxt;

    /**
     * Same keys as saycreateArr plus user__name, shown as the author line.
     */
    private ArrayList<HashMap<String, Object>> saycollectArr;//我收藏的说说

    /**
     * True for the current user's own page: changes the header title, the more button's target and
     * the collect section.
     */
    public boolean isme;

    private ViewHolder viewHolder;

    public HomePage_Adapter(Context context,
                            ArrayList<HashMap<String, Object>> baselist,
                            ArrayList<HashMap<String, Object>> topArr, String talknum,
                            ArrayList<HashMap<String, Object>> saycreateArr,
                            ArrayList<HashMap<String, Object>> saycollectArr, boolean isme, String perid) {
        this.baselist = baselist;
        this.context = context;
        this.topArr = topArr;
        this.talknum = talknum;
        this.saycreateArr = saycreateArr;
        this.isme = isme;
        this.saycollectArr = saycollectArr;
        this.perid = perid;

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
        // One extra row for the header: 3 entries give 4 rows, row 0 is the header and rows 1 to 3
        // show entries 0 to 2; a null list gives 0 rows, header included.
        return baselist == null ? 0 : baselist.size() + 1;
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


        // convertView is ignored here and a fresh header inflated, so the loops below fill empty
        // containers.
        if (position == 0) {
            //第一行 说说
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.homepage_onedata, null);

            createtitlecontent = (LinearLayout) convertView.findViewById(R.id.createtitlecontent);
            earningstxt = (TextView) convertView.findViewById(R.id.earningstxt);
            createsaytxt = (TextView) convertView.findViewById(R.id.createsaytxt);
            btcontent = (LinearLayout) convertView.findViewById(R.id.btcontent);
            talltxt = (TextView) convertView.findViewById(R.id.talltxt);
            createsaymorebtn = (Button) convertView.findViewById(R.id.createsaymorebtn);

            btcreatecontent = (LinearLayout) convertView.findViewById(R.id.btcreatecontent);

            collecttitlecontent = (LinearLayout) convertView.findViewById(R.id.collecttitlecontent);

            collectsaymorebtn = (Button) convertView.findViewById(R.id.collectsaymorebtn);

            btcollectcontent = (LinearLayout) convertView.findViewById(R.id.btcollectcontent);

            // Each more button is hidden when its list is empty and shown otherwise.
            if(saycollectArr.size()==0)
                collectsaymorebtn.setVisibility(View.GONE);
            else
                collectsaymorebtn.setVisibility(View.VISIBLE);
            if(saycreateArr.size()==0)
                createsaymorebtn.setVisibility(View.GONE);
            else
                createsaymorebtn.setVisibility(View.VISIBLE);

            // Only the own-user header shows and fills the collect section; for others it stays
            // hidden and empty.
            if (isme){
                createsaytxt.setText("我发布的说说");
                collecttitlecontent.setVisibility(View.VISIBLE);

                for (int k = 0; k < saycollectArr.size(); k++) {
                    initcollect(k);
                }
            }
            else{
                createsaytxt.setText("他的说说");
                collecttitlecontent.setVisibility(View.GONE);

            }


            // Created entries are listed in full for both own and other users.
            for (int m = 0; m < saycreateArr.size(); m++) {
                initcreate(m);
            }


            // Every topArr entry is processed, though initbtn adds only the first three to
            // btcontent.
            for (int j = 0; j < topArr.size(); j++) {
                initbtn(j);
            }


            StaticData.textViewScale(earningstxt, 640, 60, context);
            StaticData.textViewScale(talltxt, 640, 60, context);

            StaticData.linearLayoutScale(createtitlecontent, 640, 60, context);
            StaticData.linearLayoutScale(collecttitlecontent, 640, 60, context);

            // talknum 12 is shown as 讨论（12）.
            talltxt.setText("讨论（" + talknum + "）");

            // Own page opens the current user's created list; another user's page opens that
            // user's list by perid.
            createsaymorebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isme) {
                        Intent i = new Intent(context, MyDaySayActivity.class);
                        i.putExtra("saytype", "create");
                        ((Activity) context).startActivity(i);
                    } else {
                        Intent i = new Intent(context, HisSayActivity.class);
                        i.putExtra("hisid", perid);
                        ((Activity) context).startActivity(i);
                    }

                }
            });
            // Always opens the collected list with saytype collect, whatever isme holds.
            collectsaymorebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, MyDaySayActivity.class);
                    i.putExtra("saytype", "collect");
                    ((Activity) context).startActivity(i);
                }
            });

        } else {
            // 其余各行，数据下标为 position - 1

            final int viewType = 0;

            // viewType is the constant 0, so every data row is inflated anew and its holder
            // rebuilt on each call; the tag branch is not reached.
            if (viewType == 0) {

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.homepage_adapter, null);

                viewHolder = new ViewHolder();
                viewHolder.contentrel = (RelativeLayout) convertView.findViewById(R.id.contentrel);

                viewHolder.nametxt = (TextView) convertView.findViewById(R.id.nametxt);
                viewHolder.messboardtxt = (TextView) convertView.findViewById(R.id.messboardtxt);
                viewHolder.taotxt = (TextView) convertView.findViewById(R.id.taotxt);
                viewHolder.tiemtxt = (TextView) convertView.findViewById(R.id.tiemtxt);

                StaticData.relativeLayoutScale(viewHolder.contentrel, 640, 0, context);

                StaticData.textViewScale(viewHolder.messboardtxt, 92, 35, context);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // zuhe__style is compared with equals on the stored object, so only the Strings 1 and
            // 2 pick the first two labels and anything else gets the third; the first 10
            // characters of zuhe__starttime, its date part, follow the label.
            if (baselist.get(position - 1).get("zuhe__style").equals("1")) {
                name = "激进型组合" + baselist.get(position - 1).get("zuhe__starttime").toString().substring(0, 10);
            } else if (baselist.get(position - 1).get("zuhe__style").equals("2")) {
                name = "进取型组合" + baselist.get(position - 1).get("zuhe__starttime").toString().substring(0, 10);
            } else {
                name = "稳健型组合" + baselist.get(position - 1).get("zuhe__starttime").toString().substring(0, 10);
            }
            viewHolder.nametxt.setText(name);

            viewHolder.taotxt.setText(baselist.get(position - 1).get("content").toString());
            viewHolder.messboardtxt.setText(baselist.get(position - 1).get("replynum").toString());
            // Takes the first 16 characters of date, date plus hours and minutes, and replaces the
            // T with a space; a shorter value throws.
            viewHolder.tiemtxt.setText(baselist.get(position - 1).get("date").toString().substring(0, 16).replace("T", " "));

            Log.d("MyBaseAdapter", "convertView,position=" + position);
        }
        return convertView;
    }

    /**
     * Builds the header row for topArr entry i; all entries are tagged, tracked and clickable, but
     * those with i of 3 or more are never added to btcontent and stay off screen.
     */
    public void initbtn(int i) {
        contentrel = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.contentrel, null);
        zuherel = (LinearLayout) contentrel.findViewById(R.id.zuherel);
        StaticData.linearLayoutScale(zuherel, 640, 80, context);

        addtxt = (TextView) contentrel.findViewById(R.id.addtxt);
        nametxt = (TextView) contentrel.findViewById(R.id.nametxt);

        StaticData.textViewScale(addtxt, 135, 0, context);


        if (topArr.get(i).get("zuhe__style").equals("1")) {
            zutime = "激进型组合" + topArr.get(i).get("zuhe__starttime").toString().substring(0, 10);
        } else if (topArr.get(i).get("zuhe__style").equals("2")) {
            zutime = "进取型组合" + topArr.get(i).get("zuhe__starttime").toString().substring(0, 10);
        } else {
            zutime = "稳健型组合" + topArr.get(i).get("zuhe__starttime").toString().substring(0, 10);
        }
        nametxt.setText(zutime);

        // The text null or an empty rate shows red 0%; other values must parse as doubles, or
        // Double.valueOf throws.
        if(topArr.get(i).get("zuhe__rate").toString().equals("null")||TextUtils.isEmpty(topArr.get(i).get("zuhe__rate").toString())){
            addtxt.setTextColor(Color.parseColor("#dc5656"));
            addtxt.setText("0%");
        }else{
            // Positive rates get a plus sign in red, zero and negatives show green: 1.234 gives
            // +1.23%, -0.5 gives -0.50%, 0 gives 0.00%.
            if (Double.valueOf(topArr.get(i).get("zuhe__rate").toString()) > 0) {
                addtxt.setTextColor(Color.parseColor("#dc5656"));
                addtxt.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(topArr.get(i).get("zuhe__rate").toString())) + "%");
            } else {
                addtxt.setTextColor(Color.parseColor("#5fbb74"));
                addtxt.setText(new DecimalFormat("0.00").format(Double.valueOf(topArr.get(i).get("zuhe__rate").toString())) + "%");
            }
        }



        // The tag is the index into topArr that the listener reads back.
        zuherel.setTag(i);
        btrelArr.add(zuherel);

        // 只显示前三个组合
        if (i < 3) {
            btcontent.addView(contentrel);
        }

        // Opens the portfolio detail with its zuhe__id and style, calling startActivity on the
        // context without an Activity cast.
        zuherel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                Intent i = new Intent(context, Calendar_TakeAll_Detail.class);
                i.putExtra("zuheid", topArr.get(tag).get("zuhe__id").toString());
                i.putExtra("type",topArr.get(tag).get("zuhe__style").toString());
                context.startActivity(i);
            }
        });
    }

    /**
     * Builds one child for saycreateArr entry i and appends it to btcreatecontent, so
     * btcreatecontent must already be set by getView.
     */
    public void initcreate(int i) {

        createcontentrel = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sayhome_style, null);

        saytitleTxt = (TextView) createcontentrel.findViewById(R.id.saytitleTxt);
        sayuserTxt = (TextView) createcontentrel.findViewById(R.id.sayuserTxt);
        saytimeTxt = (TextView) createcontentrel.findViewById(R.id.saytimeTxt);
        saytabTxt = (TextView) createcontentrel.findViewById(R.id.saytabTxt);

        StaticData.textViewScale(saytabTxt, 97, 23, context);

        // Created entries hide the author line; collected entries fill it with user__name.
        sayuserTxt.setVisibility(View.GONE);
        saytitleTxt.setText(saycreateArr.get(i).get("title").toString());
        // Shows the text before the first T in date; a date with no T is shown whole.
        String[] timearr = saycreateArr.get(i).get("date").toString().split("T");
        saytimeTxt.setText(timearr[0]);
        // label__color 1 to 5 pick say3tab, say6tab, say1tab, say2tab and say4tab in that order;
        // any other value gets say5tab.
        if (saycreateArr.get(i).get("label__color").toString().equals("1")) {
            saytabTxt.setBackgroundResource(R.drawable.say3tab);

        } else if (saycreateArr.get(i).get("label__color").toString().equals("2")) {
            saytabTxt.setBackgroundResource(R.drawable.say6tab);

        } else if (saycreateArr.get(i).get("label__color").toString().equals("3")) {
            saytabTxt.setBackgroundResource(R.drawable.say1tab);

        } else if (saycreateArr.get(i).get("label__color").toString().equals("4")) {
            saytabTxt.setBackgroundResource(R.drawable.say2tab);

        } else if (saycreateArr.get(i).get("label__color").toString().equals("5")) {
            saytabTxt.setBackgroundResource(R.drawable.say4tab);

        } else {
            saytabTxt.setBackgroundResource(R.drawable.say5tab);

        }
        saytabTxt.setText(saycreateArr.get(i).get("label__name").toString());

        createcontentrel.setTag(i);
        btrelcreateArr.add(createcontentrel);

        // Every created entry is appended; there is no cap like the three-row limit in initbtn.
        btcreatecontent.addView(createcontentrel);

        createcontentrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                Intent i = new Intent(context, SayDetailActivity.class);
                i.putExtra("sayid", saycreateArr.get(tag).get("id").toString());

                // owner becomes me when the entry's user equals the uid value from
                // UrlVO.getShareData, and other in all remaining cases.
                if (saycreateArr.get(tag).get("user").toString().equals(UrlVO.getShareData("uid", context)))
                    i.putExtra("owner", "me");
                else
                    i.putExtra("owner", "other");

                ((Activity) context).startActivity(i);
            }
        });
    }

    /**
     * Mirrors initcreate for saycollectArr, but shows the author and appends to btcollectcontent;
     * getView calls it only when isme is true.
     */
    public void initcollect(int i) {

        collectcontentrel = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sayhome_style, null);

        saytitleTxt = (TextView) collectcontentrel.findViewById(R.id.saytitleTxt);
        sayuserTxt = (TextView) collectcontentrel.findViewById(R.id.sayuserTxt);
        saytimeTxt = (TextView) collectcontentrel.findViewById(R.id.saytimeTxt);
        saytabTxt = (TextView) collectcontentrel.findViewById(R.id.saytabTxt);

        StaticData.textViewScale(saytabTxt, 97, 23, context);


        saytitleTxt.setText(saycollectArr.get(i).get("title").toString());
        // Unlike initcreate, the author name stays visible here.
        sayuserTxt.setText(saycollectArr.get(i).get("user__name").toString());

        String[] timearr = saycollectArr.get(i).get("date").toString().split("T");
        saytimeTxt.setText(timearr[0]);
        if (saycollectArr.get(i).get("label__color").toString().equals("1")) {
            saytabTxt.setBackgroundResource(R.drawable.say3tab);

        } else if (saycollectArr.get(i).get("label__color").toString().equals("2")) {
            saytabTxt.setBackgroundResource(R.drawable.say6tab);

        } else if (saycollectArr.get(i).get("label__color").toString().equals("3")) {
            saytabTxt.setBackgroundResource(R.drawable.say1tab);

        } else if (saycollectArr.get(i).get("label__color").toString().equals("4")) {
            saytabTxt.setBackgroundResource(R.drawable.say2tab);

        } else if (saycollectArr.get(i).get("label__color").toString().equals("5")) {
            saytabTxt.setBackgroundResource(R.drawable.say4tab);

        } else {
            saytabTxt.setBackgroundResource(R.drawable.say5tab);

        }
        saytabTxt.setText(saycollectArr.get(i).get("label__name").toString());

        collectcontentrel.setTag(i);
        btrelcollectArr.add(collectcontentrel);

        // btcollectcontent comes from the latest header inflation, so this runs only inside
        // getView after that lookup.
        btcollectcontent.addView(collectcontentrel);

        collectcontentrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                Intent i = new Intent(context, SayDetailActivity.class);
                i.putExtra("sayid", saycollectArr.get(tag).get("id").toString());

                // Same owner rule as for created entries: me only when user matches the stored
                // uid.
                if (saycollectArr.get(tag).get("user").toString().equals(UrlVO.getShareData("uid", context)))
                    i.putExtra("owner", "me");
                else
                    i.putExtra("owner", "other");

                ((Activity) context).startActivity(i);
            }
        });
    }


    /**
     * Children of one data row, looked up when the row is inflated and then filled from baselist.
     */
    private class ViewHolder {
        public RelativeLayout contentrel;
        public TextView nametxt;
        public TextView messboardtxt;
        public TextView taotxt;
        public TextView tiemtxt;
    }

}
