/*
 * Computes fuel area index (FAI) values on a fuelbed node tree, with one nested visitor per node
 * kind, chosen by its HandlesNodes annotation. Most strata use the same formula: loading divided
 * by 43560 square feet per acre, times a surface-to-volume ratio (SV), divided by a particle
 * density, with SV and density read from cached lookup rows such as SpeciesIV, DuffIV or MossIV.
 * Species-based visitors add per-species amounts to instance fields in visitSpecies, then write
 * and reset them in visitNode, so those fields carry state between the two calls for one node.
 * Parent visitors for SHRUBS, TREES, CANOPY and MOSS_LICHEN_LITTER read fuel_area_index values
 * already stored on children, so the children must be computed first. FuelLoadingCalc is declared
 * as a required visitor because the loadings read here come from it.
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

public class FAICalc extends FuelbedVisitor
{

	/*
	 * The fuel_area_index reported at the Trees node and the Canopy node are
	 * simply the sum of the fuel-area-index reported in the strata under their
	 * respective nodes.
	 */
	@HandlesNodes(
	{
		"TREES", "CANOPY"
	})
	public static class TreesAndCanopyNodeCalculator extends SummationNodeVisitor
	{

		// The summation base totals these named values from the children, so TREES and CANOPY get
		// the sum of their strata's fuel_area_index.
		public List<String> getContentNames()
		{
			return Arrays.asList("fuel_area_index");
		}
	}

	/**
	 * CANOPY is also handled by the summation visitor above; this one writes flammable_FAI
	 * instead, so neither result overwrites the other.
	 */
	@HandlesNodes(
	{
		"CANOPY"
	})
	public static class CanopyNodeCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * Totals the accelerant fuel area index of the tree strata and adds that
		 * of the class 1 snags with foliage found anywhere in the fuelbed.
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			float fcFAI = 0f;

			// The search starts at the canopy node; if no TREES node is found, only the snag
			// contribution below is counted.
			FuelbedNode treesNode = node.findNestedNode(FuelbedNode.NodeID.TREES);
			if (treesNode != null)
			{
				for (FuelbedNode child : treesNode.getChildren())
				{
					// These accelerant values are written by StoryNodeCalculator on each stratum,
					// so the strata must be visited before this node.
					fcFAI += child.getFloatValue("accelerant_fuel_area_index");
				}
			}

			// Here's the class 1 snags with foliage nodes for this fuelbed.
			// There should only be one.
			FuelbedNode c1ConifersNode = node.getRoot().findNestedNode(FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE);
			// The search starts from the root, so a snag node anywhere in the fuelbed is included,
			// not just one under the canopy.
			if (c1ConifersNode != null)
			{
				fcFAI += c1ConifersNode.getFloatValue("accelerant_fuel_area_index");
			}

			node.putValue("flammable_FAI", fcFAI);
		}
	}

	@HandlesNodes(
	{
		"OVERSTORY", "MIDSTORY", "UNDERSTORY"
	})
	public static class StoryNodeCalculator extends SimpleSpeciesNodeVisitor
	{

		public float totalSpeciesFAI = 0f;
		public float totalAccelerantFAI = 0f;

		/**
		 *
		 * The fuel area index of a species is its fuel loading divided by 43560
		 * (square feet per acre), times its SV over its foliage particle density.
		 * Species with FlammID 2 also count toward the accelerant fuel area index.
		 */
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
		{
			// Example: SV 2000, PDFoliage 32 and loading 43560 give fac = 2000 / (32 * 43560),
			// then fai = 43560 * fac = 62.5.
			float fac = speciesVars.SV / (speciesVars.PDFoliage * 43560f);
			float fai = node.getFloatValue("fuel_loading_" + sNum) * fac;

			totalSpeciesFAI += fai;
			// An accelerant species is counted in both totals, so the accelerant total is always a
			// part of the species total.
			if (speciesVars.FlammID == 2) totalAccelerantFAI += fai;
		}

		public void visitNode(FuelbedNode node)
		{
			// Both totals are reset after writing so the same visitor instance starts at zero on
			// the next node; the result is only correct if all visitSpecies calls for a node come
			// before its visitNode.
			node.putValue("fuel_area_index", totalSpeciesFAI);
			totalSpeciesFAI = 0f;

			node.putValue("accelerant_fuel_area_index", totalAccelerantFAI);
			totalAccelerantFAI = 0f;
		}
	}

	@HandlesNodes(
	{
		"CLASS_1_SNAGS_WITH_FOLIAGE"
	})
	public static class Snags1NodeCalculator extends SimpleSpeciesNodeVisitor
	{

		public float totalSpeciesFAI = 0f;
		public float totalAccelerantFAI = 0f;

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
		{
			float sv = speciesVars.SV;
			float pdFoliage = speciesVars.PDFoliage;
			float fai = (node.getFloatValue("fuel_loading_" + sNum) / 43560f * sv) / pdFoliage;

			totalSpeciesFAI += fai;
			if (speciesVars.FlammID == 2) totalAccelerantFAI += fai;
		}

		public void visitNode(FuelbedNode node)
		{
			node.putValue("fuel_area_index", totalSpeciesFAI);
			totalSpeciesFAI = 0f;

			node.putValue("accelerant_fuel_area_index", totalAccelerantFAI);
			totalAccelerantFAI = 0f;
		}
	}

	/**
	 * CLASS_1_SNAGS_WITH_FOLIAGE is also handled by Snags1NodeCalculator, which writes
	 * fuel_area_index; this visitor writes a separate key, fuel_area_index_class_1_wood.
	 */
	@HandlesNodes(
	{
		"CLASS_1_SNAGS_WITH_FOLIAGE", "CLASS_1_SNAGS_NO_FOLIAGE"
	})
	public static class Snags1WoodNodeCalculator extends SimpleSpeciesNodeVisitor
	{

		public float totalSpeciesFAI = 0f;

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
		{
			// The wood loading is populated by FuelLoadingCalc, which runs first.
			// The SV is derived from the diameter of the snag bole.
			Number fuelLoading = node.getNumberValue("fuel_loading_class_1_wood_" + sNum);
			// A species with no wood loading, or a loading of zero, adds nothing.
			if (fuelLoading == null || fuelLoading.floatValue() == 0f)
				return;

			float diameter = node.getFloatValue("diameter");
			// A zero diameter returns before the division below, so the total is left unchanged.
			if (diameter == 0f)
				return;
			// Example: diameter 12 gives SV 4; a wood loading of 43560 with PDWood 32 then adds 1
			// * 4 / 32 = 0.125.
			float sv = 48f / diameter;
			totalSpeciesFAI += fuelLoading.floatValue() / 43560f * sv / speciesVars.PDWood;
		}

		public void visitNode(FuelbedNode node)
		{
			node.putValue("fuel_area_index_class_1_wood", totalSpeciesFAI);
			totalSpeciesFAI = 0f;
		}
	}

	@HandlesNodes(
	{
		"CLASS_2", "CLASS_3"
	})
	public static class Snags2NodeCalculator extends SimpleSpeciesNodeVisitor
	{

		public float totalSpeciesFAI = 0f;

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
		{
			Number fuelLoading = node.getNumberValue("fuel_loading_" + sNum);
			if (fuelLoading == null)
				return;

			Number diameter = node.getNumberValue("diameter");
			if (diameter == null || diameter.floatValue() == 0f)
				return;

			float sv = 48f / diameter.floatValue();

			// Class 2 and class 3 snags use the rotten particle density rather than the wood
			// density used for class 1.
			totalSpeciesFAI += fuelLoading.floatValue() / 43560f * sv / speciesVars.PDRotten;
		}

		public void visitNode(FuelbedNode node)
		{
			node.putValue("fuel_area_index", totalSpeciesFAI);
			totalSpeciesFAI = 0f;
		}
	}

	@HandlesNodes(
	{
		"LADDER_FUEL"
	})
	public static class LadderFuelNodeCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * The fuel area index of ladder fuels is looked up by ladder fuel type.
		 *
		 * @throws NodeVisitorException
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			int type = node.getIntValue("type");
			try
			{
				// Type 0 or below writes nothing, so the node keeps any fuel_area_index it already
				// had.
				if (type > 0)
				{
					float fai = LadderIV.getInstance(type).FAI;
					node.putValue("fuel_area_index", fai);
				}
			}
			catch (CSVDict.CSVDictException csvde)
			{
				// Lookup failures are wrapped with the node so the caller can tell which node
				// failed.
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	@HandlesNodes(
	{
		"DUFF_LOWER", "DUFF_UPPER"
	})
	public static class DuffNodeCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			try
			{
				int duffID = node.getIntValue("derivation");
				// The derivation value picks the duff row; values below 1 leave the node without a
				// fuel_area_index.
				if (duffID < 1) return;

				DuffIV duffVars = DuffIV.getInstance(duffID);

				float sv = duffVars.SV;
				float pd = duffVars.PD;

				float fai = node.getFloatValue("fuel_loading") / 43560f * sv / pd;

				node.putValue("fuel_area_index", fai);
			}
			catch (CSVDict.CSVDictException csvde)
			{
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	@HandlesNodes(
	{
		"BASAL_ACCUM"
	})
	public static class BasalAccumulationsNodeCalculator extends NoSpeciesNodeVisitor
	{

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			try
			{
				int baID = node.getIntValue("type");
				// The same rule applies here: type values below 1 skip the lookup and write
				// nothing.
				if (baID < 1) return;

				BasalAccumIV baVars = BasalAccumIV.getInstance(baID);
				float sv = baVars.SV;
				float pd = baVars.PD;
				float fai = node.getFloatValue("fuel_loading") / 43560f * sv / pd;

				node.putValue("fuel_area_index", fai);
			}
			catch (CSVDict.CSVDictException csvde)
			{
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	@HandlesNodes(
	{
		"MIDDENS"
	})
	public static class SquirrelMiddensNodeCalculator extends NoSpeciesNodeVisitor
	{

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			try
			{
				// Middens always use lookup row 1, with no per-node type.
				SquirrelMiddensIV smVars = SquirrelMiddensIV.getInstance(1);
				float sv = smVars.SV;
				float pd = smVars.PD;
				float fai = node.getFloatValue("fuel_loading") / 43560f * sv / pd;

				node.putValue("fuel_area_index", fai);
			}
			catch (CSVDict.CSVDictException csvde)
			{
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	@HandlesNodes(
	{
		"NON_WOODY_PRIMARY", "NON_WOODY_SECONDARY"
	})
	public static class NonWoodyNodeCalculator extends SimpleSpeciesNodeVisitor
	{

		// These are cover-weighted means, built up across visitSpecies calls and cleared in
		// visitNode.
		public float svWeightedMean = 0;
		public float pdFoliageWeightedMean = 0;

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
		{
			Number relativeCover = node.getNumberValue("relative_cover_" + sNum);
			if (relativeCover == null)
				return;

			// Relative cover is a percent, so 0.01 turns it into a fraction; covers of 60 and 40
			// with SVs of 1000 and 2000 give 0.6 * 1000 + 0.4 * 2000 = 1400.
			svWeightedMean += relativeCover.floatValue() * 0.01f * speciesVars.SV;
			pdFoliageWeightedMean += relativeCover.floatValue() * 0.01f * speciesVars.PDFoliage;
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			// Unlike the species visitors, this uses the node-level loading, scaled by 2000, with
			// the weighted mean SV and density.
			float loading = 2000f * node.getFloatValue("loading");
			float fai = 0;

			// If no species had relative cover, both means stay 0, and fai is written as 0 rather
			// than dividing by zero.
			if (svWeightedMean != 0 && pdFoliageWeightedMean != 0)
			{
				fai = loading / 43560f * svWeightedMean / pdFoliageWeightedMean;
			}
			node.putValue("fuel_area_index", fai);

			svWeightedMean = 0;
			pdFoliageWeightedMean = 0;
		}
	}

	@HandlesNodes(
	{
		"SHRUBS_PRIMARY", "SHRUBS_SECONDARY"
	})
	public static class ShrubsSpeciesCalculator extends SimpleSpeciesNodeVisitor
	{

		public float totalSpeciesFAI = 0f;

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
		{
			float sv = speciesVars.SV;
			float pdFoliage = speciesVars.PDFoliage;

			totalSpeciesFAI += node.getFloatValue("fuel_loading_" + sNum) / 43560f * sv / pdFoliage;
		}

		public void visitNode(FuelbedNode node)
		{
			node.putValue("fuel_area_index", totalSpeciesFAI);
			totalSpeciesFAI = 0f;
		}
	}

	@HandlesNodes(
	{
		"SHRUBS"
	})
	public static class ShrubsCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * Sums the fuel area index of the shrub strata, plus that of needle drape
		 * when the shrubs are sufficient to affect fire behavior.
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			float fai = 0f;

			// Needle drape is only added when the flag equals exactly 1; it always comes from
			// lookup row 1.
			if (node.getIntValue("is_sufficient_to_affect_fire_behavior") == 1)
			{
				try
				{
					float needleDrapeLoading = NeedleDrapeIV.getInstance(1).Wl;
					float needleDrapeSV = NeedleDrapeIV.getInstance(1).SV;
					float needleDrapePD = NeedleDrapeIV.getInstance(1).PD;

					fai += needleDrapeLoading / 43560f * needleDrapeSV / needleDrapePD;
				}
				catch (CSVDict.CSVDictException csvde)
				{
					throw new NodeVisitorException(node, csvde);
				}
			}

			// Each child shrub stratum must already have its fuel_area_index stored by
			// ShrubsSpeciesCalculator.
			for (FuelbedNode child : node.getChildren())
			{
				fai += child.getFloatValue("fuel_area_index");
			}

			node.putValue("fuel_area_index", fai);
		}
	}

	@HandlesNodes(
	{
		"SOUND", "ROTTEN"
	})
	public static class WoodyNodeCalculator extends SimpleSpeciesNodeVisitor
	{

		public float totalWeightedMeanPDRotten = 0;
		public float totalWeightedMeanPDWood = 0;

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
		{
			Number relativeCover = node.getNumberValue("relative_cover_" + sNum);
			if (relativeCover == null)
				return;
			totalWeightedMeanPDWood += relativeCover.floatValue() * 0.01f * speciesVars.PDWood;
			totalWeightedMeanPDRotten += relativeCover.floatValue() * 0.01f * speciesVars.PDRotten;
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			float fai = 0;
			try
			{
				// SOUND nodes use the cover-weighted wood density, and ROTTEN nodes use the rotten
				// density.
				float weightedMean = totalWeightedMeanPDWood;
				if (node.getNodeID() == FuelbedNode.NodeID.ROTTEN)
					weightedMean = totalWeightedMeanPDRotten;

				// Each loading key is treated as one size class: the text after the prefix names
				// the WoodyIV_ByName row and also forms the output key, so fuel_loading_X produces
				// fuel_area_index_X.
				for (String key : node.getContentKeysContaining("fuel_loading_"))
				{
					float loading = node.getFloatValue(key);
					String dictKey = key.substring("fuel_loading_".length());
					float sv = WoodyIV_ByName.getInstance(dictKey).SV;

					float sizeClassFAI = Util.safeDivide((loading / 43560f) * sv, weightedMean);
					node.putValue("fuel_area_index_" + dictKey, sizeClassFAI);
					fai += sizeClassFAI;
				}
			}
			catch (CSVDict.CSVDictException csvde)
			{
				throw new NodeVisitorException(node, csvde);
			}
			// The total is still written when there are no loading keys, and then it is 0.
			node.putValue("fuel_area_index", fai);
			// Both means are cleared after each node, since visitSpecies only ever adds to them.
			totalWeightedMeanPDWood = 0;
			totalWeightedMeanPDRotten = 0;
		}
	}

	@HandlesNodes(
	{
		"LICHEN"
	})
	public static class LichenNodeCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			try
			{
				// Lichen always uses lookup row 1.
				LichenIV lichenVars = LichenIV.getInstance(1);
				float sv = lichenVars.SV;
				float pdFoliage = lichenVars.PDFoliage;

				float fai = node.getFloatValue("fuel_loading") / 43560f * sv / pdFoliage;

				node.putValue("fuel_area_index", fai);
			}
			catch (CSVDict.CSVDictException csvde)
			{
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	@HandlesNodes(
	{
		"MOSS"
	})
	public static class MossNodeCalculator extends NoSpeciesNodeVisitor
	{

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			try
			{
				int type = node.getIntValue("type");
				// Type values below 1 skip the lookup and leave fuel_area_index unset.
				if (type < 1) return;

				MossIV mossVars = MossIV.getInstance(type);
				float sv = mossVars.SV;
				float pdFoliage = mossVars.PDFoliage;

				float fai = Util.tryGet(node, "fuel_loading") / 43560f * sv / pdFoliage;

				node.putValue("fuel_area_index", fai);
			}
			catch (CSVDict.CSVDictException csvde)
			{
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	@HandlesNodes(
	{
		"LITTER"
	})
	public static class LitterNodeCalculator extends LitterNodeVisitorBase
	{

		// This value is built up by visitLitterType while visitAllLitterTypes runs, then written
		// and reset in visitNode.
		private float fai = 0;

		/**
		 *
		 * @see com.belronia.fuelbed.calculators.FAICalc.StoryNodeCalculator#visitSpecies
		 *
		 * @throws NodeVisitorException
		 *
		 */
		protected void visitLitterType(FuelbedNode node, LitterIV litterVars, String litterTypeName,
			float relativeCover) throws NodeVisitorException
		{
			float fuelLoading = node.getFloatValue("fuel_loading_" + litterTypeName);
			// Each litter type uses its own loading key, named after the litter type, and its own
			// SV and foliage density.
			fai += fuelLoading / 43560f * litterVars.SV / litterVars.PDFoliage;
		}

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			visitAllLitterTypes(node);

			node.putValue("fuel_area_index", fai);
			fai = 0;
		}
	}

	@HandlesNodes(
	{
		"MOSS_LICHEN_LITTER"
	})
	public static class LLMCalculator extends NoSpeciesNodeVisitor
	{

		// Starts at 0 and is reset after each write, so values from one node never carry into the
		// next.
		private float fai;

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			for (FuelbedNode child : node.getChildren())
			{
				// The litter, moss and lichen children must already have fuel_area_index stored.
				fai += child.getFloatValue("fuel_area_index");
			}

			node.putValue("fuel_area_index", fai);
			fai = 0;
		}
	}

	/**
	 * FuelLoadingCalc writes the fuel_loading values read throughout this class, so it has to run
	 * first.
	 */
	public List<Class> requiredVisitors()
	{
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		return required;
	}

	public static void main(String[] args)
	{
		// Runs from the command line and reports the flammable_FAI and fuel_area_index fields.
		new FAICalc().cmdMain(args, "flammable_FAI,fuel_area_index");
	}
}
