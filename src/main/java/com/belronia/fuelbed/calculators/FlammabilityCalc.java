package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;

/**
 * Calculate flammability values for the fuelbed layer nodes.  No fuelbed
 * modifications are made, just values set into the base nodes of the fuelbed
 * construction hierarchy.  Leaf values are not affected.
 */
public class FlammabilityCalc extends FuelbedVisitor {

	// Shrub and non-woody layers take flammability as the average of species
	// flammability weighted by relative cover
	@HandlesNodes({"SHRUBS_PRIMARY","SHRUBS_SECONDARY","NON_WOODY_PRIMARY","NON_WOODY_SECONDARY"})
	public static class ShrubsLayerNodeCalculator extends SimpleSpeciesNodeVisitor {

		// Running sum built by visitSpecies, read and reset by visitNode; a layer with no covered
		// species gets only the dead share.
		public float flamWeighted = 0f;

		@Override
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException {
			Number relativeCover = node.getNumberValue("relative_cover_" + sNum);
			if(relativeCover == null) {
				return;
			}

			// Relative cover is a percentage, so cover 40 with FlammID 3 adds 3 * 0.4 = 1.2;
			// species with no relative cover value are skipped and add nothing.
			this.flamWeighted += speciesVars.FlammID * (relativeCover.floatValue() * 0.01);
		}

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// combine live+dead version and save it
			float flammability = (this.flamWeighted * node.getFloatValue("percent_live") * 0.01f)
					+ 2 * (1 - node.getFloatValue("percent_live") * 0.01f);
			node.putValue("flammability", flammability);
			this.flamWeighted = 0f;
		}

	}

	// Woody and Moss, Lichen, and Litter get a fixed flammability as there
	// is no species in these layer nodes
	@HandlesNodes({"WOODY","MOSS_LICHEN_LITTER"})
	public static class WoodyCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			// These layers have no species, so every such node gets the same value of 1.
			float flammability = 1f;
			node.putValue("flammability", flammability);
		}

	} 

	public static void main(String[] argv) {
		// Runs this calculator from the command line under the name "flammability".
		new FlammabilityCalc().cmdMain(argv, "flammability");
	}

}
