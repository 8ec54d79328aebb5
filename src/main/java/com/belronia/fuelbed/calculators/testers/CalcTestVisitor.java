package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.io.PrintStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the testers: compares values a calculator wrote on the current fuelbed with the
 * expected values of that fuelbed's row in fccs_summary_calculations.csv (see
 * SummaryCalculations for the column layout), and prints one finding line per check:
 * <pre>
 * [1001] SURFACE_FIRE_BEHAVIOR.rate_of_spread ACCURATE 12.3 (12.5) [1.0]
 * [1001] SURFACE_FIRE_BEHAVIOR.rate_of_spread --> 14.0 (12.5) [1.0]
 * </pre>
 * Accurate lines are printed only with the showAll parameter, the tolerance only with
 * showTolerance. The walk is top-down, so the ROOT visitor that loads the expected values runs
 * before the checks of the nodes below it.
 */
public abstract class CalcTestVisitor extends FuelbedVisitor {

	/**
	 * Turns an expected-results cell into the value compared.
	 */
	public interface ValueConverter {
		float convert(String val);
	}

	private static final String EXPECTED_RESULTS_FILE = "fccs_summary_calculations.csv";

	protected final PrintStream out;
	/**
	 * Holds the expected values per node for the current fuelbed only.
	 */
	private final Map<FuelbedNode.NodeID, float[]> expected =
			new EnumMap<FuelbedNode.NodeID, float[]>(FuelbedNode.NodeID.class);
	private IntKeyCSVDict expectedResults;
	private int fuelbedNumber;
	private boolean showAll;
	private boolean showTolerance;

	public CalcTestVisitor(PrintStream pw) {
		out = pw;
	}

	@Override
	public void preProcess(Fuelbed fb) throws NodeVisitorException {
		super.preProcess(fb);
		// Clearing makes a node without results for this fuelbed throw, instead of being compared
		// with the previous fuelbed's values.
		expected.clear();
		// The number must parse as an int once trimmed. It is the row key of the expected results.
		fuelbedNumber = Integer.parseInt(fb.getFuelbedNumber().trim());
		showAll = isSet(fb, "showAll");
		showTolerance = isSet(fb, "showTolerance");
	}

	private static boolean isSet(Fuelbed fb, String name) {
		try {
			// A missing parameter or any error reads as false; only "true" in any case reads as
			// true.
			return Boolean.parseBoolean(fb.getParameterAsString(name));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected FuelbedWalkType nodeWalkType() {
		// The top-down walk is required, so that the ROOT addResults runs before checkVal on the
		// nodes below it.
		return FuelbedWalkType.TOP_DOWN;
	}

	/**
	 * Loads the current fuelbed's expected values of the given columns for a node; the position
	 * of a column in the array is the result index checkVal takes.
	 */
	void addResults(FuelbedNode.NodeID id, int[] columns) throws CSVDict.CSVDictException {
		addResults(id, new ValueConverter() {
			@Override
			public float convert(String val) {
				return Float.parseFloat(val);
			}
		}, columns);
	}

	/**
	 * As addResults, with each cell turned into a value by the converter.
	 */
	void addResults(FuelbedNode.NodeID id, ValueConverter conv, int[] columns) throws CSVDict.CSVDictException {
		if (expectedResults == null) {
			// The table is loaded on first use and then reused for every later fuelbed this tester
			// sees.
			expectedResults = new IntKeyCSVDict(EXPECTED_RESULTS_FILE, ',', 1);
		}
		float[] values = new float[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String cell = expectedResults.getString(fuelbedNumber, columns[i]);
			try {
				values[i] = conv.convert(cell);
			} catch (NumberFormatException nfe) {
				// A bad cell is reported with its file, fuelbed and column.
				throw new CSVDict.CSVDictException(EXPECTED_RESULTS_FILE + ", fuelbed " + fuelbedNumber
						+ ", column " + columns[i] + ": '" + cell + "' is not a number");
			}
		}
		// This replaces any earlier results for the same node.
		expected.put(id, values);
	}

	/**
	 * Compares a node's value with its expected value and prints the finding.
	 */
	protected void checkVal(FuelbedNode node, String valueName, int resultIndex, float tolerance)
			throws NodeVisitorException {
		float[] values = expected.get(node.getNodeID());
		if (values == null) {
			throw new NodeVisitorException(node, "no expected results for " + node.getNodeID().name());
		}
		float calculated = node.getFloatValue(valueName);
		// resultIndex must be below the number of columns passed to addResults.
		float valid = values[resultIndex];
		// The comparison is strict: a difference equal to the tolerance, or a NaN result, counts
		// as inaccurate.
		boolean accurate = Math.abs(calculated - valid) < tolerance;
		if (accurate && !showAll) {
			return;
		}
		StringBuilder line = new StringBuilder("[" + fuelbedNumber + "] " + node.getNodeID().name() + "."
				+ valueName + (accurate ? " ACCURATE " : " --> ") + calculated + " (" + valid + ")");
		if (showTolerance) {
			line.append(" [" + tolerance + "]");
		}
		out.println(line);
	}
}
