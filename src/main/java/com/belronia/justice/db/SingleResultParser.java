/*
 * Expects at most one row. An empty result set gives null, one row gives the mapped value, and a
 * second row throws RuntimeException.
 */
package com.belronia.justice.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class SingleResultParser<T> implements DatabaseResultParser<T> {


	@Override
	public T parse(ResultSet rs) throws SQLException {
		if(rs.next()) {
			T obj = parseOneResult(rs);
			if(rs.next()) {
				throw new RuntimeException("More than one result returned for a call that expected only 1.");
			} else {
				return obj;
			}
		} else {
			return null;
		}
	}

	protected abstract T parseOneResult(ResultSet rs) throws SQLException ;

}
