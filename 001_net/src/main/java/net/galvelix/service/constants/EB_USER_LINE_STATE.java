/*
 * Pairs user line states with numeric codes, which are not in declaration order.
 */
package net.galvelix.service.constants;

public enum EB_USER_LINE_STATE {
	EB_LINE_STATE_UNKNOWN(0), EB_LINE_STATE_ONLINE(5),
	EB_LINE_STATE_OFFLINE(2), EB_LINE_STATE_BUSY(3), EB_LINE_STATE_AWAY(4),
	EB_USER_CHANGE_STATE(0x0100);

	private final int value;

	private EB_USER_LINE_STATE(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Returns the ordinal, not the code: 5 gives 1, and unknown codes give 0, the same as UNKNOWN.
	 */
	public static int getIndex(int value) {
		for (EB_USER_LINE_STATE code : values()) {
			if (code.value == value) {
				return code.ordinal();
			}
		}
		return 0;
	}

}
