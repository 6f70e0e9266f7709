// Stand-in for the xUtils 2 library (not served by any registry), with only the members this SDK calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A query on one entity class: WHERE groups joined by OR, and an order column. */
public class Selector {

	private final Class<?> entityType;

	private final StringBuilder where = new StringBuilder();

	private final List<Object> args = new ArrayList<Object>();

	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Appends with OR as or() does; xUtils replaces any earlier condition instead.
	 */
	public Selector where(WhereBuilder wb) {
		return or(wb);
	}

	public Selector or(WhereBuilder wb) {
		if (where.length() > 0) {
			where.append(" OR ");
		}
		where.append('(').append(wb.getSql()).append(')');
		args.addAll(wb.getArgs());
		return this;
	}

	public Selector orderBy(String column) {
		orderBy = column;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE condition, or null for all rows. */
	public String getWhere() {
		return where.length() > 0 ? where.toString() : null;
	}

	public List<Object> getArgs() {
		return args;
	}

	/** The ORDER BY column, or null for insertion order. */
	public String getOrderBy() {
		return orderBy;
	}
}
