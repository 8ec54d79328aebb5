/*
 * Runs CoreDal against a live PostgreSQL database. Parameterised queries are read through a row
 * parser in list and single-result form, and a stored function is created and then called through
 * the Postgres procedure template. Each DatabaseParameterList binds its values in order to the
 * statement's placeholders.
 */
package com.belronia.justice.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * Needs a PostgreSQL server (see .ci/run); connection settings come from PGHOST, PGPORT, PGUSER,
 * PGPASSWORD and PGDATABASE, by default 127.0.0.1:5432, user, password and database "justice".
 */
public class CoreDalTest {
	/**
	 * Returns the variable's value, or the fallback when it is unset or empty.
	 */
	private static String env(String name, String fallback) {
		String value = System.getenv(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	/**
	 * Opens a new connection on every call and rethrows any SQLException unchecked.
	 */
	private static final DatabaseConfiguration POSTGRES = new DatabaseConfiguration() {
		@Override
		public Connection getConnection() {
			String url = "jdbc:postgresql://" + env("PGHOST", "127.0.0.1") + ":" + env("PGPORT", "5432") + "/"
					+ env("PGDATABASE", "justice");
			try {
				return DriverManager.getConnection(url, env("PGUSER", "justice"), env("PGPASSWORD", "justice"));
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String getStoredProcedureCallTemplate() {
			return POSTGRES_STORED_PROC_TEMPLATE;
		}
	};

	/**
	 * Turns a row into its integer first column and string second column joined by a space; the
	 * list parser and the single-result parser both build on it.
	 */
	private static final ParserWrapper<String> ROW = new ParserWrapper<String>() {
		@Override
		protected String parseSingleResult(ResultSet rs) throws SQLException {
			return rs.getInt(1) + " " + rs.getString(2);
		}
	};

	/**
	 * JUnit makes a new instance for each test, so each test gets its own CoreDal.
	 */
	private final CoreDal dal = new CoreDal(POSTGRES);

	@Test
	public void parameterisedQueryReturnsItsRows() {
		// "ab" binds to repeat and 3 to generate_series, so n = 1, 2, 3 gives ab, abab and ababab.
		assertEquals(List.of("1 ab", "2 abab", "3 ababab"),
				dal.executeQuery("SELECT n, repeat(?, n) FROM generate_series(1, ?) AS n ORDER BY n",
						new DatabaseParameterList().add("ab").add(3), ROW.getListParser()));
		// With the condition false there are no rows: the list parser yields an empty list and the
		// single-result parser yields null.
		assertEquals(List.of(), dal.executeQuery("SELECT 1, 'x' WHERE ?", new DatabaseParameterList(false),
				ROW.getListParser()));
		assertNull(dal.executeQuery("SELECT 1, 'x' WHERE ?", new DatabaseParameterList(false),
				ROW.getSingleResultParser()));
		// Two rows reaching the single-result parser raise this error.
		RuntimeException e = assertThrows(RuntimeException.class, () -> dal.executeQuery(
				"SELECT generate_series(1, ?), 'x'", new DatabaseParameterList(2), ROW.getSingleResultParser()));
		assertEquals("More than one result returned for a call that expected only 1.", e.getMessage());
	}

	@Test
	public void storedFunctionRunsThroughThePostgresTemplate() {
		// CREATE OR REPLACE lets the test run again against the same database; the statement has
		// no parameters and no parser.
		dal.executeQuery("CREATE OR REPLACE FUNCTION justice_describe(n integer, label varchar, scale numeric,"
				+ " at timestamp, flag boolean, r real) RETURNS TABLE(doubled integer, summary text) AS $$"
				+ " SELECT n * 2, label || ' ' || scale * 2 || ' ' || to_char(at, 'YYYY-MM-DD HH24:MI')"
				+ " || ' ' || flag || ' ' || r $$ LANGUAGE sql");
		// The constructor binds the first five values in order; the sixth, for the real parameter
		// r, is added with addReal. The function doubles 21 to 42 and 1.25 to 2.50.
		DatabaseParameterList params = new DatabaseParameterList(21, "fuel", 1.25, new DateTime(2020, 1, 2, 3, 4), true)
				.addReal(0.5);
		assertEquals("42 fuel 2.50 2020-01-02 03:04 true 0.5",
				dal.executeProc("justice_describe", params, ROW.getSingleResultParser()));
	}
}
