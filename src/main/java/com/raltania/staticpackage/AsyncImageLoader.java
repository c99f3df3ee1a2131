/*
 * Downloads bitmaps on worker threads, writes each one to the given file as PNG and keeps them in
 * a static cache keyed by URL. setImageViewFromUrl appends the result to the static bitarr list,
 * while setImageViewOtherFromUrl shows it in an ImageView. On a cache miss, both hand the result
 * from the worker to a Handler created on the calling thread, so that thread needs a Looper, as
 * the UI thread has.
 */
package com.raltania.staticpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cache is static and keyed by URL. SoftReference entries may be cleared by the garbage
 * collector; such an entry is downloaded again like a missing one.
 */
public class AsyncImageLoader {
	static ImageView singImageView;	
	private static HashMap<String, SoftReference<Bitmap>> singleImageCache = null;
	/**
	 * Bitmaps in arrival order: cache hits are added at once and downloads only when their message
	 * arrives, so the order can differ from the call order.
	 */
	private static ArrayList<Bitmap> bitarr = new ArrayList<Bitmap>();
	
	/**
	 * The bitmap argument is only overwritten, so if opening the URL fails, the passed value comes
	 * back unchanged. PNG is lossless, so the quality value 100 has no effect.
	 */
	public static Bitmap loadImageFromUrl(String url,Bitmap bitmap,File path) {
		InputStream inputStream = null;
		try {
			inputStream = new URL(url).openStream();		
			bitmap=BitmapFactory.decodeStream(inputStream);
			FileOutputStream fos=null;
			try {
				fos=new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e2) {
				}
			}
		}
		return bitmap;

	}
	
	public static ArrayList<Bitmap> getBitarr() {
		return bitarr;
	}

	/**
	 * Replaces the list that later cache hits and handler messages add to.
	 */
	public static void setBitarr(ArrayList<Bitmap> bitarr) {
		AsyncImageLoader.bitarr = bitarr;
	}

	public static void setImageViewFromUrl(final Context context, final String url, final Bitmap bitmap,final File path) {
		// Created lazily on first use and shared by both entry points.
		if (singleImageCache == null) {
			singleImageCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		SoftReference<Bitmap> soft = singleImageCache.get(url);
		Bitmap draw = (soft == null) ? null : soft.get();
		if (draw != null) {
			bitarr.add(draw);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 现在当前的图片是好的图片
					Bitmap draw = (Bitmap) msg.obj;
					// The worker posts nowbitmap even when the download failed, so null can be
					// added here.
					bitarr.add(draw);
				}
			};
			Thread thread = new Thread() {
				@Override
				public void run() {
					Bitmap nowbitmap = loadImageFromUrl(url,bitmap,path);
					if (nowbitmap == null) {
						Log.e("single imageview", "single imageview of drawable is null");
					} else {
						singleImageCache.put(url, new SoftReference<Bitmap>(nowbitmap));
					}
					Message message = handler.obtainMessage(0, nowbitmap);
					handler.sendMessage(message);
				}
			};
			thread.start();
		}
	}

	public static void setImageViewOtherFromUrl(final Context context, final String url, final ImageView imageView,final File path) {
		// singImageView is static, so a later call repoints it; a download still in progress
		// therefore sets the imageView it was started for.
		singImageView=imageView;
		if (singleImageCache == null) {
			singleImageCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		SoftReference<Bitmap> soft = singleImageCache.get(url);
		Bitmap draw = (soft == null) ? null : soft.get();
		if (draw != null) {
			singImageView.setImageBitmap(draw);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 现在当前的图片是好的图片
					Bitmap draw = (Bitmap) msg.obj;
					imageView.setImageBitmap(draw);
				}
			};
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Starts as null, so a failed download posts null and the view ends up with no
					// image.
					Bitmap bitmap = null;
					Bitmap nowbitmap = loadImageFromUrl(url,bitmap,path);
					if (nowbitmap == null) {
						Log.e("single imageview", "single imageview of drawable is null");
					} else {
						singleImageCache.put(url, new SoftReference<Bitmap>(nowbitmap));
					}
					Message message = handler.obtainMessage(0, nowbitmap);
					handler.sendMessage(message);
				}
			};
			thread.start();
		}
	}
}
