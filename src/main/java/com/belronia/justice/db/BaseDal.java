/*
 * Runs SQL text or stored-procedure calls on a connection taken from a DatabaseConfiguration,
 * binds typed parameters, and hands any result set to a parser. executeProc builds a call string
 * from the configuration's template and passes it to executeQuery. executeQuery opens the
 * connection, prepares the statement, binds the parameters, executes, and closes the connection.
 * Checked exceptions are wrapped in RuntimeException, while runtime exceptions pass through
 * unchanged.
 */
package com.belronia.justice.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public abstract class BaseDal {

	private final DatabaseConfiguration config;

	public BaseDal(DatabaseConfiguration config) {
		this.config = config;
	}

	/**
	 * Each parameter's type enum is mapped to a java.sql.Types constant and bound at the
	 * parameter's own stored index, not at its position in the loop. A null list binds nothing,
	 * and an enum value with no case here throws.
	 */
	private void inflatePreparedStatement(PreparedStatement ps,
			DatabaseParameterList parameters) throws SQLException {
		if (parameters == null) {
			return;
		}
		for (@SuppressWarnings("rawtypes") DatabaseParameter dp : parameters) {
			int type = -1;
			switch (dp.getType()) {
			case INT:
				type = Types.INTEGER;
				break;
			case STRING:
				type = Types.VARCHAR;
				break;
			case BOOLEAN:
				type = Types.BOOLEAN;
				break;
			case TIMESTAMP:
				type = Types.TIMESTAMP;
				break;
			case NUMERIC:
				type = Types.NUMERIC;
				break;
			case REAL:
				type = Types.REAL;
				break;
			default:
				throw new RuntimeException("Unknown DatabaseParameterType");
			}
			ps.setObject(dp.getIndex(), dp.getValue(), type);
		}
	}

	/**
	 * execute() returns true only when the first result is a result set, so update counts, or a
	 * missing parser, yield null. The result set is closed even when the parser throws.
	 */
	private <T> T executePreparedStatement(PreparedStatement ps,
			DatabaseResultParser<T> parser) throws Exception {
		if (ps.execute()) {
			if (parser == null) {
				return null;
			}

			ResultSet rs = null;
			try {
				rs = ps.getResultSet();
				return parser.parse(rs);
			} finally {
				if (null != rs) {
					rs.close();
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * The finally block closes the connection on both success and failure, and a failure while
	 * closing is rethrown as unchecked.
	 */
	protected <T> T executeQuery(String query,
			DatabaseParameterList parameters, DatabaseResultParser<T> parser) {

		Connection connection = null;
		try {
			connection = config.getConnection();

			PreparedStatement ps = connection.prepareStatement(query);
			inflatePreparedStatement(ps, parameters);

			return executePreparedStatement(ps, parser);
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (RuntimeException re) {
					throw re;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	protected void executeQuery(String query) {
		executeQuery(query, new DatabaseParameterList(), null);
	}

	protected void executeQuery(String query, DatabaseParameterList params) {
		executeQuery(query, params, null);
	}

	protected <T> T executeQuery(String query, DatabaseResultParser<T> parser) {
		return executeQuery(query, new DatabaseParameterList(), parser);
	}

	protected <T> T executeProc(String procName, DatabaseResultParser<T> parser) {
		return executeProc(procName, new DatabaseParameterList(), parser);
	}

	protected void executeProc(String procName,
			DatabaseParameterList parameters) {
		executeProc(procName, parameters, null);
	}

	protected <T> T executeProc(String procName,
			DatabaseParameterList parameterList,
			DatabaseResultParser<T> parser) {
		// With three parameters the placeholders are "?,?,?", so the Postgres template and a
		// procName of f give "SELECT * FROM f(?,?,?);". A null list leaves the placeholders empty,
		// giving "f()".
		String placeholders = "";
		if (parameterList != null) {
			StringBuilder sb = new StringBuilder();
			String seperator = "";
			for (int i = 0; i < parameterList.size(); i++) {
				sb.append(seperator).append("?");
				seperator = ",";
			}
			placeholders = sb.toString();
		}

		String query = String.format(config.getStoredProcedureCallTemplate(),
				procName, placeholders);
		return executeQuery(query, parameterList, parser);
	}
}
