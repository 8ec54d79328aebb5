/*
 * Turns a JDBC result set into one value of type T for BaseDal's query methods.
 */
package com.belronia.justice.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DatabaseResultParser<T> {

	public T parse(ResultSet rs) throws SQLException;

}
