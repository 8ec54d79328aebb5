/*
 * Checks Fuelbed on small XML files written to a JUnit temporary folder and on the forest and
 * grassland samples. A file without a fuelbed number must fail to load. Empty and absent strata
 * must throw in findNode. A repeated FuelLoadingCalc must leave earlier results alone. A visitor
 * that throws, or that requires FuelbedVisitor itself, must make performOperation return false.
 */
package com.belronia.fuelbed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronia.fuelbed.calculators.FuelLoadingCalc;
import com.belronia.fuelbed.calculators.TotalCarbonCalc;
import com.belronia.fuelbed.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of Fuelbed that every job rests on: what counts as a fuelbed, the node registry, and
 * performOperation running requirements first, each class once, never throwing.
 */
public class FuelbedTest {
	@TempDir
	Path tmp;

	private File write(String name, String xml) throws Exception {
		return Files.writeString(tmp.resolve(name), xml).toFile();
	}

	/**
	 * Wraps the content in the FCCS_file and fuelbed elements and always writes fb.xml, so a
	 * second call in one test replaces the first file.
	 */
	private File fuelbed(String content) throws Exception {
		return write("fb.xml", "<FCCS_file><fuelbed>" + content + "</fuelbed></FCCS_file>");
	}

	@Test
	public void aFileWithoutFuelbedNodesOrNumberIsNotAFuelbed() throws Exception {
		// The first file has no fuelbed element at all. The second has one with a shrub layer but
		// no fuelbed_number. Both must fail to load.
		assertThrows(Exception.class, () -> new Fuelbed(write("notes.xml", "<notes><note>1</note></notes>")));
		assertThrows(Exception.class, () -> new Fuelbed(fuelbed("<shrubs><primary_layer><height>1</height></primary_layer></shrubs>")));
	}

	@Test
	public void emptyStrataArePrunedAndAbsentOnesThrowWhenLookedUp() throws Exception {
		// SHRUBS is present but empty and DUFF is absent. Both must throw in findNode, while
		// Util.tryGet returns 0 for the absent duff depth instead of throwing.
		Fuelbed fb = new Fuelbed(fuelbed("<fuelbed_number>7</fuelbed_number><shrubs></shrubs>"
				+ "<herbaceous><primary_layer><height>1</height></primary_layer></herbaceous>"));
		assertEquals("7", fb.getFuelbedNumber());
		assertEquals(1f, fb.getFloatValue(FuelbedNode.NodeID.NON_WOODY_PRIMARY, "height"));
		assertThrows(NodeVisitorException.class, () -> fb.findNode(FuelbedNode.NodeID.SHRUBS));
		assertThrows(NodeVisitorException.class, () -> fb.findNode(FuelbedNode.NodeID.DUFF));
		assertEquals(0f, Util.tryGet(fb, FuelbedNode.NodeID.DUFF, "depth"));
	}

	@Test
	public void requirementsRunFirstAndEachClassOncePerFuelbed() throws Exception {
		Fuelbed fb = new Fuelbed(new File("test/data/fuelbed_1001_forest.xml"));
		assertTrue(fb.performOperation(new TotalCarbonCalc()));
		assertTrue(fb.getFloatValue(FuelbedNode.NodeID.ROOT, "total_carbon_loading") > 0);
		// a second loading run would multiply the pile inputs by 2000 again
		assertTrue(fb.performOperation(new FuelLoadingCalc()));
		// The sample's pile clean_loading of 2 becomes 2 × 2000 = 4000 after the loading run that
		// TotalCarbonCalc required. A second loading run would give 8,000,000.
		assertEquals(2 * 2000f, fb.getFloatValue(FuelbedNode.NodeID.PILES, "clean_loading"));
	}

	@Test
	public void aFailingVisitorOrRequirementGivesFalseWithoutThrowing() throws Exception {
		Fuelbed fb = new Fuelbed(new File("test/data/fuelbed_1003_grassland.xml"));
		// postProcess throws after the visit. performOperation must absorb the exception and
		// report false.
		assertFalse(fb.performOperation(new FuelbedVisitor() {
			@Override
			public void postProcess(Fuelbed f, boolean succeeded) {
				throw new IllegalStateException("broken");
			}
		}));
		// Requiring FuelbedVisitor.class itself must also end in false rather than an exception.
		assertFalse(fb.performOperation(new FuelbedVisitor() {
			@Override
			public List<Class> requiredVisitors() {
				return List.of(FuelbedVisitor.class);
			}
		}));
	}
}
