/*
 * Reads the csvdict_test.csv table through CSVDict, keyed by strings, and through IntKeyCSVDict,
 * keyed by integers. It checks that lookups address cells by key and column and that failures
 * surface as CSVDictException.
 */
package com.belronia.justice.csvdict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class CSVDictTest {
	private static final String FILE = "csvdict_test.csv";

	@Test
	public void intKeyLookupReadsFloatAndTrimmedString() throws Exception {
		// Column 0 holds the keys; getFloat(1, 2) reads column 2 of the row whose key is 1.
		IntKeyCSVDict dict = new IntKeyCSVDict(FILE, ',', 0);
		assertEquals(2.5f, dict.getFloat(1, 2));
		assertEquals("beta", dict.getString(7, 1));
	}

	@Test
	public void stringKeyLookupCountsColumnsAcrossTheWholeRow() throws Exception {
		CSVDict dict = new CSVDict(FILE, ',', 1);
		// Keyed on column 1, column index 0 still means the first column of the row, here the key
		// 7, so indexes do not skip the key column.
		assertEquals(7, dict.getInteger("beta", 0));
	}

	@Test
	public void headerRowIsNotARow() throws Exception {
		CSVDict dict = new CSVDict(FILE, ',', 1);
		// The header row's "name" is not a lookup key.
		assertThrows(CSVDict.CSVDictException.class, () -> dict.getString("name", 0));
	}

	@Test
	public void missingKeyThrows() throws Exception {
		IntKeyCSVDict dict = new IntKeyCSVDict(FILE, ',', 0);
		// No row has the key 3.
		assertThrows(CSVDict.CSVDictException.class, () -> dict.getFloat(3, 2));
	}

	@Test
	public void missingFileThrows() {
		assertThrows(CSVDict.CSVDictException.class, () -> new CSVDict("no_such_table.csv", ',', 0));
	}

	@Test
	public void cellThatIsNotANumberThrows() throws Exception {
		IntKeyCSVDict dict = new IntKeyCSVDict(FILE, ',', 0);
		CSVDict.CSVDictException e = assertThrows(CSVDict.CSVDictException.class, () -> dict.getFloat(7, 2));
		// The message names the file, the key, the column and the cell text that failed to parse.
		assertEquals("CSV file csvdict_test.csv, key 7, column 2: 'x' is not a number", e.getMessage());
	}
}
