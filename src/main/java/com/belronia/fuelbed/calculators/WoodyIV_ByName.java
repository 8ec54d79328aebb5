package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;

import java.util.HashMap;

/**
 * Woody fuel values by size-class name (zero_to_quarter_inch ... greater_than_twenty_inches),
 * shared by sound and rotten wood.
 */
public class WoodyIV_ByName {

	/**
	 * The cache is shared by every caller in the process and is only touched inside the
	 * synchronized getInstance.
	 */
	private static HashMap<String, WoodyIV_ByName> cache = new HashMap<String, WoodyIV_ByName>();

	/**
	 * Reads the row from the file once and caches it; a failed read throws and leaves the cache
	 * unchanged.
	 */
	public synchronized static WoodyIV_ByName getInstance(String name) throws CSVDict.CSVDictException {
		WoodyIV_ByName instance = cache.get(name);
		if (instance == null) {
			instance = new WoodyIV_ByName(name);
			cache.put(name, instance);
		}
		return instance;
	}

	public float SV; // surface-area-to-volume ratio, 1/ft

	private WoodyIV_ByName(String name) throws CSVDict.CSVDictException {
		// Column 0 is the key, and every name not yet cached opens and reads the file again.
		CSVDict dict = new CSVDict("woody_ivDB.csv", ',', 0); //comma sep file w/ the size-class name as the primary column

		// A column 1 value that is not a number throws NumberFormatException, not
		// CSVDictException, and nothing is cached.
		this.SV = Float.parseFloat(dict.getString(name, 1));
	}
}
