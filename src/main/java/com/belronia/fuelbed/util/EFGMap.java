/*
 * Keeps one static cache of emission factor group rows keyed by integer map ID. getInstance reads
 * a missing ID from emission_factor_group.csv once and then reuses that object, while addRow
 * stores caller-built rows under new IDs numbered above 5000.
 */
package com.belronia.fuelbed.util;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

/**
 * Cached rows of the emission factor group table, keyed by map ID.
 * 
 */
public class EFGMap {

    static public HashMap<Object, EFGMap> cache = new HashMap<>();

    private static final int CUSTOM_START = 5000;

    public int MapID;
    public String srm_description;
    public float efg_natural;
    public float efg_activity;

    /**
     * Finds the largest cache key above 5000 and returns one more. Keys {12, 5003} give 5004, and
     * keys {12} give 5001. Every key must be an Integer for the cast to succeed.
     */
    private static int getNextMapID() {
        int ID = CUSTOM_START;
        for (Object key : cache.keySet()) {
            Integer keyInt = (Integer) key;
            if (keyInt > ID) {
                ID = keyInt;
            }
        }
        return ++ID > CUSTOM_START ? ID : CUSTOM_START;
    }

    /**
     * The method is synchronized so the ID scan and the put happen together, and two rows can't
     * get the same ID.
     */
    public static synchronized int addRow(EFGMap row) {
        int id = getNextMapID();
        cache.put(id, row);
        return id;
    }

    /**
     * Each ID is read from the CSV only on its first request.
     */
    public static synchronized EFGMap getInstance(int MapID) throws CSVDict.CSVDictException {
        EFGMap instance = cache.get(MapID);
        if (instance == null) {
            instance = new EFGMap(MapID);
            cache.put(MapID, instance);
        }
        return instance;
    }

    private EFGMap(int MapID) throws CSVDict.CSVDictException {
        this.MapID = MapID;
        // Column 0 is the key, and columns 1 to 3 hold the description, natural factor and
        // activity factor.
        IntKeyCSVDict dict = new IntKeyCSVDict("emission_factor_group.csv", ',', 0);
        srm_description = dict.getString(MapID, 1);
        efg_natural = dict.getFloat(MapID, 2);
        efg_activity = dict.getFloat(MapID, 3);
    }

    /**
     * Creates an empty row for callers to fill in before passing it to addRow.
     */
    public EFGMap() {
    }

}
