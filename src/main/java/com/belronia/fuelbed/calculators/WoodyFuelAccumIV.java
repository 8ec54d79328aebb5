/*
 * Maps MapID keys to rows of wfa_ivDB.csv, loaded lazily by getInstance and kept in a shared cache
 * that addRow can extend with rows built in code. IDs from addRow begin at 5001 and climb past the
 * largest existing key above 5000.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class WoodyFuelAccumIV
{
    public static HashMap<Object,WoodyFuelAccumIV> cache = new HashMap<Object,WoodyFuelAccumIV>();
    private static final int CUSTOM_START = 5000;
    public int MapID;
    public String Type;
    public float BD;
    public float SV;
    public float PDRotten;
    public float HCWood;


    private static int getNextMapID()
    {
        int ID = CUSTOM_START;
        for (Object key : cache.keySet())
        {
            int keyInt = (Integer) key;
            if (keyInt > ID)
            {
                ID = keyInt;
            }
        }
        return (++ID > CUSTOM_START) ? ID : CUSTOM_START;
    }

    public static synchronized int addRow(WoodyFuelAccumIV row)
    {
        int id = getNextMapID();
        cache.put(id, row);
        return id;
    }

    public static synchronized WoodyFuelAccumIV getInstance(int MapID)
            throws CSVDict.CSVDictException
    {
        // Returns a cached row, whether loaded from the file or added through addRow, without
        // reading the file again.
        WoodyFuelAccumIV instance = cache.get(MapID);
        if (instance == null)
        {
            instance = new WoodyFuelAccumIV(MapID);
            cache.put(MapID, instance);
        }
        return instance;
    }

    private WoodyFuelAccumIV(int MapID)
            throws CSVDict.CSVDictException
    {
        this.MapID = MapID;
        IntKeyCSVDict dict = 
            new IntKeyCSVDict("wfa_ivDB.csv", ',', 0);
        this.Type = dict.getString(MapID, 1);
        this.BD = dict.getFloat(MapID, 2);
        this.SV = dict.getFloat(MapID, 3);
        this.PDRotten = dict.getFloat(MapID, 4);
        this.HCWood = dict.getFloat(MapID, 5);
    }

    public WoodyFuelAccumIV() {}
}
