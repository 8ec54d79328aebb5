package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedNodeVisitor;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.LitterNodeVisitorBase;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SummationNodeVisitor;
import com.belronia.fuelbed.util.Accumulator;
import com.belronia.fuelbed.util.Util;
import com.belronia.fuelbed.util.WeightedAverage;
import com.belronia.justice.csvdict.CSVDict;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Calculates the fuel loadings of the nodes of a fuelbed.
 */

public class FuelLoadingCalc extends FuelbedVisitor {

	/**
	 * Post-visit processing - not handy enough for a NodeVisitor
	 * 
	 * @param fb The Fuelbed object
	 * @param succeeded True if visiting the nodes succeeded, false otherwise
	 */
	@Override
	public void postProcess(Fuelbed fb, boolean succeeded) throws NodeVisitorException {
		// The fields in Constants.TOTAL_ABOVEGROUND_FUEL_LOADING are summed from across the tree
		// into the root. Each entry is "NODE_ID:key", and an unknown ID makes valueOf throw.
		Accumulator loadingAccum = new Accumulator(fb.getRootNode());

		for (String item : Constants.TOTAL_ABOVEGROUND_FUEL_LOADING) {
			String[] pieces = item.split(":");
			FuelbedNode.NodeID nodeID = FuelbedNode.NodeID.valueOf(pieces[0]);
			loadingAccum.addToValue(nodeID, new String[] { pieces[1] });
		}

		FuelbedNode root = fb.getRootNode();
		root.putValue("total_aboveground_fuel_loading", loadingAccum.value());

		// The list for available loading. It uses SHRUBS_* total_loading and SHRUBS
		// needledrape_loading instead of SHRUBS fuel_loading, so needle drape is not counted
		// twice.
		String[] TOTAL_AVAILABLE_FUEL_LOADING = { "OVERSTORY:jenkins_crown_loading", "MIDSTORY:jenkins_crown_loading",
				"UNDERSTORY:jenkins_crown_loading", "CLASS_1_SNAGS_WITH_FOLIAGE:jenkins_crown_loading",
				"CLASS_2:jenkins_stem_loading", "CLASS_3:jenkins_stem_loading", "LADDER_FUEL:fuel_loading",
				"SHRUBS_PRIMARY:total_loading", "SHRUBS_SECONDARY:total_loading",
				"SHRUBS:needledrape_loading",
				"NON_WOODY_PRIMARY:fuel_loading", "NON_WOODY_SECONDARY:fuel_loading",
				"SOUND:fuel_loading_zero_to_quarter_inch", "SOUND:fuel_loading_quarter_inch_to_one_inch",
				"SOUND:fuel_loading_one_to_three_inches", "SOUND:fuel_loading_three_to_nine_inches",
				"SOUND:fuel_loading_nine_to_twenty_inches", "SOUND:fuel_loading_greater_than_twenty_inches",
				"ROTTEN:fuel_loading_three_to_nine_inches", "ROTTEN:fuel_loading_nine_to_twenty_inches",
				"ROTTEN:fuel_loading_greater_than_twenty_inches", "PILES:fuel_loading", "STUMPS_ROTTEN:fuel_loading",
				"STUMPS_LP:fuel_loading", "LITTER:fuel_loading", "LICHEN:fuel_loading", "MOSS:fuel_loading",
				"DUFF_UPPER:fuel_loading", "DUFF_LOWER:fuel_loading", "BASAL_ACCUM:fuel_loading",
				"MIDDENS:fuel_loading" };
		Accumulator availAccum = new Accumulator(fb.getRootNode());
		for (String item : TOTAL_AVAILABLE_FUEL_LOADING) {
			String[] pieces = item.split(":");
			FuelbedNode.NodeID nodeID = FuelbedNode.NodeID.valueOf(pieces[0]);
			availAccum.addToValue(nodeID, new String[] { pieces[1] });
		}

		root.putValue("total_available_fuel_loading", availAccum.value());
	}

	/**
	 * Helper FuelbedNodeVisitor used by STORY and SNAGS nodes That computes the
	 * crown volume for each species and the total calculated species fuel loading.
	 * These numbers are then summed for all species using the FuelbedNodeVisitor
	 * interface.
	 */

	private static class StoryAndSnagsSpeciesCalculator implements FuelbedNodeVisitor.SpeciesVisitor {

		private float adjustedCrownVolumeTotal = 0;
		private float totalSpeciesLoading;
		private float bulkVolume;

		/**
		 * Assign the bulk volume parameter for the following accumulation of vised
		 * species
		 * 
		 * @param bv The bulk crown volume for the node
		 */
		public StoryAndSnagsSpeciesCalculator(float bv) {
			bulkVolume = bv;
			totalSpeciesLoading = 0f;
		}

		/**
		 * Visitor implementation. Compute calculated species crown volume and fuel
		 * loading
		 * 
		 **/
		@Override
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException {

			Number relativeCover = node.getNumberValue("relative_cover_" + sNum);
			if (relativeCover == null) {
				// A species slot with no relative_cover is skipped entirely, so it adds nothing to
				// either total and writes no per-species keys.
				return; // uninitialized species content keys are possible ( from addSpecies for
						// instance ).
			}

			// Relative cover is a percent, so 0.01 turns it into a fraction of the node's bulk
			// crown volume. A bulk volume of 1000, cover 50 and shape factor 0.4 give 200, and a
			// TreeBD of 0.1 makes the loading 20.
			float adjCrownVolSpecies = bulkVolume * relativeCover.floatValue() * 0.01f * speciesVars.CrownShapeFactor;
			float fuelLoadingSpecies = adjCrownVolSpecies * speciesVars.TreeBD;
			node.putValue("fuel_loading_" + sNum, fuelLoadingSpecies);

			totalSpeciesLoading += fuelLoadingSpecies;

			node.putValue("acv_" + sNum, adjCrownVolSpecies);
			adjustedCrownVolumeTotal += adjCrownVolSpecies;
		}

	}

	/**
	 * Calculates fuel loading of the fuelbed for an overstory, midstory, or
	 * understory node. Relies on species level calculations.
	 **/
	@HandlesNodes({ "OVERSTORY", "MIDSTORY", "UNDERSTORY" })
	public static class StoryNodeCalculator implements FuelbedNodeVisitor {

		private StoryAndSnagsSpeciesCalculator sVis;

		@Override
		public void visitNode(FuelbedNode node) {
			// getSpeciesVisitor must run before visitNode for the same node; sVis is replaced
			// there, so the totals belong to the most recently visited node.
			node.putValue("fuel_loading", sVis.totalSpeciesLoading);
		}

		@Override
		public SpeciesVisitor getSpeciesVisitor(FuelbedNode node) throws NodeVisitorException {
			float percentCover = node.getFloatValue("percent_cover") * 0.01f;
			float height = node.getFloatValue("height");
			float heightTLC = node.getFloatValue("height_to_live_crown");
			// 43560 is square feet per acre. Cover times that area times the crown depth (height
			// minus height to live crown) gives the crown bulk volume per acre; 50% cover and 10
			// ft of crown give 217800.
			float bulkVolume = percentCover * 43560f * (height - heightTLC);

			sVis = new StoryAndSnagsSpeciesCalculator(bulkVolume);

			return sVis;
		}
	}

	/**
	 * Calculates fuel loading of the fuelbed for a class 1 snags with foliage node.
	 * Relies on species level calculations.
	 **/
	@HandlesNodes("CLASS_1_SNAGS_WITH_FOLIAGE")
	public static class Snags1NodeCalculator implements FuelbedNodeVisitor {

		private StoryAndSnagsSpeciesCalculator sVis;

		@Override
		public void visitNode(FuelbedNode node) {
			node.putValue("fuel_loading", sVis.totalSpeciesLoading);
			node.putValue("adjusted_crown_volume", sVis.adjustedCrownVolumeTotal);
		}

		@Override
		public SpeciesVisitor getSpeciesVisitor(FuelbedNode node) throws NodeVisitorException {
			float height = node.getFloatValue("height");
			float heightToCrownBase = node.getFloatValue("height_to_crown_base");
			float percent_cover = node.getFloatValue("percent_cover") * 0.01f;

			// Same bulk volume as for the stories, but crown depth is measured from
			// height_to_crown_base.
			float bulkVolume = 43560f * (percent_cover) * (height - heightToCrownBase);

			sVis = new StoryAndSnagsSpeciesCalculator(bulkVolume);

			return sVis;
		}
	}

	/**
	 * Helper FuelbedNodeVisitor used by aboveground biomass calculator classes.
	 * Usesa HashMap to store a functor to calculate the bio mass for each
	 * treeBioEqID.
	 */

	@HandlesNodes({ "OVERSTORY", "MIDSTORY", "UNDERSTORY", "CLASS_1_SNAGS_WITH_FOLIAGE", "CLASS_1_SNAGS_NO_FOLIAGE",
			"CLASS_2", "CLASS_3" })
	public static class AboveGroundBiomassCalculator extends SimpleSpeciesNodeVisitor {
		// Prefers diameter_at_breast_height and falls back to diameter when that is zero. Returns
		// centimetres, e.g. 10 in gives 25.4 cm, and 0 when neither is set.
		static float getDbh(FuelbedNode node) {
			float dbh = Util.tryGet(node, "diameter_at_breast_height");
			if (dbh == 0.0f) {
				dbh = Util.tryGet(node, "diameter");
			}
			if (dbh == 0.0f) {

				return 0.0f;
			} else {
				// convert inches to cm.
				dbh *= 2.54f;
				return dbh;
			}
		}

		/**
		 * Base class for all instances stored in the equations HashMap. These
		 * BiomassEquation instances are used to compute the bioMass for a species based
		 * on the treeBioEqID assigned to it. Different treeBioEqID's require different
		 * arguments or different equations to compute the bioMass.
		 */

		private static abstract class BiomassEquation {
			public abstract float doCalc(TreeBioEqIV bioEqVars, FuelbedNode node);
		}

		/**
		 * A HashMap which associates an integer treeBioEqID with an instance of an inner
		 * class used to compute the bio mass for a species.
		 */

		static private final HashMap<Integer, BiomassEquation> equations = new HashMap<Integer, BiomassEquation>();

		static {
			BiomassEquation eq_1_10 = new BiomassEquation() {
				public float doCalc(TreeBioEqIV bioEqVars, FuelbedNode node) {
					// Equations 1 to 10 all share the form e^(A + B ln dbh), with dbh in
					// centimetres.
					return Util.pow(Math.E, bioEqVars.A + bioEqVars.B * Util.log(getDbh(node)));
				}
			};

			for (int i = 1; i <= 10; ++i)
				equations.put(i, eq_1_10);

			// A * dbh^B
			equations.put(11, new BiomassEquation() {
				public float doCalc(TreeBioEqIV bioEqVars, FuelbedNode node) {
					return bioEqVars.A * Util.pow(getDbh(node), bioEqVars.B);
				}
			});

			// A + B * height + C * height^2
			equations.put(12, new BiomassEquation() {
				public float doCalc(TreeBioEqIV bioEqVars, FuelbedNode node) {
					// Equation 12 depends only on height, yet it too is evaluated only when dbh is
					// positive.
					float height = Util.tryGet(node, "height");
					return bioEqVars.A + bioEqVars.B * height + bioEqVars.C * height * height;
				}
			});
		}

		@Override
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException {
			int eqID = (int) speciesVars.treeBioEqID;
			TreeBioEqIV bioEqVars = null;
			try {
				// The equation record is looked up before the relative-cover check, so a bad
				// treeBioEqID fails even for a species slot that would be skipped.
				bioEqVars = TreeBioEqIV.getInstance(eqID);
			} catch (CSVDict.CSVDictException cde) {
				throw new NodeVisitorException(node, cde);
			}

			Number relativeCover = node.getNumberValue("relative_cover_" + sNum);
			if (relativeCover == null) {
				return; // uninitialized species content keys are possible ( from addSpecies for
						// instance ).
			}

			BiomassEquation equation = equations.get(eqID);
			if (equation == null) {
				throw new NodeVisitorException(node,
						"No Tree Biomass equation in treeBioEq.csv for Tree Bio EQ ID [" + eqID
								+ "], found in species_ivDB.csv for species " + speciesVars.TSN + " ("
								+ speciesVars.ScientificName + ")");
			}

			float bioMass = 0f, stemBarkRatio = 0f, stemWoodRatio = 0f;
			// asymptotic affects of logarithmic functions on bioMass require DBH > 0.0
			if (getDbh(node) > 0.0) {
				bioMass = equation.doCalc(bioEqVars, node);
				stemBarkRatio = Util.pow(Math.E, bioEqVars.StemBarkA + bioEqVars.StemBarkB / getDbh(node));
				stemWoodRatio = Util.pow(Math.E, bioEqVars.StemWoodA + bioEqVars.StemWoodB / getDbh(node));
			}

			float speciesAboveGroundLoading = bioMass * relativeCover.floatValue() * 0.01f
					* node.getFloatValue("stem_density") * 2.2046f;
			totalSpeciesAboveGroundLoading += speciesAboveGroundLoading;

			float speciesStemBark = speciesAboveGroundLoading * stemBarkRatio;
			float speciesStemWood = speciesAboveGroundLoading * stemWoodRatio;
			// Foliage is whatever biomass is not stem bark or stem wood; the crown loading in
			// visitNode is this same remainder summed over species.
			float speciesFoliage = speciesAboveGroundLoading - speciesStemBark - speciesStemWood;

			node.putValue("stem_bark_" + sNum, speciesStemBark);
			node.putValue("stem_wood_" + sNum, speciesStemWood);
			node.putValue("foliage_" + sNum, speciesFoliage);

			if ((node.getNodeID() == FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE)
					|| (node.getNodeID() == FuelbedNode.NodeID.CLASS_1_SNAGS_NO_FOLIAGE)) {
				node.putValue("fuel_loading_class_1_wood_" + sNum, (speciesStemBark + speciesStemWood));
			} else if (node.getNodeID() == FuelbedNode.NodeID.CLASS_2) {
				// Class 2 snags keep 85% and class 3 keep 70% of stem wood. The reduced value
				// feeds totalSpeciesStemWood, so jenkins_stem_loading for these nodes is the
				// reduced wood alone.
				speciesStemWood *= 0.85f;
				node.putValue("fuel_loading_" + sNum, speciesStemWood);
			} else if (node.getNodeID() == FuelbedNode.NodeID.CLASS_3) {
				speciesStemWood *= 0.7f;
				node.putValue("fuel_loading_" + sNum, speciesStemWood);
			}

			totalSpeciesStemBark += speciesStemBark;
			totalSpeciesStemWood += speciesStemWood;
		}

		@Override
		public void visitNode(FuelbedNode node) {
			node.putValue("above_ground_fuel_loading", totalSpeciesAboveGroundLoading);
			node.putValue("jenkins_crown_loading",
					totalSpeciesAboveGroundLoading - totalSpeciesStemBark - totalSpeciesStemWood);
			node.putValue("jenkins_stem_loading", totalSpeciesStemBark + totalSpeciesStemWood);

			if (node.getNodeID() == FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE) {
				node.putValue("fuel_loading_class_1_wood", (totalSpeciesStemBark + totalSpeciesStemWood));
			} else if (node.getNodeID() == FuelbedNode.NodeID.CLASS_1_SNAGS_NO_FOLIAGE) {
				// Obey Supersede Table for this node.
				node.putValue("jenkins_crown_loading", (float) 0.0);
				node.putValue("fuel_loading_class_1_wood", (totalSpeciesStemBark + totalSpeciesStemWood));
			} else if ((node.getNodeID() == FuelbedNode.NodeID.CLASS_2)
					|| (node.getNodeID() == FuelbedNode.NodeID.CLASS_3)) {
				// Obey Supersede Table for this node.
				node.putValue("jenkins_crown_loading", (float) 0.0);
				node.putValue("jenkins_stem_loading", totalSpeciesStemWood);
				node.putValue("fuel_loading", totalSpeciesStemWood);
			}

			// Totals are cleared after each node so one visitor instance can serve the next node.
			totalSpeciesAboveGroundLoading = 0f;
			totalSpeciesStemBark = 0f;
			totalSpeciesStemWood = 0f;
		}

		private float totalSpeciesAboveGroundLoading = 0;
		private float totalSpeciesStemBark = 0;
		private float totalSpeciesStemWood = 0;
	}

	/**
	 * Calculator for LADDER nodes
	 */
	@HandlesNodes("LADDER_FUEL")
	public static class LadderFuelNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			int type = node.getIntValue("type");
			// A type below 1 writes no fuel_loading at all, leaving any earlier value in place.
			if (type < 1) {
				return;
			}
			try {
				node.putValue("fuel_loading", LadderIV.getInstance(type).Wl);
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	/**
	 * Calculator for DUFF nodes
	 */
	@HandlesNodes({ "DUFF_LOWER", "DUFF_UPPER" })
	public static class DuffNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				float percentCover = node.getFloatValue("percent_cover");
				float depth = node.getFloatValue("depth");
				int duffID = node.getIntValue("derivation");
				// With no valid derivation the method returns before writing, even when an
				// explicit loading is present.
				if (duffID < 1) {
					return;
				}
				float bulkDensity = DuffIV.getInstance(duffID).BD;

				float fuelLoading = 0;
				if (node.contentKeyExists("loading")) {
					// Convert loading from tons/acre to lb/acre
					fuelLoading = node.getFloatValue("loading") * 2000f;
				} else {
					// Note % to fraction conversion here
					fuelLoading = (percentCover * 0.01f) * depth * bulkDensity;
				}

				node.putValue("fuel_loading", fuelLoading);
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	/**
	 * Calculator for BASAL_ACCUM nodes
	 */
	@HandlesNodes({ "BASAL_ACCUM" })
	public static class BasalAccumulationsNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float basalLoading = 0;

			if (node.contentKeyExists("loading")) {
				basalLoading = node.getFloatValue("loading") * 2000f;
			} else {
				int baID = node.getIntValue("type");
				// The weighted diameter comes from the OVERSTORY node and runs through the term
				// for MIDSTORY; with no overstory node the loading stays zero.
				FuelbedNode overstoryNode = node.getRoot().findNestedNode(FuelbedNode.NodeID.OVERSTORY);
				if (null != overstoryNode) {
					if (baID > 0) {
						// convert from in to ft
						float depth = 0.083333f * node.getFloatValue("depth");
						// Obtain weighted diameter sum for overstory
						WeightedAverage waDiam = new WeightedAverage(overstoryNode);
						waDiam.newTerm("diameter_at_breast_height", "stem_density");
						float weightedAverageDiameter = 0.083333f * waDiam.lastTerm(FuelbedNode.NodeID.MIDSTORY,
								"diameter_at_breast_height", "stem_density");
						float radius = 0.5f * weightedAverageDiameter;

						// Compute the bulkVolume by calculating the volume of the tree as if it was a
						// larger diameter
						// cylinder, then subtracting the volume of the tree as if it was a smaller
						// radius cylinder.
						float outerDiameter, piDepth;
						piDepth = (float) Math.PI * depth;
						float treeVolume = piDepth * radius * radius;
						outerDiameter = 2f * node.getFloatValue("radius");
						outerDiameter += weightedAverageDiameter;
						// Squaring the full diameter (2 * radius + tree diameter) and multiplying
						// by 0.25 gives the cylinder of that diameter: pi * depth * d^2 / 4.
						float grossVolume = piDepth * outerDiameter * outerDiameter * 0.25f;

						float bulkDensity = 0;
						try {
							bulkDensity = BasalAccumIV.getInstance(baID).BD;
						} catch (CSVDict.CSVDictException csvde) {
							throw new NodeVisitorException(node, csvde);
						}

						basalLoading = (grossVolume - treeVolume) * node.getFloatValue("number_per_unit_area")
								* bulkDensity;
					}
				}
			}
			// The result is clamped at zero.
			node.putValue("fuel_loading", Math.max(0, basalLoading));
		}
	}

	/**
	 * Calculator for MIDDENS nodes
	 */
	@HandlesNodes({ "MIDDENS" })
	public static class SquirrelMiddensNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				float middensLoading = 0;
				if (node.contentKeyExists("loading")) {
					middensLoading = node.getFloatValue("loading") * 2000f;
				} else {
					// convert from in to ft
					float depth = 0.083333f * node.getFloatValue("depth");
					// Calculate the volume of the paraboloid midden.
					float diameter = 2.0f * node.getFloatValue("radius");
					// pi * depth * (2r)^2 / 8 equals pi * r^2 * depth / 2, which is the paraboloid
					// volume.
					float paraboloidVolume = (float) Math.PI * depth * diameter * diameter * 0.125f;

					float density = node.getFloatValue("number_per_unit_area");
					float bulkDensity = SquirrelMiddensIV.getInstance(1).BD;

					middensLoading = paraboloidVolume * density * bulkDensity;
				}

				node.putValue("fuel_loading", middensLoading);
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	/**
	 * Calculator for NON_WOODY nodes
	 */
	@HandlesNodes({ "NON_WOODY_PRIMARY", "NON_WOODY_SECONDARY" })
	public static class NonWoodyNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float loading = node.getFloatValue("loading") * 2000f;
			node.putValue("fuel_loading", loading);
		}
	}

	/**
	 * Calculator for SHURB node
	 */
	@HandlesNodes({ "SHRUBS" })
	public static class ShrubNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float needledrapeLoading = 0;
			// Needle drape counts only when the flag is exactly 1.
			if (node.getIntValue("is_sufficient_to_affect_fire_behavior") == 1) {
				try {
					needledrapeLoading = NeedleDrapeIV.getInstance(1).Wl;
				} catch (CSVDict.CSVDictException csvde) {
					throw new NodeVisitorException(node, csvde);
				}
			}
			node.putValue("needledrape_loading", needledrapeLoading);

			FuelbedNode localNode;
			float loading = 0f;
			float liveLoading = 0f;
			try {
				localNode = node.findNestedNode(FuelbedNode.NodeID.SHRUBS_PRIMARY);
				if (localNode != null) {
					// Needle drape is added only when a SHRUBS_PRIMARY child exists; if it is
					// absent, the secondary loading alone is stored.
					loading = needledrapeLoading + localNode.getFloatValue("fuel_loading");
					liveLoading = localNode.getFloatValue("live_loading");
				}
				localNode = node.findNestedNode(FuelbedNode.NodeID.SHRUBS_SECONDARY);
				if (localNode != null) {
					loading += localNode.getFloatValue("fuel_loading");
					liveLoading += localNode.getFloatValue("live_loading");
				}
			} catch (NodeVisitorException e) {
				// ignore
			}

			node.putValue("fuel_loading", loading);
			node.putValue("live_loading", liveLoading);
		}
	}

	/**
	 * Calculator for SHURB_PRIMARY/SHRUB_SECONDARY nodes
	 */
	@HandlesNodes({ "SHRUBS_PRIMARY", "SHRUBS_SECONDARY" })
	public static class ShrubSubNodeCalculator extends SimpleSpeciesNodeVisitor {

		public float totalSpeciesLoading = 0f;
		public float totalLiveLoading = 0f;
		public float totalLoading = 0f;

		@Override
		public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException {
			try {

				float percentCover = node.getFloatValue("percent_cover");
				float relativeCover = node.getFloatValue("relative_cover_" + sNum);
				float percentLive = node.getFloatValue("percent_live");

				float fuelloading = 0f;
				float fuelloadingCrown = 0f;

				// Values are percentages. convert to fractions.
				relativeCover *= 0.01f;
				percentLive *= 0.01f;

				int bioEqID = (int) speciesVars.shrubBioEqID;
				if (bioEqID > 0) {
					ShrubBioEqIV sbEqVars = ShrubBioEqIV.getInstance(bioEqID);
					// Values are percentages. convert to fractions.
					float crownPercent = sbEqVars.CODE__crownPercent_;
					crownPercent *= 0.01f;

					if (node.contentKeyExists("loading")) {
						fuelloading = node.getFloatValue("loading") * 2000f;
						fuelloading *= relativeCover;
						// Only the crown share of the total loading is stored per species and
						// summed into fuel_loading; the full loading goes into total_loading.
						fuelloadingCrown = fuelloading * crownPercent;

					} else {

						float A = sbEqVars.A;
						float B = sbEqVars.B;
						float pcFactor = sbEqVars.PCFactor;
						float pcExp = sbEqVars.PCExponent;
						float N = sbEqVars.N;
						int mainEqForm = (int) sbEqVars.EqForm;

						float speciesRelativeCover = percentCover * relativeCover;

						// pow(cover * PCFactor, PCExponent); with a negative exponent, zero cover
						// yields infinity.
						float calcExponent = Util.pow(speciesRelativeCover * pcFactor, pcExp);

						if (mainEqForm == 1) {
							fuelloading = (A + B) * (calcExponent) * N;
							fuelloadingCrown = fuelloading * crownPercent;
						} else if (mainEqForm == 2) {

							float height = node.getFloatValue("height");
							height *= sbEqVars.HeightFactor;
							fuelloading = B * calcExponent * height * N;
							fuelloadingCrown = fuelloading * crownPercent;
						} else {
							// Only EqForm 1 and 2 are handled; any other value aborts the whole
							// visit.
							throw new RuntimeException("shrubBioEq.csv is corrupt: bioEqID: " + bioEqID);
						}

					}

					node.putValue("fuel_loading_" + sNum, fuelloadingCrown);

					totalSpeciesLoading += fuelloadingCrown;
					totalLiveLoading += fuelloadingCrown * percentLive;
					totalLoading += fuelloading;
				} else {
					logger.warning(String.format("Unknown bio equation ID from TSN - %d", speciesVars.TSN));
				}
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}

		@Override
		public void visitNode(FuelbedNode node) {
			node.putValue("fuel_loading", totalSpeciesLoading);
			node.putValue("live_loading", totalLiveLoading);
			node.putValue("total_loading", totalLoading);

			totalSpeciesLoading = 0f;
			totalLiveLoading = 0f;
			totalLoading = 0f;
		}
	}

	/**
	 * Calculator for SOUND/ROTTEN branches
	 */
	@HandlesNodes({ "SOUND", "ROTTEN" })
	public static class WoodyNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float fuelLoading = 0f;
			float tmpFuelLoading = 0f;
			// Only SOUND carries the three fine size classes; ROTTEN starts at three inches,
			// matching the ROTTEN keys summed in postProcess.
			if (node.getNodeID() == FuelbedNode.NodeID.SOUND) {
				// Negative class inputs are clamped to zero before both the per-class value and
				// the total, so a negative entry cannot reduce the node total.
				tmpFuelLoading = Math.max(0f, node.getFloatValue("zero_to_quarter_inch"));
				node.putValue("fuel_loading_zero_to_quarter_inch", tmpFuelLoading * 2000f);
				fuelLoading += tmpFuelLoading;

				tmpFuelLoading = Math.max(0f, node.getFloatValue("quarter_inch_to_one_inch"));
				node.putValue("fuel_loading_quarter_inch_to_one_inch", tmpFuelLoading * 2000f);
				fuelLoading += tmpFuelLoading;

				tmpFuelLoading = Math.max(0f, node.getFloatValue("one_to_three_inches"));
				node.putValue("fuel_loading_one_to_three_inches", tmpFuelLoading * 2000f);
				fuelLoading += tmpFuelLoading;
			}

			tmpFuelLoading = Math.max(0f, node.getFloatValue("three_to_nine_inches"));
			node.putValue("fuel_loading_three_to_nine_inches", tmpFuelLoading * 2000f);
			fuelLoading += tmpFuelLoading;

			tmpFuelLoading = Math.max(0f, node.getFloatValue("nine_to_twenty_inches"));
			node.putValue("fuel_loading_nine_to_twenty_inches", tmpFuelLoading * 2000f);
			fuelLoading += tmpFuelLoading;

			tmpFuelLoading = Math.max(0f, node.getFloatValue("greater_than_twenty_inches"));
			node.putValue("fuel_loading_greater_than_twenty_inches", tmpFuelLoading * 2000f);
			fuelLoading += tmpFuelLoading;

			// SOUND/ROTTEN inputs are in tons/acre; each size class is stored as lb/acre (x2000),
			// and the running sum is also kept in tons/acre and scaled only here, so fuelLoading
			// must never be added after its own x2000.
			node.putValue("fuel_loading", fuelLoading * 2000f);
		}
	}

	/**
	 * Calculator for MOSS and LICHEN nodes
	 */
	@HandlesNodes({ "LICHEN", "MOSS" })
	public static class MossLichenNodeCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			try {
				float depth = node.getFloatValue("depth");
				float percentCover = node.getFloatValue("percent_cover") * 0.01f;
				float fuelLoading = 0f;
				float fuelLoadingFlameAvailable = 0f;
				float maxFlameLoading = 0f;

				float bulkDensity = 0;
				if (node.getNodeID() == FuelbedNode.NodeID.LICHEN) {
					bulkDensity = LichenIV.getInstance(1).BD;

					maxFlameLoading = LichenIV.getInstance(1).MaxFlameW;
				} else {
					int type = node.getIntValue("type");
					// MOSS with no valid type writes nothing; LICHEN always reads table row 1.
					if (type < 1) {
						return;
					}
					bulkDensity = MossIV.getInstance(type).BD;

					maxFlameLoading = MossIV.getInstance(type).MaxFlameW;
				}
				if (node.contentKeyExists("loading")) {
					// Convert loading from tons/acre to lb/acre
					fuelLoading = node.getFloatValue("loading") * 2000f;
				} else {
					fuelLoading = depth * percentCover * bulkDensity;
				}
				// Flame-available loading is the loading capped at the table maximum, e.g. min(5,
				// 8) = 5.
				fuelLoadingFlameAvailable = Math.min(maxFlameLoading, fuelLoading);

				node.putValue("fuel_loading", fuelLoading);
				node.putValue("fuel_loading_flame_available", fuelLoadingFlameAvailable);
				node.putValue("max_flame_loading", maxFlameLoading);
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	/**
	 * Calculator for LITTER nodes
	 */
	@HandlesNodes({ "LITTER" })
	public static class LitterNodeCalculator extends LitterNodeVisitorBase {
		/**
		 * Handle common calculations for all types of litter.
		 * 
		 * @param node The current node
		 * @param litterVars The current LitterIV object in effect
		 * @param litterTypeName The name of the litter type
		 * @param relativeCover The relative cover fraction of the litter type
		 */
		@Override
		protected void visitLitterType(FuelbedNode node, LitterIV litterVars, String litterTypeName, float relativeCover)
				throws NodeVisitorException {

			float localLoading = 0f;
			float percentCover = node.getFloatValue("percent_cover") * 0.01f;
			if (node.contentKeyExists("loading")) {
				// Convert loading from tons/acre to lb/acre
				// With a given loading, each type gets its share of the node total by relative cover.
				localLoading = node.getFloatValue("loading") * 2000f * relativeCover;
				fuelLoading += localLoading;
			} else {
				// Note % to fraction conversion here
				localLoading = litterVars.BD * depth * relativeCover * percentCover;
				fuelLoading += (litterVars.BD * depth * relativeCover * percentCover);
			}

			node.putValue("fuel_loading_" + litterTypeName, localLoading);

			// The type's flame-available loading is its loading capped at its MaxFlameWL.
			float fuelLoadingFlameAvailableType = Math.min(litterVars.MaxFlameWL, localLoading);

			fuelLoadingFlameAvailable += fuelLoadingFlameAvailableType;

			node.putValue("fuel_loading_flame_available_" + litterTypeName, fuelLoadingFlameAvailableType);

			maxFlameLoading += (litterVars.MaxFlameWL * relativeCover);
		}

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			fuelLoading = fuelLoadingFlameAvailable = maxFlameLoading = 0;
			depth = node.getFloatValue("depth");

			visitAllLitterTypes(node);

			node.putValue("fuel_loading", fuelLoading);
			node.putValue("fuel_loading_flame_available", fuelLoadingFlameAvailable);
			node.putValue("max_flame_loading", maxFlameLoading);
		}

		private float depth; // Depth of all litter types to be considered
		private float fuelLoading;
		float fuelLoadingFlameAvailable;
		float maxFlameLoading;
	}

	/**
	 * Calculator for MOSS_LICHEN_LITTER nodes
	 */
	@HandlesNodes({ "MOSS_LICHEN_LITTER" })
	public static class LLMCalculator extends NoSpeciesNodeVisitor {

		private float totalFuelLoading;
		private float maxFlameLoading;

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {

			totalFuelLoading = maxFlameLoading = 0;
			for (FuelbedNode child : node.getChildren()) {
				totalFuelLoading += Util.tryGet(child, "fuel_loading");
			}
			// Skips the weighting when the children total zero, so the division below never
			// divides by zero; max_flame_loading is then 0.
			if (totalFuelLoading > 0.0) {

				for (FuelbedNode child : node.getChildren()) {
					// Each child's max flame loading is weighted by its share of the summed
					// loading. Children of 30 and 70 lb/acre with maxima 10 and 20 give 0.3*10 +
					// 0.7*20 = 17.
					maxFlameLoading += Util.tryGet(child, "max_flame_loading")
							* (Util.tryGet(child, "fuel_loading") / totalFuelLoading);
				}
			}

			node.putValue("max_flame_loading", maxFlameLoading);
		}
	}

	/**
	 * Calculator for PILES nodes
	 */
	@HandlesNodes({ "PILES" })
	public static class WoodyAccumulationsCalculator extends NoSpeciesNodeVisitor {

		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			float cleanLoading = node.getFloatValue("clean_loading") * 2000f;
			float dirtyLoading = node.getFloatValue("dirty_loading") * 2000f;
			// Pile inputs are converted from tons/acre to lb/acre and overwrite the input keys
			// with the converted values, so running this again would multiply them again.
			float vdirty_loading = node.getFloatValue("verydirty_loading") * 2000f;

			float pileLoading = cleanLoading + dirtyLoading + vdirty_loading;
			node.putValue("fuel_loading", pileLoading);
			node.putValue("clean_loading", cleanLoading);
			node.putValue("dirty_loading", dirtyLoading);
			node.putValue("vdirty_loading", vdirty_loading);
		}
	}

	/**
	 * Calculator for STUMPS (SOUND, ROTTEN, and LP) nodes Uses
	 * SimpleSpeciesNodeVisitor to summate species partical densities based on node
	 * ID and decay condition (ROTTEN or SOUND).
	 */
	@HandlesNodes({ "STUMPS_SOUND", "STUMPS_ROTTEN", "STUMPS_LP" })
	public static class StumpsCalculator extends SimpleSpeciesNodeVisitor {
		@Override
		public void visitSpecies(SpeciesIV speciesVars, int speciesOrdinal, FuelbedNode node)
				throws NodeVisitorException {
			float relativeCover = node.getFloatValue("relative_cover_" + speciesOrdinal);

			float particleDensity = 0.0f;
			switch (node.getNodeID()) {
			case STUMPS_SOUND:
				particleDensity = speciesVars.PDWood;
				break;

			case STUMPS_ROTTEN:
			case STUMPS_LP:
				particleDensity = speciesVars.PDRotten;
				break;
			}
			// Accumulates the cover-weighted particle density; STUMPS_LP uses the rotten density.
			// Covers of 60 and 40 with densities 30 and 20 give 26.
			weightedSumPD += relativeCover * 0.01f * particleDensity;
		}

		/** Go ahead and move all the calculation work here that we can. */
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {

			float diameter = node.getFloatValue("diameter");
			float height = node.getFloatValue("height");
			float density = node.getFloatValue("stem_density");

			diameter *= 0.083333f; // convert inches to feet.
			// Cylinder volume pi/4 * d^2 * h per stump, times stems and weighted density.
			float fuelLoading = 0.25f * (float) (Math.PI * Util.pow(diameter, 2.0)) * height * density * weightedSumPD;
			node.putValue("fuel_loading", fuelLoading);
			// Reset so the next stumps node starts a fresh weighted sum.
			weightedSumPD = 0.0f;
		}

		float weightedSumPD = 0.0f;

	}

	/**
	 * Summation fuel loading load calculation for categories including
	 * fuel_loading_flame_available.
	 */
	@HandlesNodes(value = { "TREES", "SNAGS", "CANOPY", "DUFF", "GROUND_FUEL", "NON_WOODY", "MOSS_LICHEN_LITTER",
			"WOODY_ACCUM" })
	public static class FLSummationNodeVisitor extends SummationNodeVisitor {

		/**
		 * @see com.belronia.fuelbed.helpers.SummationNodeVisitor.getContentNames
		 */
		@Override
		public List<String> getContentNames() {
			return Arrays.asList("fuel_loading", "fuel_loading_flame_available");
		}
	}

	/**
	 * Specialized summation for above ground load categories.
	 */
	@HandlesNodes(value = { "TREES", "SNAGS", "CANOPY" })
	public static class AGFLSummationNodeVisitor extends SummationNodeVisitor {

		/**
		 * @see com.belronia.fuelbed.helpers.SummationNodeVisitor.getContentNames
		 */
		@Override
		public List<String> getContentNames() {
			return Arrays.asList("above_ground_fuel_loading");
		}
	}

	/**
	 * Specialized summation for woody nodes.
	 */
	@HandlesNodes("WOODY")
	public static class WoodyNodeVisitor extends SummationNodeVisitor {
		@Override
		public List<String> getContentNames() {
			return Arrays.asList("fuel_loading");
		}

		@Override
		public List<FuelbedNode.NodeID> getChildIDs() {
			// Limits the summation to the SOUND and ROTTEN children.
			return Arrays.asList(FuelbedNode.NodeID.SOUND, FuelbedNode.NodeID.ROTTEN);
		}
	}

	/**
	 * Just does the command line handling.
	 * 
	 * @param args The command line arguments
	 */
	public static void main(String[] args) {
		new FuelLoadingCalc().cmdMain(args, "fuel_loading");
	}
}
