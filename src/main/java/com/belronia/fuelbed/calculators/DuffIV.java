package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class DuffIV
{
	/**
	 * Keys are Integer IDs; getNextMapID casts every key to Integer and would fail on any other
	 * type.
	 */
	public static HashMap<Object, DuffIV> cache = new HashMap<Object, DuffIV>();

	/**
	 * Smallest ID handed out to rows added at runtime.
	 */
	private static final int CUSTOM_START = 5000;

	public int MapID;
	public float BD;
	public float SV;
	public float PD;
	public float HC;

	/**
	 * Hands out the next ID above the biggest one in use, never below
	 * CUSTOM_START.
	 *
	 * @return the enumerated ID
	 */
	private static int getNextMapID()
	{
		// Find the biggest ID in use.
		int ID = CUSTOM_START;
		// Not synchronized itself; it is only called from the synchronized addRow, which keeps the
		// scan and the put together.
		for (Object key : cache.keySet())
		{
			Integer keyInt = (Integer) key;
			if (keyInt > ID) ID = keyInt;
		}
		// Get ready to use the next integer.
		ID++;

		// Make sure this ID is legal.
		if (ID > CUSTOM_START) return ID;

		// The counter overflowed; fall back to the starting ID.
		return CUSTOM_START;
	}

	public static synchronized int addRow(DuffIV row)
	{
		int id = getNextMapID();
		// Replaces any row already stored under the returned ID; with a wrapped counter that is
		// the CUSTOM_START row.
		cache.put(id, row);

		return id;
	}

	public static synchronized DuffIV getInstance(int MapID) throws CSVDict.CSVDictException
	{
		// The boxed MapID matches the Integer keys used by addRow.
		DuffIV instance = cache.get(MapID);
		if (instance == null)
		{
			instance = new DuffIV(MapID);
			cache.put(MapID, instance);
		}
		return instance;
	}

	private DuffIV(int MapID) throws CSVDict.CSVDictException
	{
		this.MapID = MapID;
		// The CSV is opened again for every ID not yet cached; column 0 is the key and columns 1
		// to 4 fill BD, SV, PD and HC in that order.
		IntKeyCSVDict dict = new IntKeyCSVDict("duff_ivDB.csv", ',', 0);
		this.BD = dict.getFloat(MapID, 1);
		this.SV = dict.getFloat(MapID, 2);
		this.PD = dict.getFloat(MapID, 3);
		this.HC = dict.getFloat(MapID, 4);
	}

	/**
	 * Leaves every field at zero, for rows filled in by the caller and then given to addRow.
	 */
	public DuffIV()
	{
	}
}
