// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: a failed DbUtils query.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
