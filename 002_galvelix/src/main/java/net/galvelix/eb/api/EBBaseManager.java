/*
 * Holds the server address and the client shared by the request managers; setEBClient must precede
 * closeClient and any request.
 */
package net.galvelix.eb.api;

public class EBBaseManager implements EBBaseManagerInterface {
	protected String	addr;
	protected EBClient	clientService;
	protected String	pop;

	public EBBaseManager(String addr) {
		this.addr = addr;
	}

	@Override
	public void setEBClient(EBClient client) {
		this.clientService = client;
	}

	@Override
	public void closeClient() {
		clientService.stop();
	}

	@Override
	public String getAddr() {
		return addr;
	}
}
