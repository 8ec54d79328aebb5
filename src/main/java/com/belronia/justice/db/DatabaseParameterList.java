/*
 * Ordered list of typed SQL parameters in which each parameter's 1-based index is fixed when it is
 * added. Adding order therefore decides binding order. The varargs constructor dispatches on each
 * value's runtime class to the matching add method, and every add method returns the list so calls
 * can be chained.
 */
package com.belronia.justice.db;

import java.sql.Timestamp;
import java.util.LinkedList;

import org.joda.time.DateTime;

import com.belronia.justice.db.DatabaseParameter.DatabaseParameterType;

public final class DatabaseParameterList extends LinkedList<DatabaseParameter<?>> {
	
	private static final long serialVersionUID = 1L;

	public DatabaseParameterList() {
	}

	/**
	 * Only Integer, String, Boolean, DateTime and Double values are accepted, and any other class
	 * throws IllegalArgumentException. A null element fails at getClass with NullPointerException.
	 * Doubles always go through add(double) as NUMERIC, never through addReal.
	 */
	public DatabaseParameterList(Object... params) {
		for(Object param : params) {
			if(param instanceof Integer) {
				add(((Integer) param).intValue());
			} else if (param instanceof String) {
				add((String)param);
			} else if (param instanceof Boolean) {
				add(((Boolean)param).booleanValue());
			} else if (param instanceof DateTime) {
				add((DateTime) param);
			} else if (param instanceof Double) {
				add(((Double)param).doubleValue());
			} 
			else {
				throw new IllegalArgumentException("Illegal parameter type " + param.getClass().getName());
			}
		}
	}

	/**
	 * The index is the current size plus one, so on an empty list add(5) gets index 1 and the next
	 * add gets index 2.
	 */
	public final DatabaseParameterList add(int value) {
		DatabaseParameter<Integer> param = new DatabaseParameter<>(size()+1, DatabaseParameterType.INT, value);
		add(param);
		return this;
	}
	
	public final DatabaseParameterList add(String value) {
		DatabaseParameter<String> param = new DatabaseParameter<>(size()+1, DatabaseParameterType.STRING, value);
		add(param);
		return this;
	}
	
	public final DatabaseParameterList add(boolean value) {
		DatabaseParameter<Boolean> param = new DatabaseParameter<>(size()+1, DatabaseParameterType.BOOLEAN, value);
		add(param);
		return this;
	}
	
	public final DatabaseParameterList add(DateTime value) {
		// The DateTime is converted to a java.sql.Timestamp from its epoch milliseconds.
		DatabaseParameter<Timestamp> param = new DatabaseParameter<>(size()+1, DatabaseParameterType.TIMESTAMP, new Timestamp(value.getMillis()));
		add(param);
		return this;
	}
	
	public final DatabaseParameterList add(double value) { 
		DatabaseParameter<Double> param = new DatabaseParameter<>(size()+1, DatabaseParameterType.NUMERIC, value);
		add(param);
		return this;
	}
	
	public final DatabaseParameterList addReal(double value) { 
		// Narrowing to float can lose precision before the value is bound as REAL.
		float f = (float)value;
		DatabaseParameter<Float> param = new DatabaseParameter<>(size()+1, DatabaseParameterType.REAL, f);
		add(param);
		return this;
	}

}
