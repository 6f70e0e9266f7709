/*
 * Static access to client data held in EbCache: contacts, groups, members, emotions, the
 * dynamic-news history and per-conversation chat messages. Most methods delegate to SysDataCache
 * or ChatCache and return their live collections. getLocalAccountInfo instead reads the stored
 * user id from shared preferences and queries that user's own database. The two save methods run
 * their work on an AsyncTask, off the calling thread.
 */
package net.galvelix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.constants.ConfigConstants;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.ContactInfo;
import net.galvelix.service.entity.DynamicNews;
import net.galvelix.service.entity.GroupInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.Resource;
import net.galvelix.service.entity.SearchContact;

public class MisaviaCache {
	
	public static void searchContact(List<SearchContact> pContactlist, String sStr){
		EbCache.getInstance().getSysDataCache().searchContact(pContactlist, sStr);
	}
	public static int getUnreadNumDynamicNews(){
		return EbCache.getInstance().getSysDataCache().getUnreadNumDynamicNews();
	}
	public static void readMsg(Long sender){
		EbCache.getInstance().getSysDataCache().readMsg(sender);
	}
	/**
	 * Returns null when no user id is stored, when the stored id is 0 or less, or when the query
	 * throws DbException. Otherwise it returns whatever findFirst yields for the row whose uid
	 * matches.
	 */
	public static AccountInfo getLocalAccountInfo(){
		
		SharedPreferences sharedata = EbCache.getInstance().getContext().getSharedPreferences(ConfigConstants.CONFIG_NAME, Context.MODE_PRIVATE);
		
		// Defaults to -1 when the preference is missing, which sends the method down the null
		// branch.
		Long user_id = sharedata.getLong(ConfigConstants.USER_ID, -1);
		if(user_id > 0 ){
			// each user has a separate database named after its user id
			DbUtils db = DbUtils.create(EbCache.getInstance().getContext(), EBConstants.dbName + user_id);
			try {
				return db.findFirst(AccountInfo.class, WhereBuilder.b("uid", "=", user_id));
			} catch (DbException e) {
				return null;
			}
		}else{
			return null;
		}
	}
	/**
	 * Returns as soon as the task is queued, so the save may not have finished when this method
	 * returns. AsyncTask.execute is meant to be called from the UI thread.
	 */
	public static void saveCache(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				EbCache.getInstance().getSysDataCache().save();
				return null;
			}
		}.execute();
	}
	public static void saveChatCache(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				EbCache.getInstance().getSysDataCache().saveChatMsgs();
				return null;
			}
		}.execute();
		
	}
	public static void clearAllMsgHistory(){
		EbCache.getInstance().getSysDataCache().clearAllDynamicNewsList();
	}
	/**
	 * getUid and getUser come from UserCenter's in-memory state, not from the preferences and
	 * database that getLocalAccountInfo reads.
	 */
	public static Long getUid(){
		return UserCenter.getInstance().getUserid();
	}
	public static AccountInfo getUser(){
		return UserCenter.getInstance().getUser();
	}

	public static List<ContactInfo> getContactInfos(){
		return EbCache.getInstance().getSysDataCache().getContactInfos();
	}
	public static List<GroupInfo> getPersonGroups(){
		return EbCache.getInstance().getSysDataCache().getPersonGroupInfos();
	}
	public static Map<Long, List<MemberInfo>> getGroupMemberInfos(){
		return EbCache.getInstance().getSysDataCache().getGroupMemberInfos();
	}
	public static Vector<Resource> getEmotionslist(){
		return EbCache.getInstance().getSysDataCache().getEmotionslist();
	}
	public static Vector<DynamicNews> getHistoryMsgList(){
		return EbCache.getInstance().getSysDataCache().getDynamicNewsList();
	}
	/**
	 * Returns the first history entry whose sender equals the argument. Subtracting unboxes both
	 * Longs, so they are compared by value rather than by reference: 1000 matches an entry for
	 * 1000 even when they are separate Long objects. A null sender, or an entry with a null
	 * sender, throws NullPointerException.
	 */
	public static DynamicNews getHistoryMsg(Long sender){
		
		Vector<DynamicNews> hmlist = EbCache.getInstance().getSysDataCache().getDynamicNewsList();
		for(DynamicNews dn : hmlist){
			if((sender - dn.getSender()) == 0){
				return dn;
			}
		}
		return null;
	}
	public static Vector<ChatRoomRichMsg> getChatMsgs(Long toid){
		
		return EbCache.getInstance().getChatCache().getChatMsgs(toid);
	}
}
