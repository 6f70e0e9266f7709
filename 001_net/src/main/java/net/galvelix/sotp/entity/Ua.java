package net.galvelix.sotp.entity;

/**
 * The sender's agent, as given in a packet's Ua header.
 */
public class Ua {
	private String value;

	/**
	 * The header text is kept unparsed, and a null is kept as is.
	 */
	public Ua(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
