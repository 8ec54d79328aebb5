package com.belronia.fuelbed.calculators;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Reads one row from each of two lookup tables by key and checks its fields: the species row for
 * key 183424 and moisture scenario 1. The seven moistures are compared as one array, so a mismatch
 * shows every field at once.
 */
public class LookupTablesTest {
	@Test
	public void speciesRowIsReadFromItsTable() throws Exception {
		SpeciesIV species = SpeciesIV.getInstance(183424);
		assertEquals("Pseudotsuga menziesii", species.ScientificName);
		assertEquals(2f, species.FlammID);
		assertEquals(2, (int) species.treeBioEqID);
		assertEquals("Douglas-fir", species.CommonName);
	}

	@Test
	public void moistureScenarioReadsTheSevenMoistures() throws Exception {
		MoistureScenario ms = MoistureScenario.getInstance(1);
		assertArrayEquals(new float[] { 6, 7, 8, 7, 60, 90, 100 }, new float[] { ms.oneHourFM, ms.tenHourFM,
				ms.hundredHourFM, ms.wAvgWoodyFM, ms.liveNonWoodyFM, ms.liveShrubFM, ms.crownFM });
	}
}
