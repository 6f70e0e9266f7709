/*
 * Android UI helpers: short toasts, a foreground check over the running processes, emotion images
 * placed inline as ImageSpans in an EditText or in HTML tip text, and a status-bar notification.
 * Both emotion helpers fetch bitmaps through EmotionUtils and size them to
 * EBConstants.EMOTION_WIDTH by EMOTION_HEIGH. Tip text can be cut to a given length with an
 * ellipsis.
 */
package net.galvelix.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.entity.Resource;

public class UIUtils {
	
	public static void showToast(Context context, String text) {
		// Appending an empty string turns a null text into the word null rather than passing null
		// to makeText.
		Toast.makeText(context, text + "", Toast.LENGTH_SHORT).show();
	}

	/** 应用程序是否在前台
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {  
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
	    String packageName = context.getPackageName();   
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
	    if (appProcesses == null) {  
	    	return false;   
	    }   
	    for (RunningAppProcessInfo appProcess : appProcesses) {     
            // Only the process named after this package counts, and only at IMPORTANCE_FOREGROUND;
            // lower levels such as visible return false.
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                    return true;   
            }
        }
        return false;  
	}
	
	/** 编辑框中添加表情
	 * @param mContentEdit
	 * @param emotions
	 */
	public static void addEmotions(EditText mContentEdit, Resource emotions) {  
        //插入的表情  
        String newText=emotions.getResourceStr();
        SpannableString ss = new SpannableString(newText);  
        BitmapDrawable drawable=new BitmapDrawable(EmotionUtils.getEmotionBitmap(emotions.getRes_id()));
        drawable.setBounds(0, 0, EBConstants.EMOTION_WIDTH, EBConstants.EMOTION_HEIGH);
        //用ImageSpan对象替换face
        ImageSpan dspan = new ImageSpan(drawable,0);
        // The span covers the whole resource string, so that text shows as one image;
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
        ss.setSpan(dspan, 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        //将选择的表情追加到EditText中  
        mContentEdit.getText().insert(mContentEdit.getSelectionStart(), ss);
	}

	/** 获取提示字符串
	 * @param html 内容
	 * @return
	 */
	public static CharSequence getTipCharSequence(String html) {
		return Html.fromHtml(html, new ImageGetter() {
			
			@Override
			public Drawable getDrawable(String source) {
				// Each img src in the HTML must be a decimal resource id; otherwise Long.valueOf
				// throws NumberFormatException.
				BitmapDrawable drawable=new BitmapDrawable(EmotionUtils.getEmotionBitmap(Long.valueOf(source)));
			    drawable.setBounds(0, 0, EBConstants.EMOTION_WIDTH, EBConstants.EMOTION_HEIGH);
			    return drawable;
			}
		}, null);
	}
	public static CharSequence getTipCharSequence(String html,int length) {
		CharSequence charSequence=getTipCharSequence(html);
		// Cuts only when longer than length+1. For example, with length 10 an 11-character tip
		// stays whole, while a 12-character one becomes its first 10 characters plus ... . The
		// concatenation yields a plain String, so image spans are lost.
		if (charSequence.length()>length+1) {
			return charSequence.subSequence(0, length)+"...";
		}
		return charSequence;
	}
	
	/** 发送通知
	 * @param context 上下文
	 * @param largeIconId 大图标
	 * @param smallIconId 通知栏内小图标
	 * @param title 标题
	 * @param contentText 内容
	 * @param number 数量
	 * @param notificationIntent 通知打开的Intent
	 */
	public static void sendNotificationMsg(Context context,int largeIconId,int smallIconId,String title,String contentText,int number,Intent notificationIntent) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// The intent's extras replace those of the last notification's, and a tap clears it.
		mBuilder.setContentTitle(title).setContentText(contentText).setContentIntent(getDefalutIntent(context, PendingIntent.FLAG_UPDATE_CURRENT,notificationIntent)).setNumber(number).setOngoing(false).setAutoCancel(true);
		// Only the default sound is requested, with no default vibration or lights.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setSmallIcon(smallIconId);
		// With the fixed id 1, each new notification replaces the previous one rather than
		// stacking.
		mNotificationManager.notify(1, mBuilder.getNotification());
	}

	private static PendingIntent getDefalutIntent(Context context, int flags,Intent notificationIntent) {
		// Uses getActivity, so notificationIntent must target an activity.
		return PendingIntent.getActivity(context, 1, notificationIntent, flags);
	}
	
}
