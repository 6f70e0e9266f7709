/*
 * Runs under Robolectric with no server: it fills the SDK's chat cache and dynamic news by hand,
 * in the way the chat callbacks do, and checks unread counts and history. It then saves both
 * caches, calls Misavia.init again to start afresh, and reloads person and group chats from the
 * database. AsyncTasks run inline and the main looper is idled, so saving finishes before the
 * restart that reads it back.
 */
package net.galvelix;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCM;
import net.galvelix.service.MisaviaCache;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.SysDataCache;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.DynamicNews;

/**
 * Job 14 without a server: messages cached, saved, and brought back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataJobTest {
	/**
	 * ME is the logged-on user; the others are peer, third-user and group uids made up for the
	 * test.
	 */
	private static final Long ME = 1001L, PEER = 2002L, OTHER = 3003L, GROUP = 9000L;

	/** A message as the chat callbacks file it: in the chat cache, with a dynamic news entry. */
	private static void add(ChatRoomRichMsg msg, Long key, String text, long time, int chatType, boolean received) {
		msg.setText(text);
		msg.setMsgTime(time);
		msg.setChatType(chatType);
		EbCache.getInstance().getChatCache().addChatMsgs(key, msg);
		// Group messages get no dynamic news entry, so they add nothing to the unread counts
		// below.
		if (chatType == ChatRoomRichMsg.CHATTYPE_GROUP)
			return;
		DynamicNews news = new DynamicNews(key);
		news.init(String.valueOf(key), msg.getTipHtml(), time, chatType);
		// Only received messages are marked unread.
		if (received)
			news.noRead();
		EbCache.getInstance().getSysDataCache().addDynamicNews(news);
	}

	/**
	 * Renders each message as sender:text; so the checks cover order and sender as well as text.
	 */
	private static String texts(Vector<ChatRoomRichMsg> msgs) {
		StringBuilder b = new StringBuilder();
		for (ChatRoomRichMsg m : msgs)
			b.append(m.getSender()).append(':').append(m.getText()).append(';');
		return b.toString();
	}

	@Test
	public void savedChatComesBackInANewStart() {
		Context context = RuntimeEnvironment.getApplication();
		Misavia.init(context);
		// Runs AsyncTasks on the calling thread, so saving and loading finish before the next
		// line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AccountInfo user = new AccountInfo();
		user.setUid(ME);
		user.setUs_id(7L);
		user.setAccount("me@example.com");
		user.setOauth_key("key");
		SysDataCache sys = EbCache.getInstance().getSysDataCache();
		sys.setUser(user);

		// The one-argument message is the user's own, shown with sender 1001; the four-argument
		// ones name a sender and ME as recipient.
		add(new ChatRoomRichMsg(PEER), PEER, "hello", 1000, 0, false);
		add(new ChatRoomRichMsg(11L, 1L, OTHER, ME), OTHER, "elsewhere", 1500, 0, true);
		add(new ChatRoomRichMsg(12L, 1L, PEER, ME), PEER, "hi", 2000, 0, true);
		ChatRoomRichMsg inGroup = new ChatRoomRichMsg(13L, 2L, PEER, ME);
		inGroup.setToUid(GROUP);
		add(inGroup, GROUP, "all", 2500, 1, true);
		add(new ChatRoomRichMsg(14L, 1L, PEER, ME), PEER, "bye", 3000, 0, true);

		assertEquals("1001:hello;2002:hi;2002:bye;", texts(MisaviaCache.getChatMsgs(PEER)));
		// 3 unread: OTHER's message and PEER's hi and bye; the user's own hello and the group
		// message are not counted.
		assertEquals(3, MisaviaCache.getUnreadNumDynamicNews());
		assertEquals(OTHER, MisaviaCache.getHistoryMsgList().get(0).getSender());
		assertEquals(2, MisaviaCache.getHistoryMsg(PEER).getNoReadNum());
		MisaviaCache.readMsg(PEER);
		// Reading PEER's chat leaves only OTHER's message unread.
		assertEquals(1, MisaviaCache.getUnreadNumDynamicNews());

		MisaviaCache.saveCache();
		MisaviaCache.saveChatCache();
		// Runs whatever the saves left queued on the main looper.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("me@example.com", MisaviaCache.getLocalAccountInfo().getAccount());
		MisaviaCache.clearAllMsgHistory();
		assertTrue(MisaviaCache.getHistoryMsgList().isEmpty());

		Misavia.init(context); // a new start: empty caches, no signed-on user yet
		// The saved account comes back after the restart even though nobody has logged on.
		assertEquals(ME, MisaviaCache.getLocalAccountInfo().getUid());
		MisaviaCM.loadPersonChatDiscCache(PEER);
		MisaviaCM.loadGroupChatDiscCache(GROUP);
		Vector<ChatRoomRichMsg> back = MisaviaCache.getChatMsgs(PEER);
		assertEquals("1001:hello;2002:hi;2002:bye;", texts(back));
		// For a plain text message the restored tip is the text itself.
		assertEquals("bye", back.get(2).getTipHtml());
		assertEquals("2002:all;", texts(MisaviaCache.getChatMsgs(GROUP)));
	}
}
