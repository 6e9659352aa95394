// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: a SELECT over one
// bean's table. Column names and operators come from the code; values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

public class Selector<T> {
	private final Class<T> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();
	private String orderBy = "";

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	public Selector<T> where(String columnName, String op, Object value) {
		where.setLength(0);
		args.clear();
		return and(columnName, op, value);
	}

	public Selector<T> and(String columnName, String op, Object value) {
		where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(columnName)).append(' ').append(op).append(" ?");
		args.add(value);
		return this;
	}

	public Selector<T> orderBy(String columnName, boolean desc) {
		orderBy = " ORDER BY " + quote(columnName) + (desc ? " DESC" : "");
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	/** The table is @Table(name), else the class's simple name. */
	public String toSql() {
		Table table = entityType.getAnnotation(Table.class);
		String name = table != null ? table.name() : entityType.getSimpleName();
		return "SELECT * FROM " + quote(name) + where + orderBy;
	}

	public Object[] getArgs() {
		return args.toArray();
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
