/*
 * Runs CalcRunner.main as a command line over the sample fuelbeds and checks the text it writes to
 * the -o file. The run helper appends -o to the caller's options and reads the whole file back.
 * The value helper finds the first EXTRACT line for a key and parses the number after " = ". The
 * tests cover running every job, DUMP and EXTRACT output, fuelbed selection, moisture scenarios,
 * the quiet options, help, a bad calculator name, skipping non-fuelbed files, and reuse of
 * calculators across fuelbeds.
 */
package com.belronia.fuelbed.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as the README starts it: CalcRunner.main with its options, the run written to a
 * file with -o.
 */
public class CalcRunnerTest {
	/**
	 * One sample fuelbed, numbered 1001 as the output checks show, copied into their own
	 * directories by tests that build their own input.
	 */
	private static final Path FOREST = Path.of("test/data/fuelbed_1001_forest.xml");

	@TempDir
	Path tmp;

	private String run(String... args) throws Exception {
		Path out = tmp.resolve("out.txt");
		List<String> all = new ArrayList<>(Arrays.asList(args));
		// -o always goes last, after the caller's options, so every run writes to the same temp
		// file.
		all.addAll(List.of("-o", out.toString()));
		CalcRunner.main(all.toArray(new String[0]));
		return Files.readString(out);
	}

	/** The value of an EXTRACT line "&lt;fb&gt; NODE.name = value". */
	private static float value(String out, String key) {
		// key.length() + 3 skips the key and " = "; a missing key fails with the whole output in
		// the message.
		return out.lines().filter(l -> l.startsWith(key + " = ")).map(l -> Float.parseFloat(l.substring(key.length() + 3)))
				.findFirst().orElseThrow(() -> new AssertionError("no " + key + " in\n" + out));
	}

	@Test
	public void everyJobRunsOnEverySample() throws Exception {
		// Job names follow -c up to the next option; all twelve run on each sample.
		String out = run("-c", "LOADING", "TC", "DEPTH", "PC", "SV", "PR", "FAI", "PD", "PV", "FLAM", "AFP", "CC",
				"-d", "test/data");
		for (String fb : new String[] { "1001", "1002", "1003" }) {
			assertTrue(out.contains("---------- FUELBED " + fb + " ---------"), out);
		}
		// Banners are indented five spaces and name the calculator class, here the one behind CC.
		assertTrue(out.contains("     PERFORMING CombustibleCarbonCalc"), out);
		assertFalse(out.contains("ABORTED"), out);
		// No sample may abort a calculation or be skipped as an invalid fuelbed.
		assertFalse(out.contains("skipping"), out);
	}

	@Test
	public void dumpPrintsEveryNodeWithItsValues() throws Exception {
		// DUMP indents four spaces per tree level: ROOT at 0, NON_WOODY at 4, and NON_WOODY's
		// values at 8.
		String out = run("-c", "DUMP", "-d", "test/data", "-p", "fuelbedNumbers=1003");
		assertTrue(out.contains(">>> NODE: ROOT <<<"), out);
		assertTrue(out.contains("    >>> NODE: NON_WOODY <<<"), out);
		assertTrue(out.contains("        loading = 0.6"), out);
		assertTrue(out.contains(">>> NODE: LITTER <<<"), out);
	}

	@Test
	public void extractPrintsTheNamedValuesAndWholeNodes() throws Exception {
		// Several -p options may be given; extractNames takes a comma-separated list mixing value
		// names and node names.
		String out = run("-c", "LOADING", "EXTRACT", "-d", "test/data", "-p", "fuelbedNumbers=1003", "-p",
				"extractNames=exact, fuel_loading, MOSS_LICHEN_LITTER");
		// grass litter: BD 1500 * depth 0.4 * cover 0.4
		assertEquals(240, value(out, "1003 LITTER.fuel_loading"), 0.01);
		assertEquals(1200, value(out, "1003 NON_WOODY_PRIMARY.fuel_loading"), 0.01);
		// A node name prints every value of that node, here the moss-lichen-litter flame loading.
		assertEquals(1500, value(out, "1003 MOSS_LICHEN_LITTER.max_flame_loading"), 0.01);
		// fuel_loading is matched as a whole name, so fuel_loading_grass must not be printed.
		assertFalse(out.contains("fuel_loading_grass"), out);
	}

	@Test
	public void fuelbedNumbersKeepsTheListedFuelbedsAndNamesTheMissing() throws Exception {
		// 9999 is not among the samples; the run still processes 1002 and lists the unmatched
		// number.
		String out = run("-c", "LOADING", "-d", "test/data", "-p", "fuelbedNumbers=1002,9999");
		assertTrue(out.contains("FUELBED 1002"), out);
		assertFalse(out.contains("FUELBED 1001"), out);
		assertFalse(out.contains("FUELBED 1003"), out);
		assertTrue(out.contains("fuelbeds not found: [9999]"), out);
	}

	@Test
	public void moistureScenarioByNameOrId() throws Exception {
		// Setting either the scenario name or its ID makes the run set the other and log it.
		String out = run("-c", "LOADING", "-d", "test/data", "-p", "moistureScenario=D4L4");
		assertTrue(out.contains("SET Fuelbed parameter: moistureScenarioID to 3"), out);
		out = run("-c", "LOADING", "-d", "test/data", "-p", "moistureScenarioID=2");
		assertTrue(out.contains("SET Fuelbed parameter: moistureScenario to D1L1"), out);
	}

	@Test
	public void showAllAndSuppressBlingQuietTheRun() throws Exception {
		// showAll=false drops both the fuelbed headers and the PERFORMING banners.
		String out = run("-c", "LOADING", "-d", "test/data", "-p", "showAll=false");
		assertFalse(out.contains("FUELBED"), out);
		assertFalse(out.contains("PERFORMING"), out);
		// suppressBling drops only the banners and keeps the fuelbed headers.
		out = run("-c", "LOADING", "-d", "test/data", "-p", "suppressBling=true");
		assertTrue(out.contains("FUELBED 1001"), out);
		assertFalse(out.contains("PERFORMING"), out);
	}

	@Test
	public void helpGoesToTheConsoleAndRunsNothing() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped to capture the help text; finally restores it even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			CalcRunner.main(new String[] { "-h", "-c", "LOADING", "-o", tmp.resolve("out.txt").toString() });
		} finally {
			System.setOut(console);
		}
		assertTrue(buf.toString().contains("usage: CalcRunner"), buf.toString());
		assertTrue(buf.toString().contains("LOADING"), buf.toString());
		// With -h nothing runs, so no output file is made despite -o.
		assertFalse(Files.exists(tmp.resolve("out.txt")));
	}

	@Test
	public void anUnknownCalculatorIsABadArgument() {
		// Calculator names are case-sensitive: "loading" is rejected and processCommandLine
		// returns null.
		assertNull(CalcRunner.processCommandLine(new String[] { "-c", "loading", "-d", "test/data" }, null));
	}

	@Test
	public void aFileThatIsNotAFuelbedIsSkipped() throws Exception {
		Path dir = Files.createDirectory(tmp.resolve("beds"));
		Files.copy(FOREST, dir.resolve("forest.xml"));
		Files.writeString(dir.resolve("notes.xml"), "not a fuelbed");
		String out = run("-c", "LOADING", "-d", dir.toString());
		// A file that fails to load as a fuelbed is skipped with a message, and the run goes on to
		// the next file without aborting.
		assertTrue(out.contains("skipping: notes.xml (not a valid fuelbed)"), out);
		assertTrue(out.contains("FUELBED 1001"), out);
		assertFalse(out.contains("ABORTED"), out);
	}

	/**
	 * The calculators named with -c are reused for every fuelbed: two copies of one fuelbed must
	 * give the same values (litter and moss-lichen-litter loadings, layer flammability, canopy
	 * flammable foliage, litter SV, sound-wood carbon).
	 */
	@Test
	public void identicalFuelbedsGiveIdenticalResults() throws Exception {
		// Both copies of the file print lines starting "1001 ".
		Path dir = Files.createDirectory(tmp.resolve("beds"));
		Files.copy(FOREST, dir.resolve("a.xml"));
		Files.copy(FOREST, dir.resolve("b.xml"));
		String out = run("-c", "LOADING", "SV", "FLAM", "AFP", "CC", "EXTRACT", "-d", dir.toString(), "-p",
				"extractNames=*", "-p", "showAll=false");
		List<String> lines = out.lines().filter(l -> l.startsWith("1001 ")).collect(Collectors.toList());
		// The first half of the lines comes from one copy and the second half from the other. The
		// halves must match line for line, which fails if a reused calculator carries state from
		// the first fuelbed into the second.
		int half = lines.size() / 2;
		assertEquals(lines.subList(0, half), lines.subList(half, lines.size()));
		String first = String.join("\n", lines.subList(0, half));
		// Names ending in " =" must match exactly rather than as the prefix of a longer name.
		// Requiring these names keeps the equality check from passing on output that lacks them.
		for (String name : new String[] { "CANOPY.flammaable_overstory_foliage_twigs", "SHRUBS_PRIMARY.flammability",
				"LITTER.fuel_loading_flame_available =", "LITTER.max_flame_loading",
				"MOSS_LICHEN_LITTER.max_flame_loading", "LITTER.sv =", "SOUND.carbon_zero_to_quarter_inch" }) {
			assertTrue(first.contains("1001 " + name), name);
		}
	}
}
