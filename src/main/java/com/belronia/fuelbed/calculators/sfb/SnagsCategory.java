/*
 * Holds one snag node's stem density, diameter and height and labels it with a snag category
 * chosen from its node ID. The numbers are read for any node ID, but only four IDs set a category.
 */
package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.util.Util;

public class SnagsCategory {
    private CategoryType.Snag categoryType;
    private float stemDensity; //per acre
    private float diameter; //inches
    private float height; //ft;

    public SnagsCategory(FuelbedNode.NodeID nodeID, Fuelbed fuelbed) throws NodeVisitorException {

        // Any node ID other than these four leaves categoryType null while the three measurements
        // are still read.
        if(nodeID == FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE) {
            categoryType = CategoryType.Snag.CLASS_1_WITH_FOLIAGE;
        } else if (nodeID == FuelbedNode.NodeID.CLASS_1_SNAGS_NO_FOLIAGE) {
            categoryType = CategoryType.Snag.CLASS_1_OTHERS;
        } else if (nodeID == FuelbedNode.NodeID.CLASS_2) {
            categoryType = CategoryType.Snag.CLASS_2;
        } else if (nodeID == FuelbedNode.NodeID.CLASS_3) {
            categoryType = CategoryType.Snag.CLASS_3;
        }

        stemDensity = Util.tryGet(fuelbed, nodeID, "stem_density");
        diameter = Util.tryGet(fuelbed, nodeID, "diameter");
        height = Util.tryGet(fuelbed, nodeID, "height");
    }

    public CategoryType.Snag getCategoryType() {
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
