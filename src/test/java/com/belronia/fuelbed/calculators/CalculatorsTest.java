/*
 * Runs one calculator at a time, requirements included, on a freshly read forest sample, so no
 * value carries over between tests. Exact figures are checked with near, which uses a relative
 * tolerance. Values not worked out by hand are only checked with positive, for presence, sign and
 * finiteness. Figures shared between tests line up: the 3320 litter, 3460 moss-lichen-litter,
 * 14400 upper duff and 25400 sound wood loadings come from the loading test and reappear in the
 * SV, PR, AFP and TC checks. A few tests edit the tree in memory, or write an edited copy of the
 * sample, and then run a calculator directly.
 */
package com.belronia.fuelbed.calculators;

import static com.belronia.fuelbed.FuelbedNode.NodeID.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.util.CalcRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Each job of CalcRunner's -c names on the forest sample (fuelbed 1001), as runCalcs joins them:
 * the calculator from its name, then Fuelbed.performOperation. Expected values are worked by hand
 * from the sample and the lookup tables.
 */
public class CalculatorsTest {
	/**
	 * Turns the job name into its calculator as CalcRunner does, then runs it with its
	 * requirements. If performOperation reports failure, the assertion message names the job.
	 */
	private static Fuelbed run(String calcName) throws Exception {
		Fuelbed fb = new Fuelbed(new File("test/data/fuelbed_1001_forest.xml"));
		FuelbedVisitor calc = CalcRunner.CalculatorSet.calculatorsFromNames(new String[] { calcName }, System.out)[0];
		assertTrue(fb.performOperation(calc), calcName);
		return fb;
	}

	private static void near(double expected, Fuelbed fb, FuelbedNode.NodeID id, String name) throws Exception {
		// The tolerance is 1e-5 of the expected value plus 1e-6, so an expected 0 still allows
		// float rounding. For example, 3320 allows about 0.0332.
		assertEquals(expected, fb.findNode(id).getFloatValue(name), Math.abs(expected) * 1e-5 + 1e-6, id + "." + name);
	}

	/** The named values exist, are finite and positive. */
	private static void positive(Fuelbed fb, FuelbedNode.NodeID id, String... names) throws Exception {
		for (String name : names) {
			float v = fb.findNode(id).getFloatValue(name);
			// v > 0 is already false for NaN, so Float.isFinite adds only the check against
			// infinity.
			assertTrue(v > 0 && Float.isFinite(v), id + "." + name + " = " + v);
		}
	}

	@Test
	public void loadingFromDepthCoverAndBulkDensity() throws Exception {
		Fuelbed fb = run("LOADING");
		// litter BD * depth 1 * relative cover * cover 0.8
		near(1440, fb, LITTER, "fuel_loading_long_needle_pine");
		near(1680, fb, LITTER, "fuel_loading_other_conifer");
		near(200, fb, LITTER, "fuel_loading_broadleaf_deciduous");
		// The total is the sum of the three types: 1440 + 1680 + 200 = 3320.
		near(3320, fb, LITTER, "fuel_loading");
		// each type capped by its own loading (1640 with the running total, visited after 200)
		near(1440, fb, LITTER, "fuel_loading_flame_available_long_needle_pine");
		near(3320, fb, LITTER, "fuel_loading_flame_available");
		// The three terms are 1800 + 600 + 220 = 2620, the litter flame maximum that is weighted
		// again below.
		near(3000 * 0.6 + 2000 * 0.3 + 2200 * 0.1, fb, LITTER, "max_flame_loading");
		// Moss gives 125 and lichen gives 15, which with litter's 3320 make the 3460 checked
		// below.
		near(2500 * 0.5 * 0.1, fb, MOSS, "fuel_loading");
		near(1000 * 0.3 * 0.05, fb, LICHEN, "fuel_loading");
		near(3460, fb, MOSS_LICHEN_LITTER, "fuel_loading");
		// A loading-weighted mean of the flame maxima: litter's 2620 weighted by 3320, moss's 1000
		// by 125 and lichen's 800 by 15, all over the combined 3460.
		near((2620 * 3320 + 1000 * 125 + 800 * 15) / 3460.0, fb, MOSS_LICHEN_LITTER, "max_flame_loading");
		// Upper duff is 14400 and lower duff is 24000 × 1.5 × 0.7 = 25200, which sum to the 39600
		// duff total.
		near(18000 * 1 * 0.8, fb, DUFF_UPPER, "fuel_loading");
		near(24000 * 1.5 * 0.7, fb, DUFF_LOWER, "fuel_loading");
		near(39600, fb, DUFF, "fuel_loading");
		// 0.5 + 1.2 + 2 + 3 + 4 + 2 = 12.7, and 12.7 × 2000 = 25400, the sound-wood figure the
		// total-carbon test adds back.
		near((0.5 + 1.2 + 2 + 3 + 4 + 2) * 2000, fb, SOUND, "fuel_loading");
		// 3.5 × 2000 = 7000, the pile loading that smolder_available later takes 0.3 of.
		near(3.5 * 2000, fb, PILES, "fuel_loading");
		near(0.3 * 2000, fb, NON_WOODY_PRIMARY, "fuel_loading");
		positive(fb, ROOT, "total_aboveground_fuel_loading", "total_available_fuel_loading");
		positive(fb, CANOPY, "fuel_loading", "above_ground_fuel_loading");
		positive(fb, SHRUBS, "fuel_loading");
		// a ring of 1.5 ft around the 14 in mean stem (overstory and midstory by stem density), 3 in
		// deep: the outer cylinder less the stem, 20 per acre, bulk density 6
		double d = 14 * 0.083333;
		// With d ≈ 1.1667 ft, (3 + d)² − d² = 9 + 6d ≈ 16.0. That gives π × 0.25 × 16.0 / 4 ≈
		// 3.1416 per stem, and × 20 × 6 ≈ 377.
		near(Math.PI * 3 * 0.083333 * ((3 + d) * (3 + d) - d * d) / 4 * 20 * 6, fb, BASAL_ACCUM, "fuel_loading");
	}

	@Test
	public void givenLitterLoadingIsSharedByRelativeCover() throws Exception {
		// 1.66 t/ac = 3320 lb/ac, shared 60/30/10; each share is below its type's flame maximum
		File file = File.createTempFile("fuelbed_1001", ".xml");
		file.deleteOnExit();
		// The loading element is inserted first inside litter in a temporary copy, and
		// FuelLoadingCalc then runs directly on that copy rather than through run.
		Files.writeString(file.toPath(), Files.readString(Path.of("test/data/fuelbed_1001_forest.xml"))
				.replace("<litter>", "<litter><loading>1.66</loading>"));
		Fuelbed fb = new Fuelbed(file);
		assertTrue(fb.performOperation(new FuelLoadingCalc()));
		near(3320, fb, LITTER, "fuel_loading");
		// The other conifer share is 0.3 of 3320, which is 996.
		near(3320 * 0.3, fb, LITTER, "fuel_loading_other_conifer");
		near(3320, fb, LITTER, "fuel_loading_flame_available");
	}

	@Test
	public void totalCarbonIsHalfOfSoundWoodAndFourTenthsOfTheRest() throws Exception {
		Fuelbed fb = run("TC");
		float total = fb.findNode(ROOT).getFloatValue("total_aboveground_fuel_loading");
		// total_aboveground_fuel_loading is read back rather than worked out. Taking 0.4 of all of
		// it plus another 0.1 of the 25400 sound wood makes sound wood count at 0.5 and everything
		// else at 0.4.
		near(0.4 * total + 0.1 * 25400, fb, ROOT, "total_carbon_loading");
	}

	@Test
	public void depthOfStrata() throws Exception {
		Fuelbed fb = run("DEPTH");
		near(2.5, fb, DUFF, "depth");
		near(1.8, fb, MOSS_LICHEN_LITTER, "depth");
		near(20 - 2, fb, LADDER_FUEL, "depth");
		near(3, fb, SHRUBS, "depth");
		near(1.5, fb, NON_WOODY, "depth");
		near(110 - 45, fb, OVERSTORY, "depth");
		near(110 - 3, fb, CANOPY, "depth");
		// Six inches in feet: 6 × 0.083333 ≈ 0.5.
		near(6 * 0.083333, fb, WOODY, "depth");
	}

	@Test
	public void percentCoverSumsLayersAndKeepsAGivenTotal() throws Exception {
		Fuelbed fb = run("PC");
		near(10 + 5 + 80, fb, MOSS_LICHEN_LITTER, "percent_cover");
		near(25 + 5, fb, NON_WOODY, "percent_cover");
		near(30 + 10, fb, SHRUBS, "percent_cover");
		// Tree cover stays at the 70 given in the sample rather than being summed from layers as
		// the three strata above are.
		near(70, fb, TREES, "total_percent_cover");
	}

	@Test
	public void surfaceToVolume() throws Exception {
		Fuelbed fb = run("SV");
		// SV by relative cover, weighted by litter's share of the moss-lichen-litter loading
		near((1600 * 0.6 + 2400 * 0.3 + 2800 * 0.1) * 3320 / 3460.0, fb, LITTER, "sv");
		for (FuelbedNode.NodeID id : new FuelbedNode.NodeID[] { SOUND, ROTTEN, WOODY, TREES, OVERSTORY,
				SHRUBS_PRIMARY, SHRUBS, NON_WOODY_PRIMARY, NON_WOODY, MOSS, LICHEN, MOSS_LICHEN_LITTER }) {
			positive(fb, id, "sv");
		}
		positive(fb, SHRUBS, "sv_adjusted");
	}

	@Test
	public void shrubSurfaceToVolumeWithNoShrubLoadingIsZero() throws Exception {
		// needle drape over a secondary layer alone, whose loading is 0
		Fuelbed fb = new Fuelbed(new File("test/data/fuelbed_1001_forest.xml"));
		// The tree is edited in memory before performOperation, so SVCalc and its requirements see
		// a shrub stratum with one layer whose loading is 0.
		fb.findNode(SHRUBS).getChildren().remove(fb.findNode(SHRUBS_PRIMARY));
		fb.findNode(SHRUBS_SECONDARY).putValue("loading", 0);
		assertTrue(fb.performOperation(new SVCalc()));
		// A NaN result fails near, because its difference from 0 is never within the tolerance.
		near(0, fb, SHRUBS_SECONDARY, "sv");
		near(0, fb, SHRUBS, "sv");
	}

	@Test
	public void packingRatio() throws Exception {
		Fuelbed fb = run("PR");
		// herb loading per square foot over height over the mean particle density (27 + 26) / 2
		near((0.3 * 2000 / 43560) / (26.5 * 1.5), fb, NON_WOODY_PRIMARY, "packing_ratio");
		// duff type 1 particle density 25, depth 1 inch
		near((14400 / 43560.0) / 25 / (1 / 12.0), fb, DUFF_UPPER, "packing_ratio");
		positive(fb, CANOPY, "packing_ratio");
		positive(fb, LITTER, "packing_ratio");
		positive(fb, MOSS_LICHEN_LITTER, "packing_ratio");
		positive(fb, SOUND, "weighted_mean");
	}

	@Test
	public void packingRatioOfAGroundLayerWithNoDepthIsZero() throws Exception {
		Fuelbed fb = new Fuelbed(new File("test/data/fuelbed_1001_forest.xml"));
		FuelbedNode.NodeID[] ids = { BASAL_ACCUM, MIDDENS, MOSS };
		for (FuelbedNode.NodeID id : ids) {
			// Depth is zeroed on three ground layers before PackingRatioCalc runs. Each must then
			// give exactly 0, not NaN, while the moss-lichen-litter stratum as a whole stays
			// positive.
			fb.findNode(id).putValue("depth", 0);
		}
		assertTrue(fb.performOperation(new PackingRatioCalc()));
		for (FuelbedNode.NodeID id : ids) {
			near(0, fb, id, "packing_ratio");
		}
		positive(fb, MOSS_LICHEN_LITTER, "packing_ratio");
	}

	@Test
	public void fuelAreaIndex() throws Exception {
		Fuelbed fb = run("FAI");
		positive(fb, CANOPY, "fuel_area_index", "flammable_FAI");
		positive(fb, OVERSTORY, "fuel_area_index", "accelerant_fuel_area_index");
		positive(fb, SOUND, "fuel_area_index", "fuel_area_index_zero_to_quarter_inch");
		positive(fb, LITTER, "fuel_area_index");
		positive(fb, MOSS_LICHEN_LITTER, "fuel_area_index");
	}

	@Test
	public void particleDensityWeightsWoodDensityByCover() throws Exception {
		Fuelbed fb = run("PD");
		// Sound wood is 15.6 + 12 = 27.6; rotten wood below is 9 + 9.5 = 18.5.
		near(0.6 * 26 + 0.4 * 30, fb, SOUND, "particle_density");
		near(0.5 * 18 + 0.5 * 19, fb, ROTTEN, "particle_density");
	}

	@Test
	public void particleVolumeIsLoadingOverDensity() throws Exception {
		Fuelbed fb = run("PV");
		// 21.6 + 5.2 = 26.8. Then 600 / 26.8 ≈ 22.39, and the non-woody total adds a further 100 /
		// 25 = 4.
		near(0.8 * 27 + 0.2 * 26, fb, NON_WOODY_PRIMARY, "pd_weighted_mean");
		near(600 / 26.8, fb, NON_WOODY_PRIMARY, "particle_volume");
		near(600 / 26.8 + 100 / 25.0, fb, NON_WOODY, "particle_volume");
		positive(fb, SHRUBS, "particle_volume");
	}

	@Test
	public void flammabilityWeighsSpeciesByCoverAndLiveShare() throws Exception {
		Fuelbed fb = run("FLAM");
		near(1.0 * 0.6 + 2 * 0.4, fb, NON_WOODY_PRIMARY, "flammability");
		near(2.0, fb, NON_WOODY_SECONDARY, "flammability");
		// (1.2 + 0.4) × 0.9 + 0.2 = 1.64.
		near((2 * 0.6 + 1 * 0.4) * 0.9 + 2 * 0.1, fb, SHRUBS_PRIMARY, "flammability");
		near(1, fb, WOODY, "flammability");
		near(1, fb, MOSS_LICHEN_LITTER, "flammability");
	}

	@Test
	public void availableFuelPotential() throws Exception {
		Fuelbed fb = run("AFP");
		positive(fb, AVAILABLE_FUEL_POTENTIAL, "flame_available", "smolder_available", "residual_available",
				"available_fuel_potential");
		positive(fb, CANOPY, "flammaable_overstory_foliage_twigs", "flammaable_understory_foliage_twigs");
		positive(fb, MOSS_LICHEN_LITTER, "flame_loading", "smolder_loading");
		// class 4: the duff (all in its top 4 in); class 5: the moss-lichen-litter loading above its
		// loading-weighted flame maxima, 0.2 of the 1-3 in wood and 0.3 of the piles
		double flame = (3000 * 1440 + 2000 * 1680 + 2200 * 200 + 1000 * 125 + 800 * 15) / 3460.0;
		// flame works out to 8,257,000 / 3460 ≈ 2386.4, so the moss-lichen-litter excess is about
		// 1073.6. The sum is then about 43573.6, and × 0.00005 the expected value is about 2.18.
		near((39600 + 3460 - flame + 0.2 * 4000 + 0.3 * 7000) * 0.0005 * 0.1, fb, AVAILABLE_FUEL_POTENTIAL,
				"smolder_available");
	}

	@Test
	public void combustibleCarbon() throws Exception {
		Fuelbed fb = run("CC");
		positive(fb, CANOPY, "carbon_overstory");
		positive(fb, SOUND, "carbon_zero_to_quarter_inch", "carbon__one_to_three_inches");
		positive(fb, MOSS_LICHEN_LITTER, "carbon_flame", "carbon_smolder");
		positive(fb, DUFF, "carbon_class4");
		positive(fb, NON_WOODY, "carbon_live", "carbon_dead");
		// carbon fraction 0.5 of twice the thousand-hour shell loading in tons, at 18.502 % and the rest of 52.8 %
		double shell = fb.findNode(SOUND).getFloatValue("thousand_hour_LT_half_inch_loading") * 0.001 * 0.5 * 0.01;
		// Both values scale the same shell figure, so together they make 52.8 of it.
		near(shell * 18.502, fb, SOUND, "carbon_thousand_hour_LT_half_inch_loading");
		near(shell * (52.8 - 18.502), fb, SOUND, "carbon_thousand_hour_LT_half_inch_remainder");
	}

	@Test
	public void calculatorMainReadsTheSamplesAndPrintsItsExtract() {
		PrintStream console = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to capture what DepthCalc.main prints. It is restored
		// in finally so that a failure cannot leave later tests writing into the buffer.
		System.setOut(new PrintStream(buf, true));
		try {
			DepthCalc.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String out = buf.toString();
		// Each line is a fuelbed number, NODE.name, "=" and the value, one per sample checked.
		assertTrue(out.contains("1001 DUFF.depth = 2.5"), out);
		assertTrue(out.contains("1002 SHRUBS.depth = 2.5"), out);
		assertTrue(out.contains("1003 NON_WOODY_PRIMARY.height = 1.5"), out);
	}
}
