package com.belronia.fuelbed.util;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;

/**
 * The Accumulator class just sums values.
 */
public class Accumulator {
    /**
     * Running total; it starts at 0 and changes only through reset, addToValue and
     * subtractFromValue.
     */
    private float val;
    /**
     * Root that NodeIDs are resolved against in the node-based add and subtract overloads.
     */
    protected FuelbedNode baseNode;

    public Accumulator(FuelbedNode base) {
        val = 0f;
        baseNode = base;
    }

    public void reset() {
        val = 0f;
    }

    public float value() {
        return val;
    }

    /**
     * addToValue adds a naked number to the sum.
     * @param x
     * @return x
     */
    public float addToValue(float x) {
        val += x;
        // Returns the amount just added, not the new total; value() gives the total.
        return x;
    }

    /**
     * addToValue adds values to the sum, collected from a node in the
     * fuelbed hierarchy, multiplied by a factor of 1.  The strings list
     * the names of the values in the node that will be added to the 
     * fuelbed total.
     * 
     * @param id -- location of node in fuelbed hierarchy
     * @param names -- a list of names of values in a fb node to be added
     */
    public float addToValue(FuelbedNode.NodeID id, String... names) {
        return addToValue(id, 1.0f, names);
    }

    /**
     * addToValue adds values to the sum, collected from a node in the
     * fuelbed hierarchy, multiplied by a factor of fac.  The strings list
     * the names of the values in the node that will be added to the 
     * fuelbed total.
     * 
     * @param id -- location of node in fuelbed hierarchy
     * @param fac -- factor -- multiplies each of the values pulled from
     *        the fuelbed node
     * @param names -- a list of names of values in a fb node to be added
     */
    public float addToValue(FuelbedNode.NodeID id, float fac, String... names) {
        float x = 0f;
        // With no node found for id, nothing is added and 0 is returned.
        FuelbedNode localNode = baseNode.findNestedNode(id);
        if (localNode != null) {
            for (String name : names) {
                // A name whose value can't be read adds nothing, whether that shows as
                // NodeVisitorException or as a null Number. The remaining names are still summed.
                try {
                    Number currVal = localNode.getNumberValue(name);
                    // A fac of 1 only skips the multiply, with the same result. Example: values 2
                    // and 3 with fac 0.5 add 2.5.
                    if (fac == 1f) x += currVal.floatValue();
                    else x += currVal.floatValue() * fac;
                } catch (NodeVisitorException nve) {
                    //default is no contribution to sum...
                } catch (NullPointerException npe) {
                    //default is no contribution to sum...
                }
            }
        }
        // The total is updated once, after all names, so the return holds only this call's
        // contribution.
        val += x;
        return x;
    }

    /**
     * subtractFromValue removes a naked number value from the sum.
     * @param x
     * @return x
     */
    public float subtractFromValue(float x) {
        val -= x;
        return x;
    }

    /**
     * subtractFromValue removes values from the sum, collected from a node in the
     * fuelbed hierarchy, multiplied by a factor of 1.  The strings list
     * the names of the values in the node that will be removed from the 
     * fuelbed total.
     * 
     * @param id -- location of node in fuelbed hierarchy
     * @param names -- a list of names of values in a fb node to be removed
     */
    public float subtractFromValue(FuelbedNode.NodeID id, String... names) {
        return subtractFromValue(id, 1.0f, names);
    }

    /**
     * subtractFromValue removes values from the sum, collected from a node in the
     * fuelbed hierarchy, multiplied by a factor of fac.  The strings list
     * the names of the values in the node that will be removed from the 
     * fuelbed total.
     * 
     * @param id -- location of node in fuelbed hierarchy
     * @param fac -- factor -- multiplies each of the values pulled from
     *        the fuelbed node
     * @param names -- a list of names of values in a fb node to be removed
     */
    public float subtractFromValue(FuelbedNode.NodeID id, float fac, String... names) {
        float x = 0f;
        // Uses the same lookup and skipping rules as addToValue, but subtracts the collected
        // amount. The returned x is the amount removed, not the new total.
        FuelbedNode localNode = baseNode.findNestedNode(id);
        if (localNode != null) {
            for (String name : names) {
                try {
                    Number currVal = localNode.getNumberValue(name);
                    if (fac == 1f) x += currVal.floatValue();
                    else x += currVal.floatValue() * fac;
                } catch (NodeVisitorException nve) {
                    //default is no contribution to sum...
                } catch (NullPointerException npe) {
                    //default is no contribution to sum...
                }
            }
        }
        val -= x;
        return x;
    }
}
