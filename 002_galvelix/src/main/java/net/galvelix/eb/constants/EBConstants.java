/*
 * Shared constant values: server module names, a database name prefix, storage subdirectory paths,
 * integer event codes, wait times, a chat page size, send-status codes, emotion image size and a
 * pattern for embedded resource tokens. Other code compares against these values or joins them
 * into strings; nothing here computes.
 */
package net.galvelix.eb.constants;

public class EBConstants {
	/**
	 * These module names are the third value of the EB_CALL_SIGN constants and come back from
	 * getApp_module_name.
	 */
	public static final String APP_MODULE_NAME_POPCENTERSERVER = "POPCenterServer";
	public static final String APP_MODULE_NAME_POPLOGONCENTER = "POPLogonCenter";
	public static final String APP_MODULE_NAME_POPUSERMANAGER = "POPUserManager";
	public static final String APP_MODULE_NAME_POPCHATMANAGER = "POPChatManager";
	public static final String APP_MODULE_NAME_POPAPPCENTER = "POPAppCenter";
	public static final int PACK_LEN = 1100;
	/**
	 * Used as a prefix: MisaviaCache.getLocalAccountInfo appends the user id, so user 42 opens the
	 * database "misaviaDB42".
	 */
	public static final String dbName = "misaviaDB";
	/**
	 * Each directory value starts and ends with '/', so callers join it between a base path and a
	 * file name without adding separators.
	 */
	public final static String DIR_EMOTIONS = "/emotions/";
	public final static String DIR_HEAD = "/head/";
	public final static String DIR_CHAT_VOICE = "/chat/voice/";
	public static final String DIR_CHAT_IMG = "/chat/img/";
	public static final String DIR_CRASH = "/crash/";
	public static final String DIR_FILE = "/file/";

	/**
	 * Event codes run consecutively from 0 to 22 with no repeats, so a new code must take an
	 * unused number to stay distinguishable.
	 */
	public static final int RECEIVEDATA = 0;
	public static final int NONETWORK = 1;
	public static final int DISCONNECT = 2;
	public static final int ERROR = 3;
	public static final int OVERTIME = 4;
	public static final int RECEIVEAPPMESSAGE = 5;
	public static final int ONRECEIVEUSERMESSAGE = 6;
	public static final int ONCALLINCOMING = 7;
	public static final int ONCALLBUSY = 8;
	public static final int ONCALLERROR = 9;
	public static final int ONCALLCONNECTED = 10;
	public static final int ONCALLHANGUP = 11;
	public static final int ONLOADALLGROUPINFO = 12;
	public static final int GETGROUPMEMBERINFOS = 13;
	public static final int ONUSERSTATECHANGE = 14;
	public static final int ONAPPMSG = 15;
	public static final int NETWORK = 16;
	public static final int LOCAL_NONETWORK = 17;
	public static final int LOCAL_NETWORK = 18;
	public static final int ONRECEIVEFILEINCOMING = 19;
	public static final int ONRECEIVEFILEFINISH = 20;
	public static final int SENDERRORNETWORK = 21;
	public static final int ONLOADALLCONTACTINFO = 22;
	public static final int ACTIVE_SESSION_WAITTIME = 3;
	public static final int API_CALLCLOSE_WAITTIME = 15;
	public static final int CHAT_PAGE_SIZE = 20;
	public static final int SEND_STATUS_ING = 1;
	public static final int SEND_STATUS_OK = 2;
	public static final int SEND_STATUS_ERROR = 3;
	public static final int EMOTION_WIDTH = 35;
	public static final int EMOTION_HEIGH = 35;
	/**
	 * Matches a bracketed token of the form [digits;text;text], with the group capturing the
	 * inside: "hi[12;a;b]" captures "12;a;b". The lazy .+? stops each part at the first following
	 * ';' or ']'.
	 */
	public static final String RESOURCE_SPLIT_REG = "\\[(\\d+;.+?;.+?)\\]";

	/**
	 * Item types start at 1 and are separate from the send-status codes above, even though both
	 * use 1 to 3.
	 */
	public final static int CHATROOMRICHMSGITEM_TYPE_TEXT = 1;
	public final static int CHATROOMRICHMSGITEM_TYPE_EMOTION = 2;
	public final static int CHATROOMRICHMSGITEM_TYPE_PIC = 3;
	public final static int CHATROOMRICHMSGITEM_TYPE_VOICE = 4;
}
