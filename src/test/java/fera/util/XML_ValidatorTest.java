/*
 * Checks the XML validator through its command-line entry point and through validator instances,
 * capturing everything printed to standard output and matching the verdict lines and error
 * messages. Fixture files come from one test resource directory.
 */
package fera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class XML_ValidatorTest {
	private static final String DIR = "src/test/resources/fera/util/";

	/** Returns what the action printed. */
	private static String printed(Runnable action) {
		// The finally block restores the saved stream even when the action throws, so a failed
		// assertion inside the action cannot leave later tests printing into this buffer.
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setOut(saved);
		}
		return out.toString();
	}

	private static String run(String... args) {
		return printed(() -> XML_Validator.main(args));
	}

	@Test
	public void defaultSchemaAcceptsCurrentFuelbed() {
		assertTrue(run(DIR + "fuelbed_v3.xml").contains("All 1 files are valid!"));
	}

	@Test
	public void misplacedElementIsReportedInvalid() {
		XML_Validator validator = XML_Validator.createDefaultValidator();
		// The assertion runs inside the capture so the line that validate prints is recorded; it
		// must then equal the path, the INVALID marker and the stored last error.
		String out = printed(() -> assertFalse(validator.validate(DIR + "misplaced.xml")));
		String message = validator.GetLastValidationError();
		assertTrue(message.contains("'overstory'"), message);
		assertEquals(DIR + "misplaced.xml is INVALID! :: " + message, out.trim());
	}

	@Test
	public void v2SchemaAcceptsVersion2Fuelbed() {
		assertTrue(run("-v", DIR + "fuelbed_v2.xml").contains("All 1 files are valid!"));
	}

	@Test
	public void schemaFileOnDiskIsUsed() {
		// Both fuelbeds are checked against one schema file: version 3 must be reported invalid
		// and version 2 must not.
		String printed = run("-s", "src/main/resources/cash2.xsd", DIR + "fuelbed_v2.xml", DIR + "fuelbed_v3.xml");
		assertTrue(printed.contains(DIR + "fuelbed_v3.xml is INVALID!"), printed);
		assertFalse(printed.contains("fuelbed_v2.xml is INVALID!"), printed);
	}

	/** A missing schema file, or a schema switch with no path, is reported and nothing is validated. */
	@Test
	public void missingSchemaFileIsAnErrorNotACrash() {
		XML_Validator validator = XML_Validator.createCustomValidator(DIR + "none.xsd");
		String printed = printed(() -> assertFalse(validator.validate(DIR + "fuelbed_v3.xml")));
		assertTrue(printed.contains("Unable to locate schema file : " + DIR + "none.xsd"), printed);
		printed = run("-s", DIR + "none.xsd", DIR + "fuelbed_v3.xml");
		assertTrue(printed.contains("Unable to locate specified schema file : " + DIR + "none.xsd"), printed);
		assertTrue(printed.contains("Use to validate Fuelbed xml files"), printed);
		// A trailing schema switch with no path still produces the usage text.
		assertTrue(run(DIR + "fuelbed_v3.xml", "-s").contains("Use to validate Fuelbed xml files"));
	}
}
