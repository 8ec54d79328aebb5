package com.belronia.fuelbed.calculators;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

public class Anderson13IV {

  public static HashMap<Object, Anderson13IV> cache = new HashMap<Object, Anderson13IV>();

  private static final int CUSTOM_START = 5000;

  public int ModelID;

  public String Name;

  public float RI;

  public float ROS;

  public float FL;

  /**
   * Custom IDs start at 5000 and go one past the highest key in the cache, e.g. keys {3, 5000,
   * 5002} give 5003; an empty cache gives 5001. The keys must be Integer or the cast fails.
   */
  private static int getNextModelID() {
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
   * The row is only in the cache; getInstance for this ID returns it and never reads the CSV.
   */
  public static synchronized int addRow(Anderson13IV row) {
    int id = getNextModelID();
    cache.put(id, row);
    return id;
  }

  /**
   * Gets a cached instanced if available. If not then it creates a new one.
   * 
   * @param ModelID
   *          database ID
   * @return a default instance created from the database for the ID
   * @throws CSVDict.CSVDictException
   */
  public static synchronized Anderson13IV getInstance(int ModelID) throws CSVDict.CSVDictException {

    Anderson13IV instance = cache.get(ModelID);
    if (instance == null) {
      // Reads the CSV on every cache miss; a failed lookup throws and nothing is cached.
      instance = new Anderson13IV(ModelID);
      cache.put(ModelID, instance);
    }

    return instance;
  }

  private Anderson13IV(int ModelID) throws CSVDict.CSVDictException {

    this.ModelID = ModelID;

    IntKeyCSVDict dict = new IntKeyCSVDict("Anderson13_ivDB.csv", ',', 0);
    Name = dict.getString(ModelID, 1);
    RI = dict.getFloat(ModelID, 2);
    ROS = dict.getFloat(ModelID, 3);
    FL = dict.getFloat(ModelID, 4);
  }

  public Anderson13IV() {}
}
