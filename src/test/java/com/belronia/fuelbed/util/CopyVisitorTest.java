/*
 * Loads one sample fuelbed twice and runs FuelLoadingCalc on the first load. It then copies that
 * load's results onto the second with CopyVisitor. The recursive assertSameValues then walks the
 * source tree and checks that each node's counterpart in the destination has the same value names
 * in the same order, the same numeric and string values, and the same species IDs.
 */
package com.belronia.fuelbed.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.calculators.FuelLoadingCalc;

import java.io.File;

import org.junit.jupiter.api.Test;

public class CopyVisitorTest {
	private static final File FOREST = new File("test/data/fuelbed_1001_forest.xml");
	private static final String TOTAL = "total_aboveground_fuel_loading";

	@Test
	public void copiesTheLoadingResultsOntoAFreshFuelbed() throws Exception {
		Fuelbed source = new Fuelbed(FOREST);
		assertTrue(source.performOperation(new FuelLoadingCalc()));
		Fuelbed dest = new Fuelbed(FOREST);
		// The fresh fuelbed has no total loading, so a positive total after the copy can only have
		// come from CopyVisitor.
		assertNull(dest.getRootNode().getNumberValue(TOTAL));

		assertTrue(source.performOperation(new CopyVisitor(dest)));
		assertTrue(dest.getRootNode().getFloatValue(TOTAL) > 0);
		assertSameValues(source.getRootNode(), dest);
	}

	private static void assertSameValues(FuelbedNode node, Fuelbed dest) throws Exception {
		// Nodes are matched by NodeID rather than by position, so the destination must hold every
		// node ID of the source.
		FuelbedNode copy = dest.findNode(node.getNodeID());
		assertArrayEquals(node.getValueNames(), copy.getValueNames(), node.getNodeID().name());
		for (String name : node.getValueNames()) {
			assertEquals(node.getNumberValue(name), copy.getNumberValue(name), name);
		}
		for (String name : node.getStringValueNames()) {
			assertEquals(node.getStringValue(name), copy.getStringValue(name), name);
		}
		assertArrayEquals(node.getSpeciesIDs(), copy.getSpeciesIDs());
		for (FuelbedNode child : node.getChildren()) {
			assertSameValues(child, dest);
		}
	}
}
