package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class BasalAccumIV {

  public static HashMap<Object, BasalAccumIV> cache = new HashMap<Object, BasalAccumIV>();

  private static final int CUSTOM_START = 5000;

  public int MapID;

  public float Wl;

  public float SV;

  public float PD;

  public float HC;

  public float BD;

  /**
   * Same numbering as the other IV tables: one past the highest cached key, never below 5001.
   */
  private static int getNextMapID() {
    int ID = CUSTOM_START;

    for(Object key : cache.keySet()) {
      Integer keyInt = (Integer)key;

      if (keyInt > ID) {
        ID = keyInt;
      }
    }

    // advance past the highest ID in use
    ID++;

    return (ID > CUSTOM_START) ? ID : CUSTOM_START;
  }

  /**
   * Stores custom rows only in memory; later lookups for this ID come from the cache.
   */
  public static synchronized int addRow(BasalAccumIV row) {
    int id = getNextMapID();
    cache.put(id, row);
    return id;
  }

  /**
   * Gets a cached instanced if available. If not then it creates a new one.
   * 
   * @param MapID
   *          database ID
   * @return a default instance created from the database for the ID
   * @throws CSVDict.CSVDictException
   */
  public static synchronized BasalAccumIV getInstance(int MapID) throws CSVDict.CSVDictException {

    BasalAccumIV instance = cache.get(MapID);
    if (instance == null) {
      instance = new BasalAccumIV(MapID);
      cache.put(MapID, instance);
    }

    return instance;
  }

  private BasalAccumIV(int MapID) throws CSVDict.CSVDictException {

    this.MapID = MapID;

    // Column 0 is the key; columns 1 to 5 fill the fields in declaration order.
    IntKeyCSVDict dict = new IntKeyCSVDict("basalAccumulations_ivDB.csv", ',', 0);
    Wl = dict.getFloat(MapID, 1);
    SV = dict.getFloat(MapID, 2);
    PD = dict.getFloat(MapID, 3);
    HC = dict.getFloat(MapID, 4);
    BD = dict.getFloat(MapID, 5);
  }

  public BasalAccumIV() {}
}
