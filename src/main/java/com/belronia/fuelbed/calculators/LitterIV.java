/*
 * Gives litter parameters for a MapID from litter_ivDB.csv, reading each row once and holding it
 * in a static cache. Rows made with the no-argument constructor can be added through addRow, which
 * returns a new ID past every key above CUSTOM_START.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class LitterIV {

	public static HashMap<Object, LitterIV> cache = new HashMap<Object, LitterIV>();

	private static final int CUSTOM_START = 5000;
	/**
	 * Starting ID at CUSTOM_START means the first custom row gets 5001 even when file rows use
	 * smaller IDs; once 5001 and 5002 exist the next is 5003.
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

	/**
	 * The put replaces no entry, since the new ID is larger than every key above CUSTOM_START.
	 */
	public synchronized static int addRow(LitterIV row) {
		int id = getNextMapID();
		cache.put(id, row);
		return id;
	}

	public synchronized static LitterIV getInstance(int MapID) throws CSVDict.CSVDictException {
		LitterIV instance = cache.get(MapID);
		if (instance ==null) {
			instance = new LitterIV( MapID );
			cache.put( MapID, instance);
		}
		return instance;
	}

	public int MapID;
	public String Type;
	public float Arrangement;
	public float PDFoliage;
	public float SV;
	public float BD;
	public float HC;
	public float maxFAILLM;
	public float LLM;
	public float MaxFlameWL;
	public float RelBeta;

	private LitterIV(int MapID) throws CSVDict.CSVDictException {

		this.MapID = MapID;
		// Column 0 is the key; columns 1 to 10 fill Type through RelBeta in order.
		IntKeyCSVDict dict = new IntKeyCSVDict( "litter_ivDB.csv", ',', 0 ); //comma sep file w/ index 0 as the primary column

		this.Type = dict.getString( MapID, 1 );
		this.Arrangement = dict.getFloat( MapID, 2 );
		this.PDFoliage = dict.getFloat( MapID, 3 );
		this.SV = dict.getFloat( MapID, 4 );
		this.BD = dict.getFloat( MapID, 5 );
		this.HC = dict.getFloat( MapID, 6 );
		this.maxFAILLM = dict.getFloat( MapID, 7 );
		this.LLM = dict.getFloat( MapID, 8 );
		this.MaxFlameWL = dict.getFloat( MapID, 9 );
		this.RelBeta = dict.getFloat( MapID, 10 );

	}

	public LitterIV() {}

}
