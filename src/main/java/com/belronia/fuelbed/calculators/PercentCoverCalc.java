package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.util.Util;

/**
 * Percent cover of the categories: SHRUBS, NON_WOODY and MOSS_LICHEN_LITTER percent_cover and
 * TREES total_percent_cover are the sum of their children's percent_cover, capped at 100, unless
 * the fuelbed gives them.
 */
public class PercentCoverCalc extends FuelbedVisitor {

	@HandlesNodes({ "SHRUBS", "NON_WOODY", "MOSS_LICHEN_LITTER" })
	public static class CategoryCoverCalculator extends NoSpeciesNodeVisitor {

		protected String getCoverName() {
			return "percent_cover";
		}

		@Override
		public void visitNode(FuelbedNode node) {
			// Checks the name this class writes. A TREES node that has percent_cover but not
			// total_percent_cover is still summed.
			if (node.contentKeyExists(getCoverName())) return;
			float cover = 0f;
			for (FuelbedNode child : node.getChildren()) {
				// Children always supply percent_cover, TREES included, and a child without one
				// adds 0. For example, 60 + 70 = 130 is capped to 100.
				cover += Util.tryGet(child, "percent_cover");
			}
			// Layers can overlap, so their sum may pass 100.
			node.putValue(getCoverName(), Math.min(100f, cover));
		}
	}

	@HandlesNodes("TREES")
	public static class TreesCoverCalculator extends CategoryCoverCalculator {

		@Override
		protected String getCoverName() {
			return "total_percent_cover";
		}
	}
}
