/*
 * Loads lichen rows from lichen_ivDB.csv keyed by MapID and caches each in a static map, so repeat
 * lookups skip the file. Both getInstance and addRow lock on the class, so a miss-then-insert and
 * an ID allocation made through those two methods cannot interleave.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class LichenIV {

	public static HashMap<Object, LichenIV> cache = new HashMap<Object, LichenIV>();

	private static final int CUSTOM_START = 5000;
	/**
	 * Returns one past the largest key above CUSTOM_START: keys {7, 5010} give 5011, and with no
	 * such key the result is 5001.
	 */
	private static int getNextMapID() {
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

	public synchronized static int addRow(LichenIV row) {
		int id = getNextMapID();
		cache.put(id, row);
		return id;
	}

	public synchronized static LichenIV getInstance(int MapID) throws CSVDict.CSVDictException {
		LichenIV instance = cache.get(MapID);
		if (instance ==null) {
			instance = new LichenIV( MapID );
			cache.put( MapID, instance);
		}
		return instance;
	}

	public int MapID;
	public String Type;
	public float PDFoliage;
	public float SV;
	public float BD;
	public float HC;
	public float maxFAILLM;
	public float f_RelBeta_LLM;
	public float MaxFlameW;
	public float RelBeta;

	private LichenIV(int MapID) throws CSVDict.CSVDictException {

		this.MapID = MapID;
		// Column 0 is the key; columns 1 to 9 fill the fields in declaration order.
		IntKeyCSVDict dict = new IntKeyCSVDict( "lichen_ivDB.csv", ',', 0 ); //comma sep file w/ index 0 as the primary column

		this.Type = dict.getString( MapID, 1 );
		this.PDFoliage = dict.getFloat( MapID, 2 );
		this.SV = dict.getFloat( MapID, 3 );
		this.BD = dict.getFloat( MapID, 4 );
		this.HC = dict.getFloat( MapID, 5 );
		this.maxFAILLM = dict.getFloat( MapID, 6 );
		this.f_RelBeta_LLM = dict.getFloat( MapID, 7 );
		this.MaxFlameW = dict.getFloat( MapID, 8 );
		this.RelBeta = dict.getFloat( MapID, 9 );

	}

	/**
	 * addRow keeps this object itself, so fields set on it later show up through getInstance.
	 */
	public LichenIV() {}

}
