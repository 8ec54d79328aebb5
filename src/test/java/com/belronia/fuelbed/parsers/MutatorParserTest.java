/*
 * Checks MutatorParser on step files written to a temp directory. Each line has the form "name |
 * steps", where steps is a bracketed list, a start:stop(:step) range, or a mix of both. The parse
 * helper writes the text and runs the parser. It then checks the boolean result against the
 * expected one. The tests cover sorting lines into environment, moisture and value mutators, the
 * shared step count, and error reporting that keeps reading after a bad line.
 */
package com.belronia.fuelbed.parsers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronia.fuelbed.FuelbedNode.NodeID;
import com.belronia.fuelbed.util.FBVar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MutatorParserTest {
	@TempDir
	Path dir;

	private MutatorParser parse(String text, boolean ok) throws Exception {
		Path file = Files.writeString(dir.resolve("steps.txt"), text);
		MutatorParser parser = new MutatorParser();
		// ok is the result the caller expects; the message supplier lists the parse errors and is
		// built only when the assertion fails.
		assertEquals(ok, parser.parse(file.toString()), () -> parser.getParseErrors().toString());
		return parser;
	}

	@Test
	public void stepFileIsSortedIntoEnvironmentMoistureAndValueMutators() throws Exception {
		// windSpeed mixes a single value with a range: 1 followed by 3:7:2 gives 1, 3, 5 and 7,
		// four values in all.
		MutatorParser parser = parse("windSpeed | [1,3:7:2]\nslope | [0:40:20]\noneHourFM | [4,6.5,9]\n"
				+ "canopy.trees.overstory.percent_cover | [10:30:10]\n", true);
		// The count is 3 although windSpeed has four values; here it matches the moisture and
		// value lines, which have three values each.
		assertEquals(3, parser.stepCount());

		List<Mutator> env = parser.getEnvMutators();
		assertEquals(2, env.size());
		// Wind speeds come back as floats scaled by 88: 1, 3, 5 and 7 become 88, 264, 440 and 616.
		// Slope stays integer.
		assertArrayEquals(new Number[] { 88f, 264f, 440f, 616f }, env.get(0).getStepValues());
		assertArrayEquals(new Number[] { 0, 20, 40 }, env.get(1).getStepValues());
		Map<String, FBVar.FBVariable> vars = new FBVar().getFBVars();
		// The environment mutators' ID is the OR of their variables' IDs, rendered as a string.
		assertEquals(vars.get("windSpeed").getID().or(vars.get("slope").getID()).toString(), Mutator.getMutatorID(env));

		Mutator moisture = parser.getMoistureMutators().get(0);
		assertEquals("oneHourFM", moisture.getName());
		// A list holding a decimal yields Float values for all of its items, 4 and 9 included.
		assertArrayEquals(new Number[] { 4f, 6.5f, 9f }, moisture.getStepValues());

		Mutator value = parser.getValueMutators().get(0);
		// The dotted path splits into the overstory node path and the parameter name after the
		// last dot; the line number counts from 1.
		assertEquals(NodeID.OVERSTORY.pathStr, value.getNodeId());
		assertEquals("percent_cover", value.getNodeParameterName());
		assertEquals(4, value.getLineNumber());
		assertArrayEquals(new Number[] { 10, 20, 30 }, value.getStepValues());
	}

	@Test
	public void environmentOnlyFileTakesTheFirstStepCount() throws Exception {
		// slope has two values and windSpeed [1:4] has four; with no value or moisture lines, the
		// count comes from the first line.
		assertEquals(2, parse("slope | [5,10]\nwindSpeed | [1:4]\n", true).stepCount());
	}

	@Test
	public void badFileReportsEveryError() throws Exception {
		// Five faults: an unknown name, a blank line, and 2:9:4, since 9 - 2 = 7 is not a multiple
		// of 4. Then oneHourFM has 2 steps while height [1:3] has 3.
		MutatorParser parser = parse("gustSpeed | [5]\n\nslope | [2:9:4]\noneHourFM | [4,6]\n"
				+ "canopy.trees.overstory.height | [1:3]\n", false);
		// The step mismatch takes two list entries: a header ending in a newline, then a
		// tab-indented line with the step count, the full path and the line number.
		assertEquals(List.of("Error: invalid parameter \"gustSpeed\". Line 1", "Error: invalid line \"\". Line 2",
				"Error: steps must divide evenly. Start = 2, Stop = 9, Step = 4",
				"Error: number of steps for all value items must be the same\n",
				"\tSteps = 3, FCCS_file.fuelbed.canopy.trees.overstory.height, Line# 5"), parser.getParseErrors());
		// After a failed parse the step count is 0.
		assertEquals(0, parser.stepCount());
	}

	@Test
	public void badStepsAreErrorsAndLaterLinesAreStillRead() throws Exception {
		MutatorParser parser = parse("slope | [-5]\nwindSpeed | 5\noneHourFM | [4,]\nslope | [1.5:3]\nslope | [1:5:0]\n"
				+ "gustSpeed | [5]\n", false);
		// The bracket and format checks report the steps text without a line number. Exceptions
		// raised while parsing are caught and reported with their message and line: an empty list
		// item, a decimal in a range, which must be an integer, and a zero step, which divides by
		// zero.
		assertEquals(List.of("Error: invalid steps \"[-5]\"", "Error: invalid steps \"5\"",
				"Error: exception thrown -- empty String. Line 3",
				"Error: exception thrown -- For input string: \"1.5\". Line 4",
				"Error: exception thrown -- / by zero. Line 5", "Error: invalid parameter \"gustSpeed\". Line 6"),
				parser.getParseErrors());
	}

	@Test
	public void missingFileIsAnError() {
		MutatorParser parser = new MutatorParser();
		// A missing file makes parse return false rather than throw, with the first error saying
		// the file does not exist.
		assertFalse(parser.parse(dir.resolve("none.txt").toString()));
		assertTrue(parser.getParseErrors().get(0).contains("does not exist"));
	}
}
