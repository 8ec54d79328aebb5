/*
 * Runs each of the five testers on every fuelbed once the fuelbed's own walk has finished, and
 * fails when any tester's operation did not complete.
 */
package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;

import java.io.PrintStream;

/**
 * Runs every tester on each fuelbed.
 */
public class AllTestsVisitor extends FuelbedVisitor {

	private final CalcTestVisitor[] testers;

	public AllTestsVisitor(PrintStream ps) {
		testers = new CalcTestVisitor[] {
				new FuelLoadingCalcTestVisitor(ps),
				new AFPCalcTestVisitor(ps),
				new SFBCalcTestVisitor(ps),
				new CrownFirePotentialCalcTestVisitor(ps),
				new CrosswalkCalcTestVisitor(ps)};
	}

	@Override
	public void postProcess(Fuelbed fb, boolean succeeded) throws NodeVisitorException {
		boolean allRan = true;
		for (CalcTestVisitor tester : testers) {
			// &= does not short-circuit, so every tester still runs after an earlier one returns
			// false.
			allRan &= fb.performOperation(tester);
		}
		if (!allRan) {
			// Thrown only after all testers have run, and the message does not name which one
			// failed.
			throw new NodeVisitorException(fb.getRootNode(), "a tester did not complete");
		}
	}
}
