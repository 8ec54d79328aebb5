/*
 * Checks a fuelbed's surface fire behavior results against expected values. When the root node is
 * visited, RootNodeVisitor registers a list of 15 expected results for the SURFACE_FIRE_BEHAVIOR
 * node. When that node is visited, CheckSurfaceFireValuesNodeVisitor compares named fields against
 * positions in that list. The testOnly flag, read per fuelbed in preProcess, decides whether the
 * per-category reaction efficiency and intensity checks also run.
 */
package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.AFPCalc;
import com.belronia.fuelbed.calculators.DepthCalc;
import com.belronia.fuelbed.calculators.FAICalc;
import com.belronia.fuelbed.calculators.FlammabilityCalc;
import com.belronia.fuelbed.calculators.FuelLoadingCalc;
import com.belronia.fuelbed.calculators.PackingRatioCalc;
import com.belronia.fuelbed.calculators.ParticleDensityCalc;
import com.belronia.fuelbed.calculators.ParticleVolumeCalc;
import com.belronia.fuelbed.calculators.SFBCalc;
import com.belronia.fuelbed.calculators.SVCalc;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.util.CalcRunner;
import com.belronia.justice.csvdict.CSVDict;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test results of the SFBCalc calculator.
 *
 */
public class SFBCalcTestVisitor extends CalcTestVisitor {

	public SFBCalcTestVisitor(PrintStream pw) {
		super(pw);
	}
	
	@Override
	public void preProcess(Fuelbed fb) throws NodeVisitorException {
		// The base class setup runs first, then testOnly is read from the fuelbed's parameters. If
		// the lookup throws, testOnly keeps its earlier value; Boolean.parseBoolean yields false
		// for anything other than "true" in any letter case.
		super.preProcess(fb);
		try {
			testOnly = Boolean.parseBoolean(fb.getParameterAsString("testOnly"));
		}
		catch (Exception e) {}
	}
	
	/**
	 * Visit root-level nodes.
	 */
	private class RootNodeVisitor extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// A CSVDictException from loading the expected values is rethrown as a
			// NodeVisitorException tied to this node.
			try {
				// The positions that checkVal uses follow the order of this array, e.g. position 7
				// (surface_fire_potential) is its eighth entry, 17.
				addResults(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR,
						new int[] {3, 4, 5, 6, 7, 8, 9, 17, 18, 19, 20, 92, 93, 94, 95});
			}
			catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	private boolean testOnly;
	
	/**
	 * Check surface fire values.
	 */
	private class CheckSurfaceFireValuesNodeVisitor extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {

			// The third argument is the position in the result list added by RootNodeVisitor, which
			// has 15 entries for positions 0 to 14.
			checkVal(node, "rate_of_spread", 0, 1);
			checkVal(node, "flame_length", 1, 1);
			checkVal(node, "reaction_intensity", 2, 1);
			// These eight checks use positions 3 to 6 and 11 to 14, which the checks made in every
			// run leave unused.
			if ( testOnly ) {
				checkVal(node, "shrub_reaction_efficiency", 11, 1);
				checkVal(node, "nonwoody_reaction_efficiency", 12, 1);
				checkVal(node, "woody_reaction_efficiency", 13, 1);
				checkVal(node, "llm_reaction_efficiency", 14, 1);
				checkVal(node, "shrub_reaction_intensity", 3, 1);
				checkVal(node, "nonwoody_reaction_intensity", 4, 1);
				checkVal(node, "woody_reaction_intensity", 5, 1);
				checkVal(node, "llm_reaction_intensity", 6, 1);
			}
			
			// check the surface fire potential and its components
			checkVal(node, "surface_fire_potential", 7, 1);
			checkVal(node, "reaction_potential", 8, 1);
			checkVal(node, "spread_potential", 9, 1);
			checkVal(node, "flame_length_potential", 10, 1);
			
		}
	}
	

	@Override
	protected void associateNode(FuelbedNode.NodeID nt) {
		// Only ROOT and SURFACE_FIRE_BEHAVIOR get a visitor; every other node ID is left without
		// one, so nothing else is checked.
		switch ( nt ) {
		case ROOT:
			addNodeVisitor(nt, new RootNodeVisitor());
			break;
		case SURFACE_FIRE_BEHAVIOR:
			addNodeVisitor(nt, new CheckSurfaceFireValuesNodeVisitor());
			break;
		default:
			break;
		}
		
	}
	
	public List<Class> requiredVisitors() {
		// Lists each calculator class this tester depends on, ending with SFBCalc, whose output is
		// the thing checked.
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		required.add(FAICalc.class);
		required.add(ParticleDensityCalc.class);
		required.add(AFPCalc.class);
		required.add(DepthCalc.class);
		required.add(PackingRatioCalc.class);
		required.add(ParticleVolumeCalc.class);
		required.add(FlammabilityCalc.class);
		required.add(SVCalc.class);
		required.add(SFBCalc.class);
		return required;
	}
	
	/**
	 * Run all Fuelbed test data in the given or default test fuelbed directory.
	 * @param args optional fuelbed directory path
	 */
	public static void main(String[] args) {
    	// An optional first argument replaces the default test fuelbed directory, and results
    	// print to System.out.
    	String fuelbedDirPath = (args.length > 0) ? args[0] : FuelbedVisitor.DEFAULT_TEST_FUELBED_DIR_PATH;
        CalcRunner testRun = new CalcRunner(fuelbedDirPath, new SFBCalcTestVisitor(System.out));
        testRun.runCalcs();
	}
	


}
