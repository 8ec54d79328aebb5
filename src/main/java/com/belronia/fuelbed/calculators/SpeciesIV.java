/*
 * Loads species rows from species_ivDB.csv into SpeciesIV objects keyed by TSN and keeps them in a
 * shared static cache. getInstance reads a row on first use and returns the cached object after
 * that. addRow registers a row built with the no-argument constructor under the next free TSN
 * above CUSTOM_START. The SV field is what the species visitors in SVCalc weight by loading or
 * cover.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class SpeciesIV
{
    public static HashMap<Object,SpeciesIV> cache = new HashMap<Object,SpeciesIV>();
    private static final int CUSTOM_START = 5000;
    public int TSN;
    public float FormID;
    public float FoliageID;
    public String ScientificName;
    public float CrownShapeFactor;
    public float FlammID;
    public float PDFoliage;
    public float PDWood;
    public float PDRotten;
    public float TreeBD;
    public float SV;
    public float treeBioEqID;
    public float shrubBioEqID;
    public float treeCrownDensity;
    public float HCFoliage;
    public float HCWood;
    public float canopy;
    public float shrub;
    public float nonwoody;
    public float woody;
    public float acceptedTSN;
    public String CommonName;


    /**
     * Scans every cached key for the largest value over 5000 and returns it plus one. With only
     * TSNs below 5000 cached it returns 5001, and with 5001 present it returns 5002. The scan
     * relies on addRow's lock, since HashMap itself is not synchronized.
     */
    private static int getNextTSN()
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

    public static synchronized int addRow(SpeciesIV row)
    {
        int id = getNextTSN();
        cache.put(id, row);
        return id;
    }

    public static synchronized SpeciesIV getInstance(int TSN)
            throws CSVDict.CSVDictException
    {
        SpeciesIV instance = cache.get(TSN);
        if (instance == null)
        {
            // A failed read throws out of the constructor before the put, so no entry is left for
            // this TSN.
            instance = new SpeciesIV(TSN);
            cache.put(TSN, instance);
        }
        return instance;
    }

    private SpeciesIV(int TSN)
            throws CSVDict.CSVDictException
    {
        this.TSN = TSN;
        IntKeyCSVDict dict = 
            new IntKeyCSVDict("species_ivDB.csv", ',', 0);
        this.FormID = dict.getFloat(TSN, 1);
        this.FoliageID = dict.getFloat(TSN, 2);
        this.ScientificName = dict.getString(TSN, 3);
        this.CrownShapeFactor = dict.getFloat(TSN, 4);
        this.FlammID = dict.getFloat(TSN, 5);
        this.PDFoliage = dict.getFloat(TSN, 6);
        this.PDWood = dict.getFloat(TSN, 7);
        this.PDRotten = dict.getFloat(TSN, 8);
        this.TreeBD = dict.getFloat(TSN, 9);
        this.SV = dict.getFloat(TSN, 10);
        this.treeBioEqID = dict.getFloat(TSN, 11);
        this.shrubBioEqID = dict.getFloat(TSN, 12);
        this.treeCrownDensity = dict.getFloat(TSN, 13);
        this.HCFoliage = dict.getFloat(TSN, 14);
        this.HCWood = dict.getFloat(TSN, 15);
        this.canopy = dict.getFloat(TSN, 16);
        this.shrub = dict.getFloat(TSN, 17);
        this.nonwoody = dict.getFloat(TSN, 18);
        this.woody = dict.getFloat(TSN, 19);
        this.acceptedTSN = dict.getFloat(TSN, 20);
        this.CommonName = dict.getString(TSN, 21);
    }

    public SpeciesIV() {}
}
