/*
 * Caches rows of shrubBioEq.csv as ShrubBioEqIV objects keyed by integer ID. getInstance loads a
 * row on its first request and keeps it in the shared static cache. addRow instead stores a row
 * the caller built with the public no-argument constructor, under a fresh ID above CUSTOM_START.
 * Both methods are synchronized on the class, and getNextBioEqID is reached only through addRow,
 * inside that lock.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class ShrubBioEqIV
{
    public static HashMap<Object,ShrubBioEqIV> cache = new HashMap<Object,ShrubBioEqIV>();
    private static final int CUSTOM_START = 5000;
    public int BioEqID;
    public String Species_name;
    public float EqForm;
    public String Equation_Type;
    public float A;
    public float CODE__A_;
    public float B;
    public float CODE__B_;
    public float PCFactor;
    public float PCExponent;
    public float HeightFactor;
    public float N;
    public float CODE__N_;
    public float _Foliage;
    public float _twig;
    public float _Crown__total_;
    public float CODE__crownPercent_;


    /**
     * Returns one more than the largest key above 5000, or 5001 when there is none, so keys {12,
     * 5003} give 5004. Every key is cast to Integer, which holds for the keys both public methods
     * store.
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

    public static synchronized int addRow(ShrubBioEqIV row)
    {
        int id = getNextBioEqID();
        cache.put(id, row);
        return id;
    }

    public static synchronized ShrubBioEqIV getInstance(int BioEqID)
            throws CSVDict.CSVDictException
    {
        ShrubBioEqIV instance = cache.get(BioEqID);
        if (instance == null)
        {
            // If the row cannot be read, the constructor throws CSVDictException before anything
            // is cached, so a later call tries the load again.
            instance = new ShrubBioEqIV(BioEqID);
            cache.put(BioEqID, instance);
        }
        return instance;
    }

    private ShrubBioEqIV(int BioEqID)
            throws CSVDict.CSVDictException
    {
        this.BioEqID = BioEqID;
        IntKeyCSVDict dict = 
            new IntKeyCSVDict("shrubBioEq.csv", ',', 0);
        this.Species_name = dict.getString(BioEqID, 1);
        this.EqForm = dict.getFloat(BioEqID, 2);
        this.Equation_Type = dict.getString(BioEqID, 3);
        this.A = dict.getFloat(BioEqID, 4);
        this.CODE__A_ = dict.getFloat(BioEqID, 5);
        this.B = dict.getFloat(BioEqID, 6);
        this.CODE__B_ = dict.getFloat(BioEqID, 7);
        this.PCFactor = dict.getFloat(BioEqID, 8);
        this.PCExponent = dict.getFloat(BioEqID, 9);
        this.HeightFactor = dict.getFloat(BioEqID, 10);
        this.N = dict.getFloat(BioEqID, 11);
        this.CODE__N_ = dict.getFloat(BioEqID, 12);
        this._Foliage = dict.getFloat(BioEqID, 13);
        this._twig = dict.getFloat(BioEqID, 14);
        this._Crown__total_ = dict.getFloat(BioEqID, 15);
        this.CODE__crownPercent_ = dict.getFloat(BioEqID, 16);
    }

    public ShrubBioEqIV() {}
}
