/*
 * Edits one profile field of the user, chosen by the "medata" extra: "1" the head picture, "2" the
 * nickname, "3" the introduction and "4" the email. onCreate builds the title bar, shows either
 * the picture area or the text row and fills it from the extras. The done button puts the edited
 * value into a result intent with code 2, 3, 4, or 5 for the picture, and finishes. Tapping the
 * picture area opens a popup for camera or gallery; either choice goes through crop, and the
 * cropped bitmap comes back in onActivityResult and is kept for the done button.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.CustomLengthFilter;
import com.raltania.staticpackage.StaticData;

import java.io.File;
import java.util.List;

public class Person_DataChange extends Activity {
	private LinearLayout titlebar;
	private RelativeLayout headrel;
	private LinearLayout melin;
	private TextView metxt;
	private EditText meedit;
	private ImageView headimg;
	private ImageView headicon;
	private LayoutInflater inflater;
	private RelativeLayout base_titler;
	private Button base_rightbtn;
	private TextView base_title;
	private PopupWindow_photo popupWindow_photo;
	/**
	 * Cropped picture from the last crop result; it stays null until a crop returns, and the done
	 * button prefers it over the picture already shown.
	 */
	private Bitmap bitmap;
	/**
	 * Set only when a camera result arrives, and deleted once the crop result has been handled.
	 */
	private File tempFile;
	/**
	 * Mode string compared both in onCreate and in the done handler, so both must agree on the
	 * same four values.
	 */
	private String medata;
	private String nick;
	private String intro;
	private String mail;
	/**
	 * Head picture URI from the extras; onCreate replaces an empty value with the text "null".
	 */
	private String headbit;

	/**
	 * These request codes are how onActivityResult tells the camera, gallery and crop results
	 * apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果
	private DisplayImageOptions options;
	private Button base_returnbtn;

	/**
	 * 头像加载基础优化设置
	 */
	private void initImageUtil() {
		// defa_pic shows while loading, for an empty URI and on failure. RGB_565 stores 2 bytes
		// per pixel instead of the 4 of ARGB_8888. The memory cache setting matters, because the
		// done button reads the shown bitmap back from that cache.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defa_pic).cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.defa_pic).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.defa_pic).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_datachange);

		inflater = LayoutInflater.from(Person_DataChange.this);

		// 初始化titlebar
		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		base_titler.setPadding(0, 0, 15, 0);

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);

		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		base_rightbtn.setText("完成");
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_DataChange.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_DataChange.this);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_DataChange.this);

		melin = (LinearLayout) findViewById(R.id.melin);
		metxt = (TextView) findViewById(R.id.metxt);
		meedit = (EditText) findViewById(R.id.meedit);
		headrel = (RelativeLayout) findViewById(R.id.headrel);
		headicon = (ImageView) findViewById(R.id.headicon);
		headimg = (ImageView) findViewById(R.id.headimg);

		StaticData.linearLayoutScale(melin, 582, 80, Person_DataChange.this);
		StaticData.imageViewScale(headicon, 150, 150, Person_DataChange.this);
		StaticData.imageViewScale(headimg, 62, 62, Person_DataChange.this);

		// 初始化头像配置
		initImageUtil();

		// medata is dereferenced directly in the checks below, so the caller must always supply
		// it; the other extras may be absent.
		Intent i = getIntent();
		//1 为头像  2为昵称 3为简介 4为邮件
		medata = i.getStringExtra("medata");
		nick = i.getStringExtra("nick");
		intro = i.getStringExtra("intro");
		mail = i.getStringExtra("mail");
		headbit = i.getStringExtra("headbit");

		if (medata.equals("1")) {
			base_title.setText("修改头像");
			melin.setVisibility(View.GONE);
			headrel.setVisibility(View.VISIBLE);
			String url = null;
			// With no head url, url stays null and the loader shows defa_pic. headbit becomes the
			// text "null", which the done button later looks up in the memory cache.
			if (TextUtils.isEmpty(headbit)) {
				headbit = "null";
			} else {
				url = headbit;
			}
			//头像传入
			ImageLoader.getInstance().displayImage(url, headicon, options);
		} else if (medata.equals("2")) {
			base_title.setText("修改昵称");
			melin.setVisibility(View.VISIBLE);
			headrel.setVisibility(View.GONE);
			metxt.setText("昵称");
			meedit.setText(nick);
			// Only the nickname gets a length filter: CustomLengthFilter with a limit of 32. The
			// introduction and email rows take text of any length.
			InputFilter[] filters = { new CustomLengthFilter(32) };
			meedit.setFilters(filters);
		} else if (medata.equals("3")) {
			base_title.setText("修改个人简介");
			melin.setVisibility(View.VISIBLE);
			headrel.setVisibility(View.GONE);
			metxt.setText("个人简介");
			meedit.setText(intro);
		} else if (medata.equals("4")) {
			base_title.setText("修改邮箱");
			melin.setVisibility(View.VISIBLE);
			headrel.setVisibility(View.GONE);
			metxt.setText("邮箱");
			meedit.setText(mail);
		}

		// Listeners are attached only after the mode has set which views are visible, so each
		// handler sees a fully initialised medata.
		base_returnbtn.setOnClickListener(new base_returnbtn());
		base_rightbtn.setOnClickListener(new base_rightbtn());
		headrel.setOnClickListener(new headrel());

	}

	public class base_returnbtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishes without calling setResult, so the caller receives the default canceled
			// result and no data.
			Intent i = new Intent();
			i.putExtra("nick", nick);
			i.putExtra("intro", intro);
			i.putExtra("mail", mail);
			finish();
		}
	}

	public class base_rightbtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each text mode returns trimmed text under its own key, with a result code equal to
			// its medata number. The picture mode returns code 5 with a "head" bitmap extra.
			Intent i = new Intent();
			if (medata.equals("2")) {
				i.putExtra("nick", meedit.getText().toString().trim());
				setResult(2, i);
			} else if (medata.equals("3")) {
				i.putExtra("intro", meedit.getText().toString().trim());
				setResult(3, i);
			} else if (medata.equals("4")) {
				// An invalid email shows a toast and returns before finish, so the screen stays
				// open for correction and no result is set.
				if (!StaticData.isEmail(meedit.getText().toString().trim())) {
					Toast.makeText(Person_DataChange.this, "邮箱格式不正确", 3000).show();
					return;
				}
				i.putExtra("mail", meedit.getText().toString().trim());
				setResult(4, i);
			} else if (medata.equals("1")) {
				
				//如果拍照的bitmap不为空，就返回该bitmap
				if (bitmap != null) {
					i.putExtra("head", bitmap);
				} else {
					//否则返回原头像地址加载的bitmap: the one headicon already shows from the memory
					// cache, so nothing is fetched on this thread; null while it is still loading.
					List<Bitmap> shown = MemoryCacheUtils.findCachedBitmapsForImageUri(headbit, ImageLoader.getInstance().getMemoryCache());
					i.putExtra("head", shown.isEmpty() ? null : shown.get(0));
				}
				// Code 5 is set even when "head" is null, so the caller must handle a missing
				// bitmap.
				setResult(5, i);
			}
			finish();
		}
	}

	public class headrel implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The constructor shows the popup at once, anchored to the title text; the field only
			// keeps the reference.
			popupWindow_photo = new PopupWindow_photo(Person_DataChange.this, base_title);
		}
	}

	/**
	 * Full-screen, focusable popup offering camera, gallery or cancel. Each action button starts
	 * an activity for result and then dismisses the popup, so the result reaches this activity's
	 * onActivityResult.
	 */
	public class PopupWindow_photo extends PopupWindow {
		private Button select_photo;
		private Button select_camera;
		private Button select_out;
		private LinearLayout select_input;

		public PopupWindow_photo(final Context mContext, View parent) {
			super(parent);
			View view = View.inflate(mContext, R.layout.popup_type_select, null);

			this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
			this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			// With fill-parent width and height and a top gravity, the popup covers the whole
			// window from its top edge.
			this.showAtLocation(parent, Gravity.TOP, 0, 0);
			this.update();
			
			select_input = (LinearLayout) view.findViewById(R.id.select_input);
			// The layout's select_man and select_woman buttons are reused here, relabelled as
			// camera and gallery.
			select_camera = (Button) view.findViewById(R.id.select_man);
			select_photo = (Button) view.findViewById(R.id.select_woman);
			select_out = (Button) view.findViewById(R.id.select_out);
			
			select_camera.setText("拍照上传");
			select_photo.setText("上传手机中的照片");
			
			StaticData.buttonScale(select_camera, 608, 90, mContext);
			StaticData.buttonScale(select_photo, 608, 86, mContext);
			StaticData.buttonScale(select_out, 608, 86, mContext);

			select_camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (hasSdcard()) {
						// The camera is told to write the photo to the file IMGface at the
						// external storage root, and only when storage is mounted. The camera
						// branch of onActivityResult reads that same path back.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "IMGface")));
					}
					startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					dismiss();
				}
			});

			select_photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					dismiss();
				}
			});

			select_out.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * 拍照、相册选择及裁剪的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			// The gallery result does not check resultCode; only a null intent, as on cancel,
			// skips the crop.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
			break;

		case PHOTO_REQUEST_CAMERA:
			// Same file name as the capture request; a cancelled capture or no mounted storage
			// starts no crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), "IMGface");
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(Person_DataChange.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
			break;
		case PHOTO_REQUEST_CUT:
			try {
				// Because crop asks for return-data, the cropped bitmap arrives in the "data"
				// extra and not in a file. It is stored and shown before the temp file is deleted,
				// so an exception from the delete, caught below, still leaves the new picture in
				// place.
				bitmap = data.getParcelableExtra("data");
				headicon.setImageBitmap(bitmap);
				boolean delete = tempFile.delete();
				System.out.println("delete = " + delete);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void crop(Uri uri) {
		// Asks for a square 1:1 crop scaled to 250 by 250 pixels. return-data makes the result
		// carry the bitmap itself, and it is handled under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and so
		// returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start and end calls pair up on resume and pause under the same page name, so
		// each visit to this screen is reported as one page view.
		MobclickAgent.onPageStart("ChangePersonInfo");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePersonInfo");
		MobclickAgent.onPause(this);
	}
}
