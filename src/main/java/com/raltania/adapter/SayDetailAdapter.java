/*
 * Binds a list of maps to a two-kind list: position 0 is the post itself (title, author, label,
 * date, text, up to six pictures, comment count), and each later position is one comment with its
 * replies nested under it. getView inflates a row only when no convertView is given, keeps its
 * views in a holder stored as the tag, and then refills the views from saydetail on every call.
 * For a comment row, the row's "fcomment" string is parsed by Json into othermesArr. Mealin then
 * inflates one sub-view per reply into the row's allMess container, and SpecTextsColorSize styles
 * that reply's text. So Mealin must run only after othermesArr and viewHolder0 are set for the
 * row. Tapping a reply puts its ids into static fields before the Callback is notified, and
 * tapping any avatar opens Person_HomePage.
 */
package com.raltania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.raltania.staticpackage.OtherPicPopWindow;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import urlget.Json;
import urlget.UrlVO;

import raltania.com.myapplication.Person_HomePage;
import raltania.com.myapplication.R;

public class SayDetailAdapter extends BaseAdapter {
    /**
     * Parser that turns each comment row's "fcomment" string into a list of maps keyed by
     * eventlist.
     */
    private Json JsonGet = new Json();
    private Context context;
    private LayoutInflater inflater;
    /**
     * The holders last created or fetched in getView; the click listeners and Mealin read these
     * fields at run time, so they see the row of each kind that was bound most recently.
     */
    private ViewHolder viewHolder;
    private ViewHolder0 viewHolder0;
    /**
     * Avatar options with the defa_pic placeholder, used for the post author and for reply
     * avatars; imgoptions shows noimg instead and is used for comment-row avatars.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions imgoptions;
    /**
     * Row data; index 0 must carry the post keys and every other index the comment keys read in
     * getView, because a missing key makes HashMap.get return null and the following toString
     * throw NullPointerException.
     */
    private ArrayList<HashMap<String, Object>> saydetail;
    /**
     * The fields from here to timetxt are overwritten by each Mealin call, so they always point at
     * the views of the most recently inflated reply.
     */
    private LinearLayout other_style; //其他人例表显示布局文件
    private RelativeLayout meslin;//本条留言
    private ImageView samllicon;
    private ImageView samlliconimg;
    private TextView txtone;
    private TextView txttwo;
    private TextView txtthree;
    private TextView timetxt;
    /**
     * The picture popup last opened; it is dismissed before a new one is created so only one is
     * kept.
     */
    private OtherPicPopWindow otherpop;
    /**
     * Replies parsed for the comment row being bound; Mealin reads them by index.
     */
    private ArrayList<HashMap<String, Object>> othermesArr;
    private ArrayList<RelativeLayout> mesArr = new ArrayList<>();//留言布局
    /**
     * Each comment-row container is appended here once, when its row view is first inflated.
     */
    private ArrayList<LinearLayout> LiuArr = new ArrayList<>();//留言总布局
    private ArrayList<ArrayList<HashMap<String, Object>>> newother = new ArrayList<>();//新的内容数据一条数据对应一个数组
    private ArrayList<TextView> mestxtArr = new ArrayList<>();
    /**
     * URLs of the post's filled picture slots, kept in slot order for the picture popup.
     */
    private ArrayList<String> imgurlarr = new ArrayList<>();
    /**
     * Written by a reply tap just before mCallback.click: the comment row's "id", the reply
     * author's "user", and the reply author's name, so the callback can read them.
     */
    public static String othertlckid;
    public static String touserid;
    public static String othername;
    /**
     * Receives the tapped reply view once the static fields above are filled.
     */
    private Callback mCallback;
    public interface Callback {
        void click(View v);
    }
    /**
     * Keeps the caller's list reference as-is and builds the two image option sets once.
     */
    public SayDetailAdapter(Context context, ArrayList<HashMap<String, Object>> saydetail,Callback callback) {
        super();
        this.context = context;
        this.saydetail = saydetail;
        mCallback = callback;
        initImageUtil();
    }
    /**
     * Both option sets cache on disk and in memory and decode with RGB_565 and IN_SAMPLE_INT
     * scaling; they differ only in the drawable shown while loading, for an empty URI, or on
     * failure.
     */
    private void initImageUtil()
    {
        options= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defa_pic)
                .cacheOnDisc(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.defa_pic)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.defa_pic)
                .build();
        imgoptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.noimg).cacheOnDisc(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.noimg)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.noimg)
                .build();
    }
    /**
     * Swaps in a new list reference and redraws every row from it.
     */
    public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
        this.saydetail = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view draws nothing.
        return saydetail == null ? 0 : saydetail.size();
    }

    /**
     * Positions after pos shift down by one; because the row type depends only on position,
     * removing index 0 makes the next map draw with the post layout and then needs the post keys.
     */
    public void removeitem(int pos) {
        saydetail.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return saydetail.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when rows are removed.
        return position;
    }

    /**
     * Only position 0 uses the post layout; every other position, whatever its data, uses the
     * comment layout.
     */
    public int getItemViewType(int p) {
        if (p == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Two types make the list view recycle each layout separately, so the convertView it passes
     * back matches the type of the position, which the getTag casts below rely on.
     */
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        // First use of a row view: inflate the layout for its type, look up its views once, size
        // them through StaticData, and store the holder as the tag.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新convertView,position=" + position);
            inflater = LayoutInflater.from(context);
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.saydetail1_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.saydtitleTxt = (TextView) convertView.findViewById(R.id.saydtitleTxt);
                    viewHolder.saydphoto = (ImageView) convertView.findViewById(R.id.saydphoto);
                    viewHolder.saydusernameTxt = (TextView) convertView.findViewById(R.id.saydusernameTxt);
                    viewHolder.saydtabTxt = (TextView) convertView.findViewById(R.id.saydtabTxt);
                    viewHolder.saydtimeTxt = (TextView) convertView.findViewById(R.id.saydtimeTxt);
                    viewHolder.saydcontentTxt = (TextView) convertView.findViewById(R.id.saydcontentTxt);
                    viewHolder.saydimg1 = (SimpleDraweeView) convertView.findViewById(R.id.saydimg1);
                    viewHolder.saydimg2 = (SimpleDraweeView) convertView.findViewById(R.id.saydimg2);
                    viewHolder.saydimg3 = (SimpleDraweeView) convertView.findViewById(R.id.saydimg3);
                    viewHolder.saydimg4 = (SimpleDraweeView) convertView.findViewById(R.id.saydimg4);
                    viewHolder.saydimg5 = (SimpleDraweeView) convertView.findViewById(R.id.saydimg5);
                    viewHolder.saydimg6 = (SimpleDraweeView) convertView.findViewById(R.id.saydimg6);
                    viewHolder.saydvipimg = (ImageView) convertView.findViewById(R.id.saydvipimg);
                    viewHolder.saydtalknumTxt = (TextView) convertView.findViewById(R.id.saydtalknumTxt);
                    viewHolder.tishiline = (ImageView) convertView.findViewById(R.id.tishiline);
                    viewHolder.shafatishiTxt = (TextView) convertView.findViewById(R.id.shafatishiTxt);
                    StaticData.imageViewScale(viewHolder.saydphoto,120f,120f,context);
                    StaticData.imageViewScale(viewHolder.saydimg1,560f,300f,context);
                    StaticData.imageViewScale(viewHolder.saydimg2,560f,300f,context);
                    StaticData.imageViewScale(viewHolder.saydimg3,560f,300f,context);
                    StaticData.imageViewScale(viewHolder.saydimg4,560f,300f,context);
                    StaticData.imageViewScale(viewHolder.saydimg5,560f,300f,context);
                    StaticData.imageViewScale(viewHolder.saydimg6,560f,300f,context);
                    StaticData.textViewScale(viewHolder.saydtabTxt,129f,33f,context);
                    StaticData.imageViewScale(viewHolder.saydvipimg,27f,28f,context);
                    convertView.setTag(viewHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.takeall_adapter, parent, false);
                    viewHolder0 = new ViewHolder0();
                    viewHolder0.helperrel = (RelativeLayout) convertView.findViewById(R.id.helperrel);
                    viewHolder0.picicon = (ImageView) convertView.findViewById(R.id.picicon);
                    viewHolder0.nametxt = (TextView) convertView.findViewById(R.id.nametxt);
                    viewHolder0.contenttxt = (TextView) convertView.findViewById(R.id.contenttxt);
                    viewHolder0.timetxt = (TextView) convertView.findViewById(R.id.timetxt);
                    viewHolder0.allMess = (LinearLayout) convertView.findViewById(R.id.allMess);
                    viewHolder0.Messliu = (TextView) convertView.findViewById(R.id.Messliu);
                    viewHolder0.takeallline = convertView.findViewById(R.id.takeallline);
                    viewHolder0.piciconimg = (ImageView) convertView.findViewById(R.id.piciconimg);
                    // The divider stays hidden on every comment row.
                    viewHolder0.takeallline.setVisibility(View.GONE);
                    StaticData.imageViewScale(viewHolder0.picicon,70f,70f,context);
                    StaticData.imageViewScale(viewHolder0.piciconimg,24f,24f,context);
                    LiuArr.add(viewHolder0.allMess);
                    convertView.setTag(viewHolder0);
                    break;
            }
        } else {
            // A recycled view already carries the holder made for the same type, so it only needs
            // a cast.
            switch (type) {
                case 0:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
                case 1:
                    viewHolder0 = (ViewHolder0) convertView.getTag();
                    break;
            }
        }
        // Binding runs on every call, for new and recycled views alike, so each view's visibility
        // and content must be set here again.
        switch (type) {
            case 0:
                viewHolder.saydtitleTxt.setText(saydetail.get(position).get("title").toString());
                String userimg;
                // An empty user__img is sent as the literal string "null" rather than as a bare
                // host-plus-media path.
                if(TextUtils.isEmpty(saydetail.get(position).get("user__img").toString())){
                    userimg = "null";
                }else{
                    userimg = UrlVO.Host_Url+"media/" + saydetail.get(position).get("user__img");
                }
                ImageLoader.getInstance().displayImage(userimg,viewHolder.saydphoto,options);
                // The badge shows only for the exact string "true"; any other value hides it.
                if(saydetail.get(position).get("user__is_superuser").toString().equals("true")){
                    viewHolder.saydvipimg.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.saydvipimg.setVisibility(View.GONE);
                }
                viewHolder.saydusernameTxt.setText(saydetail.get(position).get("user__name").toString());
                // Colour codes map to drawables out of numeric order (1 to say3tab, 2 to say6tab,
                // 3 to say1tab, 4 to say2tab, 5 to say4tab); any other value, empty included,
                // falls through to say5tab.
                if(saydetail.get(position).get("label__color").toString().equals("1")){
                    viewHolder.saydtabTxt.setBackgroundResource(R.drawable.say3tab);
                }else if(saydetail.get(position).get("label__color").toString().equals("2")){
                    viewHolder.saydtabTxt.setBackgroundResource(R.drawable.say6tab);
                }else if(saydetail.get(position).get("label__color").toString().equals("3")){
                    viewHolder.saydtabTxt.setBackgroundResource(R.drawable.say1tab);
                }else if(saydetail.get(position).get("label__color").toString().equals("4")){
                    viewHolder.saydtabTxt.setBackgroundResource(R.drawable.say2tab);
                }else if(saydetail.get(position).get("label__color").toString().equals("5")){
                    viewHolder.saydtabTxt.setBackgroundResource(R.drawable.say4tab);
                }else{
                    viewHolder.saydtabTxt.setBackgroundResource(R.drawable.say5tab);
                }
                viewHolder.saydtabTxt.setText(saydetail.get(position).get("label__name").toString());
                // The date is cut at "T" and the time at ":", so a date part d followed by
                // 14:22:10 shows as 发布于：d 14:22; a value without "T" throws
                // ArrayIndexOutOfBoundsException at datearr[1].
                String[] datearr = saydetail.get(position).get("date").toString().split("T");
                String[] timearr = datearr[1].split(":");
                viewHolder.saydtimeTxt.setText("发布于："+datearr[0]+" "+timearr[0]+":"+timearr[1]);
                viewHolder.saydcontentTxt.setText(saydetail.get(position).get("content").toString());
                if(imgurlarr!=null){
                    imgurlarr.clear();
                }
                // The list is rebuilt on each bind of the post by walking the six slots in order;
                // with only img2 and img5 filled it becomes [url2, url5].
                imgurlarr = new ArrayList<String>();
                if(saydetail.get(position).get("img1").toString().equals("")){
                    viewHolder.saydimg1.setVisibility(View.GONE);
                }else{
                    viewHolder.saydimg1.setVisibility(View.VISIBLE);
                    Uri imgurl1 = Uri.parse(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img1"));
                    viewHolder.saydimg1.setImageURI(imgurl1);
                    imgurlarr.add(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img1"));
                }
                if(saydetail.get(position).get("img2").toString().equals("")){
                    viewHolder.saydimg2.setVisibility(View.GONE);
                }else{
                    viewHolder.saydimg2.setVisibility(View.VISIBLE);
                    Uri imgurl2 = Uri.parse(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img2"));
                    viewHolder.saydimg2.setImageURI(imgurl2);
                    imgurlarr.add(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img2"));
                }
                if(saydetail.get(position).get("img3").toString().equals("")){
                    viewHolder.saydimg3.setVisibility(View.GONE);
                }else{
                    viewHolder.saydimg3.setVisibility(View.VISIBLE);
                    Uri imgurl3 = Uri.parse(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img3"));
                    viewHolder.saydimg3.setImageURI(imgurl3);
                    imgurlarr.add(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img3"));
                }
                if(saydetail.get(position).get("img4").toString().equals("")){
                    viewHolder.saydimg4.setVisibility(View.GONE);
                }else{
                    viewHolder.saydimg4.setVisibility(View.VISIBLE);
                    Uri imgurl4 = Uri.parse(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img4"));
                    viewHolder.saydimg4.setImageURI(imgurl4);
                    imgurlarr.add(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img4"));
                }
                if(saydetail.get(position).get("img5").toString().equals("")){
                    viewHolder.saydimg5.setVisibility(View.GONE);
                }else{
                    viewHolder.saydimg5.setVisibility(View.VISIBLE);
                    Uri imgurl5 = Uri.parse(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img5"));
                    viewHolder.saydimg5.setImageURI(imgurl5);
                    imgurlarr.add(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img5"));
                }
                if(saydetail.get(position).get("img6").toString().equals("")){
                    viewHolder.saydimg6.setVisibility(View.GONE);
                }else{
                    viewHolder.saydimg6.setVisibility(View.VISIBLE);
                    Uri imgurl6 = Uri.parse(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img6"));
                    viewHolder.saydimg6.setImageURI(imgurl6);
                    imgurlarr.add(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img6"));
                }
                // The count text is shown even when talknum is empty, while "0" or "" also reveals
                // the hint line and hint text.
                viewHolder.saydtalknumTxt.setText("评论数："+saydetail.get(position).get("talknum").toString());
                if(saydetail.get(position).get("talknum").toString().equals("0")||saydetail.get(position).get("talknum").toString().equals("")){
                    viewHolder.tishiline.setVisibility(View.VISIBLE);
                    viewHolder.shafatishiTxt.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.tishiline.setVisibility(View.GONE);
                    viewHolder.shafatishiTxt.setVisibility(View.GONE);
                }
                // position is final and captured, so the tap opens the profile of this row's
                // "user" with homepageid "2" and isfriend "false".
                viewHolder.saydphoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, Person_HomePage.class);
                        i.putExtra("homepageid", "2");
                        i.putExtra("perid", saydetail.get(position).get("user").toString());
                        i.putExtra("isfriend", "false");
                        context.startActivity(i);
                    }
                });
                // A filled img1 is always first in imgurlarr, so it opens at index 0; every
                // picture popup is anchored on saydimg1, and a new popup replaces any earlier one.
                viewHolder.saydimg1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherpop != null) {
                            otherpop.dismiss();
                        }
                        otherpop = new OtherPicPopWindow(context, viewHolder.saydimg1,imgurlarr,0);
                    }
                });
                // imgurlarr holds only the filled slots, so a picture opens at its own place in it.
                viewHolder.saydimg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherpop != null) {
                            otherpop.dismiss();
                        }
                        // indexOf matches by full URL, so if two slots hold the same file the
                        // popup opens at the first one; with img2 and img4 both set to one URL, a
                        // tap on img4 opens at img2's place.
                        otherpop = new OtherPicPopWindow(context, viewHolder.saydimg1,imgurlarr,imgurlarr.indexOf(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img2")));
                    }
                });
                viewHolder.saydimg3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherpop != null) {
                            otherpop.dismiss();
                        }
                        otherpop = new OtherPicPopWindow(context, viewHolder.saydimg1,imgurlarr,imgurlarr.indexOf(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img3")));
                    }
                });
                viewHolder.saydimg4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherpop != null) {
                            otherpop.dismiss();
                        }
                        otherpop = new OtherPicPopWindow(context, viewHolder.saydimg1,imgurlarr,imgurlarr.indexOf(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img4")));
                    }
                });
                viewHolder.saydimg5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherpop != null) {
                            otherpop.dismiss();
                        }
                        otherpop = new OtherPicPopWindow(context, viewHolder.saydimg1,imgurlarr,imgurlarr.indexOf(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img5")));
                    }
                });
                viewHolder.saydimg6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (otherpop != null) {
                            otherpop.dismiss();
                        }
                        otherpop = new OtherPicPopWindow(context, viewHolder.saydimg1,imgurlarr,imgurlarr.indexOf(UrlVO.Host_Url + "media/" + saydetail.get(position).get("img6")));
                    }
                });
                break;
            case 1:
                // A comment row's avatar opens the profile of the comment's author, using the same
                // extras as the post avatar.
                viewHolder0.picicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, Person_HomePage.class);
                        i.putExtra("homepageid", "2");
                        i.putExtra("perid", saydetail.get(position).get("user").toString());
                        i.putExtra("isfriend", "false");
                        context.startActivity(i);
                    }
                });
                // Unlike the post avatar, an empty user__img is not checked here and yields the
                // host URL ending in "media/".
                String imgurl = UrlVO.Host_Url + "media/"+ saydetail.get(position).get("user__img");
                ImageLoader.getInstance().displayImage(imgurl, viewHolder0.picicon, imgoptions);
                viewHolder0.nametxt.setText(saydetail.get(position).get("user__name").toString());
                viewHolder0.contenttxt.setText(saydetail.get(position).get("content").toString());
                if(saydetail.get(position).get("user__is_admin_2").toString().equals("true")){
                    viewHolder0.piciconimg.setVisibility(View.VISIBLE);
                }else{
                    viewHolder0.piciconimg.setVisibility(View.GONE);
                }
                // Only the first ten characters of the date are shown; a shorter value throws
                // StringIndexOutOfBoundsException.
                viewHolder0.timetxt.setText(saydetail.get(position).get("date").toString().substring(0, 10));
                // othermesArr is null only before the first comment row is bound, when allMess was
                // just inflated and is empty; after that, every bind empties the recycled
                // container before adding replies.
                if (othermesArr != null) {
                    othermesArr.clear();
                    viewHolder0.allMess.removeAllViews();
                }
                // Keys copied from each reply object in "fcomment"; Mealin and the collapse logic
                // read only these.
                String[] eventlist = {"user__is_admin_2", "user__img", "user__name", "touser__name", "touser__img", "content",
                        "touser", "user", "date"};
                // newother, mestxtArr and mesArr hold only the row being bound, so binds do not grow them.
                newother.clear();
                mestxtArr.clear();
                mesArr.clear();
                othermesArr = new ArrayList<>();
                // The list returned by the parser becomes othermesArr, which the loops and Mealin
                // index into.
                othermesArr = JsonGet.getnotitleJSONArray(othermesArr, saydetail.get(position).get("fcomment").toString(), eventlist);
                newother.add(othermesArr);
                // More than three replies are collapsed unless isopen is "true": with five replies
                // and isopen "false", three are drawn and the link reads 显示全部5条留言. Three or fewer
                // are always drawn in full with the link hidden, and "isopen" is read only in the
                // collapse case.
                if (othermesArr.size() > 3) {
                    if (saydetail.get(position).get("isopen").toString().equals("true")) {
                        viewHolder0.Messliu.setVisibility(View.GONE);
                        for (int i = 0; i < othermesArr.size(); i++) {
                            // Each reply gets its index, the comment row's id, and its own
                            // author's user id and name, which Mealin packs into view tags.
                            Mealin(i, saydetail.get(position).get("id").toString(), othermesArr.get(i).get("user").toString(), othermesArr.get(i).get("user__name").toString());
                        }
                    } else {
                        viewHolder0.Messliu.setVisibility(View.VISIBLE);
                        for (int i = 0; i < 3; i++) {
                            Mealin(i, saydetail.get(position).get("id").toString(), othermesArr.get(i).get("user").toString(), othermesArr.get(i).get("user__name").toString());
                        }
                    }
                } else {
                    viewHolder0.Messliu.setVisibility(View.GONE);
                    for (int i = 0; i < othermesArr.size(); i++) {
                        Mealin(i, saydetail.get(position).get("id").toString(), othermesArr.get(i).get("user").toString(), othermesArr.get(i).get("user__name").toString());
                    }
                }
                // The count text is set even when the link is hidden, so it is correct when the
                // row is later shown collapsed.
                viewHolder0.Messliu.setText("显示全部" + othermesArr.size() + "条留言");
                mestxtArr.add(viewHolder0.Messliu);
                // Tapping marks this row's map as open and redraws, so the next bind takes the
                // expanded branch; the map is changed in place, so set stores the same object
                // back.
                viewHolder0.Messliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> nowmap = saydetail.get(position);
                        nowmap.put("isopen", "true");
                        saydetail.set(position, nowmap);
                        notifyDataSetChanged();
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Inflates one reply view for othermesArr.get(i), fills it, and appends it to the current
     * viewHolder0.allMess. SpecTextsColorSize writes to txtone, which this call has just assigned,
     * so the styling must happen here before the next call overwrites the field.
     */
    private void Mealin(final int i, final String id, final String toid, final String name) {
        other_style = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.other_style, null);
        meslin = (RelativeLayout) other_style.findViewById(R.id.meslin);
        samllicon = (ImageView) other_style.findViewById(R.id.samllicon);
        samlliconimg = (ImageView) other_style.findViewById(R.id.samlliconimg);
        txtone = (TextView) other_style.findViewById(R.id.txtone);
        txttwo = (TextView) other_style.findViewById(R.id.txttwo);
        txtthree = (TextView) other_style.findViewById(R.id.txtthree);
        timetxt = (TextView) other_style.findViewById(R.id.timetxt);
        StaticData.imageViewScale(samllicon, 37.0f, 37.0f, context);
        StaticData.imageViewScale(samlliconimg, 20.0f, 20.0f, context);
        String mesurl;
        // As with the post avatar, an empty reply avatar is sent as the string "null".
        if(TextUtils.isEmpty(othermesArr.get(i).get("user__img").toString())){
            mesurl =  "null";
        }else{
            mesurl =  UrlVO.Host_Url + "media/" + othermesArr.get(i).get("user__img").toString();
        }
        ImageLoader.getInstance().displayImage(mesurl, samllicon, options);
        timetxt.setText(othermesArr.get(i).get("date").toString().substring(0, 10));
        // The tag packs "index,commentId,authorId,authorName" and the click handler splits it by
        // comma; "2,57,9,xy" gives pos 2, othertlckid "57", touserid "9" and othername "xy". A
        // name containing a comma keeps only its part before the first comma.
        meslin.setTag(i + "," + id + "," + toid + "," + name);
        // The avatar tag packs "index,authorId", and the avatar handler reads the part after the
        // comma.
        samllicon.setTag(i + "," + toid);
        if (othermesArr.get(i).get("user__is_admin_2").toString().equals("true")) {
            samlliconimg.setVisibility(View.VISIBLE);
        } else {
            samlliconimg.setVisibility(View.GONE);
        }
        // Author name, "@" plus target name, and content are joined without separators, and the
        // spans are cut by their lengths; "ab", "@cd" and "hi" give "ab@cdhi" with ranges [0,2),
        // [2,5) and [5,7).
        String alltxt = othermesArr.get(i).get("user__name").toString() + "@" + othermesArr.get(i).get("touser__name").toString() + othermesArr.get(i).get("content").toString();
        String txt1 = othermesArr.get(i).get("user__name").toString();
        String txt2 = "@" + othermesArr.get(i).get("touser__name").toString();
        String txt3 = othermesArr.get(i).get("content").toString();
        // The stored "scale" preference times 20 gives the span size in pixels, so "1.5" gives 30;
        // a missing or non-numeric value makes parseFloat throw.
        int txtsize = (int) (Float.parseFloat(UrlVO.getShareData("scale", context)) * 20);
        SpecTextsColorSize(alltxt, txt1, Color.parseColor("#314041"), txtsize, txt2, Color.parseColor("#1a76cc"), txtsize, txt3, Color.parseColor("#cacaca"), txtsize, context);
        mesArr.add(meslin);
        // The reply is appended after any views already in allMess, so replies appear in list
        // order.
        viewHolder0.allMess.addView(other_style);
        // The handler reads the tag of the tapped view, not captured variables, and fills the
        // static fields before calling the callback so the callback sees this reply's values.
        meslin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.valueOf(v.getTag().toString().split(",")[0]);
                othertlckid = v.getTag().toString().split(",")[1];
                touserid = v.getTag().toString().split(",")[2];
                othername = v.getTag().toString().split(",")[3];
                mCallback.click(v);
            }
        });
        // Opens the reply author's profile; the id comes from the avatar tag and is the reply's
        // "user" value passed in as toid.
        samllicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, Person_HomePage.class);
                i.putExtra("homepageid", "2");
                i.putExtra("perid", view.getTag().toString().split(",")[1]);
                i.putExtra("isfriend", "false");
                context.startActivity(i);
            }
        });
    }
    /**
     * Colours and sizes three consecutive ranges whose lengths come from txt1, txt2 and txt3, then
     * writes the result to txtone. text must equal txt1+txt2+txt3, because a longer sum would put
     * a span end past the text and setSpan would throw IndexOutOfBoundsException.
     */
    public void SpecTextsColorSize(String text, String txt1, int color, int size, String txt2, int color1, int size1, String txt3, int color3, int size3, Context context) {
        if (!text.equals("")) {
            SpannableStringBuilder styledText = new SpannableStringBuilder(text);
            styledText.setSpan(new ForegroundColorSpan(color), 0, txt1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(size), 0, txt1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(color1), txt1.length(), txt1.length() + txt2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(size1), txt1.length(), txt1.length() + txt2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(color3), txt1.length() + txt2.length(), txt1.length() + txt2.length() + txt3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(size3), txt1.length() + txt2.length(), txt1.length() + txt2.length() + txt3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtone.setText(styledText);
        } else {
            SpannableStringBuilder styledText = new SpannableStringBuilder(text);
            txtone.setText(styledText);
        }
    }
    /**
     * Views of the post row, found once per inflated view and reused from the tag afterwards.
     */
    public class ViewHolder {
        TextView saydtitleTxt; //内容项的标题
        ImageView saydphoto;
        TextView saydusernameTxt;
        TextView saydtabTxt;
        TextView saydtimeTxt;
        TextView saydcontentTxt;
        SimpleDraweeView saydimg1;
        SimpleDraweeView saydimg2;
        SimpleDraweeView saydimg3;
        SimpleDraweeView saydimg4;
        SimpleDraweeView saydimg5;
        SimpleDraweeView saydimg6;
        ImageView saydvipimg;
        TextView saydtalknumTxt;
        ImageView tishiline;
        TextView shafatishiTxt;
    }
    /**
     * Views of a comment row; allMess is the container that Mealin fills with reply views on each
     * bind.
     */
    public class ViewHolder0 {
        public RelativeLayout helperrel;
        public ImageView picicon;
        public TextView nametxt;
        public ImageView arrow_icon;
        public TextView contenttxt;
        public TextView timetxt;
        public LinearLayout allMess;
        public TextView Messliu;
        public View takeallline;
        ImageView piciconimg;
    }
}
