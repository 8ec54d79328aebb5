/*
 * Holds one stump node's stem density, diameter and height and labels it with a stump category
 * chosen from its node ID. The measurements are read for any node ID.
 */
package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.util.Util;

public class StumpCategory {
    private CategoryType.Stump categoryType;
    private float stemDensity; //per acre
    private float diameter; //inches
    private float height; //ft;

    public StumpCategory(FuelbedNode.NodeID nodeID, Fuelbed fuelbed) throws NodeVisitorException {

        // Only the sound, rotten and lightered stump IDs set a category; any other ID leaves
        // categoryType null.
        if(nodeID == FuelbedNode.NodeID.STUMPS_SOUND) {
            categoryType = CategoryType.Stump.SOUND;
        } else if (nodeID == FuelbedNode.NodeID.STUMPS_ROTTEN) {
            categoryType = CategoryType.Stump.ROTTEN;
        } else if (nodeID == FuelbedNode.NodeID.STUMPS_LP) {
            categoryType = CategoryType.Stump.LIGHTERED;
        }

        stemDensity = Util.tryGet(fuelbed, nodeID, "stem_density");
        diameter = Util.tryGet(fuelbed, nodeID, "diameter");
        height = Util.tryGet(fuelbed, nodeID, "height");
    }

    public CategoryType.Stump getCategoryType() {
        return categoryType;
    }

    public float getDiameter() {
        return diameter;
    }

    public float getHeight() {
        return height;
    }

    public float getStemDensity() {
        return stemDensity;
    }
}
