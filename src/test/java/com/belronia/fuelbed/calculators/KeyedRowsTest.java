/*
 * Checks three keyed row types. getInstance loads a table row by integer key. An unknown key
 * throws CSVDictException and leaves no cache entry. addRow files a caller-built row under a fresh
 * id, and getInstance then returns that same object. Each addRow case removes the ids it added
 * from the public static cache, so later lookups in other tests see only table rows.
 */
package com.belronia.fuelbed.calculators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronia.fuelbed.calculators.testers.SummaryCalculations;
import com.belronia.fuelbed.util.EFGMap;
import com.belronia.justice.csvdict.CSVDict;

import org.junit.jupiter.api.Test;

/** EFGMap, WoodyFuelAccumIV and SummaryCalculations: a table row by key, and custom rows from addRow. */
public class KeyedRowsTest {
	@Test
	public void emissionFactorGroupRowByMapId() throws Exception {
		EFGMap efg = EFGMap.getInstance(3);
		assertEquals("Big sagebrush", efg.srm_description);
		assertEquals(5f, efg.efg_natural);
		assertEquals(5f, efg.efg_activity);
	}

	@Test
	public void woodyFuelAccumulationRowByMapId() throws Exception {
		WoodyFuelAccumIV wfa = WoodyFuelAccumIV.getInstance(2);
		assertEquals("dirty", wfa.Type);
		assertEquals(6f, wfa.BD);
		assertEquals(30f, wfa.SV);
		assertEquals(19f, wfa.PDRotten);
		assertEquals(8200f, wfa.HCWood);
	}

	@Test
	public void summaryRowByFuelbedNumber() throws Exception {
		SummaryCalculations row = SummaryCalculations.getInstance(1002);
		assertEquals("fuelbed_1002_shrubland.xml", row.Filename);
		assertEquals("Big sagebrush - bluebunch wheatgrass shrubland", row.Fuelbed_Name);
	}

	@Test
	public void unknownKeyThrowsAndIsNotCached() {
		assertThrows(CSVDict.CSVDictException.class, () -> EFGMap.getInstance(99));
		// A failed lookup must leave no entry behind; a cached null or partial row under 99 would
		// make the next call skip the throw.
		assertFalse(EFGMap.cache.containsKey(99));
	}

	@Test
	public void addRowGivesIdsAboveTheTableKeysAndAbove5000() throws Exception {
		EFGMap efg = new EFGMap();
		int efgId = EFGMap.addRow(efg);
		assertTrue(efgId > 5000);
		assertSame(efg, EFGMap.getInstance(efgId));
		// Ids are handed out in sequence, so the next addRow gets efgId + 1.
		assertEquals(efgId + 1, EFGMap.addRow(new EFGMap()));
		// removeIf drops both added ids, efgId and efgId + 1, from the shared cache.
		EFGMap.cache.keySet().removeIf(k -> (Integer) k >= efgId);

		WoodyFuelAccumIV wfa = new WoodyFuelAccumIV();
		int wfaId = WoodyFuelAccumIV.addRow(wfa);
		assertTrue(wfaId > 5000);
		assertSame(wfa, WoodyFuelAccumIV.getInstance(wfaId));
		WoodyFuelAccumIV.cache.remove(wfaId);

		// A table row is loaded first, so the cache already holds a table key when addRow picks
		// the new id.
		SummaryCalculations.getInstance(1003);
		SummaryCalculations summary = new SummaryCalculations();
		int summaryId = SummaryCalculations.addRow(summary);
		assertTrue(summaryId > 5000);
		assertSame(summary, SummaryCalculations.getInstance(summaryId));
		SummaryCalculations.cache.remove(summaryId);
	}
}
