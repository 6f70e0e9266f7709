/*
 * Builds two BitmapUtils loaders, one caching into the chat image directory and one into the
 * emotions directory, each paired with a display config. The constructor reads EbCache's Context,
 * so build it only after EbCache.init.
 */
package net.galvelix.service.cache;

import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class ImageCache {
	
	private BitmapUtils chatBitmapUtils;

	private BitmapDisplayConfig chatPicDisplayConfig;
	
	private BitmapUtils emotionBitmapUtils;
	
	private BitmapDisplayConfig emotionDisplayConfig;

	public ImageCache() {
		chatBitmapUtils = new BitmapUtils(EbCache.getInstance().getContext(),FileCacheUtils.getChatImgPath());

		chatPicDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel with no alpha channel, against 4 for ARGB_8888.
		chatPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		
		emotionBitmapUtils = new BitmapUtils(EbCache.getInstance().getContext(),FileCacheUtils.getEmotionsPath());
		
		emotionDisplayConfig = new BitmapDisplayConfig();
		emotionDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	public BitmapUtils getChatBitmapUtils() {
		return chatBitmapUtils;
	}

	public BitmapDisplayConfig getChatPicDisplayConfig() {
		return chatPicDisplayConfig;
	}

	public BitmapUtils getEmotionBitmapUtils() {
		return emotionBitmapUtils;
	}

	public BitmapDisplayConfig getEmotionDisplayConfig() {
		return emotionDisplayConfig;
	}

}
