/*
 * Loads emotion and head images by resource id. It tries the classpath under emotion/ or head/
 * first and the file cache path second. The bitmap fallback passes a fixed width for each kind,
 * while getResourceGif returns a raw stream instead.
 */
package net.galvelix.utils;

import android.graphics.Bitmap;

import com.misavia.ui.utils.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.constants.EB_RESOURCE_TYPE;

public class ResourceUtils {

	public static final String RESOURCE_PATH_EMOTION = "emotion/";
	
	public static final String RESOURCE_PATH_HEAD = "head/";
	
	private static final int EMOTION_WIDTH=35;
	
	private static final int HEAD_WIDTH = 80;
	
	/**
	 * The probe stream is closed once the resource is found.
	 */
	public static boolean hasResourceFile(Long resid,String path){
		// Any failure while opening or closing the stream counts as not found.
		try{
			InputStream is = ResourceUtils.class.getResourceAsStream(path + resid);
			if(is == null){
				return false;
			}
			is.close();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	public static Bitmap getResourceBitmap(Long rid,int type){
		String path = "";
		String filepath = "";
		int width = 0;
		// type is matched against enum ordinals. Any other value leaves path and filepath empty
		// and width 0, so the lookup uses the bare id. For rid 12 as an emotion, the classpath
		// name is emotion/12 and the fallback width is 35.
		if(type == EB_RESOURCE_TYPE.EB_RESOURCE_EMOTION.ordinal()){
			path = RESOURCE_PATH_EMOTION;
			width = EMOTION_WIDTH;
			filepath = FileCacheUtils.getEmotionFilePathName(rid);
		}else if(type == EB_RESOURCE_TYPE.EB_RESOURCE_HEAD.ordinal()){
			path = RESOURCE_PATH_HEAD;
			width = HEAD_WIDTH;
			filepath = FileCacheUtils.getHeadFilePathName(rid);
		}
		Bitmap bitmap = ImageLoader.getInstance().getBitmapFormSrc(ResourceUtils.class, path + rid);
		if(bitmap == null){
			bitmap = ImageLoader.getInstance().getBitmap(filepath, width);
		}
		return  bitmap;
	}
	
	public static Bitmap getEmotionBitmap(Long rid){
		return getResourceBitmap(rid, EB_RESOURCE_TYPE.EB_RESOURCE_EMOTION.ordinal());
	}
	
	public static Bitmap getHeadBitmap(Long rid){
		return getResourceBitmap(rid, EB_RESOURCE_TYPE.EB_RESOURCE_HEAD.ordinal());
	}
	
	public static InputStream getResourceGif(Long rid,int type){
		String path = "";
		String filepath = "";
		if(type == EB_RESOURCE_TYPE.EB_RESOURCE_EMOTION.ordinal()){
			path = RESOURCE_PATH_EMOTION;
			filepath = FileCacheUtils.getEmotionFilePathName(rid);
		}else if(type == EB_RESOURCE_TYPE.EB_RESOURCE_HEAD.ordinal()){
			path = RESOURCE_PATH_HEAD;
			filepath = FileCacheUtils.getHeadFilePathName(rid);
		}
		InputStream is = null;
		is = ResourceUtils.class.getResourceAsStream(path + rid);
		if(is == null){
			try {
				is = new FileInputStream(filepath);
			} catch (FileNotFoundException e) {
				return null;
			}
		}
		return is;
	}
	
}
