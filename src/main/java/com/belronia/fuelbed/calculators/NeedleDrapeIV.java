/*
 * Loads needle drape values from needledrape_ivDB.csv per MapID, caching each row in a static map,
 * and lets rows built in code be added under new IDs past CUSTOM_START.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class NeedleDrapeIV {

	public static HashMap<Object, NeedleDrapeIV> cache = new HashMap<Object, NeedleDrapeIV>();

	private static final int CUSTOM_START = 5000;
	/**
	 * With no key above CUSTOM_START this returns 5001; otherwise it returns the largest such key
	 * plus one.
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

	public synchronized static int addRow(NeedleDrapeIV row) {
		int id = getNextMapID();
		cache.put(id, row);
		return id;
	}

	public synchronized static NeedleDrapeIV getInstance(int MapID) throws CSVDict.CSVDictException {
		NeedleDrapeIV instance = cache.get(MapID);
		if (instance ==null) {
			instance = new NeedleDrapeIV( MapID );
			cache.put( MapID, instance);
		}
		return instance;
	}

	public int MapID;
	public float Wl;
	public float SV;
	public float PD;
	public float HC;

	private NeedleDrapeIV(int MapID) throws CSVDict.CSVDictException {

		this.MapID = MapID;
		// Column 0 is the key; this table has no Type column, so Wl starts at column 1.
		IntKeyCSVDict dict = new IntKeyCSVDict( "needledrape_ivDB.csv", ',', 0 ); //comma sep file w/ index 0 as the primary column

		this.Wl = dict.getFloat( MapID, 1 );
		this.SV = dict.getFloat( MapID, 2 );
		this.PD = dict.getFloat( MapID, 3 );
		this.HC = dict.getFloat( MapID, 4 );

	}

	/**
	 * Fields stay at zero until set; addRow stores the object itself.
	 */
	public NeedleDrapeIV() {}

}
