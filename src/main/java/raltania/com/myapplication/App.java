package raltania.com.myapplication;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import urlget.UrlVO;

/**
 * 应用启动: 初始化图片加载器, 保存布局放大倍数 scale (屏幕宽度 / 640).
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UrlVO.saveShareData("scale", String.valueOf(getResources().getDisplayMetrics().widthPixels / 640f), this);
	}
}
