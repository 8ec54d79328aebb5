/*
 * Caches squirrelMiddens_ivDB.csv rows as objects keyed by MapID. getInstance loads a row once and
 * then reuses it, while addRow files a caller-made row under the next MapID after the largest key
 * above 5000. Both run under the class lock.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class SquirrelMiddensIV
{
    public static HashMap<Object,SquirrelMiddensIV> cache = new HashMap<Object,SquirrelMiddensIV>();
    private static final int CUSTOM_START = 5000;
    public int MapID;
    public float Wl;
    public float SV;
    public float PD;
    public float HC;
    public float BD;


    /**
     * An empty cache, or one holding only keys up to 5000, yields 5001; otherwise the result is
     * the largest key plus one.
     */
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

    public static synchronized int addRow(SquirrelMiddensIV row)
    {
        int id = getNextMapID();
        cache.put(id, row);
        return id;
    }

    public static synchronized SquirrelMiddensIV getInstance(int MapID)
            throws CSVDict.CSVDictException
    {
        SquirrelMiddensIV instance = cache.get(MapID);
        if (instance == null)
        {
            instance = new SquirrelMiddensIV(MapID);
            cache.put(MapID, instance);
        }
        return instance;
    }

    private SquirrelMiddensIV(int MapID)
            throws CSVDict.CSVDictException
    {
        this.MapID = MapID;
        IntKeyCSVDict dict = 
            new IntKeyCSVDict("squirrelMiddens_ivDB.csv", ',', 0);
        this.Wl = dict.getFloat(MapID, 1);
        this.SV = dict.getFloat(MapID, 2);
        this.PD = dict.getFloat(MapID, 3);
        this.HC = dict.getFloat(MapID, 4);
        this.BD = dict.getFloat(MapID, 5);
    }

    public SquirrelMiddensIV() {}
}
