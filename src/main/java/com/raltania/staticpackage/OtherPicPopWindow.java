/*
 * Shows a full-screen popup that pages through a list of image URLs with a ViewPager, starting at
 * a given index. The constructor shows the popup, then initViewPager builds one inflated page per
 * URL. The pages and their GestureImageView children are kept in two lists that share urlarr's
 * indexing. An image is loaded only when its page is shown first or later selected, through
 * AsyncImageLoader, with a file path built from the URL. currentItem tracks the visible page, so
 * the save button copies that page's rendered image to a timestamped JPEG under external storage.
 */
package com.raltania.staticpackage;

import android.GestureImageView;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import raltania.com.myapplication.R;

public class OtherPicPopWindow extends PopupWindow implements
        ViewPager.OnPageChangeListener {
    /**
     * File path passed to the loader for the page loaded last; it is rebuilt on every selection.
     */
    private File mfile;
    private View parent;
    private final Button saveimgbtn;
    private final TextView pageTxt;
    /**
     * One image view per URL, in the same order as urlarr and views; currentItem and pager
     * positions index into it.
     */
    private ArrayList<GestureImageView> gesimg;
    /**
     * Page roots served by the pager adapter; getCount is their size.
     */
    private ArrayList<LinearLayout> views;
    private ViewPager viewpager;
    private List<ImageView> dotList;
    private LinearLayout view1;
    private ArrayList<String> urlarr;
    private Uri uri;
    /**
     * Index of the visible page; the save button reads it, so it must stay in step with the pager.
     */
    private int currentItem = 0;
    private Context context;
    private GestureImageView homeviewimg;
    private int nowpos;

    public OtherPicPopWindow(Context mContext, View parent,
                             ArrayList<String> urlarr, int nowpos) {
        super(parent);

        final View view = View.inflate(mContext, R.layout.otherpic_pop_window,
                null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(view);
        this.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.popup_bg));
        // Anchored at the top of the parent's window with no offset; with both sizes MATCH_PARENT
        // the popup covers the screen.
        showAtLocation(parent, Gravity.TOP, 0, 0);
        context = mContext;
        this.urlarr = urlarr;
        this.nowpos = nowpos;
        this.parent = parent;
        update();

        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        pageTxt = (TextView) view.findViewById(R.id.pageTxt);
        saveimgbtn = (Button) view.findViewById(R.id.saveimgbtn);

        // The label is 1-based: nowpos 2 with 5 URLs shows "3/5". An empty list shows "1/0", and
        // initViewPager then builds no pages.
        pageTxt.setText((nowpos + 1) + "/" + urlarr.size());

        initViewPager();

        // A tap on the popup's root closes it; each image view does the same in initViewPager.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveimgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the drawing cache of the current page's image view, so the pixels as
                // displayed are saved; createBitmap copies them into a separate bitmap.
                gesimg.get(currentItem).buildDrawingCache();
                Bitmap obmp = Bitmap.createBitmap(gesimg.get(currentItem).getDrawingCache());
                File file = new File(
                        Environment.getExternalStorageDirectory() + "/TianTian");
                if (!file.exists()) {
                    file.mkdirs();// 创建文件夹
                }

                // The name comes from the current time in milliseconds, so successive saves get
                // different files.
                File newfile = new File(
                        Environment.getExternalStorageDirectory() + "/TianTian/"
                                +  System.currentTimeMillis()+ ".jpg");

                StaticData.savePicContext(obmp, newfile.getPath(),context);
            }
        });
    }

    /**
     * Rebuilds both lists from scratch and attaches a new adapter. Pages are created and the
     * starting image loaded only when urlarr is non-empty; otherwise the pager stays empty.
     */
    private void initViewPager() {
        viewpager.removeAllViews();

        if (views != null) {
            views.clear();
        }
        views = new ArrayList<LinearLayout>();

        if (gesimg != null) {
            gesimg.clear();
        }
        gesimg = new ArrayList<GestureImageView>();

        LayoutInflater mInflater = LayoutInflater.from(context);

        if (urlarr.size() != 0) {
            for (int i = 0, length = urlarr.size(); i < length; i++) {
                // Inflated without a parent; the adapter adds it to the pager in instantiateItem.
                view1 = (LinearLayout) mInflater.inflate(R.layout.opic_styly,null);
                homeviewimg = (GestureImageView) view1.findViewById(R.id.otherbig);
                gesimg.add(homeviewimg);

                homeviewimg.setTag(i);
                homeviewimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                views.add(view1);

            }
            viewpager.setAdapter(new myPagerAdapter());
            // The jump to the start page comes after setAdapter and before the listener is
            // attached, so it does not reach onPageSelected; the starting image is loaded
            // explicitly below instead.
            viewpager.setCurrentItem(nowpos);
            currentItem = nowpos;
            viewpager.setOnPageChangeListener(this);

            // The local file path is the URL string with ".jpg" appended; the loader receives both
            // the URL and this file.
            mfile = new File(urlarr.get(nowpos).toString() + ".jpg");
            AsyncImageLoader.setImageViewOtherFromUrl(context, urlarr.get(nowpos).toString(), gesimg.get(nowpos), mfile);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Runs once the user settles on a new page. It updates currentItem and the 1-based label, then
     * asks the loader for that page's image, so every visit to a page issues a load call.
     */
    @Override
    public void onPageSelected(int arg0) {

        if (arg0 != (views.size() - 1)) {
            currentItem = arg0;
        } else {
            currentItem = arg0;
        }

        viewpager.setCurrentItem(currentItem);

        pageTxt.setText((currentItem + 1) + "/" + urlarr.size());

        mfile = new File(urlarr.get(arg0).toString() + ".jpg");
        AsyncImageLoader.setImageViewOtherFromUrl(context, urlarr.get(arg0).toString(), gesimg.get(arg0), mfile);
    }

    /**
     * Serves the prebuilt views list; each page's key object is the LinearLayout itself, so
     * isViewFromObject compares identity.
     */
    class myPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Only detaches the view; it stays in the list, so instantiateItem can add it back later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        /**
         * Adds the prebuilt page for the position and returns that same view as its key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));

            return views.get(position);
        }
    }

}
