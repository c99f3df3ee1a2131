package raltania.com.myapplication;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import urlget.UrlVO;

/**
 * 应用启动: 初始化图片加载器 (Universal-Image-Loader; Fresco 不用本地代码, 用 Java 内存), 保存布局放大倍数 scale (屏幕宽度 / 640).
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
		UrlVO.saveShareData("scale", String.valueOf(getResources().getDisplayMetrics().widthPixels / 640f), this);
	}
}
