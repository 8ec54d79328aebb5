package com.belronia.justice.db;

/**
 * One value bound to a prepared statement: its 1-based index, its SQL type and the value.
 */
public class DatabaseParameter<T> {
	/**
	 * The constructor does not check that the value's class suits the chosen type.
	 */
	public enum DatabaseParameterType { INT, STRING, BOOLEAN, TIMESTAMP, NUMERIC, REAL }

	private final int index;
	private final DatabaseParameterType type;
	private final T value;

	public DatabaseParameter(int index, DatabaseParameterType type, T value) {
		this.index = index;
		this.type = type;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public DatabaseParameterType getType() {
		return type;
	}

	public T getValue() {
		return value;
	}
}
