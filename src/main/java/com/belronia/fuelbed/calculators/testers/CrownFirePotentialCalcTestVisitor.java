/*
 * Checks the crown fire potential calculator's output against expected values from CSV columns 21
 * to 24. RootNodeVisitor registers those columns for the CROWN_FIRE_BEHAVIOR node when ROOT is
 * visited. The shared checkValVis then compares four named values on that node with expected
 * positions 0 to 3. main runs the test over a fuelbed directory with CalcRunner, together with the
 * calculators named by requiredVisitors.
 */
package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedNodeVisitor;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.AFPCalc;
import com.belronia.fuelbed.calculators.CrownFirePotentialCalc;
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
 * A fuelbed tree walker for testing the crown fire potential calculator.
 */
public class CrownFirePotentialCalcTestVisitor extends CalcTestVisitor {
	/**
	 * A single checker instance is created per test visitor and reused each time associateNode
	 * registers CROWN_FIRE_BEHAVIOR.
	 */
	private FuelbedNodeVisitor checkValVis = new CheckCrownFireValuesNodeVisitor();

	/**
	 * Instantiate CrownFirePotentialCalcTestVisitor.
	 * 
	 * @param ps  PrintStream
	 */
	public CrownFirePotentialCalcTestVisitor(PrintStream ps) {
		super(ps);
	}

	/******************
	 * Node Visitors **
	 ******************/
	private class RootNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				// No converter is passed, so the two-argument addResults from CalcTestVisitor is
				// used. Columns 21, 22, 23 and 24 become expected positions 0, 1, 2 and 3.
				addResults(FuelbedNode.NodeID.CROWN_FIRE_BEHAVIOR, new int[]{21, 22, 23, 24});
			} catch (CSVDict.CSVDictException csvde) {
				// The CSV failure is rethrown with the visited node attached, the only checked
				// exception the visitor method declares.
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	private class CheckCrownFireValuesNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// Each index must match the order of the column array above; for example, index 2 is
			// column 23, the transmissivity value.
			checkVal(node, "summary_potential", 0, 1.0f);
			checkVal(node, "initiation_potential", 1, 1.0f);
			checkVal(node, "transmissivity_potential", 2, 1.0f);
			checkVal(node, "rate_of_spread_potential", 3, 1.0f);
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
		// Only ROOT and CROWN_FIRE_BEHAVIOR receive visitors; every other node type is skipped.
		switch (nt) {
		case ROOT:
			addNodeVisitor(nt, new RootNodeVisitor());
			break;
		case CROWN_FIRE_BEHAVIOR:
			addNodeVisitor(nt, checkValVis);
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
		// Built fresh on each call, with CrownFirePotentialCalc appended after the same eleven
		// calculators the crosswalk test lists.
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

		required.add(CrownFirePotentialCalc.class);

		return required;
	}

	/**
	 * Run this Test Visitor.
	 * 
	 * @param args File path to folder containing fuelbed files
	 */
	public static void main(String[] args) {
		// The first argument overrides the default test fuelbed directory; any further arguments
		// are ignored.
		String fuelbedDirPath = args.length > 0 ? args[0] : FuelbedVisitor.DEFAULT_TEST_FUELBED_DIR_PATH;
		CalcRunner testRun = new CalcRunner(fuelbedDirPath, new CrownFirePotentialCalcTestVisitor(System.out));
		testRun.runCalcs();
	}
}
