/*
 * Reads ladder rows from ladder_ivDB.csv on demand and keeps each one in a static map keyed by
 * MapID, so a row is read once per ID. Rows built in code join the same map through addRow, under
 * IDs above CUSTOM_START.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class LadderIV {

	public static HashMap<Object, LadderIV> cache = new HashMap<Object, LadderIV>();

	private static final int CUSTOM_START = 5000;
	/**
	 * Keys at or below CUSTOM_START are skipped, so an empty map gives 5001 and keys {12, 5003}
	 * give 5004; each key must be an Integer or the cast throws.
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

	public synchronized static int addRow(LadderIV row) {
		int id = getNextMapID();
		cache.put(id, row);
		return id;
	}

	public synchronized static LadderIV getInstance(int MapID) throws CSVDict.CSVDictException {
		LadderIV instance = cache.get(MapID);
		// A CSVDictException from the constructor leaves the map unchanged, so the next call tries
		// again.
		if (instance ==null) {
			instance = new LadderIV( MapID );
			cache.put( MapID, instance);
		}
		return instance;
	}

	public int MapID;
	public String Type;
	public float Live_Dead;
	public float _0_1_hr;
	public float PD;
	public float HC;
	public float Wl;
	public float FAI;
	public float Bet;
	public float Rating_Low;
	public float Rating_High;

	private LadderIV(int MapID) throws CSVDict.CSVDictException {

		this.MapID = MapID;
		IntKeyCSVDict dict = new IntKeyCSVDict( "ladder_ivDB.csv", ',', 0 ); //comma sep file w/ index 0 as the primary column

		this.Type = dict.getString( MapID, 1 );
		this.Live_Dead = dict.getFloat( MapID, 2 );
		this._0_1_hr = dict.getFloat( MapID, 3 );
		this.PD = dict.getFloat( MapID, 4 );
		this.HC = dict.getFloat( MapID, 5 );
		this.Wl = dict.getFloat( MapID, 6 );

		this.FAI = dict.getFloat( MapID, 7 );
		this.Bet = dict.getFloat( MapID, 8 );
		this.Rating_Low = dict.getFloat( MapID, 9 );
		this.Rating_High = dict.getFloat( MapID, 10 );

	}

	/**
	 * Leaves every field at its default, for rows filled in code and passed to addRow.
	 */
	public LadderIV() {}

}
