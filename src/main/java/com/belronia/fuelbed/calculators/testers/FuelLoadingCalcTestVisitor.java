/*
 * Checks the fuel loading calculator's output for many fuelbed node types against expected values
 * from CSV columns. When ROOT is visited, RootNodeVisitor registers expected columns for 26 node
 * types, and each cell passes through the overridden addResults, which multiplies the parsed
 * number by 2000. As later nodes are visited, the visitor that associateNode assigned to each type
 * compares named node values with the expected values by position. The top-down walk is what
 * places the ROOT registrations before any check reads them.
 */
package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedNodeVisitor;
import com.belronia.fuelbed.FuelbedParameters;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.FuelLoadingCalc;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.util.CalcRunner;
import com.belronia.justice.csvdict.CSVDict;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A fuelbed tree walker for testing the fuel loading calculator.
 */
public class FuelLoadingCalcTestVisitor extends CalcTestVisitor {
	/**
	 * One checker instance is shared by the 21 node types whose only checked value is
	 * "fuel_loading".
	 */
	private FuelbedNodeVisitor checkLoadingValVis = new CheckLoadingValueNodeVisitor();

	/**
	 * Instantiate FuelLoadingCalcTestVisitor.
	 * 
	 * @param pw  PrintStream
	 */
	public FuelLoadingCalcTestVisitor(PrintStream pw) {
		super(pw);
	}

	/******************
	 * Node Visitors **
	 ******************/
	private class RootNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				// Every call here goes through the overridden two-argument addResults below, so
				// each expected value is scaled by 2000. The order of columns within an array sets
				// the position index that the node's checker uses.
				addResults(FuelbedNode.NodeID.OVERSTORY, new int[]{42});
				addResults(FuelbedNode.NodeID.MIDSTORY, new int[]{43});
				addResults(FuelbedNode.NodeID.UNDERSTORY, new int[]{44});
				addResults(FuelbedNode.NodeID.TREES, new int[]{46});
				// Columns 47 and 48 become positions 0 and 1, which Class1ConifersNodeVisitor
				// checks as "fuel_loading" and "fuel_loading_class_1_wood".
				addResults(FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE, new int[]{47, 48});
				addResults(FuelbedNode.NodeID.CLASS_2, new int[]{50});
				addResults(FuelbedNode.NodeID.CLASS_3, new int[]{51});
				addResults(FuelbedNode.NodeID.DUFF_UPPER, new int[]{76});
				addResults(FuelbedNode.NodeID.DUFF_LOWER, new int[]{77});
				addResults(FuelbedNode.NodeID.BASAL_ACCUM, new int[]{78});
				addResults(FuelbedNode.NodeID.MIDDENS, new int[]{79});
				addResults(FuelbedNode.NodeID.LADDER_FUEL, new int[]{52});
				addResults(FuelbedNode.NodeID.NON_WOODY_PRIMARY, new int[]{56});
				addResults(FuelbedNode.NodeID.NON_WOODY_SECONDARY, new int[]{57});
				addResults(FuelbedNode.NodeID.SHRUBS_PRIMARY, new int[]{53});
				addResults(FuelbedNode.NodeID.SHRUBS_SECONDARY, new int[]{54});
				addResults(FuelbedNode.NodeID.SHRUBS, new int[]{55});
				// The six columns map, in order, to the six size-class loadings that
				// SoundNodeVisitor checks at positions 0 to 5.
				addResults(FuelbedNode.NodeID.SOUND, new int[]{58, 59, 60, 61, 62, 63});
				// Columns 64 to 66 map to positions 0 to 2, which RottenNodeVisitor checks as the
				// three largest size classes only.
				addResults(FuelbedNode.NodeID.ROTTEN, new int[]{64, 65, 66});
				addResults(FuelbedNode.NodeID.STUMPS_SOUND, new int[]{70});
				addResults(FuelbedNode.NodeID.STUMPS_ROTTEN, new int[]{71});
				addResults(FuelbedNode.NodeID.STUMPS_LP, new int[]{72});
				addResults(FuelbedNode.NodeID.PILES, new int[]{68});
				addResults(FuelbedNode.NodeID.LITTER, new int[]{73});
				addResults(FuelbedNode.NodeID.LICHEN, new int[]{74});
				addResults(FuelbedNode.NodeID.MOSS, new int[]{75});
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	private class CheckLoadingValueNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// Position 0 is the single column that RootNodeVisitor registered for whichever node
			// type this shared checker is visiting.
			checkVal(node, "fuel_loading", 0, 2000.0f);
		}
	}

	private class TreesNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// TREES is checked on "above_ground_fuel_loading" against column 46, not on
			// "fuel_loading".
			checkVal(node, "above_ground_fuel_loading", 0, 2000.0f);
		}
	}

	private class Class1ConifersNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			checkVal(node, "fuel_loading", 0, 2000.0f);
			checkVal(node, "fuel_loading_class_1_wood", 1, 2000.0f);
		}
	}

	private class ShrubsNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// For SHRUBS, column 55 is compared with "needledrape_loading".
			checkVal(node, "needledrape_loading", 0, 2000.0f);
		}
	}

	private class SoundNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			checkVal(node, "fuel_loading_zero_to_quarter_inch", 0, 2000.0f);
			checkVal(node, "fuel_loading_quarter_inch_to_one_inch", 1, 2000.0f);
			checkVal(node, "fuel_loading_one_to_three_inches", 2, 2000.0f);
			checkVal(node, "fuel_loading_three_to_nine_inches", 3, 2000.0f);
			checkVal(node, "fuel_loading_nine_to_twenty_inches", 4, 2000.0f);
			checkVal(node, "fuel_loading_greater_than_twenty_inches", 5, 2000.0f);
		}
	}

	private class RottenNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			checkVal(node, "fuel_loading_three_to_nine_inches", 0, 2000.0f);
			checkVal(node, "fuel_loading_nine_to_twenty_inches", 1, 2000.0f);
			checkVal(node, "fuel_loading_greater_than_twenty_inches", 2, 2000.0f);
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
		// The types grouped above checkLoadingValVis each had exactly one column registered in
		// RootNodeVisitor, which matches the single position-0 check in that visitor.
		switch (nt) {
		case ROOT:
			addNodeVisitor(nt, new RootNodeVisitor());
			break;
		case TREES:
			addNodeVisitor(nt, new TreesNodeVisitor());
			break;
		case OVERSTORY:
		case MIDSTORY:
		case UNDERSTORY:
		case CLASS_2:
		case CLASS_3:
		case DUFF_UPPER:
		case DUFF_LOWER:
		case BASAL_ACCUM:
		case MIDDENS:
		case LADDER_FUEL:
		case NON_WOODY_PRIMARY:
		case NON_WOODY_SECONDARY:
		case SHRUBS_PRIMARY:
		case SHRUBS_SECONDARY:
		case STUMPS_SOUND:
		case STUMPS_ROTTEN:
		case STUMPS_LP:
		case PILES:
		case LITTER:
		case LICHEN:
		case MOSS:
			addNodeVisitor(nt, checkLoadingValVis);
			break;
		case CLASS_1_SNAGS_WITH_FOLIAGE:
			addNodeVisitor(nt, new Class1ConifersNodeVisitor());
			break;
		case SHRUBS:
			addNodeVisitor(nt, new ShrubsNodeVisitor());
			break;
		case SOUND:
			addNodeVisitor(nt, new SoundNodeVisitor());
			break;
		case ROTTEN:
			addNodeVisitor(nt, new RottenNodeVisitor());
			break;
		default:
			break;
		}
	}

	/**
	 * The expected loadings are in tons/acre; FuelLoadingCalc stores lb/acre.
	 */
	@Override
	void addResults(FuelbedNode.NodeID id, int[] columns) throws CSVDict.CSVDictException {
		// A fresh anonymous converter is built on each call. For example, a cell of "1.5" becomes
		// 3000.0 as the expected value.
		addResults(id, new ValueConverter() {
			@Override
			public float convert(String val) {
				// A non-numeric cell makes parseFloat throw NumberFormatException, which is not a
				// CSVDictException and so is not caught by RootNodeVisitor.
				return Float.parseFloat(val) * 2000.0f;
			}
		}, columns);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected FuelbedWalkType nodeWalkType() {
		// Top-down order visits ROOT before its descendants, so expected results are added
		// before any node checks them.
		return FuelbedWalkType.TOP_DOWN;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Class> requiredVisitors() {
		// Only FuelLoadingCalc is listed, since this test reads no values from other calculators.
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		return required;
	}

	/**
	 * Run this Test Visitor.
	 * 
	 * @param args File path to folder containing fuelbed files
	 */
	public static void main(String[] args) {
		String fuelbedDirPath = args.length > 0 ? args[0] : FuelbedVisitor.DEFAULT_TEST_FUELBED_DIR_PATH;
		FuelbedParameters fbParams = new FuelbedParameters();
		// The "showAll" parameter is set to "true" in the parameters passed to CalcRunner,
		// alongside the fuelbed directory and this visitor.
		fbParams.put("showAll", "true");
		CalcRunner testRun = new CalcRunner(fuelbedDirPath, fbParams, new FuelLoadingCalcTestVisitor(System.out));
		testRun.runCalcs();
	}
}
