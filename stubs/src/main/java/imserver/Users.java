/*
 * Stand-in for the IM server's logon center and user manager, which cannot be had: apps, accounts,
 * line states, contacts and enterprises (departments, personal groups, members), kept in memory and
 * made only by the clients' requests.
 */
package imserver;

import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_AB_LOAD;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FDEP_INFO;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FEMP_INFO;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FENT_INFO;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FU_MSG;
import static net.galvelix.service.constants.EB_STATE_CODE.*;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import com.misavia.utils.MD5;

import imserver.ImServer.Req;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.constants.EB_LOGON_TYPE;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.constants.EB_USER_LINE_STATE;

final class Users {
	static final int ONLINE = EB_USER_LINE_STATE.EB_LINE_STATE_ONLINE.getValue();
	static final int OFFLINE = EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE.getValue();
	private static final String[] CONTACT = { "groupname", "name", "phone", "email", "address", "description", "company",
			"job_title", "fax", "tel", "url" };
	private static final String[] ENT = { "ent_name", "phone", "fax", "email", "url", "address", "description" };
	private static final String[] DEP = { "dep_name", "parent_code", "phone", "fax", "email", "url", "address", "description" };
	private static final String[] EMP = { "username", "gender", "birthday", "job_title", "job_position", "cell_phone", "fax",
			"work_phone", "email", "address", "description", "manager_level" };

	static final class Account {
		long uid, usId;
		String account, pwd, username, desc = "", defaultEmp, onlineKey, acmKey;
		int setting, state = OFFLINE;
		SocketAddress um;// user manager socket while on line
	}

	private final ImServer srv;
	private final Map<String, String> apps, appKeys = new HashMap<String, String>();
	final Map<Long, Account> byUid = new LinkedHashMap<Long, Account>();
	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<Long, Map<String, Map<String, Object>>> contacts = new HashMap<Long, Map<String, Map<String, Object>>>();
	/** Enterprises, departments/personal groups and members by code, as the Pvs pushed for them. */
	private final Map<Long, Map<String, Object>> ents = new LinkedHashMap<Long, Map<String, Object>>(),
			deps = new LinkedHashMap<Long, Map<String, Object>>(), emps = new LinkedHashMap<Long, Map<String, Object>>();
	private final Map<Long, Long> creators = new HashMap<Long, Long>();
	private long ids = 1000;

	Users(ImServer srv, Map<String, String> apps) {
		this.srv = srv;
		this.apps = apps;
	}

	long id() {
		return ++ids;
	}

	static String key() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	Account find(String accountOrUid) {
		Account a = byName.get(accountOrUid);
		if (a == null && accountOrUid != null && accountOrUid.matches("\\d{1,18}"))
			a = byUid.get(Long.valueOf(accountOrUid));
		return a;
	}

	boolean appOk(Req r, String keyName) {
		if (r.str(keyName) != null && r.str(keyName).equals(appKeys.get(r.str("app_id"))))
			return true;
		srv.reply(r, EB_STATE_APPID_KEY_ERROR);
		return false;
	}

	/** The user that uid and online-key name, or null after answering EB_STATE_ONLINE_KEY_ERROR. */
	private Account auth(Req r) {
		Account a = byUid.get(r.lng("uid"));
		if (a != null && a.onlineKey != null && a.onlineKey.equals(r.str("online-key")))
			return a;
		srv.reply(r, EB_STATE_ONLINE_KEY_ERROR);
		return null;
	}

	private Account create(String account, String pwd, String username) {
		Account a = new Account();
		a.uid = id();
		a.account = account == null ? "visitor" + a.uid : account;
		a.pwd = pwd;
		a.username = username == null ? a.account : username;
		byUid.put(a.uid, a);
		byName.put(a.account, a);
		return a;
	}

	void logon(Req r) {
		int type = r.num("type");
		String appId = r.str("app_id");
		if ((type & EB_LOGON_TYPE.EB_LOGON_TYPE_APPID.getValue()) != 0) {
			String pwd = apps.get(appId);
			if (pwd == null || !MD5.GetMD5Code(appId + pwd).equals(r.str("pwd"))) {
				srv.reply(r, EB_STATE_APPID_KEY_ERROR);
				return;
			}
			if (!appKeys.containsKey(appId))
				appKeys.put(appId, key());
			srv.reply(r, EB_STATE_OK, "app_id", appId, "app_online_key", appKeys.get(appId));
			return;
		}
		if (!appOk(r, "app_ok"))
			return;
		Account a;
		if ((type & EB_LOGON_TYPE.LOGON_TYPE_VISITOR.getValue()) != 0) {
			a = create(null, null, null);
		} else {
			a = find(r.str("account"));
			if (a == null) {
				srv.reply(r, EB_STATE_ACCOUNT_NOT_EXIST);
				return;
			}
			// a logon without password is taken on the app's word; with one (or an acm-key) it must match
			String pwd = r.str("pwd"), acm = r.str("acm-key");
			if (pwd != null ? !pwd.equals(a.pwd) : acm != null && !acm.equals(a.acmKey)) {
				srv.reply(r, EB_STATE_ACC_PWD_ERROR);
				return;
			}
		}
		a.onlineKey = key();
		a.acmKey = key();
		srv.reply(r, EB_STATE_OK, "uid", a.uid, "account", a.account, "username", a.username, "description", a.desc,
				"setting", a.setting, "default_emp", a.defaultEmp, "address", srv.address, "online-key", a.onlineKey,
				"acm-key", a.acmKey);
	}

	void query(Req r) {
		Long dep = r.lng("dep_code");
		if (dep != null) {
			srv.reply(r, deps.containsKey(dep) ? EB_STATE_OK : EB_STATE_DEP_NOT_EXIST, "um-server", srv.address, "um-key", key());
			return;
		}
		if (r.num("reg") == 1) {
			srv.reply(r, EB_STATE_OK, "um-server", srv.address);
			return;
		}
		Account a = find(r.str("account"));
		if (a == null)
			srv.reply(r, EB_STATE_ACCOUNT_NOT_EXIST);
		else
			srv.reply(r, a.um != null ? EB_STATE_OK : EB_STATE_USER_OFFLINE, "uid", a.uid, "account", a.account, "um-server",
					srv.address);
	}

	void findPwd(Req r) {
		if (appOk(r, "app_ok"))
			srv.reply(r, find(r.str("account")) != null ? EB_STATE_OK : EB_STATE_ACCOUNT_NOT_EXIST);
	}

	void register(Req r) {
		if (!appOk(r, "app_ok"))
			return;
		String account = r.pv.containsKey("account") ? r.str("account") : r.str("phone"), ent = r.str("ent-name");
		if (account == null || account.trim().isEmpty()) {
			srv.reply(r, EB_STATE_PARAMETER_ERROR);
		} else if (byName.containsKey(account)) {
			srv.reply(r, EB_STATE_ACCOUNT_ALREADY_EXIST);
		} else if (ent != null && entNamed(ent) != null) {
			srv.reply(r, EB_STATE_ENTERPRISE_ALREADY_EXIST);
		} else {
			Account a = create(account, MD5.GetMD5Code(account + r.str("pwd")), r.str("user-name"));
			if (ent != null)
				newEnt(a.uid).put("ent_name", ent);
			srv.reply(r, EB_STATE_OK, "uid", a.uid);
		}
	}

	void setInfo(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		if (r.pv.containsKey("user-name"))
			a.username = r.str("user-name");
		if (r.pv.containsKey("desc"))
			a.desc = r.str("desc");
		if (r.pv.containsKey("passwd"))
			a.pwd = r.str("passwd");
		if (r.pv.containsKey("setting"))
			a.setting = r.num("setting");
		if (r.pv.containsKey("default_emp"))
			a.defaultEmp = r.str("default_emp");
		srv.reply(r, EB_STATE_OK);
	}

	void setHead(Req r) {
		if (auth(r) != null)
			srv.reply(r, EB_STATE_OK, "cm-server", srv.address, "h-r-id", String.valueOf(id()));
	}

	void online(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		int state = r.num("state");
		if ((state & EB_USER_LINE_STATE.EB_USER_CHANGE_STATE.getValue()) == 0 || a.usId == 0)
			a.usId = id();
		a.state = state & 0xff;
		a.um = r.from;
		srv.reply(r, EB_STATE_OK, "us_id", a.usId);
		lineState(a);
	}

	void offline(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		a.state = OFFLINE;
		a.um = null;
		srv.chats.offline(a.uid);
		srv.reply(r, EB_STATE_OK);
		lineState(a);
	}

	/** Loads the user's notices: messages left while it was off line, then the emotion resources. */
	void load(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		srv.reply(r, EB_STATE_OK);
		srv.chats.notices(a, r.from);
		srv.chats.emotions(r.from);
	}

	/** Tells the on-line users who hold a as a member of a group of its line state. */
	private void lineState(Account a) {
		for (Long dep : deps.keySet())
			if (memberOf(a.uid, dep))
				for (Account u : byUid.values())
					if (u != a && u.um != null && sees(u.uid, dep))
						srv.push(u.um, EB_SIGN_FU_MSG, "from_uid", a.uid, "from", a.account, "msg-type",
								EB_MSG_TYPE.EB_MSG_USER_LINE_STATE.getValue(), "msg-content",
								a.state + ";" + srv.address + ";" + EBConstants.APP_MODULE_NAME_POPUSERMANAGER, "dep-code", dep);
	}

	private static void copy(Req r, Map<String, Object> to, String... names) {
		for (String name : names)
			if (r.pv.containsKey(name))
				to.put(name, r.pv.get(name));
	}

	private Map<String, Map<String, Object>> contactsOf(long uid) {
		if (!contacts.containsKey(uid))
			contacts.put(uid, new LinkedHashMap<String, Map<String, Object>>());
		return contacts.get(uid);
	}

	void abEdit(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		String contact = r.str("contact");
		if (contact == null || contact.isEmpty()) {
			srv.reply(r, EB_STATE_PARAMETER_ERROR);
			return;
		}
		Map<String, Object> c = contactsOf(a.uid).get(contact);
		if (c == null)
			contactsOf(a.uid).put(contact, c = ImServer.map("contact", contact));
		copy(r, c, CONTACT);
		srv.reply(r, EB_STATE_OK);
	}

	void abDel(Req r) {
		Account a = auth(r);
		if (a != null)
			srv.reply(r, contactsOf(a.uid).remove(r.str("contact")) != null ? EB_STATE_OK : EB_STATE_ACCOUNT_NOT_EXIST);
	}

	/** The reply carries ab-count; each contact follows as an eb_ab_load push. */
	void abLoad(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		srv.reply(r, EB_STATE_OK, "ab-count", contactsOf(a.uid).size());
		for (Map<String, Object> c : contactsOf(a.uid).values()) {
			Account ca = find((String) c.get("contact"));
			srv.push(r.from, EB_SIGN_AB_LOAD, c, "contact_uid", ca == null ? null : ca.uid);
		}
	}

	private Long entNamed(String name) {
		for (Map.Entry<Long, Map<String, Object>> e : ents.entrySet())
			if (name.equals(e.getValue().get("ent_name")))
				return e.getKey();
		return null;
	}

	private Map<String, Object> newEnt(long creator) {
		long code = id();
		creators.put(code, creator);
		ents.put(code, ImServer.map("ent_code", code));
		return ents.get(code);
	}

	void entEdit(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		Long code = r.lng("ent_code"), named = r.str("ent_name") == null ? null : entNamed(r.str("ent_name"));
		Map<String, Object> e = code == null || code == 0 ? null : ents.get(code);
		if (code != null && code != 0 && e == null) {
			srv.reply(r, EB_STATE_ENTERPRISE_NOT_EXIST);
		} else if (named != null && !named.equals(code)) {
			srv.reply(r, EB_STATE_ENTERPRISE_ALREADY_EXIST);
		} else if (e == null && (r.str("ent_name") == null || r.str("ent_name").isEmpty())) {
			srv.reply(r, EB_STATE_PARAMETER_ERROR);
		} else {
			if (e == null)
				e = newEnt(a.uid);
			copy(r, e, ENT);
			srv.reply(r, EB_STATE_OK, "ent_code", e.get("ent_code"));
		}
	}

	private static long entOf(Map<String, Object> dep) {
		return ((Number) dep.get("ent_code")).longValue();
	}

	void depEdit(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		Long ent = r.lng("ent_code"), code = r.lng("dep_code");
		Map<String, Object> d = code == null ? null : deps.get(code);
		if (ent != null && ent != 0 && !ents.containsKey(ent)) {
			srv.reply(r, EB_STATE_ENTERPRISE_NOT_EXIST);
		} else if (code != null && d == null) {
			srv.reply(r, EB_STATE_DEP_NOT_EXIST);
		} else if (d == null && (r.str("dep_name") == null || r.str("dep_name").isEmpty())) {
			srv.reply(r, EB_STATE_PARAMETER_ERROR);
		} else {
			if (d == null) {
				code = id();
				creators.put(code, a.uid);
				deps.put(code, d = ImServer.map("dep_code", code, "ent_code", 0L));
			}
			if (ent != null)
				d.put("ent_code", ent);
			copy(r, d, DEP);
			srv.reply(r, EB_STATE_OK, "dep_code", code);
		}
	}

	void depDel(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		Long code = r.lng("dep_code");
		if (code == null || !deps.containsKey(code)) {
			srv.reply(r, EB_STATE_DEP_NOT_EXIST);
			return;
		}
		for (Map<String, Object> d : deps.values())
			if (code.equals(d.get("parent_code"))) {
				srv.reply(r, EB_STATE_EXIST_SUB_DEPARTMENT);
				return;
			}
		deps.remove(code);
		emps.values().removeIf(m -> code.equals(m.get("dep_code")));
		srv.reply(r, EB_STATE_OK);
	}

	void empEdit(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		Long dep = r.lng("dep_code"), code = r.lng("emp_code");
		Map<String, Object> m = code == null ? null : emps.get(code);
		Account e = find(r.str("emp_account"));
		if (dep == null || !deps.containsKey(dep)) {
			srv.reply(r, EB_STATE_DEP_NOT_EXIST);
		} else if (code != null && m == null) {
			srv.reply(r, EB_STATE_DEP_ACC_ERROR);
		} else if (code == null && e == null) {
			srv.reply(r, EB_STATE_ACCOUNT_NOT_EXIST);
		} else {
			if (m == null) {
				for (Map<String, Object> old : emps.values())
					if (dep.equals(old.get("dep_code")) && old.get("emp_uid").equals(e.uid))
						m = old;
				if (m == null) {
					code = id();
					emps.put(code, m = ImServer.map("emp_code", code, "emp_uid", e.uid, "emp_account", e.account, "username",
							e.username, "dep_code", dep));
				}
			}
			copy(r, m, EMP);
			srv.reply(r, EB_STATE_OK, "emp_code", m.get("emp_code"), "emp_uid", m.get("emp_uid"));
		}
	}

	void empDel(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		Map<String, Object> m = emps.remove(r.lng("emp_code"));
		if (m == null) {
			srv.reply(r, EB_STATE_DEP_ACC_ERROR);
			return;
		}
		if (Boolean.TRUE.equals(r.pv.get("delete_account"))) {
			Account gone = byUid.remove(m.get("emp_uid"));
			if (gone != null)
				byName.remove(gone.account);
			emps.values().removeIf(o -> o.get("emp_uid").equals(m.get("emp_uid")));
		}
		srv.reply(r, EB_STATE_OK);
	}

	boolean memberOf(long uid, long dep) {
		return members(dep).contains(uid);
	}

	List<Long> members(long dep) {
		List<Long> uids = new ArrayList<Long>();
		for (Map<String, Object> m : emps.values())
			if (((Long) dep).equals(m.get("dep_code")))
				uids.add((Long) m.get("emp_uid"));
		return uids;
	}

	/** A group is seen by its members and creator; a department also by its enterprise's creator and members. */
	private boolean sees(long uid, long dep) {
		if (Objects.equals(uid, creators.get(dep)) || memberOf(uid, dep))
			return true;
		long ent = entOf(deps.get(dep));
		if (ent == 0)
			return false;
		if (Objects.equals(uid, creators.get(ent)))
			return true;
		for (Map.Entry<Long, Map<String, Object>> d : deps.entrySet())
			if (entOf(d.getValue()) == ent && memberOf(uid, d.getKey()))
				return true;
		return false;
	}

	/**
	 * Pushes the enterprise, then the department and personal group counts and each group, then
	 * every member, then each group's member count, so the SDK finds its lists complete.
	 */
	void entLoad(Req r) {
		Account a = auth(r);
		if (a == null)
			return;
		srv.reply(r, EB_STATE_OK);
		List<Long> entDeps = new ArrayList<Long>(), myDeps = new ArrayList<Long>();
		Set<Long> seenEnts = new LinkedHashSet<Long>();
		for (Map.Entry<Long, Long> c : creators.entrySet())
			if (c.getValue() == a.uid && ents.containsKey(c.getKey()))
				seenEnts.add(c.getKey());
		for (Map.Entry<Long, Map<String, Object>> d : deps.entrySet())
			if (sees(a.uid, d.getKey())) {
				long ent = entOf(d.getValue());
				(ent != 0 ? entDeps : myDeps).add(d.getKey());
				if (ent != 0)
					seenEnts.add(ent);
			}
		for (Long ent : seenEnts)
			srv.push(r.from, EB_SIGN_FENT_INFO, ents.get(ent));
		srv.push(r.from, EB_SIGN_FDEP_INFO, "ent-dep-count", entDeps.size());
		srv.push(r.from, EB_SIGN_FDEP_INFO, "my-dep-count", myDeps.size());
		entDeps.addAll(myDeps);
		for (Long dep : entDeps)
			srv.push(r.from, EB_SIGN_FDEP_INFO, deps.get(dep));
		for (Long dep : entDeps)
			for (Map<String, Object> m : emps.values())
				if (dep.equals(m.get("dep_code"))) {
					Account u = byUid.get(m.get("emp_uid"));
					srv.push(r.from, EB_SIGN_FEMP_INFO, m, "state", u != null && u.um != null ? u.state : OFFLINE, "um_server",
							srv.address, "um_app_name", EBConstants.APP_MODULE_NAME_POPUSERMANAGER);
				}
		for (Long dep : entDeps)
			srv.push(r.from, EB_SIGN_FEMP_INFO, "dep-code", dep, "emp-count", members(dep).size());
	}
}
