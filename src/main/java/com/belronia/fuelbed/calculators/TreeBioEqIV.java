/*
 * Holds rows of treeBioEq.csv as TreeBioEqIV objects in a static cache keyed by BioEqID.
 * getInstance loads an unseen ID from the file and caches it. addRow places a hand-built row under
 * a new ID from getNextBioEqID. Both run under the class lock, so getInstance and addRow never
 * interleave.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class TreeBioEqIV
{
    public static HashMap<Object,TreeBioEqIV> cache = new HashMap<Object,TreeBioEqIV>();
    private static final int CUSTOM_START = 5000;
    public int BioEqID;
    public float A;
    public float B;
    public float C;
    public float StemBarkA;
    public float StemBarkB;
    public float StemWoodA;
    public float StemWoodB;


    /**
     * Starts from CUSTOM_START, raises it to any larger key, then adds one, so keys {7, 5002,
     * 5010} give 5011.
     */
    private static int getNextBioEqID()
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

    public static synchronized int addRow(TreeBioEqIV row)
    {
        int id = getNextBioEqID();
        cache.put(id, row);
        return id;
    }

    public static synchronized TreeBioEqIV getInstance(int BioEqID)
            throws CSVDict.CSVDictException
    {
        TreeBioEqIV instance = cache.get(BioEqID);
        if (instance == null)
        {
            instance = new TreeBioEqIV(BioEqID);
            cache.put(BioEqID, instance);
        }
        return instance;
    }

    private TreeBioEqIV(int BioEqID)
            throws CSVDict.CSVDictException
    {
        this.BioEqID = BioEqID;
        IntKeyCSVDict dict = 
            new IntKeyCSVDict("treeBioEq.csv", ',', 0);
        this.A = dict.getFloat(BioEqID, 1);
        this.B = dict.getFloat(BioEqID, 2);
        this.C = dict.getFloat(BioEqID, 3);
        this.StemBarkA = dict.getFloat(BioEqID, 4);
        this.StemBarkB = dict.getFloat(BioEqID, 5);
        this.StemWoodA = dict.getFloat(BioEqID, 6);
        this.StemWoodB = dict.getFloat(BioEqID, 7);
    }

    public TreeBioEqIV() {}
}
