// Stand-in for the xUtils 2 library (not served by any registry), with only the members this SDK calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined by AND; each value becomes a "?" parameter. */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();

	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		// A parameter mark here; xUtils writes the value into the SQL.
		sql.append(column).append(' ').append(op).append(" ?");
		args.add(value);
		return this;
	}

	String getSql() {
		return sql.toString();
	}

	List<Object> getArgs() {
		return args;
	}
}
