/*
 * Reads every remaining row, maps each with parseOneResult, and returns the results as an
 * immutable list in row order. No rows gives an empty list.
 */
package com.belronia.justice.db;

import com.google.common.collect.ImmutableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public abstract class ImmutableListResultParser<T> implements DatabaseResultParser<List<T>> {

	@Override
	public List<T> parse(ResultSet rs) throws SQLException {
		ImmutableList.Builder<T> builder = ImmutableList.<T>builder();
		while(rs.next()) {
			// Guava's ImmutableList rejects nulls, so parseOneResult must not return null.
			T t = parseOneResult(rs);
			builder.add(t);
		}
		return builder.build();
	}

	protected abstract T parseOneResult(ResultSet rs) throws SQLException;

}
