/*
 * Holds named run parameters of any type in one map, where put refuses to overwrite an existing
 * name and replace overwrites freely. Typed getters convert on read, using numbers directly and
 * parsing the toString form of anything else. Every getter except getAsBoolean throws
 * IllegalArgumentException for a missing name.
 */
package com.belronia.fuelbed;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FuelbedParameters {
    private HashMap<String, Object> parameters = new HashMap<String, Object>();

    public FuelbedParameters() {
    }

    public FuelbedParameters(Map<String, Object> params) {
        this();
        putAll(params);
    }

    /**
     * Every property value is stored as a String, so typed reads of these parameters always go
     * through parsing.
     */
    public FuelbedParameters(Properties props) {
        this();
        for (Object pName : props.keySet()) {
            put(pName.toString(), props.getProperty(pName.toString()));
        }
    }

    /**
     * Each put overload throws when the name already exists, whatever the old or new value's type.
     */
    public void put(String name, String value) throws IllegalArgumentException {
        if (parameters.containsKey(name)) throw new IllegalArgumentException(name + " parameter already exists in fuelbed");
        parameters.put(name, value);
    }

    public void put(String name, float value) {
        if (parameters.containsKey(name)) throw new IllegalArgumentException(name + " parameter already exists in fuelbed");
        parameters.put(name, value);
    }

    public void put(String name, Object value) {
        if (parameters.containsKey(name)) throw new IllegalArgumentException(name + " parameter already exists in fuelbed");
        parameters.put(name, value);
    }

    public void replace(String name, String value) {
        parameters.put(name, value);
    }

    public void replace(String name, float value) {
        parameters.put(name, value);
    }

    public void replace(String name, Object value) {
        parameters.put(name, value);
    }

    public void remove(String name) {
        parameters.remove(name);
    }

    public Object getAsObject(String name) {
        if (!parameters.containsKey(name)) throw new IllegalArgumentException(name + " parameter does not exist in fuelbed");
        return parameters.get(name);
    }

    public String getAsString(String name) throws IllegalArgumentException {
        return getAsObject(name).toString();
    }

    /**
     * Numbers are truncated by intValue, so a stored 3.7f gives 3, while the string "3.7" fails
     * parseInt, falls back to getAsFloat and rounds to 4.
     */
    public int getAsInt(String name) throws IllegalArgumentException {
        final Object iVal = getAsObject(name);
        if (iVal instanceof Number) return ((Number)iVal).intValue();
        try {
            return Integer.parseInt(iVal.toString());
        } catch (Exception e1) {
            try {
                float fVal = getAsFloat(name);
                return Math.round(fVal);
            } catch (Exception e2) {
                throw new IllegalArgumentException(name + " can't be converted to Integer");
            }
        }
    }

    /**
     * A non-numeric string makes parseFloat throw NumberFormatException, which is not caught here
     * but is itself an IllegalArgumentException.
     */
    public float getAsFloat(String name) throws IllegalArgumentException {
        final Object fVal = getAsObject(name);
        if (fVal instanceof Number) return ((Number)fVal).floatValue();
        try {
            return Float.parseFloat(fVal.toString());
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException(name + " can't be cast to Float", cce);
        }
    }

    /**
     * Never throws for a missing name: absent gives false, a Number is true when non-zero, and
     * anything else is true only when its text equals true, ignoring case.
     */
    public boolean getAsBoolean(String name) {
        if (!parameters.containsKey(name)) return false;
        final Object fVal = parameters.get(name);
        if (fVal instanceof Number) return (((Number)fVal).floatValue() != 0.0f);
        try {
            return Boolean.parseBoolean(fVal.toString());
        } catch (ClassCastException cce) {
            return false;
        }
    }

    public Iterable<String> getNames() {
        return parameters.keySet();
    }

    /**
     * Both putAll overloads skip put's duplicate check, so incoming entries overwrite existing
     * ones with the same name.
     */
    public void putAll(FuelbedParameters params) {
        if (params != null) parameters.putAll(params.parameters);
    }

    public void putAll(Map<String, Object> params) {
        parameters.putAll(params);
    }
}
