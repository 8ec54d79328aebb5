/*
 * Runs whole jobs through CalcRunner's command line on the three samples in test/data. It reads
 * the lines EXTRACT writes to a temporary file and compares runs made with different -p
 * environment settings. Each distinct job and parameter list runs once and is kept in RUNS for all
 * tests, so no test may change a stored Run. The remaining tests build Fuelbeds directly to check
 * the litter means, a missing lichen table and SFBCalc_Benchmark's environment check.
 */
package com.belronia.fuelbed.calculators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedParameters;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.calculators.sfb.Litter;
import com.belronia.fuelbed.util.CalcRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;

/**
 * The SFB, CFP, CROSSWALK and ALL jobs through CalcRunner on the sample fuelbeds, read from the
 * lines EXTRACT prints, and the environment rules they rest on.
 */
public class SurfaceFireTest {
	/**
	 * The sample fuelbed numbers, each the first word of an EXTRACT key.
	 */
	private static final List<String> SAMPLES = List.of("1001", "1002", "1003");
	private static final String SFB = "SURFACE_FIRE_BEHAVIOR";
	/**
	 * Keyed by job name plus the printed parameter array, for example "SFB[windSpeed=880]". The
	 * plain "SFB[]" run is shared by two tests.
	 */
	private static final Map<String, Run> RUNS = new HashMap<String, Run>();

	/** The EXTRACT values of one run ("1001 NODE.name" to value) and its shared parameters. */
	private static class Run {
		final Map<String, Float> values = new HashMap<String, Float>();
		/**
		 * Read from the runner after runCalcs; it holds the parameters common to all fuelbeds of
		 * the run.
		 */
		FuelbedParameters params;

		float get(String fb, String node, String name) {
			// Joins the fuelbed and node with a space and the node and name with a dot, matching
			// the first two words of an EXTRACT line.
			Float value = values.get(fb + " " + node + "." + name);
			// A missing value fails here, with its key as the message, rather than as a
			// NullPointerException on unboxing.
			assertNotNull(value, fb + " " + node + "." + name);
			return value;
		}
	}

	/** Runs a job with -p options and EXTRACT of its result nodes; no calculator may abort. */
	private static Run run(String calc, String... params) {
		return RUNS.computeIfAbsent(calc + Arrays.toString(params), key -> {
			try {
				File out = File.createTempFile("sfb", ".txt");
				out.deleteOnExit();
				// extractNames lists what EXTRACT prints. Extra settings follow, each after its
				// own -p flag.
				List<String> args = new ArrayList<String>(List.of("-c", calc, "EXTRACT", "-d", "test/data", "-o",
						out.getPath(), "-p", "extractNames=ROOT,AVAILABLE_FUEL_POTENTIAL," + SFB
								+ ",CROWN_FIRE_BEHAVIOR,CROSSWALK,carbon_flame"));
				for (String p : params) {
					args.add("-p");
					args.add(p);
				}
				CalcRunner runner = CalcRunner.processCommandLine(args.toArray(new String[0]), null);
				runner.runCalcs();
				// Closing the saved stream flushes EXTRACT's output to the file before it is read
				// back.
				runner.getSavedOutStream().close();
				Run run = new Run();
				run.params = runner.getFbParams();
				for (String line : Files.readAllLines(out.toPath())) {
					// Any line containing ABORTED fails the run, with the cache key and that line
					// as the message.
					assertFalse(line.contains("ABORTED"), key + ": " + line);
					String[] words = line.split(" ");
					// Only lines of exactly four words with "=" third are kept. For example, "1001
					// ROOT.total_carbon_loading = 12.5" is stored under "1001
					// ROOT.total_carbon_loading"; all other lines are skipped.
					if (words.length == 4 && words[2].equals("=")) {
						run.values.put(words[0] + " " + words[1], Float.parseFloat(words[3]));
					}
				}
				return run;
			} catch (Exception e) {
				// Checked exceptions are wrapped because the computeIfAbsent function cannot throw
				// them.
				throw new RuntimeException(e);
			}
		});
	}

	private static void assertClose(float expected, float actual, String what) {
		// The tolerance is purely relative, so an expected 0 must be matched exactly.
		assertEquals(expected, actual, Math.abs(expected) * 1e-5f, what);
	}

	@Test
	public void sfbSpreadRisesWithWindAndSlopeAndFallsWithMoisture() {
		Run base = run("SFB");
		Run wind = run("SFB", "windSpeed=880");
		Run slope = run("SFB", "slope=60");
		Run moist = run("SFB", "moistureScenario=D4L4");
		for (String fb : SAMPLES) {
			float ros = base.get(fb, SFB, "rate_of_spread");
			assertTrue(wind.get(fb, SFB, "rate_of_spread") > ros, fb);
			assertTrue(slope.get(fb, SFB, "rate_of_spread") > ros, fb);
			assertTrue(moist.get(fb, SFB, "rate_of_spread") < ros, fb);
			// Every run, not only the base, must keep the rates finite and non-negative and the
			// four ratings within 0 to 9.
			for (Run run : List.of(base, wind, slope, moist)) {
				for (String name : List.of("rate_of_spread", "flame_length", "reaction_intensity")) {
					float value = run.get(fb, SFB, name);
					assertTrue(Float.isFinite(value) && value >= 0, fb + " " + name + " = " + value);
				}
				for (String name : List.of("reaction_potential", "spread_potential", "flame_length_potential",
						"surface_fire_potential")) {
					float value = run.get(fb, SFB, name);
					assertTrue(value >= 0 && value <= 9, fb + " " + name + " = " + value);
				}
			}
		}
	}

	@Test
	public void ratingsStopAtNineInAGale() {
		// a rating above 9 would spill into the next digit of fire_potential_code
		Run gale = run("SFB", "windSpeed=20000");
		// Wind 20000 is far above the 880 used elsewhere, so spread and flame length must read
		// exactly 9.
		assertEquals(9f, gale.get("1001", SFB, "spread_potential"));
		assertEquals(9f, gale.get("1001", SFB, "flame_length_potential"));
		assertTrue(gale.get("1001", SFB, "surface_fire_potential") <= 9);
	}

	@Test
	public void cfpOutsideTheBenchmarkRatesTheBenchmarkAndKeepsTheUserEnvironmentAsAlt() {
		// Scenario 3 and wind 880 differ from the 1, 352 and 0 that the last test accepts as the
		// benchmark.
		Run cfp = run("CFP", "moistureScenarioID=3", "windSpeed=880");
		Run benchmark = run("SFB");
		Run user = run("SFB", "moistureScenarioID=3", "windSpeed=880");
		for (String fb : SAMPLES) {
			for (String name : List.of("rate_of_spread", "flame_length", "reaction_intensity", "heat_sink")) {
				// Plain names must match a default SFB run; the _alt names must match an SFB run
				// with the same user settings.
				assertClose(benchmark.get(fb, SFB, name), cfp.get(fb, SFB, name), fb + " " + name);
				assertClose(user.get(fb, SFB, name), cfp.get(fb, SFB, name + "_alt"), fb + " " + name + "_alt");
			}
		}
		// the benchmark re-run gives back the parameters all fuelbeds share
		assertEquals("880", cfp.params.getAsString("windSpeed"));
		assertEquals("3", cfp.params.getAsString("moistureScenarioID"));
		// slope was never given, so asking for it throws IllegalArgumentException instead of
		// returning a default.
		assertThrows(IllegalArgumentException.class, () -> cfp.params.getAsObject("slope"));
	}

	@Test
	public void crownFireHasNoNaNBelowFortyPercentTreeCover() {
		Run cfp = run("CFP");
		for (String fb : List.of("1002", "1003")) {
			for (String name : List.of("transmissivity_potential", "initiation_potential", "rate_of_spread_potential",
					"summary_potential")) {
				float value = cfp.get(fb, "CROWN_FIRE_BEHAVIOR", name);
				assertTrue(Float.isFinite(value), fb + " " + name + " = " + value);
			}
		}
	}

	@Test
	public void crownFireWithoutTreesIsZero() throws Exception {
		// the grassland sample without its pines: no upper stratum, so a canopy depth of 0
		File file = File.createTempFile("fuelbed_1003", ".xml");
		file.deleteOnExit();
		// (?s) lets the dot match newlines, and the greedy .* removes everything from the first
		// <canopy> to the last </canopy>, even across lines.
		Files.writeString(file.toPath(), Files.readString(Path.of("test/data/fuelbed_1003_grassland.xml"))
				.replaceAll("(?s)<canopy>.*</canopy>", ""));
		Fuelbed fb = new Fuelbed(file);
		// Runs directly on the edited copy; both potentials must be exactly 0.
		assertTrue(fb.performOperation(new CrownFirePotentialCalc()));
		for (String name : List.of("rate_of_spread_potential", "summary_potential")) {
			assertEquals(0f, fb.getFloatValue(FuelbedNode.NodeID.CROWN_FIRE_BEHAVIOR, name), name);
		}
	}

	@Test
	@DisabledOnOs(OS.WINDOWS)
	public void crosswalkMapsBothEnvironmentsToFuelModels() {
		Run crosswalk = run("CROSSWALK", "windSpeed=880");
		// Collects the model number of every ScottAndBurgan40 constant. The float result is cast
		// to int before the set lookup, so 102.0 matches 102.
		Set<Integer> sb40 = Arrays.stream(CrosswalkCalc.ScottAndBurgan40.values()).map(m -> m.modelNumber)
				.collect(Collectors.toSet());
		for (String fb : SAMPLES) {
			for (String suffix : List.of("", "_alt")) {
				float a13 = crosswalk.get(fb, "CROSSWALK", "anderson_13" + suffix);
				assertTrue(a13 >= 1 && a13 <= 13, fb + " anderson_13" + suffix + " = " + a13);
				assertTrue(sb40.contains((int) crosswalk.get(fb, "CROSSWALK", "scott_burgan_40" + suffix)), fb);
				// without the user environment's surface values the ratio is 0 / model 2
				assertTrue(crosswalk.get(fb, "CROSSWALK", "rate_of_spread_ratio" + suffix) > 0, fb + suffix);
			}
		}
	}

	@Test
	public void allRunsEveryCalculator() {
		// One value from each kind of job is checked for every sample.
		Run all = run("ALL");
		for (String fb : SAMPLES) {
			assertTrue(all.get(fb, "ROOT", "total_aboveground_fuel_loading") > 0, fb);
			assertTrue(all.get(fb, "ROOT", "total_carbon_loading") > 0, fb);
			assertTrue(all.get(fb, "MOSS_LICHEN_LITTER", "carbon_flame") > 0, fb);
			assertTrue(all.get(fb, "AVAILABLE_FUEL_POTENTIAL", "available_fuel_potential") >= 0, fb);
			assertTrue(all.get(fb, SFB, "rate_of_spread") > 0, fb);
			assertTrue(all.get(fb, "CROWN_FIRE_BEHAVIOR", "summary_potential") >= 0, fb);
			assertTrue(all.get(fb, "CROSSWALK", "anderson_13") >= 1, fb);
		}
	}

	@Test
	public void litterValuesAreMeansOverTheTypesByRelativeCover() throws Exception {
		// 1001: long needle pine 60, other conifer 30, broadleaf deciduous 10 (litter_ivDB.csv)
		Fuelbed fb = new Fuelbed(new File("test/data/fuelbed_1001_forest.xml"));
		assertTrue(fb.performOperation(new FuelLoadingCalc()));
		Litter litter = new Litter(fb);
		// Weighted 0.6, 0.3 and 0.1: 5280 + 2550 + 820 = 8650 for heat content, and 0.9 + 0.9 +
		// 0.18 = 1.98 for the packing ratio.
		assertEquals(0.6f * 8800 + 0.3f * 8500 + 0.1f * 8200, litter.getHeatContent(), 0.01f);
		assertEquals(0.6f * 1.5f + 0.3f * 3 + 0.1f * 1.8f, litter.getRelativePackingRatio(), 1e-5f);
	}

	@Test
	public void lichenTablesWithoutTypeOneLeaveLichenOutOfTheSurfaceFire() throws Exception {
		// 1003 has litter but no lichen, so tables without the ground lichen row change nothing
		File grassland = new File("test/data/fuelbed_1003_grassland.xml");
		Fuelbed withLichen = new Fuelbed(grassland);
		assertTrue(withLichen.performOperation(new SFBCalc()));
		Fuelbed withoutLichen = new Fuelbed(grassland);
		ClassLoader loader = SurfaceFireTest.class.getClassLoader();
		// Returns null for lichen_ivDB.csv only, which is what CSVDict reports as a file not
		// found. Every other resource comes from the normal loader.
		FuelbedVisitor.setCsvLoader(new ClassLoader(loader) {
			@Override
			public InputStream getResourceAsStream(String name) {
				return name.equals("lichen_ivDB.csv") ? null : super.getResourceAsStream(name);
			}
		});
		// Row 1 is dropped from the cache so the next lookup goes back to the now-missing table.
		LichenIV.cache.remove(1);
		try {
			assertTrue(withoutLichen.performOperation(new SFBCalc()));
		} finally {
			// The original loader is restored in finally so later tests read the real tables.
			FuelbedVisitor.setCsvLoader(loader);
		}
		for (String name : List.of("llm_reaction_intensity", "rate_of_spread")) {
			assertEquals(withLichen.findNode(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR).getFloatValue(name),
					withoutLichen.findNode(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR).getFloatValue(name), name);
		}
	}

	@Test
	public void benchmarkEnvironmentIsAbsentOrBenchmarkParameters() throws Exception {
		Fuelbed fb = new Fuelbed(new File("test/data/fuelbed_1003_grassland.xml"));
		FuelbedParameters params = new FuelbedParameters();
		// Empty parameters count as the benchmark environment. So do scenario 1, wind 352 and
		// slope 0 given explicitly.
		fb.setParameters(params);
		assertTrue(SFBCalc_Benchmark.isBenchmarkEnvironment(fb));
		params.put("moistureScenarioID", "1");
		params.put("windSpeed", "352");
		params.put("slope", "0");
		assertTrue(SFBCalc_Benchmark.isBenchmarkEnvironment(fb));
		// Each case changes one setting alone and then restores it. 351 shows that the wind must
		// match exactly.
		for (String[] other : new String[][] { { "moistureScenarioID", "3" }, { "windSpeed", "351" }, { "slope", "5" } }) {
			String given = params.getAsString(other[0]);
			params.replace(other[0], other[1]);
			assertFalse(SFBCalc_Benchmark.isBenchmarkEnvironment(fb), other[0]);
			params.replace(other[0], given);
		}
	}
}
