/*
 * Supplies connections and the format string for stored-procedure calls, where %1$s receives the
 * procedure name and %2$s the placeholders.
 */
package com.belronia.justice.db;

import java.sql.Connection;

public abstract class DatabaseConfiguration {
	
	public static final String POSTGRES_STORED_PROC_TEMPLATE = "SELECT * FROM %1$s(%2$s);";
	public static final String SQLSERVER_STORED_PROC_TEMPLATE = "{ call %1$s(%2$s) }";
	
	public abstract Connection getConnection();
	
	public abstract String getStoredProcedureCallTemplate();
}
