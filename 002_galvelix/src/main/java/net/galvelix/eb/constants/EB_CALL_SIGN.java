/*
 * Maps each numeric signal id to a function name string and the server module that handles it. Ids
 * group by their high byte: the 0x01xx ids belong to the logon center or carry no module, 0x02xx
 * to the user manager, 0x03xx to the chat manager and 0x04xx to the app center. equalsSign matches
 * a signal received as decimal text against one constant. The static getFunctionName does the
 * reverse lookup from a number to its name.
 */
package net.galvelix.eb.constants;

import static net.galvelix.eb.constants.EBConstants.APP_MODULE_NAME_POPAPPCENTER;
import static net.galvelix.eb.constants.EBConstants.APP_MODULE_NAME_POPCHATMANAGER;
import static net.galvelix.eb.constants.EBConstants.APP_MODULE_NAME_POPLOGONCENTER;
import static net.galvelix.eb.constants.EBConstants.APP_MODULE_NAME_POPUSERMANAGER;

public enum EB_CALL_SIGN {
	/**
	 * Id 0 has neither a function name nor a module, like the four 0x010x entries below.
	 */
	EB_SIGN_UNKNOWN				(0x0000,	null,	null),
	/**
	 * These entries store a null function name, so getFunctionName(0x0101) returns null instead of
	 * falling back to the number's text.
	 */
	EB_SIGN_S_ONLINE			(0x0101,	null,	null),
	EB_SIGN_S_OFFLINE			(0x0102,	null,	null),
	EB_SIGN_S_ACTIVE			(0x0103,	null,	null),
	EB_SIGN_S_QUERY				(0x0104,	null,	null),

	EB_SIGN_L_LOGON				(0x0105,	"eb_l_logon", APP_MODULE_NAME_POPLOGONCENTER),
	EB_SIGN_L_LOGOUT			(0x0106,	null,	APP_MODULE_NAME_POPLOGONCENTER),
	EB_SIGN_L_QUERY				(0x0107,	"eb_l_query",	APP_MODULE_NAME_POPLOGONCENTER),
	EB_SIGN_L_REGAUTH			(0x0111,	"eb_l_regauth",	APP_MODULE_NAME_POPLOGONCENTER),
	EB_SIGN_L_FINDPWD			(0x0112,	"eb_l_findpwd",	APP_MODULE_NAME_POPLOGONCENTER),
	EB_SIGN_L_RESETPWD			(0x0113,	"eb_l_resetpwd",	APP_MODULE_NAME_POPLOGONCENTER),

	EB_SIGN_U_REG				(0x0201,	"eb_u_reg",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_U_SINFO				(0x0202,	"eb_u_sinfo",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_U_SHEAD				(0x0203,	"eb_u_shead",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_U_ONLINE			(0x0204,	"eb_u_online",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_U_LOAD				(0x0205,	"eb_u_load",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_U_OFFLINE			(0x0206,	"eb_u_offline",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_V_REQUEST			(0x0211,	"eb_v_request",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FV_REQUEST			(0x0212,	null,	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_V_ACK				(0x0213,	"eb_v_ack",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FV_ACK				(0x0214,	null,	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_V_END				(0x0215,	"eb_v_end",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FV_END				(0x0216,	null,	APP_MODULE_NAME_POPUSERMANAGER),

	EB_SIGN_C_CALL				(0x0221,	"eb_c_call",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_C_ENTER				(0x0222,	"eb_c_enter",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FC_CALL				(0x0223,	"eb_sign_fc_call",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FC_ENTER			(0x0224,	"eb_sign_fc_enter",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_C_ACK				(0x0225,	"eb_c_ack",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FC_ACK				(0x0226,	"eb_sign_fc_ack",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_C_HANGUP			(0x0227,	"eb_c_hangup",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FC_HANGUP			(0x0228,	"eb_sign_fc_hangup",	APP_MODULE_NAME_POPUSERMANAGER),

	EB_SIGN_U_MSG				(0x0229,	"",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FU_MSG				(0x022A,	"eb_sign_fu_msg",	APP_MODULE_NAME_POPUSERMANAGER),

	EB_SIGN_AB_EDIT				(0x0231,	"eb_ab_edit",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_AB_DEL				(0x0232,	"eb_ab_del",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_AB_LOAD				(0x0233,	"eb_ab_load",	APP_MODULE_NAME_POPUSERMANAGER),

	EB_SIGN_ENT_EDIT			(0x0241,	"eb_ent_edit",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_DEP_EDIT			(0x0242,	"eb_dep_edit",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_DEP_DEL				(0x0243,	"eb_dep_del",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_EMP_EDIT			(0x0244,	"eb_emp_edit",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_EMP_DEL				(0x0245,	"eb_emp_del",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_ENT_LOAD			(0x0246,	"eb_ent_load",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FENT_INFO			(0x0247,	"eb_sign_fent_info",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FDEP_INFO			(0x0248,	"eb_sign_fdep_info",	APP_MODULE_NAME_POPUSERMANAGER),
	EB_SIGN_FEMP_INFO			(0x0249,	"eb_sign_femp_info",	APP_MODULE_NAME_POPUSERMANAGER),

	EB_SIGN_CM_ENTER			(0x0301,	"eb_cm_enter",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_FCM_ENTER			(0x0302,	"sign_fcm_enter",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_CM_EXIT				(0x0303,	"eb_cm_exit",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_FCM_EXIT			(0x0304,	"sign_fcm_exit",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_CM_ACTIVE			(0x0305,	"cm_active",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_CM_MSG				(0x0306,	"eb_cm_msg",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_FCM_MSG				(0x0307,	"sign_fcm_msg",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_CM_MACK				(0x0308,	"eb_cm_mack",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_FCM_MACK			(0x0309,	"sign_fcm_mack",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_DS_SEND				(0x030A,	"eb_ds_send",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_FDS_SEND			(0x030B,	"sign_fds_send",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_DS_CHECK			(0x030C,	"eb_ds_check",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_DS_ACK				(0x030D,	"eb_ds_ack",	APP_MODULE_NAME_POPCHATMANAGER),
	EB_SIGN_A_ON				(0x0401,	"eb_a_on",	APP_MODULE_NAME_POPAPPCENTER),
	EB_SIGN_A_OFF				(0x0402,	"eb_a_off",	APP_MODULE_NAME_POPAPPCENTER),
	EB_SIGN_A_MSG				(0x0403,	"eb_a_msg",	APP_MODULE_NAME_POPAPPCENTER),
	EB_SIGN_FA_MSG				(0x0404,	"sign_fa_msg",	APP_MODULE_NAME_POPAPPCENTER),
	EB_SIGN_A_MACK				(0x0405,	"eb_a_mack",	APP_MODULE_NAME_POPAPPCENTER),
	EB_SIGN_FA_MACK				(0x0406,	"sign_fa_mack",	APP_MODULE_NAME_POPAPPCENTER);
	/**
	 * All three fields are final and set once per constant by the constructor.
	 */
	private final int sign_id;
	private final String app_module_name;
	private final String function_name;

	/**
	 * The parameter order is id, function name, module. This differs from the field order, so each
	 * constant's second column is the function name and its third is the module.
	 */
	private EB_CALL_SIGN(int sign_id, String function_name, String app_module_name) {
		this.sign_id = sign_id;
		this.app_module_name = app_module_name;
		this.function_name = function_name;
	}

	public int getSign_id() {
		return sign_id;
	}

	public String getApp_module_name() {
		return app_module_name;
	}

	public String getFunction_name() {
		return function_name;
	}

	/**
	 * Integer.valueOf parses decimal only: "257" matches EB_SIGN_S_ONLINE (0x0101 = 257), but
	 * "0x0101" throws. A null or non-numeric string also throws. The catch turns every such
	 * failure into false.
	 */
	public boolean equalsSign(String sSign) {
		try {
			int iSign = Integer.valueOf(sSign);
			if (iSign != sign_id)
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Scans the constants in declaration order. Every id in the list is distinct, so at most one
	 * constant matches.
	 */
	public static String getFunctionName(int value) {
		for (EB_CALL_SIGN sign : values()) {
			if (sign.sign_id == value)
				return sign.function_name;
		}
		// An id with no constant comes back as its decimal text; for example, 0x0500 gives "1280".
		return String.valueOf(value);
	}
}
