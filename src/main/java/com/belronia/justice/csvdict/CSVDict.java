package com.belronia.justice.csvdict;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lookup table read from a CSV class-path resource: one header row, then one row per key.
 * Columns count from 0 across the whole row, the key column included; cells are trimmed.
 */
public class CSVDict {
	/**
	 * Thrown when a file, key or column is missing, or a cell is not the number asked for.
	 */
	public static class CSVDictException extends Exception {
		private static final long serialVersionUID = 1L;

		public CSVDictException(String message) {
			super(message);
		}
	}

	/**
	 * Static and shared by every dict. Set it before constructing the dicts it should affect; rows
	 * already read are kept.
	 */
	private static ClassLoader csvLoader = CSVDict.class.getClassLoader();

	/**
	 * Sets the class loader through which the CSV resources are found.
	 */
	public static void setCsvLoader(ClassLoader cl) {
		csvLoader = cl;
	}

	private final String file;
	private final Map<String, String[]> rows = new HashMap<String, String[]>();

	/**
	 * The first line is always skipped as a header and blank lines are ignored. A row too short to
	 * reach keyColumn is dropped silently. For a repeated key the later row wins, and an empty
	 * resource gives no rows. keyColumn must not be negative, or the first data row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CSVDict(String file, char sep, int keyColumn) throws CSVDictException {
		this.file = file;
		InputStream is = csvLoader.getResourceAsStream(file);
		if (is == null) {
			throw new CSVDictException("CSV file " + file + " not found");
		}
		// Closing the reader also closes the resource stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			reader.readLine(); // header
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] cells = split(line, sep);
				if (keyColumn < cells.length) {
					rows.put(cells[keyColumn], cells);
				}
			}
		} catch (IOException e) {
			throw new CSVDictException("CSV file " + file + " could not be read: " + e.getMessage());
		}
	}

	/**
	 * Splits a line on the separator; a cell in double quotes may hold the separator, and a
	 * doubled quote inside it stands for one quote.
	 */
	private static String[] split(String line, char sep) {
		// Quotes are removed, and they toggle anywhere in a cell, not only at its start. An
		// unclosed quote runs to the end of the line. Example: "x,""y""",2 gives x,"y" and 2. A
		// trailing separator gives an empty last cell.
		List<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (c == sep && !quoted) {
				cells.add(cell.toString().trim());
				cell.setLength(0);
			} else {
				cell.append(c);
			}
		}
		// Trimming comes after unquoting, so spaces inside quotes at a cell's edges are also lost.
		cells.add(cell.toString().trim());
		return cells.toArray(new String[cells.size()]);
	}

	public String getString(String key, int column) throws CSVDictException {
		String[] row = rows.get(key);
		if (row == null) {
			throw new CSVDictException("CSV file " + file + " has no key " + key + " (column " + column + ")");
		}
		// A negative column is rejected too.
		if (column < 0 || column >= row.length) {
			throw new CSVDictException("CSV file " + file + " has no column " + column + " for key " + key);
		}
		return row[column];
	}

	public int getInteger(String key, int column) throws CSVDictException {
		// The value passes through float and is then truncated toward zero. "2.9" gives 2 and
		// "-2.9" gives -2. Integers above 16777216 may come back off by one or more.
		return (int) parseFloat(key, column);
	}

	/**
	 * An empty cell is not a number and throws.
	 */
	protected float parseFloat(String key, int column) throws CSVDictException {
		String cell = getString(key, column);
		try {
			return Float.parseFloat(cell);
		} catch (NumberFormatException e) {
			throw new CSVDictException("CSV file " + file + ", key " + key + ", column " + column
					+ ": '" + cell + "' is not a number");
		}
	}
}
