/*
 * Runs the tester calculators through CalcRunner.main on the sample fuelbeds in test/data and
 * checks the finding lines they write. It also runs the Summarizer over the same samples and
 * checks its report. The findings helper builds the command line with a fresh output file in the
 * JUnit temp directory and appends the caller's options. It keeps only lines starting with "[", so
 * headers and banners are dropped. Every test expects exactly one inaccuracy, fuelbed 1001's flame
 * length.
 */
package com.belronia.fuelbed.calculators.testers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronia.fuelbed.FuelbedParameters;
import com.belronia.fuelbed.util.CalcRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The testers compare the sample fuelbeds' results with fccs_summary_calculations.csv, where one
 * value (fuelbed 1001's flame length) is deliberately off.
 */
public class TestersTest {
	/**
	 * An inaccurate finding carries "-->" where an accurate one carries ACCURATE, as the strings
	 * in these tests show, so this prefix matches only the deliberate line.
	 */
	private static final String DELIBERATE = "[1001] SURFACE_FIRE_BEHAVIOR.flame_length --> ";

	@TempDir
	Path dir;

	private List<String> findings(String... args) throws IOException {
		Path out = dir.resolve("out.txt");
		// The data directory and output file come first, and the caller's -c and -p options follow
		// them.
		List<String> all = new ArrayList<String>(Arrays.asList("-d", "test/data", "-o", out.toString()));
		all.addAll(Arrays.asList(args));
		CalcRunner.main(all.toArray(new String[0]));
		// The file is read only after main returns, so findings sees the whole run.
		return Files.readAllLines(out).stream().filter(l -> l.startsWith("[")).collect(Collectors.toList());
	}

	/**
	 * Each row gives a tester, one value it must report as ACCURATE, and the total number of
	 * finding lines expected with showAll=true.
	 */
	@ParameterizedTest
	@CsvSource({"LOADING_TEST, LITTER.fuel_loading, 54", "AFP_TEST, AVAILABLE_FUEL_POTENTIAL.flame_available, 12",
			"SFB_TEST, SURFACE_FIRE_BEHAVIOR.rate_of_spread, 21", "CFP_TEST, CROWN_FIRE_BEHAVIOR.summary_potential, 12",
			"CROSSWALK_TEST, CROSSWALK.scott_burgan_40, 6"})
	public void testerChecksEveryFuelbedAgainstExpectedResults(String tester, String checked, int count) throws IOException {
		// showAll=true makes accurate findings print too; the default run in the next test yields
		// only the one inaccurate line.
		List<String> lines = findings("-c", tester, "-p", "showAll=true");
		assertEquals(count, lines.size());
		// The checked value must be ACCURATE exactly three times, once for each sample fuelbed
		// 1001, 1002 and 1003.
		assertEquals(3, lines.stream().filter(l -> l.contains(" " + checked + " ACCURATE ")).count());
		// The deliberate flame-length line is expected from SFB_TEST alone, and from no other
		// tester.
		assertEquals(tester.equals("SFB_TEST") ? 1 : 0, lines.stream().filter(l -> l.startsWith(DELIBERATE)).count());
	}

	@Test
	public void allTestsShowsOnlyTheInaccuracyByDefault() throws IOException {
		List<String> lines = findings("-c", "ALLTESTS");
		assertEquals(1, lines.size());
		// \Q and \E quote the prefix so its brackets and dots match literally; the computed value
		// must start with 4.99, followed by the expected 6.5 in parentheses.
		assertTrue(lines.get(0).matches("\\Q" + DELIBERATE + "\\E4\\.99\\d* \\(6\\.5\\)"), lines.get(0));
	}

	@Test
	public void summarizerReportsTheDeliberateInaccuracyAndNothingElse() throws IOException {
		// beside the samples, enough non-fuelbed files that CalcRunner's skip lines pass 1024 bytes
		Path junk = Files.createDirectory(dir.resolve("junk"));
		for (int i = 0; i < 50; i++)
			Files.writeString(junk.resolve("junk" + i + ".xml"), "<x/>");
		Path out = dir.resolve("report.txt");
		// assertTimeoutPreemptively runs the constructor on another thread and fails after 30
		// seconds, so a hang over the many skipped files fails the test instead of stalling it.
		Summarizer summarizer = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new Summarizer(new String[] {
				"-d", "test/data", junk.toString(), "-o", out.toString()}, new String[] {
				"LOADING_TEST", "AFP_TEST", "SFB_TEST", "CFP_TEST", "CROSSWALK_TEST"}));
		String report = new String(Files.readAllBytes(out));
		// One inaccuracy among 127 findings is 0.787%, which the report rounds to 0.8%.
		assertTrue(report.contains("1 total inaccuracies, out of 127 findings (0.8% inaccurate)"), report);
		assertTrue(report.contains("1 discrepancies over threshold"), report);
		// (?s) lets .* span lines; the report must end with the flame-length entry followed only
		// by whitespace, so no other discrepancy may come after it.
		assertTrue(report.matches("(?s).*FB 1001, SURFACE_FIRE_BEHAVIOR.flame_length: +4\\.99\\d* +\\(6\\.5\\)\\s*"), report);

		// the share of inaccurate findings is taken of all findings
		HashMap<String, List<Reporter.Finding>> good = new HashMap<String, List<Reporter.Finding>>();
		HashMap<String, List<Reporter.Finding>> bad = new HashMap<String, List<Reporter.Finding>>();
		// Finding is created with summarizer.new, so it is an inner class and needs the summarizer
		// built above as its enclosing instance.
		good.put("LITTER", Arrays.asList(summarizer.new Finding("LITTER", "[1] LITTER.fuel_loading ACCURATE 1.0 (1.0) [1.0]")));
		bad.put("LITTER", Arrays.asList(summarizer.new Finding("LITTER", "[1] LITTER.fuel_loading --> 9.0 (1.0) [1.0]")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		summarizer.generateReport(good, bad, new FuelbedParameters(), new PrintStream(bytes));
		// One bad finding beside one good one gives 1 of 2, printed as 50.0%.
		assertTrue(bytes.toString().contains("1 total inaccuracies, out of 2 findings (50.0% inaccurate)"), bytes.toString());
	}
}
