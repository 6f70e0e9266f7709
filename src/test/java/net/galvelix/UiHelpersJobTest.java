/*
 * Tests emoticons and UI helpers under Robolectric with no server. The first test writes a red
 * 20-pixel PNG into the emotions folder under a resource id and registers a matching emotion
 * resource. It then follows that emotion through the bitmap lookup, an EditText, an HTML tip and a
 * send/parse round trip of a rich message. The second test checks toasts, the foreground check and
 * notifications through the Robolectric shadows.
 */
package net.galvelix;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCache;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.constants.EB_RESOURCE_TYPE;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.Resource;
import net.galvelix.utils.EmotionUtils;
import net.galvelix.utils.UIUtils;

/**
 * Jobs 17 (local part) and 18: emoticons and the UI helpers under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class UiHelpersJobTest {

	/**
	 * This assumes the span's drawable is a BitmapDrawable. Its width, 20, shows that the PNG
	 * written by the test is the image displayed.
	 */
	private static int imageWidth(ImageSpan span) {
		return ((BitmapDrawable) span.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void emoticonsShowFromTheEmotionsFolder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The SDK is initialised with the Robolectric application before any cache or file path is
		// used.
		Misavia.init(context);
		Bitmap png = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		png.eraseColor(Color.RED);
		// The file name is the emotions path followed directly by the id 77, with no extension;
		// getEmotionBitmap(77L) below reads it back as 20 pixels wide and red.
		try (FileOutputStream out = new FileOutputStream(FileCacheUtils.getEmotionsPath() + 77)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// as the emotion notice (EB_MSG_EMOTION_INFO) files it
		Resource res = new Resource();
		res.setRes_id(77L);
		res.setRes_type(EB_RESOURCE_TYPE.EB_RESOURCE_EMOTION.ordinal());
		res.setCmServer("127.0.0.1:18012");
		res.setCmAppname("cm");
		// Adding a resource of the emotion type to the sys data cache makes it show up in
		// MisaviaCache's emotion list; assertSame checks it is the very object, in first place.
		EbCache.getInstance().getSysDataCache().addResource(res);
		assertSame(res, MisaviaCache.getEmotionslist().get(0));

		Bitmap emotion = EmotionUtils.getEmotionBitmap(77L);
		assertEquals(20, emotion.getWidth());
		assertEquals(Color.RED, emotion.getPixel(5, 5));

		EditText edit = new EditText(context);
		UIUtils.addEmotions(edit, res);
		assertEquals("[77;127.0.0.1:18012;cm]", edit.getText().toString());
		assertEquals(20, imageWidth(edit.getText().getSpans(0, edit.length(), ImageSpan.class)[0]));

		ChatRoomRichMsg sent = new ChatRoomRichMsg(1L, 1L, 1001L, 2002L);
		sent.setText("hi " + res.getResourceStr() + " there");
		// getTipHtml turns the bracket token inside the text into an img tag whose src is the id,
		// 77.
		assertEquals("hi <img src='77'/> there", sent.getTipHtml());
		Spanned tip = (Spanned) UIUtils.getTipCharSequence(sent.getTipHtml());
		assertEquals("hi \uFFFC there", tip.toString());
		assertEquals(20, imageWidth(tip.getSpans(0, tip.length(), ImageSpan.class)[0]));

		ChatRoomRichMsg got = new ChatRoomRichMsg(1L, 1L, 1001L, 2002L);
		// Parsing the sender's getFormatSend output into a second message must give back the same
		// text and the same tip HTML.
		got.initContents(sent.getFormatSend());
		assertEquals(sent.getText(), got.getText());
		assertEquals(sent.getTipHtml(), got.getTipHtml());
	}

	@Test
	public void toastForegroundAndNotification() {
		Context context = RuntimeEnvironment.getApplication();
		UIUtils.showToast(context, "saved");
		// ShadowToast keeps the text of the most recent toast.
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		// isAppOnForeground reports true for the Robolectric application.
		assertTrue(UIUtils.isAppOnForeground(context));

		UIUtils.sendNotificationMsg(context, 0, android.R.drawable.sym_def_app_icon, "Ann", "hello", 3,
				new Intent("net.galvelix.OPEN_CHAT"));
		// The posted notification is read back from the shadow NotificationManager under id 1.
		Notification n = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("Ann", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(n.contentIntent);

		// A second one carries its own intent's extras and, like the first, goes when tapped.
		UIUtils.sendNotificationMsg(context, 0, android.R.drawable.sym_def_app_icon, "Bob", "hi", 1,
				new Intent("net.galvelix.OPEN_CHAT").putExtra("uid", 2L));
		// The second notification takes the place of the first under id 1, and its content intent
		// keeps the uid extra of 2.
		n = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(2L, Shadows.shadowOf(n.contentIntent).getSavedIntent().getLongExtra("uid", 0));
		// The mask keeps only the auto-cancel bit, which must be set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
	}
}
