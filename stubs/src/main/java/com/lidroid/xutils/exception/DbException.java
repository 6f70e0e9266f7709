// Stand-in for the xUtils 2 library (not served by any registry), with only the members this SDK calls.
package com.lidroid.xutils.exception;

/** Wraps any failure of a DbUtils call. */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
