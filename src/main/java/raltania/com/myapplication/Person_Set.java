/*
 * Settings screen for the signed-in user. onCreate builds the title bar and shows either the
 * account-binding row or the change-password row, depending on the stored "stupthree" value. It
 * also displays the cache size and disables the clear row when that size is zero. Tapping the
 * version row runs VersionData, whose worker thread posts a result code to versionHandler on the
 * main thread. On success the handler compares the server's version number with the installed
 * version code and opens the returned link in a browser when the server's is higher. The other
 * rows start sibling screens, and quit clears stored session keys before returning to login. The
 * two SDK callback classes install an update package that is already downloaded, or else download
 * one and install it when the download completes.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.umeng.analytics.MobclickAgent;
import com.raltania.staticpackage.DataCleanManager;
import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

public class Person_Set extends Activity
{
	private Json JsonGet = new Json();
	private ArrayList<HashMap<String, Object>> helpListArr;
	/**
	 * Shared between threads: VersionData's worker replaces it on every tap before sending the
	 * message, and versionHandler reads the latest instance's response.
	 */
	private UrLClient urlclient;

	private LayoutInflater inflater;

	private Button quitbtn;

	private LinearLayout titlebar;
	private RelativeLayout base_titler;
	private Button base_returnbtn, base_rightbtn;
	private TextView base_title;
	private LinearLayout setlin;
	private TextView boundtxt, changepasstxt, changephonetxt, cleartxt, versiontxt;

	/**
	 * Created and dismissed within onCheckUpdateCallback.
	 */
	private ProgressDialog dialog;

	Handler versionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:

					String httpstr = urlclient.getInput();
					String[]

							helpkey =
							{ "version", "success", "url" };
					String[]

							wrongkey =
							{ "success", "err_msg", "err_code" };
					if (httpstr != null)
					{
						// getJSON returns values in helpkey order, so perdata[0] is the version,
						// perdata[1] the success flag and perdata[2] the link.
						String[] perdata = JsonGet.getJSON(httpstr, helpkey);

						if (perdata[1].equals("true"))
						{
							int version = StaticData.getVerCode(Person_Set.this);
							// Compares integer version codes, not version names. A server "12"
							// against an installed code of 11 opens the link, while a server value
							// of 11 or lower shows the already-latest toast.
							if (Integer.valueOf(perdata[0]) > version)
							{

								// A newer version with an empty link does nothing visible.
								if (!TextUtils.isEmpty(perdata[2]))
								{
									// 浏览网页
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(perdata[2]));
									startActivity(i);

								}

							}
							else
							{
								Toast.makeText(Person_Set.this, "已是最新版", 3000).show();
							}
						}

						if (helpListArr != null)
						{
							helpListArr.clear();
						}
						helpListArr = new ArrayList<HashMap<String, Object>>();

						helpListArr = JsonGet.getnotitleJSONArray(helpListArr, httpstr, helpkey);

					}
					// Runs apart from the branch above: whenever the success field is not the text
					// "true", the error fields are read in wrongkey order, so wrongdata[2] is
					// err_code.
					if (httpstr != null && !"true".equals(JsonGet.getReturnValue(httpstr, "success")))
					{
						String[] wrongdata = JsonGet.getJSON(httpstr, wrongkey);

						if (wrongdata[2] != null)
						{
							// Codes "1001", "1002" and "1003" all show the same toast; any other
							// code shows nothing.
							if (wrongdata[2].equals("1001"))
							{
								Toast.makeText(Person_Set.this, "no version", 3000).show();
							}
							else if (wrongdata[2].equals("1002"))
							{
								Toast.makeText(Person_Set.this, "no version", 3000).show();

							}
							else if (wrongdata[2].equals("1003"))
							{
								Toast.makeText(Person_Set.this, "no version", 3000).show();
							}

						}

					}

					break;
				case 1:
					Toast.makeText(Person_Set.this, "解析失败", 3000).show();
					break;
				case 2:
					Toast.makeText(Person_Set.this, "网络不给力", 3000).show();
					break;
				case 3:
					Toast.makeText(Person_Set.this, "网络不给力", 3000).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_set);
		inflater = LayoutInflater.from(Person_Set.this);

		base_titler = (RelativeLayout) inflater.inflate(R.layout.base_titlebar, null);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);

		base_returnbtn = (Button) base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title = (TextView) base_titler.findViewById(R.id.base_title);
		base_title.setText("设置");
		base_rightbtn = (Button) base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Set.this);
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Set.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Set.this);

		setlin = (LinearLayout) findViewById(R.id.setlin);
		boundtxt = (TextView) findViewById(R.id.boundtxt);

		changepasstxt = (TextView) findViewById(R.id.changepasstxt);
		changephonetxt = (TextView) findViewById(R.id.changephonetxt);
		cleartxt = (TextView) findViewById(R.id.cleartxt);
		versiontxt = (TextView) findViewById(R.id.versiontxt);

		quitbtn = (Button) findViewById(R.id.quitbtn);

		// Shows versionName from the local getVerName, not the integer code used for the update
		// comparison.
		versiontxt.setText("版本更新 " + "V " + getVerName(Person_Set.this));

		StaticData.linearLayoutScale(setlin, 640, 320, Person_Set.this);
		StaticData.buttonScale(quitbtn, 540, 72, Person_Set.this);

		base_returnbtn.setOnClickListener(new base_returnbtn());
		boundtxt.setOnClickListener(new boundtxt());
		changepasstxt.setOnClickListener(new changepasstxt());
		changephonetxt.setOnClickListener(new changephonetxt());
		quitbtn.setOnClickListener(new quitbtn());
		// setOnClickListener makes a view clickable, so the clickable and focusable settings below
		// must come after these calls to take effect.
		cleartxt.setOnClickListener(new cleartxt());
		versiontxt.setOnClickListener(new versiontxt());

		// The stored value "false" shows the change-password row and hides the binding row; any
		// other value does the reverse.
		if (UrlVO.getShareData("stupthree", Person_Set.this).equals("false"))
		{
			boundtxt.setVisibility(View.GONE);
			changepasstxt.setVisibility(View.VISIBLE);

		}
		else
		{
			boundtxt.setVisibility(View.VISIBLE);
			changepasstxt.setVisibility(View.GONE);

		}

		try
		{
			cleartxt.setText("清理缓存" + DataCleanManager.getTotalCacheSize(Person_Set.this));
			// On a match the row can no longer be tapped, so no clearing is offered while the size
			// reads as zero.
			if (StaticData.getNumbers(DataCleanManager.getTotalCacheSize(Person_Set.this)).equals("0"))
			{
				cleartxt.setClickable(false);
				cleartxt.setFocusable(false);
			}
			else
			{
				cleartxt.setClickable(true);
				cleartxt.setFocusable(true);
			}

		}
		catch (Exception e)
		{
			// If a size lookup throws, the label keeps its layout text and the row stays clickable
			// from the listener set above.
			e.printStackTrace();
		}

	}

	/**
	 * Reads versionName for the fixed package name "raltania.com.myapplication". If that package
	 * is not found, it logs and returns the empty string, so the label ends in "V ".
	 */
	private String getVerName(Context context)
	{
		String verName = "";
		try
		{
			verName = context.getPackageManager().getPackageInfo("raltania.com.myapplication", 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("msg", e.getMessage());
		}
		return verName;
	}

	public class base_returnbtn implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			finish();

		}

	}

	public class boundtxt implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(Person_Set.this, Person_Set_Bound.class);
			startActivity(i);

		}

	}

	public class changepasstxt implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(Person_Set.this, Person_Set_ChangePass.class);
			startActivity(i);

		}

	}

	/**
	 * pageid "3" is the same extra that Person_Set_Bound's buttons pass to ManRegister.
	 */
	public class changephonetxt implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(Person_Set.this, ManRegister.class);
			i.putExtra("pageid", "3");
			startActivity(i);

		}

	}

	/**
	 * Re-reads the cache size at tap time. At zero it only refreshes the label; otherwise it calls
	 * clearAllCache and then shows the new size. The row is not disabled after clearing.
	 */
	public class cleartxt implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				if (StaticData.getNumbers(DataCleanManager.getTotalCacheSize(Person_Set.this)).equals("0"))
				{
					cleartxt.setText("清理缓存" + DataCleanManager.getTotalCacheSize(Person_Set.this));
				}
				else
				{
					DataCleanManager.clearAllCache(Person_Set.this);
					cleartxt.setText("清理缓存" + DataCleanManager.getTotalCacheSize(Person_Set.this));
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * Removes the stored "JSESSIONID" and "mycheck" values. With FLAG_ACTIVITY_CLEAR_TOP, an
	 * existing ManLogin in the task is brought forward and the activities above it are finished.
	 */
	public class quitbtn implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			UrlVO.clearShareData("JSESSIONID", Person_Set.this);
			UrlVO.clearShareData("mycheck", Person_Set.this);

			Intent i = new Intent(Person_Set.this, ManLogin.class);

			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);

		}

	}

	public class versiontxt implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			// Each tap starts a new worker thread and request.
			VersionData(UrlVO.Host_Url + UrlVO.UpdaterVer_Url);

		}
	}

	/**
	 * Prefers a package the SDK has already downloaded. Only when there is none does it start a
	 * download with info; with neither, it reports the app as current.
	 */
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback
	{
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info,
				AppUpdateInfoForInstall infoForInstall)
		{
			dialog = new ProgressDialog(Person_Set.this);
			dialog.setIndeterminate(true);
			// 先判断有没有已经下载好的安装包
			if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath()))
			{
				// 安装新版本
				BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
			}
			else if (info != null)
			{ // 需要更新
				BDAutoUpdateSDK.cpUpdateDownload(Person_Set.this, info, new UpdateDownloadCallback());
			}
			else
			{
				Toast.makeText(Person_Set.this, "已是最新版", 3000).show();
			}
			dialog.dismiss();
		}

	}

	/**
	 * Each download event shows a short toast; onDownloadComplete hands the file path straight to
	 * the SDK installer.
	 */
	private class UpdateDownloadCallback implements CPUpdateDownloadCallback
	{

		@Override
		public void onDownloadComplete(String apkPath)
		{
			BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), apkPath);
		}

		@Override
		public void onStart()
		{
			Toast.makeText(Person_Set.this, "Download onStart", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onPercent(int percent, long rcvLen, long fileSize)
		{
			// Shown on every progress report; for example, percent 45 gives "Download
			// onPercent45%".
			Toast.makeText(Person_Set.this, "Download onPercent" + percent + "%", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFail(Throwable error, String content)
		{
			Toast.makeText(Person_Set.this, "Download onFail: " + content, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onStop()
		{
			Toast.makeText(Person_Set.this, "Download onStop", Toast.LENGTH_SHORT).show();

		}

	}

	private void VersionData(final String url)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = versionHandler.obtainMessage();
				try
				{
					urlclient = new UrLClient();
					// Uses plain getData, unlike the cookie-sending request in Person_Reserve.
					String type = urlclient.getData(url,

							Person_Set.this);

					// obtainMessage sets what to 0, so an unexpected return string is handled like
					// success.
					if (type.equals("success"))
						msg.what = 0;
					else if (type.equals("failed"))
						msg.what = 1;
					else if (type.equals("error"))
						msg.what = 2;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = 3;
				}
				versionHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// "Set" must match the name passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("Set");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("Set");
		MobclickAgent.onPause(this);
	}

	/**
	 * Full-screen, focusable popup that shows itself at the top of parent during construction, so
	 * creating it is enough to display it.
	 */
	public class version_PopupWindows extends PopupWindow
	{

		public version_PopupWindows(final Context mContext, View parent)
		{

			super(parent);

			View view = View.inflate(mContext, R.layout.popup_version, null);

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setFocusable(true);

			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();

		}

	}

}
