/*
 * Finds emotion images by resource id. It looks first for a classpath resource emotion/<id>,
 * resolved relative to this class's package, and then falls back to the file path that
 * FileCacheUtils gives. hasEmotionFile checks only the classpath copy.
 */
package net.galvelix.utils;

import android.graphics.Bitmap;

import com.misavia.ui.utils.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.galvelix.service.cache.FileCacheUtils;

public class EmotionUtils {
	
	private static final int EMOTION_WIDTH = 35;
	/** 是否有表情
	 * @param resid
	 * @return
	 */
	public static boolean hasEmotionFile(Long resid) {
		try {
			InputStream in = EmotionUtils.class.getResourceAsStream("emotion/"+resid);
			if (in==null) {
				return false;
			}
			in.close();
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	/** 表情Bitmap
	 * @param rid
	 * @return
	 */
	public static Bitmap getEmotionBitmap(Long rid) {
		Bitmap bitmap=ImageLoader.getInstance().getBitmapFormSrc(EmotionUtils.class, "emotion/"+rid);
		if (bitmap==null) {
			// When no bundled image exists, the cache file is decoded at the width of 35.
			bitmap = ImageLoader.getInstance().getBitmap(FileCacheUtils.getEmotionFilePathName(rid), EMOTION_WIDTH);
		}
		return bitmap;
	}
	/** 表情gif
	 * @param rid
	 * @return
	 */
	public static InputStream getEmotionGif(Long rid) {
		InputStream is=null;
		is = EmotionUtils.class.getResourceAsStream("emotion/"+rid);
		// The caller owns the returned stream and must close it; null means neither the resource
		// nor the cache file could be opened.
		if(is==null){
			try {
				is = new FileInputStream(FileCacheUtils.getEmotionFilePathName(rid));
			} catch (FileNotFoundException e) {
				return null;
			}
		}
		return is;
	}
}
