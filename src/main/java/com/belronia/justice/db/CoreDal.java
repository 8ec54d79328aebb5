/*
 * Makes all seven query and procedure methods of BaseDal public, with each override delegating
 * straight to the superclass. Code outside a subclass can then run SQL against a given
 * configuration without writing its own data-access class.
 */
package com.belronia.justice.db;

public class CoreDal extends BaseDal {

	public CoreDal(DatabaseConfiguration config) {
		super(config);
	}

	/**
	 * An override may widen protected access to public, and all the behaviour stays in BaseDal.
	 */
	@Override
	public <T> T executeProc(String procName, DatabaseResultParser<T> parser) {
		return super.executeProc(procName, parser);
	}

	@Override
	public void executeProc(String procName,
			DatabaseParameterList parameters) {
		super.executeProc(procName, parameters);
	}

	@Override
	public <T> T executeProc(String procName,
			DatabaseParameterList parameterList,
			DatabaseResultParser<T> parser) {
		return super.executeProc(procName, parameterList, parser);
	}

	@Override
	public <T> T executeQuery(String query,
			DatabaseParameterList parameters, DatabaseResultParser<T> parser) {
		return super.executeQuery(query, parameters, parser);
	}

	@Override
	public void executeQuery(String query) {
		super.executeQuery(query);
	}

	@Override
	public void executeQuery(String query, DatabaseParameterList params) {
		super.executeQuery(query, params);
	}

	@Override
	public <T> T executeQuery(String query, DatabaseResultParser<T> parser) {
		return super.executeQuery(query, parser);
	}

}
