/*
 * Common contract for managers: attach a client, stop it, report the address.
 */
package net.galvelix.eb.api;

public interface EBBaseManagerInterface {
	void setEBClient(EBClient client);

	void closeClient();

	String getAddr();
}
