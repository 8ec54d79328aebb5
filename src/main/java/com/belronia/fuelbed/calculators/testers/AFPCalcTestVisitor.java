/*
 * Tests the available fuel potential calculator against expected values. The ROOT visitor loads
 * columns 25 to 28 of the fuelbed's expected-results row for AVAILABLE_FUEL_POTENTIAL. Because the
 * walk is top-down, that load runs before the node's own visitor compares its four computed
 * values, each within 1.0.
 */
package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.AFPCalc;
import com.belronia.fuelbed.calculators.FAICalc;
import com.belronia.fuelbed.calculators.FuelLoadingCalc;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.justice.csvdict.CSVDict;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A fuelbed tree walker for testing the available fuel potential calculator.
 */
public class AFPCalcTestVisitor extends CalcTestVisitor {

	public AFPCalcTestVisitor(PrintStream ps) {
		super(ps);
	}

	private class RootNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				// A column's position in the array is its result index, so column 25 is index 0
				// (available_fuel_potential) and column 28 is index 3 (residual_available).
				addResults(FuelbedNode.NodeID.AVAILABLE_FUEL_POTENTIAL, new int[]{25, 26, 27, 28});
			} catch (CSVDict.CSVDictException csvde) {
				// A missing row or a cell that is not a number stops the walk here, with the root
				// node attached to the exception.
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	private class CheckAvailableFuelValuesNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// The comparison is strict, so a difference of exactly 1.0 is reported as inaccurate.
			checkVal(node, "available_fuel_potential", 0, 1.0f);
			checkVal(node, "flame_available", 1, 1.0f);
			checkVal(node, "smolder_available", 2, 1.0f);
			checkVal(node, "residual_available", 3, 1.0f);
		}
	}

	@Override
	protected void associateNode(FuelbedNode.NodeID nt) {
		switch (nt) {
		case ROOT:
			addNodeVisitor(nt, new RootNodeVisitor());
			break;
		case AVAILABLE_FUEL_POTENTIAL:
			addNodeVisitor(nt, new CheckAvailableFuelValuesNodeVisitor());
			break;
		default:
			break;
		}
	}

	@Override
	public List<Class> requiredVisitors() {
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		required.add(FAICalc.class);
		required.add(AFPCalc.class);
		return required;
	}
}
