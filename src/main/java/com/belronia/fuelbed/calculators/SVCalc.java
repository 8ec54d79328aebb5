/*
 * Computes a loading-weighted "sv" value for each fuelbed node kind, with one nested visitor for
 * each set of node names in @HandlesNodes. Leaf and layer visitors take SV figures from the lookup
 * tables and weight each one by its share of a fuel_loading value, which is why FuelLoadingCalc
 * must run first. The WOODY, TREES and SHRUBS visitors then combine the sv their children already
 * stored, so children must be visited before their parents. The species visitors keep a running
 * total in a field between visitSpecies calls, and visitNode clears it.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.LitterNodeVisitorBase;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SummationNodeVisitor;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SVCalc extends FuelbedVisitor {
	@Override
	public List<Class> requiredVisitors() {
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		return required;
	}

	/**
	 * Added to the shrub sv and then halved to give sv_adjusted, so a shrub sv of 1200 gives (1200
	 * + 488) * 0.5 = 844.
	 */
	private static int WOODY_SV_RATIO = 488;

	@HandlesNodes({"SOUND", "ROTTEN"})
	public static class WoodyNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// Each share is taken against the parent's loading, not this node's, so SOUND and
			// ROTTEN each store a partial sum that WoodyCalculator can add directly. With a parent
			// loading of 10, sound loading 4 at SV 100 gives 40 and rotten loading 6 at SV 200
			// gives 120, for 160 in total.
			float fuelLoadingAll = node.getParent().getFloatValue("fuel_loading");
			float weightedSV = 0;
			try {
				for (String key : node.getContentKeysContaining("fuel_loading_")) {
					float loading = node.getFloatValue(key);
					// The text after the fuel_loading_ prefix names the WoodyIV_ByName row; a
					// missing row is rethrown as a NodeVisitorException tied to this node.
					String dictKey = key.substring("fuel_loading_".length());
					float sv = WoodyIV_ByName.getInstance(dictKey).SV;
					weightedSV += Util.safeDivide(loading, fuelLoadingAll) * sv;
				}
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
			node.putValue("sv", weightedSV);
		}
	}

	@HandlesNodes({"WOODY"})
	public static class WoodyCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float sv = 0.0f;
			for (FuelbedNode child : node.getChildren()) {
				// Only SOUND and ROTTEN children count, and each must already hold the sv stored
				// by WoodyNodeCalculator.
				if (child.getNodeID() == FuelbedNode.NodeID.SOUND || child.getNodeID() == FuelbedNode.NodeID.ROTTEN) {
					sv += child.getFloatValue("sv");
				}
			}
			node.putValue("sv", sv);
		}
	}

	@HandlesNodes({"TREES"})
	public static class TreesCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float sv = 0;
			float treesLoading = node.getFloatValue("fuel_loading");
			// A zero TREES loading skips the loop and stores 0 rather than dividing by zero.
			// Otherwise each story is weighted by its share, so stories with loadings 2 and 6 and
			// sv 100 and 300 give 100*2/8 + 300*6/8 = 250.
			if (treesLoading != 0) {
				for (FuelbedNode child : node.getChildren()) {
					float storyLoading = child.getFloatValue("fuel_loading");
					float storySV = child.getFloatValue("sv");
					sv += (storySV * storyLoading) / treesLoading;
				}
			}
			node.putValue("sv", sv);
		}
	}

	@HandlesNodes({"OVERSTORY", "MIDSTORY", "UNDERSTORY"})
	public static class TreesNodeVisitor extends SimpleSpeciesNodeVisitor {
		// Holds the running total across visitSpecies calls for the current story; visitNode
		// writes it and resets it to 0 so the next node starts fresh.
		float totalSpeciesSV = 0;

		public void visitSpecies(SpeciesIV speciesVars, int speciesOrdinal, FuelbedNode node) throws NodeVisitorException {
			float storyLoading = node.getFloatValue("fuel_loading");
			float sLoading = node.getFloatValue("fuel_loading_" + speciesOrdinal);
			// A species or story with zero loading adds nothing, which keeps the division defined;
			// a species loading of 3 at SV 1500 in a story of 6 adds 750.
			if (sLoading != 0 && storyLoading != 0) {
				totalSpeciesSV += (speciesVars.SV * sLoading) / storyLoading;
			}
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			node.putValue("sv", totalSpeciesSV);
			totalSpeciesSV = 0;
		}
	}

	/**
	 * Uses the same weighting as TreesNodeVisitor, applied to snag species against the snag node's
	 * own fuel_loading.
	 */
	@HandlesNodes({"CLASS_1_SNAGS_WITH_FOLIAGE"})
	public static class Class1SnagsNodeVisitor extends SimpleSpeciesNodeVisitor {
		float totalSpeciesSV = 0;

		public void visitSpecies(SpeciesIV speciesVars, int speciesOrdinal, FuelbedNode node) throws NodeVisitorException {
			float storyLoading = node.getFloatValue("fuel_loading");
			float sLoading = node.getFloatValue("fuel_loading_" + speciesOrdinal);
			if (sLoading != 0 && storyLoading != 0) {
				totalSpeciesSV += (speciesVars.SV * sLoading) / storyLoading;
			}
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			node.putValue("sv", totalSpeciesSV);
			totalSpeciesSV = 0;
		}
	}

	@HandlesNodes({"SHRUBS_PRIMARY", "SHRUBS_SECONDARY"})
	public static class ShrubsSpeciesCalculator extends SimpleSpeciesNodeVisitor {
		public float weightedSV = 0.0f;

		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException {
			float fuelLoadingSpecies = node.getFloatValue("fuel_loading_" + sNum);
			// The divisor is the parent SHRUBS loading rather than this layer's, so the primary
			// and secondary sv are already partial shares that ShrubsCalculator simply adds.
			float fuelLoadingShrubs = node.getParent().getFloatValue("fuel_loading");
			// safeDivide leaves sv at 0 when the SHRUBS loading is 0.
			weightedSV += Util.safeDivide(fuelLoadingSpecies, fuelLoadingShrubs) * speciesVars.SV;
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			node.putValue("sv", weightedSV);
			weightedSV = 0.0f;
		}
	}

	@HandlesNodes({"SHRUBS"})
	public static class ShrubsCalculator extends NoSpeciesNodeVisitor {

		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float sv = 0.0f;
			float svAdjusted = 0.0f;
			// Needle drape counts only when the flag is exactly 1. Its loading and SV come from
			// NeedleDrapeIV row 1, so a drape loading of 0.5 in shrubs of 5 at SV 2000 adds 200.
			if (node.getIntValue("is_sufficient_to_affect_fire_behavior") == 1) {
				try {
					float needleDrapeLoading = NeedleDrapeIV.getInstance(1).Wl;
					float fuelLoadingShrubs = node.getFloatValue("fuel_loading");
					sv += Util.safeDivide(needleDrapeLoading, fuelLoadingShrubs) * NeedleDrapeIV.getInstance(1).SV;
				} catch (CSVDict.CSVDictException csvde) {
					throw new NodeVisitorException(node, csvde);
				}
			}
			// Adds every child's sv, with no filter on node kind, on top of any needle drape
			// share.
			for (FuelbedNode child : node.getChildren()) {
				sv += child.getFloatValue("sv");
			}
			// Stores the unadjusted sv alongside this average.
			svAdjusted = (sv + WOODY_SV_RATIO) * .5f;
			node.putValue("sv", sv);
			node.putValue("sv_adjusted", svAdjusted);
		}
	}

	@HandlesNodes({"NON_WOODY", "MOSS_LICHEN_LITTER"})
	public static class NonWoodyCalculator extends SummationNodeVisitor {
		// Supplies only the content name sv; SummationNodeVisitor decides how values are combined
		// for NON_WOODY and MOSS_LICHEN_LITTER.
		public List<String> getContentNames() {
			return Arrays.asList(new String[]{"sv"});
		}
	}

	@HandlesNodes({"NON_WOODY_PRIMARY", "NON_WOODY_SECONDARY"})
	public static class NonWoodySpeciesCalculator extends SimpleSpeciesNodeVisitor {
		public float weightedSV = 0.0f;

		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException {
			Number relativeCover = node.getNumberValue("relative_cover_" + sNum);
			// A species with no relative cover entry contributes nothing instead of failing.
			if (relativeCover == null) {
				return;
			}
			// Relative cover is scaled by 0.01, so covers of 60 and 40 with SV 2000 and 1000 give
			// 1200 + 400 = 1600.
			weightedSV = (float) (weightedSV + speciesVars.SV * (relativeCover.floatValue() * 0.01));
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float fuelLoadingLayer = node.getFloatValue("fuel_loading");
			float fuelLoadingNonwoody = node.getParent().getFloatValue("fuel_loading");
			float sv = 0.0f;
			// Scales the cover-weighted total by this layer's share of the parent loading, e.g.
			// 1600 * 3/12 = 400; a zero parent loading leaves sv at 0.
			if (fuelLoadingNonwoody != 0) {
				sv = (fuelLoadingLayer / fuelLoadingNonwoody) * weightedSV;
			}
			node.putValue("sv", sv);
			weightedSV = 0.0f;
		}

	}

	@HandlesNodes({"LITTER"})
	public static class LitterNodeCalculator extends LitterNodeVisitorBase {
		float svTotal = 0;

		protected void visitLitterType(FuelbedNode node, LitterIV litterVars, String litterTypeName, float relativeCover) throws NodeVisitorException {
			float sv = litterVars.SV;
			// Relative cover is used as passed, with no 0.01 scaling, unlike the non-woody
			// species.
			svTotal += sv * relativeCover;
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// Clears the total before visiting so no value carries over from an earlier node;
			// visitAllLitterTypes drives the visitLitterType calls that fill it.
			svTotal = 0;
			visitAllLitterTypes(node);
			float fuelLoading = node.getFloatValue("fuel_loading");
			float fuelLoadingLLM = node.getParent().getFloatValue("fuel_loading");
			float svWeighted = svTotal * Util.safeDivide(fuelLoading, fuelLoadingLLM);
			node.putValue("sv", svWeighted);
		}
	}

	@HandlesNodes({"LICHEN"})
	public static class LichenNodeCalculator extends NoSpeciesNodeVisitor {
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				float fuelLoading = node.getFloatValue("fuel_loading");
				float fuelLoadingLLM = node.getParent().getFloatValue("fuel_loading");
				// Always uses LichenIV row 1, weighted by lichen's share of the parent loading.
				float svWeighted = Util.safeDivide(fuelLoading, fuelLoadingLLM) * LichenIV.getInstance(1).SV;
				node.putValue("sv", svWeighted);
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	@HandlesNodes({"MOSS"})
	public static class MossNodeCalculator extends NoSpeciesNodeVisitor {
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				int type = node.getIntValue("type");
				// A type below 1 returns without storing sv; otherwise the type selects the MossIV
				// row.
				if (type < 1) {
					return;
				}
				float fuelLoading = node.getFloatValue("fuel_loading");
				float fuelLoadingLLM = node.getParent().getFloatValue("fuel_loading");
				float svWeighted = Util.safeDivide(fuelLoading, fuelLoadingLLM) * MossIV.getInstance(type).SV;
				node.putValue("sv", svWeighted);
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	public static void main(String[] args) {
		new SVCalc().cmdMain(args, "exact, sv, sv_adjusted");
	}
}
