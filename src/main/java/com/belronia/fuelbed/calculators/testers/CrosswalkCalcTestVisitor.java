/*
 * Checks the crosswalk calculator's output for each fuelbed against expected values read from CSV
 * columns 10 and 13. When the walk reaches the ROOT node, RootNodeVisitor registers those columns
 * as expectations for the CROSSWALK node, and each cell is turned into a number by
 * CrosswalkValConverter. When the CROSSWALK node is visited, its "anderson_13" and
 * "scott_burgan_40" values are compared with the expected values at positions 0 and 1. main runs
 * the test over a fuelbed directory through CalcRunner, together with the calculators named by
 * requiredVisitors.
 */
package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.AFPCalc;
import com.belronia.fuelbed.calculators.CrosswalkCalc;
import com.belronia.fuelbed.calculators.DepthCalc;
import com.belronia.fuelbed.calculators.FAICalc;
import com.belronia.fuelbed.calculators.FlammabilityCalc;
import com.belronia.fuelbed.calculators.FuelLoadingCalc;
import com.belronia.fuelbed.calculators.PackingRatioCalc;
import com.belronia.fuelbed.calculators.ParticleDensityCalc;
import com.belronia.fuelbed.calculators.ParticleVolumeCalc;
import com.belronia.fuelbed.calculators.PercentCoverCalc;
import com.belronia.fuelbed.calculators.SFBCalc;
import com.belronia.fuelbed.calculators.SVCalc;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.util.CalcRunner;
import com.belronia.justice.csvdict.CSVDict;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A fuelbed tree walker for testing the crosswalk calculator.
 */
public class CrosswalkCalcTestVisitor extends CalcTestVisitor {
	/**
	 * Numeric text is parsed as it stands. Other text is matched exactly, case included, against
	 * the ScottAndBurgan40 constant names, and the matching constant's modelNumber is returned.
	 * For example, "7" gives 7.0, a cell holding a constant's name gives that constant's
	 * modelNumber, and text that matches no name gives NaN.
	 */
	private class CrosswalkValConverter implements CalcTestVisitor.ValueConverter {
		@Override
		public float convert(String val) {
			// A null cell makes parseFloat throw NullPointerException, which this catch does not
			// handle.
			try {
				return Float.parseFloat(val);
			} catch (NumberFormatException nve) {
				// Non-numeric values are Scott and Burgan 40 model names
				for (CrosswalkCalc.ScottAndBurgan40 sb40 : CrosswalkCalc.ScottAndBurgan40.values()) {
					if (sb40.name().equals(val)) {
						return sb40.modelNumber;
					}
				}
			}
			// Reached only when parsing failed and no constant name matched.
			return Float.NaN;
		}
	}

	/**
	 * One converter instance is shared by every RootNodeVisitor this visitor creates.
	 */
	CrosswalkValConverter converter = new CrosswalkValConverter();

	/**
	 * Instantiate CrosswalkCalcTestVisitor.
	 * 
	 * @param pw  PrintStream
	 */
	public CrosswalkCalcTestVisitor(PrintStream pw) {
		super(pw);
	}

	/******************
	 * Node Visitors **
	 ******************/
	private class RootNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				// Column 10 becomes expected position 0 and column 13 becomes position 1, which
				// CheckCrosswalkValuesNodeVisitor reads back by index.
				addResults(FuelbedNode.NodeID.CROSSWALK, converter, new int[]{10, 13});
			} catch (CSVDict.CSVDictException csvde) {
				// The CSV lookup failure is rewrapped so that the exception carries the ROOT node
				// being visited.
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	private class CheckCrosswalkValuesNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			checkVal(node, "anderson_13", 0, 1.0f);
			checkVal(node, "scott_burgan_40", 1, 1.0f);
		}
	}

	/***********
	 * Setups **
	 ***********/
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void associateNode(FuelbedNode.NodeID nt) {
		// Node types other than ROOT and CROSSWALK get no visitor from this test.
		switch (nt) {
		case ROOT:
			addNodeVisitor(nt, new RootNodeVisitor());
			break;
		case CROSSWALK:
			addNodeVisitor(nt, new CheckCrosswalkValuesNodeVisitor());
			break;

		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Class> requiredVisitors() {
		// A new list is built on each call, and CrosswalkCalc is added last, after the eleven
		// calculators listed before it.
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		required.add(DepthCalc.class);
		required.add(PercentCoverCalc.class);
		required.add(SVCalc.class);
		required.add(PackingRatioCalc.class);
		required.add(FAICalc.class);
		required.add(ParticleDensityCalc.class);
		required.add(ParticleVolumeCalc.class);
		required.add(FlammabilityCalc.class);
		required.add(AFPCalc.class);
		required.add(SFBCalc.class);

		required.add(CrosswalkCalc.class);

		return required;
	}

	/**
	 * Run this Test Visitor.
	 * 
	 * @param args File path to folder containing fuelbed files
	 */
	public static void main(String[] args) {
		// With no argument, the default test fuelbed directory is used; any extra arguments are
		// ignored.
		String fuelbedDirPath = args.length > 0 ? args[0] : FuelbedVisitor.DEFAULT_TEST_FUELBED_DIR_PATH;
		CalcRunner testRun = new CalcRunner(fuelbedDirPath, new CrosswalkCalcTestVisitor(System.out));
		testRun.runCalcs();
	}
}
