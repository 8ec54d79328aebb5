/*
 * Computes the shrub layer's reaction efficiency, reaction intensity and heat sink by pooling its
 * own optimum depth, reactive volume and effective depth with those of the non-woody and woody
 * fuel objects passed in. Both getReactionIntensity and getHeatSink call getReactionEfficiency
 * with those two neighbours, so the same instances should be passed to each. The constructor reads
 * live shrub moisture from the active moisture scenario, and the three overrides give the Layered
 * base this layer's adjusted SV, moisture and extinction moisture.
 */
package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.MoistureScenario;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

public class Shrubs extends Layered {

    private float foliarMoisture; // fraction

    private static final float MOISTURE_CONTENT_OF_EXTINCTION = 1.80f;

    public Shrubs(Fuelbed fuelbed) throws NodeVisitorException {
        super(fuelbed, FuelbedNode.NodeID.SHRUBS);
        try {
            // The scenario gives percent, so 0.01 turns it into the fraction that damping compares
            // with the 1.80 extinction value; for example, 90 percent becomes 0.9.
            foliarMoisture = MoistureScenario.getInstance(activeMoistureScenario).liveShrubFM * 0.01f;
        } catch (CSVDict.CSVDictException e) {
            throw new NodeVisitorException(null, e);
        }
    }

    public float getReactionEfficiency(NonWoodyFuels nonWoodyFuels, WoodyFuels woodyFuels) {
        //Calculates the shrub fuels bed effective packing ratio for the fire behavior outputs, using the
        //optimum packing ratio and reactive volume of the fuels in the Nonwood and woody fuels category
        float odShrubs = getOptimumDepth();
        float odNonWoody = nonWoodyFuels.getOptimumDepth();
        float odWoody = woodyFuels.getOptimumDepth();

        float optDepth = odShrubs + odNonWoody + odWoody;
        float reactiveVol = getReactiveVolume() +
                nonWoodyFuels.getReactiveVolume() +
                woodyFuels.getReactiveVolume();
        // Effective depth is the summed effective depths divided by the summed reactive volume
        // across all three layers; zero reactive volume yields 0 here, then a relative packing
        // ratio of 0 and so an efficiency of 0, instead of dividing by zero.
        float shEffectiveDepth = reactiveVol == 0 ? 0 :
                (getEffectiveDepthOfUpperAndLower() +
                nonWoodyFuels.getEffectiveDepthOfUpperAndLower() +
                woodyFuels.getEffectiveDepthOfUpperAndLower()) / reactiveVol;
        float shRelativePackingRatio = shEffectiveDepth == 0 ? 0 : (optDepth / shEffectiveDepth);
        // r times e^(1 - r) peaks at 1 when r is 1 and falls either side; r = 2 gives 2 × e^-1,
        // about 0.74.
        float shReactionEfficiency = shRelativePackingRatio * Util.pow(Constants.EULERS_NUMBER, (1f - shRelativePackingRatio));

        return shReactionEfficiency;
    }

    public float getReactionIntensity(NonWoodyFuels nonWoodyFuels, WoodyFuels woodyFuels) {
        float reactionEfficiency = getReactionEfficiency(nonWoodyFuels, woodyFuels);
        float rothermelsA = getRothermelsA();
        float exponentiatedRE = Util.pow(reactionEfficiency, rothermelsA);
        float maxReactionVelocity = getMaxReactionVelocity();
        float heatContent = getHeatContent();
        float moistureDamping = getWeightedMoistureDamping();
        float flammability = calculateFlammability();

        // Needle drape loading is added to the layer loading, and dividing by 43560 square feet
        // per acre puts the per-acre loading on a per-square-foot basis; validOrZero then replaces
        // an invalid product with 0.
        float reactionIntensity = exponentiatedRE  *
                        maxReactionVelocity *
                        (totalLoading + needleDrapeLoading) * heatContent *
                        moistureDamping * 0.42f // unit conversion
                        * flammability / 43560;

        return Util.validOrZero(reactionIntensity);
    }

    public float getHeatSink(NonWoodyFuels nonWoodyFuels, WoodyFuels woodyFuels, int moistureScenarioID) throws NodeVisitorException {
        //Calculates the heat sink for the fuels in the shrub layer.
        float result = 0f;
        float medsf = getMinEffectiveDepthSurfaceFuels();
        // A zero minimum effective depth would be a divisor, so the heat sink stays 0 instead; 25
        // matches the default particle density that LitterLichenMoss uses.
        if (medsf != 0) {
            result =  Util.pow(getReactionEfficiency(nonWoodyFuels, woodyFuels), getRothermelsA()) *
                    (getReactiveVolume() * 25.0f * getHeatOfIgnition(moistureScenarioID) / medsf);
        }
        return result;
    }

    @Override
    protected float getAdjustedSV() {
        return svAdjusted;
    }

    @Override
    protected float getFoliarMoisture() {
        return foliarMoisture;
    }

    @Override
    protected float getMoistureContentOfExtinction() {
        return MOISTURE_CONTENT_OF_EXTINCTION;
    }
}
