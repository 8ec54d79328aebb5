/*
 * Lets one row-mapping method, parseSingleResult, serve both list and single-row parsing. Each
 * getter returns a new inner parser whose parseOneResult calls that method on the enclosing
 * wrapper instance.
 */
package com.belronia.justice.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ParserWrapper<T> {

	private class ListParser extends ImmutableListResultParser<T> {
		@Override
		protected T parseOneResult(ResultSet rs) throws SQLException {
			return parseSingleResult(rs);
		}
	}

	private class SingleParser extends SingleResultParser<T> {
		@Override
		protected T parseOneResult(ResultSet rs) throws SQLException {
			return parseSingleResult(rs);
		}
	}

	protected abstract T parseSingleResult(ResultSet rs) throws SQLException;

	public final ImmutableListResultParser<T> getListParser() {
		return new ListParser();
	}
	
	public final SingleResultParser<T> getSingleResultParser() {
		return new SingleParser();
	}
	
}
