/*
 * Looks up CSVDict rows by int key. Each method turns the key into its decimal string first, so
 * key 7 finds the row keyed "7" but not one keyed "07".
 */
package com.belronia.justice.csvdict;

/**
 * A {@link CSVDict} whose key column holds integers.
 */
public class IntKeyCSVDict extends CSVDict {

	public IntKeyCSVDict(String file, char sep, int keyColumn) throws CSVDictException {
		super(file, sep, keyColumn);
	}

	public String getString(int key, int column) throws CSVDictException {
		return getString(String.valueOf(key), column);
	}

	public float getFloat(int key, int column) throws CSVDictException {
		return parseFloat(String.valueOf(key), column);
	}
}
