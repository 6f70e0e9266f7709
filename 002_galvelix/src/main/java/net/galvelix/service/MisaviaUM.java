/*
 * Static shortcuts for account and contact changes; each forwards to a singleton and reports
 * results through the listener given. Adding, editing and moving a contact all go through
 * UserCenter.addOrUpdateContact, which takes thirteen positional arguments. Each wrapper fills
 * only the positions it needs and passes null for the rest.
 */
package net.galvelix.service;

import net.galvelix.service.api.ChatCenter;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.listener.DelContactListener;
import net.galvelix.service.listener.EditContactListener;
import net.galvelix.service.listener.EditInfoListener;
import net.galvelix.service.listener.QueryContactListener;
import net.galvelix.service.listener.RegisterListener;

public class MisaviaUM {

	/**
	 * Contact lookup goes through ChatCenter, unlike the other methods, which use UserCenter.
	 */
	public static void queryContact(String account, QueryContactListener listener) {
		ChatCenter.getInstance().queryContact(account, listener);
	}

	/**
	 * The email is the third argument of register and the password the fifth. The fourth, sixth
	 * and seventh positions are null.
	 */
	public static void emailRegister(String app_id, String apppwd, String emailAddr, String sPwd, RegisterListener listener) {
		UserCenter.getInstance().register(app_id, apppwd, emailAddr, null, sPwd, null, null, listener);
	}

	public static void setDescription(String sNewDescription, EditInfoListener listener) {
		UserCenter.getInstance().setDescription(sNewDescription, listener);
	}

	public static void editUserInfo(String sNewUserName, String sNewDescription, EditInfoListener listener) {
		UserCenter.getInstance().updatePersonInfo(sNewUserName, sNewDescription, listener);
	}

	public static void changeUserName(String sNewUserName, EditInfoListener listener) {
		UserCenter.getInstance().changeUserName(sNewUserName, listener);
	}

	public static void changePassword(String sNewPassword, EditInfoListener listener) {
		UserCenter.getInstance().changePassword(sNewPassword, listener);
	}

	/**
	 * Fills only the contact (first argument) and group (second argument), so this call is
	 * identical to moveContact.
	 */
	public static void addContact(String contact, String group, EditContactListener listener) {
		UserCenter.getInstance().addOrUpdateContact(contact, group, null, null, null, null, null,
				null, null, null, null, null, listener);
	}

	/**
	 * The name goes in the third position and the description in the seventh. The group stays
	 * null, so it is left to addOrUpdateContact.
	 */
	public static void editContact(String contact, String name, String description, EditContactListener listener) {
		UserCenter.getInstance().addOrUpdateContact(contact, null, name, null, null, null, description,
				null, null, null, null, null, listener);
	}

	public static void delContact(String contact, DelContactListener listener) {
		UserCenter.getInstance().delContact(contact, listener);
	}

	/**
	 * Moving a contact is the same update as adding one, with the new group in the second
	 * position.
	 */
	public static void moveContact(String contact, String newGroup, EditContactListener listener) {
		UserCenter.getInstance().addOrUpdateContact(contact, newGroup, null, null, null, null, null,
				null, null, null, null, null, listener);
	}
}
