/*
 * Shows which third-party account the user is signed in with: a greeting chosen from the stored
 * "stupthree" code, the stored nickname, and the stored avatar loaded with Universal Image Loader.
 * onCreate must call initImageUtil before displayImage, because that is where the display options
 * are built. Both action buttons open ManRegister with pageid "3" and FLAG_ACTIVITY_CLEAR_TOP.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.StaticData;

import urlget.UrlVO;

public class Person_Set_Bound extends Activity
{

	private LayoutInflater inflater;

	private ImageView picicon;
	private TextView nametxt, nicktxt;
	private Button quickbtn, relatebtn;

	private LinearLayout titlebar;
	private RelativeLayout base_titler;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title;

	/**
	 * The loading, empty-URI and failure cases all use defa_pic, so the default picture shows
	 * until a real image loads. RGB_565 decodes at 2 bytes per pixel instead of the 4 of
	 * ARGB_8888, so a 150×150 image takes about 45 KB rather than 90 KB.
	 */
	private void initImageUtil()
	{
		//显示图片的配置

		options = new DisplayImageOptions.Builder()
				//在ImageView加载过程中显示图片
				.showImageOnLoading(R.drawable.defa_pic)
				.cacheOnDisc(true).cacheInMemory(true) //加载图片时会在磁盘中加载缓存
				.showImageForEmptyUri(R.drawable.defa_pic)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.showImageOnFail(R.drawable.defa_pic) // 设置图片加载/解码过程中错误时候显示的图片
				.build();//构建完成
	}

	/**
	 * Null until initImageUtil runs.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_set_bound);
		inflater = LayoutInflater.from(Person_Set_Bound.this);

		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);

		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("绑定账号");
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Set_Bound.this);
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Set_Bound.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Set_Bound.this);

		picicon = (ImageView) findViewById(R.id.picicon);
		quickbtn = (Button) findViewById(R.id.quickbtn);
		relatebtn = (Button) findViewById(R.id.relatebtn);
		nametxt = (TextView) findViewById(R.id.nametxt);
		nicktxt = (TextView) findViewById(R.id.nicktxt);

		StaticData.imageViewScale(picicon, 150, 150, Person_Set_Bound.this);
		StaticData.buttonScale(quickbtn, 540, 72, Person_Set_Bound.this);
		StaticData.buttonScale(relatebtn, 540, 72, Person_Set_Bound.this);

		// Must come before displayImage below, which reads options.
		initImageUtil();

		base_returnbtn.setOnClickListener(new base_returnbtn());
		quickbtn.setOnClickListener(new quickbtn());
		relatebtn.setOnClickListener(new relatebtn());

		//获取第三方登录方式及信息

		String stupthree = UrlVO.getShareData("stupthree", Person_Set_Bound.this);
		String myuserimg = UrlVO.getShareData("myuserimg", Person_Set_Bound.this);
		String myusernick = UrlVO.getShareData("myusernick", Person_Set_Bound.this);

		// "1" picks the Sina Weibo greeting and "2" the QQ greeting; any other stored value falls
		// through to the WeChat greeting.
		if (stupthree.equals("1"))
		{
			nametxt.setText("亲爱的新浪微博用户");
		}
		else if (stupthree.equals("2"))
		{
			nametxt.setText("亲爱的QQ用户");
		}
		else
		{
			nametxt.setText("亲爱的微信用户");
		}

		nicktxt.setText(myusernick);

		// Empty or missing links are replaced by the text "null", so the loader never gets an
		// empty string; with defa_pic set for empty and failed loads, the default picture appears
		// when no real image can be loaded.
		ImageLoader.getInstance().displayImage(
				TextUtils.isEmpty(myuserimg) ? "null" : myuserimg,
				picicon, options);

	}

	public class base_returnbtn implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			finish();

		}

	}

	/**
	 * Same target and extras as relatebtn; CLEAR_TOP finishes the activities above an existing
	 * ManRegister in the task.
	 */
	public class quickbtn implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(Person_Set_Bound.this, ManRegister.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("pageid", "3");
			startActivity(i);

		}

	}

	public class relatebtn implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(Person_Set_Bound.this, ManRegister.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("pageid", "3");
			startActivity(i);

		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// "Band" must match the name passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("Band");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("Band");
		MobclickAgent.onPause(this);
	}

}
