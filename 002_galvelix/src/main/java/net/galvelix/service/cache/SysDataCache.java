/*
 * Holds the signed-in user's groups, group members, contacts, message summaries, emotion and head
 * resources and account records in memory, and moves them to and from a database file picked by
 * user id. init fills the group, member, contact and news collections from that database and then
 * asks UserCenter to load data. save clears the matching tables and writes the current collections
 * back, but only after setUser has supplied a user. Group members sit in a map keyed by group
 * code, which searchContact and the name lookups walk. Some collections are locked on themselves
 * while being changed; others are read with no lock.
 */
package net.galvelix.service.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.constants.ConfigConstants;
import net.galvelix.service.constants.EB_RESOURCE_TYPE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.AppAccountInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.ContactInfo;
import net.galvelix.service.entity.DynamicNews;
import net.galvelix.service.entity.EnterpriseInfo;
import net.galvelix.service.entity.GroupInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.Resource;
import net.galvelix.service.entity.SearchContact;

import org.apache.commons.lang.StringUtils;

public class SysDataCache {

	/**
	 * Default endpoints in host:port form, read and replaced only through their getter and setter.
	 */
	private String logonCenterAddr = "server.example:18012";
	private String appCenterAddr = "server.example:18012";

	private EnterpriseInfo enterpriseInfo;// 企业信息
	/**
	 * init puts groups with a non-zero ent_code here and the rest in groupInfos below. When filled
	 * through addDepartmentInfo and addPersonGroupInfo, each list holds at most one group per
	 * dep_code.
	 */
	private List<GroupInfo> departmentInfos = new ArrayList<GroupInfo>();// 企业群组
	private List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();// 个人群组
	/**
	 * Keyed by the group's dep_code. The map is concurrent, but the lists inside are plain
	 * ArrayLists, and the writers here synchronize on the map itself.
	 */
	private Map<Long, List<MemberInfo>> groupMemberInfos = new ConcurrentHashMap<Long, List<MemberInfo>>();
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();// 联系人

	/**
	 * Vector locks each single call, but sorting and the scan in addDynamicNews also take the
	 * vector's own monitor so they are not interleaved with other locked work.
	 */
	private Vector<DynamicNews> dynamicNewslist = new Vector<DynamicNews>();// 消息模块
	private Vector<Resource> emotionslist = new Vector<Resource>();
	private Vector<Resource> headlist = new Vector<Resource>();
	private AppAccountInfo appInfo;
	private AccountInfo user;

	/**
	 * Refills the caller's list with case-insensitive substring matches, in this order: each
	 * enterprise group and then its members, each personal group and then its members, then
	 * contacts. Type 1 marks a group, 0 a member and 2 a contact. A blank name leaves the list
	 * empty. A member of several groups appears once per group. Example: name "li" matches
	 * username "Li Na" with account "lna" and gives the name "Li Na(lna)".
	 */
	public void searchContact(List<SearchContact> contacts, String name) {
		contacts.clear();
		if (StringUtils.isBlank(name)) {
			return;
		}
		for (GroupInfo gi : departmentInfos) {
			if (StringUtils.containsIgnoreCase(gi.getDep_name(), name)) {
				SearchContact sc = new SearchContact();
				sc.setType(1);
				sc.setName(gi.getDep_name());
				sc.setUid(gi.getDep_code());
				sc.setSrc("企业群组");
				sc.setObj(gi);
				contacts.add(sc);
			}
			// Members are checked even when the group name did not match, so a member hit does not
			// depend on its group.
			List<MemberInfo> mis = groupMemberInfos.get(gi.getDep_code());
			if (mis == null) {
				continue;
			}
			for (MemberInfo mi : mis) {
				if (StringUtils.containsIgnoreCase(mi.getEmp_account(), name)
						|| StringUtils.containsIgnoreCase(mi.getUsername(), name)) {
					SearchContact sc = new SearchContact();
					sc.setType(0);
					// String.valueOf turns a null username into the text "null" instead of
					// throwing.
					sc.setName(new StringBuilder(String.valueOf(mi.getUsername())).append("(")
							.append(mi.getEmp_account()).append(")").toString());
					sc.setUid(mi.getEmp_uid());
					sc.setObj(mi);
					// ownType 0 picks one source label and any other value picks the second; both
					// embed the group name.
					if (gi.getOwnType() == 0) {
						sc.setSrc(new StringBuilder("所属企业群组(").append(
								gi.getDep_name()).append(")成员").toString());
					} else {
						sc.setSrc(new StringBuilder("其它企业群组(").append(
								gi.getDep_name()).append(")成员").toString());
					}

					contacts.add(sc);
				}
			}

		}

		for (GroupInfo gi : groupInfos) {
			if (StringUtils.containsIgnoreCase(gi.getDep_name(), name)) {
				SearchContact sc = new SearchContact();
				sc.setType(1);
				sc.setName(gi.getDep_name());
				sc.setUid(gi.getDep_code());
				sc.setSrc("个人群组");
				sc.setObj(gi);
				contacts.add(sc);
			}
			List<MemberInfo> mis = groupMemberInfos.get(gi.getDep_code());
			if (mis == null) {
				continue;
			}
			for (MemberInfo mi : mis) {
				if (StringUtils.containsIgnoreCase(mi.getEmp_account(), name)
						|| StringUtils.containsIgnoreCase(mi.getUsername(),
								name)) {
					SearchContact sc = new SearchContact();
					sc.setType(0);
					sc.setUid(mi.getEmp_uid());
					sc.setObj(mi);
					sc.setName(new StringBuilder(String.valueOf(mi.getUsername())).append("(")
							.append(mi.getEmp_account()).append(")").toString());
					sc.setSrc(new StringBuilder("个人群组(")
							.append(gi.getDep_name()).append(")成员").toString());
					contacts.add(sc);
				}
			}
		}

		// A contact matches on either its account or its display name, and its source label
		// carries the contact's group name.
		for (ContactInfo ci : contactInfos) {
			if (StringUtils.containsIgnoreCase(ci.getContact(), name)
					|| StringUtils.containsIgnoreCase(ci.getName(), name)) {
				SearchContact sc = new SearchContact();
				sc.setType(2);
				sc.setUid(ci.getContact_uid());
				sc.setObj(ci);
				sc.setName(new StringBuilder(String.valueOf(ci.getName())).append("(")
						.append(ci.getContact()).append(")").toString());
				sc.setSrc(new StringBuilder("联系人分组(").append(ci.getGroupname())
						.append(")成员").toString());
				contacts.add(sc);
			}
		}
	}

	/**
	 * A DbException from any findAll skips every later step, including the three UserCenter loads,
	 * and is only printed.
	 */
	public void init(Long user_id) {
		DbUtils db = DbUtils.create(EbCache.getInstance().getContext(),
				EBConstants.dbName + user_id);

		try {
			// Each user has a separate database file, named "misaviaDB" followed by the user id.
			// All four tables are read before any cache is changed. A null result leaves the
			// matching in-memory collection as it was instead of clearing it.
			List<GroupInfo> groups = db.findAll(GroupInfo.class);
			List<ContactInfo> contactInfos = db.findAll(ContactInfo.class);
			List<MemberInfo> mis = db.findAll(MemberInfo.class);
			List<DynamicNews> dns = db.findAll(DynamicNews.class);

			if (contactInfos != null) {
				// The loaded list replaces the field outright, while groups and members below are
				// cleared and re-added through the add methods that drop duplicates.
				this.contactInfos = contactInfos;
			}

			if (groups != null) {
				departmentInfos.clear();
				groupInfos.clear();
				for (GroupInfo group : groups) {
					// Example: a group with ent_code 5 goes to departmentInfos, and one with
					// ent_code 0 goes to groupInfos.
					if (group.getEnt_code() != 0) {
						addDepartmentInfo(group);
					} else {
						addPersonGroupInfo(group);
					}
				}
			}
			if (mis != null) {
				groupMemberInfos.clear();
				for (MemberInfo mi : mis) {
					// Members are regrouped under their own dep_code, so the map is rebuilt
					// independently of the group lists.
					addGroupMemberInfo(mi.getDep_code(), mi);
				}
			}
			if (dns != null) {
				dynamicNewslist.clear();
				for (DynamicNews dn : dns) {
					dynamicNewslist.add(dn);
				}
			}
			UserCenter.getInstance().loadEnterprise();
			UserCenter.getInstance().loadContact();
			UserCenter.getInstance().loadInfo();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only chat messages flagged as new and clears each flag after a successful save, so
	 * the next call skips them. A failed save leaves the flag set, and the message is tried again
	 * next time. Without a user nothing happens.
	 */
	public void saveChatMsgs() {
		if (user == null) {
			return;
		}
		DbUtils db = DbUtils.create(EbCache.getInstance().getContext(),
				EBConstants.dbName + user.getUid());
		Map<Long, Vector<ChatRoomRichMsg>> chatlist = EbCache.getInstance()
				.getChatCache().getChatMsgs();
		for (Vector<ChatRoomRichMsg> chats : chatlist.values()) {
			// The Vector's Enumeration does not throw ConcurrentModificationException if messages
			// are added meanwhile.
			Enumeration<ChatRoomRichMsg> chatelements = chats.elements();
			while (chatelements.hasMoreElements()) {
				ChatRoomRichMsg chat = chatelements.nextElement();
				if (chat.isNewMsg()) {
					try {
						db.save(chat);
						chat.setNewMsg(false);
					} catch (DbException e) {
					}
				}
			}
		}
	}

	/**
	 * 将缓存数据保存到本地数据库
	 */
	public void save() {
		// Without a user there is no database name to open, so nothing is saved.
		if (user == null) {
			return;
		}

		DbUtils db = DbUtils.create(EbCache.getInstance().getContext(),
				EBConstants.dbName + user.getUid());
		try {
			// All six tables are emptied before writing, so the database ends up mirroring memory.
			// If one deleteAll fails, the deletes after it are skipped with no log, yet the saves
			// below still run.
			db.deleteAll(DynamicNews.class);
			db.deleteAll(GroupInfo.class);
			db.deleteAll(ContactInfo.class);
			db.deleteAll(MemberInfo.class);
			db.deleteAll(AppAccountInfo.class);
			db.deleteAll(AccountInfo.class);
		} catch (DbException e1) {
		}
		try {
			// Each collection has its own try, so a failure in one does not stop the rest.
			db.saveAll(dynamicNewslist);
		} catch (DbException e) {
			LogUtils.e("保存动态列表信息失败！");
		}

		try {
			// Both group lists share one try, so a failure while writing departments also skips
			// the personal groups.
			db.saveAll(departmentInfos);
			db.saveAll(groupInfos);
		} catch (DbException e) {
			LogUtils.e("保存群组信息失败！");
		}
		try {
			db.saveAll(contactInfos);
		} catch (DbException e) {
			LogUtils.e("保存联系人信息失败！");
		}
		if (groupMemberInfos != null) {
			// Each group's member list is saved on its own, so one failing group does not block
			// the others.
			for (Long group : groupMemberInfos.keySet()) {
				try {
					db.saveAll(groupMemberInfos.get(group));
				} catch (DbException e) {
					LogUtils.e("保存群组成员信息失败！");
				}
			}
		}
		if (appInfo != null) {
			try {
				db.save(appInfo);
			} catch (DbException e) {
				LogUtils.e("保存App开发者信息失败！" + appInfo);
			}
		}
		if (user != null) {
			try {
				db.save(user);
			} catch (DbException e) {
				LogUtils.e("保存用户信息失败！" + user);
			}
		}
		// The key name is OAUTH_KEY followed by the account, so each account keeps its own key
		// entry. commit writes synchronously before returning.
		if (user != null) {
			SharedPreferences sharedPreferences = EbCache.getInstance()
					.getContext()
					.getSharedPreferences(ConfigConstants.CONFIG_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(ConfigConstants.US_ID, user.getUs_id());
			editor.putLong(ConfigConstants.USER_ID, user.getUid());
			editor.putString(ConfigConstants.OAUTH_KEY + user.getAccount(),
					user.getOauth_key());
			editor.commit();
		}
	}

	/**
	 * 添加或更新动态消息
	 * 
	 * @param news
	 */
	public void addDynamicNews(DynamicNews news) {
		// Keeps one entry per sender: an existing entry for the same sender is updated in place
		// and stays where it is; otherwise the news is appended.
		synchronized (dynamicNewslist) {
			boolean flag = true;
			for (DynamicNews dnew : dynamicNewslist) {
				if (news.getSender() - dnew.getSender() == 0) {
					dnew.update(news);
					flag = false;
					break;
				}
			}
			if (flag) {
				dynamicNewslist.add(news);
			}
		}
	}

	/**
	 * 清空动态消息列表信息
	 */
	public void clearAllDynamicNewsList() {
		// Memory is cleared at once, while the stored rows are deleted on a background thread, so
		// the table can still hold them briefly after this returns.
		dynamicNewslist.clear();
		final DbUtils db = DbUtils.create(EbCache.getInstance().getContext(),
				EBConstants.dbName + user.getUid());
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					db.deleteAll(DynamicNews.class);
				} catch (DbException e) {
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 动态消息列表排序
	 * 
	 */
	class DynamicNewsCompare implements Comparator {
		/**
		 * Orders by time ascending, oldest first. Equal times give 0, and because Collections.sort
		 * is stable such entries keep their current relative order.
		 */
		public int compare(Object arg0, Object arg1) {
			DynamicNews e1 = (DynamicNews) arg0;
			DynamicNews e2 = (DynamicNews) arg1;
			if (e1.getTime() > e2.getTime()) {
				return 1;
			} else if (e1.getTime() < e2.getTime()) {
				return -1;
			} else {
				return 0;
			}

		}
	}

	/**
	 * 获取动态消息列表
	 * 
	 * @return
	 */
	public Vector<DynamicNews> getDynamicNewsList() {
		// Sorts in place under the vector's lock and returns the live vector, so callers see later
		// changes to it.
		synchronized (dynamicNewslist) {
			Collections.sort(dynamicNewslist, new DynamicNewsCompare());
		}
		return dynamicNewslist;
	}

	/**
	 * 获取动态消息未读总数
	 * 
	 * @return
	 */
	public int getUnreadNumDynamicNews() {
		// Sums the unread counts of all entries, which gives 0 for an empty list.
		int num = 0;
		for (DynamicNews news : dynamicNewslist) {
			num += news.getNoReadNum();
		}
		return num;
	}

	/**
	 * 阅读记录（去掉记录数）
	 * 
	 * @param sender
	 */
	public void readMsg(Long sender) {
		// No break: every entry from this sender is marked read.
		synchronized (dynamicNewslist) {
			for (DynamicNews news : dynamicNewslist) {
				if (news.getSender() - sender == 0) {
					news.readAll();
				}
			}
		}
	}

	/**
	 * Looks for a name in this order: personal groups, enterprise groups, contacts (name, else
	 * account), group members (username, else account). If nothing matches it returns the uid as
	 * text, for example 1001 gives "1001". uid must be non-null because the subtraction unboxes
	 * it.
	 */
	public String getName(Long uid) {
		for (GroupInfo group : groupInfos) {
			if (uid - group.getDep_code() == 0) {
				return group.getDep_name();
			}
		}
		for (GroupInfo group : departmentInfos) {
			if (uid - group.getDep_code() == 0) {
				return group.getDep_name();
			}
		}
		for (ContactInfo contact : contactInfos) {
			// Contacts whose uid has not been set yet are skipped, which also avoids unboxing a
			// null.
			if (contact.getContact_uid() != null
					&& uid - contact.getContact_uid() == 0) {
				if (StringUtils.isNotBlank(contact.getName())) {
					return contact.getName();
				}
				return contact.getContact();
			}
		}
		for (List<MemberInfo> miList : groupMemberInfos.values()) {
			for (MemberInfo mi : miList) {
				if (mi.getEmp_uid() - uid == 0) {
					if (StringUtils.isNotBlank(mi.getUsername())) {
						return mi.getUsername();
					}
					return mi.getEmp_account();
				}
			}
		}

		return String.valueOf(uid);
	}

	/**
	 * Returns the first member with this emp_uid, in the map's iteration order across all groups.
	 */
	public MemberInfo getMemberByAccount(Long uid) {// 查找用户
		for (List<MemberInfo> miList : groupMemberInfos.values()) {
			for (MemberInfo mi : miList) {
				if (mi.getEmp_uid() - uid == 0) {
					return mi;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike getName, this returns the username even when it is blank and never falls back to the
	 * account or to other lists.
	 */
	public String getMemberName(Long uid) {
		MemberInfo memberInfo = getMemberByAccount(uid);
		if (memberInfo == null)
			return String.valueOf(uid);
		return memberInfo.getUsername();
	}

	/**
	 * 增加资源或表情
	 * 
	 * @param resource
	 */
	public void addResource(Resource resource) {
		// The resource type is matched against enum ordinals; types other than emotion and head
		// are dropped.
		if (resource.getRes_type() == EB_RESOURCE_TYPE.EB_RESOURCE_EMOTION
				.ordinal()) {
			emotionslist.add(resource);
		} else if (resource.getRes_type() == EB_RESOURCE_TYPE.EB_RESOURCE_HEAD
				.ordinal()) {
			headlist.add(resource);
		}

	}

	class EmotionCompare implements Comparator {
		/**
		 * Ascending by index, so emotions come out in their display order.
		 */
		public int compare(Object arg0, Object arg1) {
			Resource e1 = (Resource) arg0;
			Resource e2 = (Resource) arg1;
			if (e1.getIndex() > e2.getIndex()) {
				return 1;
			} else if (e1.getIndex() < e2.getIndex()) {
				return -1;
			} else {
				return 0;
			}

		}
	}

	/**
	 * 获取排序后的表情列表
	 * 
	 * @return
	 */
	public Vector<Resource> getEmotionslist() {
		// Sorted in place under the vector's lock; the returned vector is the live one.
		synchronized (emotionslist) {
			Collections.sort(emotionslist, new EmotionCompare());
		}
		return emotionslist;
	}

	/**
	 * 获取表情内容
	 * 
	 * @param rid
	 * @return
	 */
	public Resource getEmotions(Long rid) {
		// Linear search by res_id that returns null when no emotion has that id.
		Enumeration<Resource> itemEnum = emotionslist.elements();
		while (itemEnum.hasMoreElements()) {
			Resource item = itemEnum.nextElement();
			if (rid - item.getRes_id() == 0) {
				return item;
			}
		}
		return null;
	}

	/**
	 * True if the uid is cached as a member of any group, whichever group that is.
	 */
	public boolean checkSameGroup(Long from) {
		synchronized (groupMemberInfos) {
			for (List<MemberInfo> miList : groupMemberInfos.values()) {
				for (MemberInfo mi : miList) {
					if (mi.getEmp_uid() - from == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Scans the keys for groupCode and then that group's members for emp_uid; returns null if
	 * either is missing.
	 */
	public MemberInfo getMemberInfo(Long groupCode, Long emp_uid) {
		synchronized (groupMemberInfos) {
			for (Long gc : groupMemberInfos.keySet()) {
				if (gc - groupCode == 0) {
					List<MemberInfo> miList = groupMemberInfos.get(gc);
					for (MemberInfo mi : miList) {
						if (mi.getEmp_uid() - emp_uid == 0) {
							return mi;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取联系人列表
	 * 
	 * @return
	 */
	public List<ContactInfo> getContactInfos() {
		return contactInfos;
	}

	/**
	 * Returns the first contact whose account is exactly equal. A null result can mean no such
	 * contact or a contact whose uid is not set.
	 */
	public Long getContactUid(String account) {
		for (ContactInfo ci : contactInfos) {
			if (StringUtils.equals(ci.getContact(), account)) {
				return ci.getContact_uid();
			}
		}
		return null;
	}

	/**
	 * 添加或更新通讯录所增加的联系人
	 * 
	 * @param contactInfo
	 */
	public void addContactInfo(ContactInfo contactInfo) {
		// The replacement is appended, so an updated contact moves to the end of the list.
		delContactInfo(contactInfo.getContact());
		contactInfos.add(contactInfo);
	}

	/**
	 * 删除通讯录联系人
	 * 
	 * @param contact
	 */
	public void delContactInfo(String contact) {
		for (ContactInfo ci : contactInfos) {
			if (StringUtils.equals(ci.getContact(), contact)) {
				// Removing inside the for-each is followed at once by break, so the iterator is
				// never advanced after the change. Without the break the next step would throw
				// ConcurrentModificationException.
				contactInfos.remove(ci);
				break;
			}
		}
	}

	public void setContactInfoUid(String contact, Long uid) {
		for (ContactInfo ci : contactInfos) {
			if (StringUtils.equals(ci.getContact(), contact)) {
				ci.setContact_uid(uid);
				break;
			}
		}
	}

	/**
	 * Updates the first contact with this account, overwriting only the arguments that are
	 * non-empty (phone only when non-null), so an empty argument keeps the stored value. With no
	 * match, a new contact built from all arguments is appended.
	 */
	public void addOrUpdateContact(String contact, String group, String name,
			Long phone, String email, String address, String description,
			String company, String job_title, String fax, String tel,
			String url) {
		boolean flag = true;
		for (ContactInfo ci : contactInfos) {
			if (StringUtils.equals(ci.getContact(), contact)) {
				flag = false;
				if (StringUtils.isNotEmpty(group)) {
					ci.setGroupname(group);
				}
				if (StringUtils.isNotEmpty(name)) {
					ci.setName(name);
				}
				if (phone != null)
					ci.setPhone(phone);
				if (StringUtils.isNotEmpty(description)) {
					ci.setDescription(description);
				}
				if (StringUtils.isNotEmpty(email))
					ci.setEmail(email);
				if (StringUtils.isNotEmpty(address))
					ci.setAddress(address);
				if (StringUtils.isNotEmpty(company))
					ci.setCompany(company);
				if (StringUtils.isNotEmpty(job_title))
					ci.setJob_title(job_title);
				if (StringUtils.isNotEmpty(fax))
					ci.setFax(fax);
				if (StringUtils.isNotEmpty(tel))
					ci.setTel(tel);
				if (StringUtils.isNotEmpty(url))
					ci.setUrl(url);
				break;
			}
		}
		if (flag) {
			contactInfos.add(new ContactInfo(contact, group, name, phone, email,
					address, description, company, job_title, fax, tel, url));
		}
	}

	// --------------------group---------------------

	public List<MemberInfo> getGroupMemberInfos(Long groupCode) {
		// Returns null, not an empty list, for a group with no cached members.
		return groupMemberInfos.get(groupCode);
	}

	/**
	 * Returns the live map, so changes by the caller affect the cache.
	 */
	public Map<Long, List<MemberInfo>> getGroupMemberInfos() {
		return groupMemberInfos;
	}

	/**
	 * Creates the group's list on its first member and skips a member whose emp_uid is already in
	 * that group.
	 */
	public void addGroupMemberInfo(Long groupCode, MemberInfo groupMemberInfo) {
		synchronized (groupMemberInfos) {
			if (groupMemberInfos.get(groupCode) == null) {
				groupMemberInfos.put(groupCode, new ArrayList<MemberInfo>());
			}
			boolean flag = true;
			for (MemberInfo mi : groupMemberInfos.get(groupCode)) {
				if (mi.getEmp_uid() - groupMemberInfo.getEmp_uid() == 0) {
					flag = false;
					break;
				}
			}
			if (flag) {
				groupMemberInfos.get(groupCode).add(groupMemberInfo);
			}
		}
	}

	/**
	 * 按员工编号删除群组成员
	 * 
	 * @param emp_code
	 */
	public void delGroupMemberInfo(Long emp_code) {
		// Matches on emp_code, not emp_uid, and removes just one membership. It returns right
		// after remove, so the loop never steps on after the list has changed.
		synchronized (groupMemberInfos) {
			for (List<MemberInfo> mis : groupMemberInfos.values()) {
				for (MemberInfo mi : mis) {
					if (emp_code.equals(mi.getEmp_code())) {
						mis.remove(mi);
						return;
					}
				}
			}
		}
	}

	/**
	 * 删除群组（部门）及其成员列表
	 * 
	 * @param dep_code
	 */
	public void delGroupInfo(Long dep_code) {
		// When the code is unknown, gi is null and both list removals do nothing, but any member
		// list under that code is still dropped.
		GroupInfo gi = getGroupInfo(dep_code);
		departmentInfos.remove(gi);
		groupInfos.remove(gi);
		groupMemberInfos.remove(dep_code);
	}

	public List<GroupInfo> getDepartmentInfos() {
		return departmentInfos;
	}

	public List<GroupInfo> getPersonGroupInfos() {
		return groupInfos;
	}

	/**
	 * Personal groups are checked first, so they win if a code exists in both lists.
	 */
	public GroupInfo getGroupInfo(Long dep_code) {
		GroupInfo gi = getPersonGroupInfo(dep_code);
		if (gi == null) {
			gi = getDepartmentInfo(dep_code);
		}
		return gi;
	}

	public GroupInfo getPersonGroupInfo(Long dep_code) {
		for (GroupInfo gi : groupInfos) {
			if (dep_code - gi.getDep_code() == 0) {
				return gi;
			}
		}
		return null;
	}

	/**
	 * Adds the group only if no personal group has the same dep_code.
	 */
	public void addPersonGroupInfo(GroupInfo groupInfo) {
		synchronized (groupInfos) {
			boolean flag = true;
			for (GroupInfo gi : groupInfos) {
				if (groupInfo.getDep_code() - gi.getDep_code() == 0) {
					flag = false;
					break;
				}
			}
			if (flag) {
				groupInfos.add(groupInfo);
			}
		}
	}

	public GroupInfo getDepartmentInfo(Long dep_code) {
		for (GroupInfo gi : departmentInfos) {
			if (dep_code - gi.getDep_code() == 0) {
				return gi;
			}
		}
		return null;
	}

	/**
	 * Adds the group only if no enterprise group has the same dep_code.
	 */
	public void addDepartmentInfo(GroupInfo groupInfo) {
		synchronized (departmentInfos) {
			boolean flag = true;
			for (GroupInfo gi : departmentInfos) {
				if (groupInfo.getDep_code() - gi.getDep_code() == 0) {
					flag = false;
					break;
				}
			}
			if (flag) {
				departmentInfos.add(groupInfo);
			}
		}
	}

	/**
	 * Replaces the list object itself, which addDepartmentInfo also uses as its lock.
	 */
	public void setDepartmentInfos(List<GroupInfo> groupInfos) {
		this.departmentInfos = groupInfos;
	}

	/**
	 * Replaces the list object itself, which addPersonGroupInfo also uses as its lock.
	 */
	public void setPersonGroupInfos(List<GroupInfo> groupInfos) {
		this.groupInfos = groupInfos;
	}

	public EnterpriseInfo getEnterpriseInfo() {
		return enterpriseInfo;
	}

	public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
		this.enterpriseInfo = enterpriseInfo;
	}

	public AppAccountInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppAccountInfo appInfo) {
		this.appInfo = appInfo;
	}

	public AccountInfo getUser() {
		return user;
	}

	public void setUser(AccountInfo user) {
		this.user = user;
	}

	public String getLogonCenterAddr() {
		return logonCenterAddr;
	}

	public void setLogonCenterAddr(String logonCenterAddr) {
		this.logonCenterAddr = logonCenterAddr;
	}

	public String getAppCenterAddr() {
		return appCenterAddr;
	}

	public void setAppCenterAddr(String appCenterAddr) {
		this.appCenterAddr = appCenterAddr;
	}

	/**
	 * Posts a sound-only status-bar notification with the fixed id 1, so each post replaces the
	 * one before.
	 */
	@SuppressWarnings("deprecation")
	private void addNotificaction() {
		// 得到通知管理器
		NotificationManager manager = (NotificationManager) EbCache
				.getInstance()
				.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.tickerText = "注意了，我被扔到状态栏了";
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// 把Notification传递给NotificationManager
		manager.notify(1, notification);
	}

}
