/*
 * Resolves the app's storage directories (emotions, heads, chat voice, chat images, crash logs,
 * files), creating them as needed, and checks for cached resource files. Every path getter goes
 * through getPath, which picks external storage when an SD card is present and the app files
 * directory otherwise. Resource files are named by their numeric id, appended directly to the
 * directory path.
 */
package net.galvelix.service.cache;

import android.os.Environment;

import com.misavia.utils.AbAppUtil;
import com.misavia.utils.FileUtils;

import java.io.File;

import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.constants.EB_RESOURCE_TYPE;
import net.galvelix.service.entity.Resource;
import net.galvelix.utils.EmotionUtils;

public class FileCacheUtils {
	/**
	 * With an SD card the path is <external>/Misavia/<name>. Otherwise it is <filesDir><name>,
	 * which works because every name starts with "/". The directory is created on every call.
	 */
	private static String getPath(String pathName) {
		String path = null;
		if(AbAppUtil.hasSdcard())
			path = Environment.getExternalStorageDirectory().getPath()+ "/Misavia/"+ pathName;
		else path = EbCache.getInstance().getContext().getFilesDir().getAbsolutePath() + pathName;
		FileUtils.createDirectory(path);
		return path;
	}
	
	public static String getEmotionsPath() {
		return getPath(EBConstants.DIR_EMOTIONS);
	}
	
	public static String getHeadPath() {
		return getPath(EBConstants.DIR_HEAD);
	}
	 
	
	public static String getChatVoicePath() {
		return getPath(EBConstants.DIR_CHAT_VOICE);
	}
	
	public static String getChatImgPath() {
		return getPath(EBConstants.DIR_CHAT_IMG);
	}
	 
	 
	public static String getCrashPath() {
		return getPath(EBConstants.DIR_CRASH);
	}
	
	public static String getFilePath() {
		return getPath(EBConstants.DIR_FILE);
	}
	
	/**
	 * Only emotion resources are checked on disk; head resources and every other type report true
	 * without looking.
	 */
	public static boolean hasResourceFile(Resource res){
		if (res.getRes_type() == EB_RESOURCE_TYPE.EB_RESOURCE_EMOTION.ordinal()) {
			return hasEmotionFile(res.getRes_id());
		} else if (res.getRes_type() == EB_RESOURCE_TYPE.EB_RESOURCE_HEAD.ordinal()) {
			return true;
		}
		return true;
	}
	
	/**
	 * EmotionUtils is asked first, and the directory is checked only when it answers false.
	 */
	public static boolean hasEmotionFile(Long resid) {
		boolean flag = EmotionUtils.hasEmotionFile(resid);
		if (!flag)
			flag = new File(getEmotionsPath() + resid).exists();
		return flag;
	}

	/**
	 * For resid 42 this looks for the emotions path followed by "42" and returns that path, or
	 * null when the file is absent.
	 */
	public static String getEmotionFilePathName(Long resid) {
		if (new File(getEmotionsPath() + resid).exists())
			return getEmotionsPath() + resid;
		return null;
	}

	public static String getHeadFilePathName(Long resid) {
		if (new File(getHeadPath() + resid).exists())
			return getHeadPath() + resid;
		return null;
	}
}
