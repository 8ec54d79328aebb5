/*
 * Gathers the woody loadings of a sound or rotten wood node by size class, multiplying each
 * tons-per-acre value by 2000 to store pounds per acre, and also reads the node's fuel area index
 * and particle density. getFuelLoading totals whatever classes the map holds.
 */
package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.util.Util;

import java.util.HashMap;

public class SoundOrRottenWood {

        private HashMap<CategoryType.WoodyFuelSizeClass, Float> fuelLoadingsMap; //lb/acre
        private float fuelAreaIndex; //ft2/ft2
        private float particleDensity; //lb/ft3

        public SoundOrRottenWood(Fuelbed fuelbed, FuelbedNode.NodeID nodeType) throws NodeVisitorException {

            fuelLoadingsMap = new HashMap<>();

            // A sound node fills six size classes; any other node fills only the three classes of
            // three inches and up, so its map has three entries and its total covers only those.
            if (nodeType == FuelbedNode.NodeID.SOUND) {/*size classes below three inches are only read for sound wood*/
                fuelLoadingsMap.put(CategoryType.WoodyFuelSizeClass.ZERO_TO_QUARTER_INCH,
                        Util.tryGet(fuelbed, nodeType, "zero_to_quarter_inch") * 2000f);
                fuelLoadingsMap.put(CategoryType.WoodyFuelSizeClass.QUARTER_INCH_TO_ONE_INCH,
                        Util.tryGet(fuelbed, nodeType, "quarter_inch_to_one_inch") * 2000f);
                fuelLoadingsMap.put(CategoryType.WoodyFuelSizeClass.ONE_TO_THREE_INCHES,
                        Util.tryGet(fuelbed, nodeType,"one_to_three_inches") * 2000f);
            }
            fuelLoadingsMap.put(CategoryType.WoodyFuelSizeClass.THREE_TO_NINE_INCHES,
                    Util.tryGet(fuelbed, nodeType, "three_to_nine_inches") * 2000f);
            fuelLoadingsMap.put(CategoryType.WoodyFuelSizeClass.NINE_TO_TWENTY_INCHES,
                    Util.tryGet(fuelbed, nodeType, "nine_to_twenty_inches") * 2000f);
            fuelLoadingsMap.put(CategoryType.WoodyFuelSizeClass.GREATER_THAN_TWENTY_INCHES,
                    Util.tryGet(fuelbed, nodeType, "greater_than_twenty_inches") * 2000f);

            fuelAreaIndex = Util.tryGet(fuelbed, nodeType, "fuel_area_index");

            particleDensity = Util.tryGet(fuelbed, nodeType, "particle_density");
        }

        public float getFuelAreaIndex() {
            return fuelAreaIndex;
        }

        public float getParticleDensity() {
            return particleDensity;
        }

        /**
         * Hands out the map itself, so changes a caller makes also change what getFuelLoading adds
         * up.
         */
        public HashMap<CategoryType.WoodyFuelSizeClass, Float> getFuelLoadingsMap() {
            return fuelLoadingsMap;
        }

        /**
         * Adds every stored class; for example, 0.5 tons per acre in each of three classes is
         * stored as 1000 pounds each, giving 3000 pounds per acre.
         */
        public float getFuelLoading() {
            float fuelLoading = 0f;
            for (float val : fuelLoadingsMap.values()) {
                fuelLoading += val;
            }
            return fuelLoading;
        }

}
