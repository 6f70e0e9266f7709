/*
 * Base for response callbacks: success must be implemented, while receiveTemp and failure do
 * nothing unless overridden.
 */
package net.galvelix.eb.callback;

import net.galvelix.sotp.entity.Response;

public abstract class EBCallBack {
	public abstract void success(final Response res);

	public void receiveTemp(final Response res) {
	}

	public void failure(final String err) {
	}
}
