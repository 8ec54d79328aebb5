/*
 * Supplies fuel moisture values for a scenario id from moistureScenarios_ivDB.csv, creating each
 * scenario once and keeping it in a static map. Scenarios built in code go through addRow, which
 * assigns the next id past CUSTOM_START so getInstance can later fetch them like file rows.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class MoistureScenario {

	public static HashMap<Object, MoistureScenario> cache = new HashMap<Object, MoistureScenario>();

	private static final int CUSTOM_START = 5000;
	/**
	 * Only keys above CUSTOM_START count: with keys {1, 2, 3} the result is 5001.
	 */
	private static int getNextid() {
		int ID = CUSTOM_START;
		// Find the largest identifier in use, starting from CUSTOM_START
		for(Object key : cache.keySet()) {
			Integer keyInt = (Integer) key;
			if(keyInt > ID) {
				ID = keyInt;
			}
		}

		// Return the identifier following the largest one in use
		int nextID = ++ID;
		return nextID > CUSTOM_START ? ID : CUSTOM_START;
	}

	public synchronized static int addRow(MoistureScenario ms) {
		int id = getNextid();
		cache.put(id, ms);
		return id;
	}

	/**
	 * The returned object is shared, so changing its fields alters what every later caller asking
	 * for the same id sees.
	 */
	public synchronized static MoistureScenario getInstance(int id) throws CSVDict.CSVDictException {
		MoistureScenario instance = cache.get(id);
		if (instance ==null) {
			instance = new MoistureScenario( id );
			cache.put( id, instance);
		}
		return instance;
	}

	public int id;
	public float oneHourFM;
	public float tenHourFM;
	public float hundredHourFM;
	public float wAvgWoodyFM;
	public float liveNonWoodyFM;
	public float liveShrubFM;
	public float crownFM;

	private MoistureScenario(int id) throws CSVDict.CSVDictException {

		this.id = id;
		// Column 0 is the id and columns 1 to 7 are the moisture values.
		IntKeyCSVDict dict = new IntKeyCSVDict( "moistureScenarios_ivDB.csv", ',', 0 ); //comma sep file w/ index 0 as the primary column

		this.oneHourFM = dict.getFloat( id, 1 );
		this.tenHourFM = dict.getFloat( id, 2 );
		this.hundredHourFM = dict.getFloat( id, 3 );
		this.wAvgWoodyFM = dict.getFloat( id, 4 );
		this.liveNonWoodyFM = dict.getFloat( id, 5 );
		this.liveShrubFM = dict.getFloat( id, 6 );
		this.crownFM = dict.getFloat( id, 7 );

	}

	public MoistureScenario() {}

}
