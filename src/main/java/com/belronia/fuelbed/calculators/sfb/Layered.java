package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.MoistureScenario;
import com.belronia.fuelbed.calculators.NeedleDrapeIV;
import com.belronia.fuelbed.calculators.SFBCalc;
import com.belronia.fuelbed.calculators.SpeciesIV;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

/**
 * A stratum made of a primary and a secondary layer (shrubs, non-woody fuels). The terms follow
 * Rothermel (1972) with sigma = getAdjustedSV(): the reactive volume is the particle volume per
 * square foot, the optimum depth is the reactive volume over the optimum packing ratio, and each
 * layer's effective depth is its height times its percent cover.
 */
public abstract class Layered {

    private Fuelbed fuelbed;
    private FuelbedNode.NodeID nodeID;
    protected int activeMoistureScenario;
    protected float totalLoading; //lb/acre, sum of the layers
    protected float svAdjusted; //1/ft
    protected float needleDrapeLoading; //lb/acre

    private FuelbedNode.NodeID[] layerIDs;

    /**
     * Reads the stratum's values from the fuelbed. The shrub layers' total_loading is used, as the
     * SHRUBS fuel_loading already holds the needle drape.
     */
    protected Layered(Fuelbed fuelbed, FuelbedNode.NodeID nodeID) {
        this.fuelbed = fuelbed;
        this.nodeID = nodeID;
        // nodeID must have matching _PRIMARY and _SECONDARY NodeIDs, e.g. SHRUBS_PRIMARY.
        // Otherwise valueOf throws IllegalArgumentException.
        layerIDs = new FuelbedNode.NodeID[]{FuelbedNode.NodeID.valueOf(nodeID.name() + "_PRIMARY"),
                FuelbedNode.NodeID.valueOf(nodeID.name() + "_SECONDARY")};
        // The scenario is fixed at construction, so a stratum built before the benchmark swap
        // keeps the earlier scenario.
        activeMoistureScenario = SFBCalc.getMoistureScenarioID(fuelbed);
        // The loading is summed from the two layers, not read from the stratum node.
        totalLoading = sumLayers(getLayerLoadingName());
        svAdjusted = Util.tryGet(fuelbed, nodeID, "sv_adjusted");
        needleDrapeLoading = Util.tryGet(fuelbed, nodeID, "needledrape_loading");
    }

    private String getLayerLoadingName() {
        return nodeID == FuelbedNode.NodeID.SHRUBS ? "total_loading" : "fuel_loading";
    }

    /*************************************************************************************************************
     methods related to fuel bed variables
     *************************************************************************************************************/

    public float getReactiveVolume() {
        //Returns the particle volume of the stratum (ft3 ft-2); 43560 is square feet per acre
        return Util.tryGet(fuelbed, nodeID, "particle_volume") / 43560f;
    }

    public float getOptimumDepth() {
        return optimumDepth(getReactiveVolume(), getAdjustedSV());
    }

    public float getEffectiveDepthOfUpperAndLower() {
        //Returns the sum over both layers of effective depth (height times cover fraction, ft) times
        //the layer's reactive volume (ft3 ft-2)
        float sum = 0f;
        for (FuelbedNode.NodeID layerID : layerIDs) {
            // The cover percent becomes a fraction: a height of 3 ft at 40 percent cover is 1.2
            // ft. With a volume of 0.005 it adds 0.006.
            float effectiveDepth = Util.tryGet(fuelbed, layerID, "height")
                    * Util.tryGet(fuelbed, layerID, "percent_cover") * 0.01f;
            sum += effectiveDepth * Util.tryGet(fuelbed, layerID, "particle_volume") / 43560f;
        }
        return sum;
    }

    private float getEffectiveDepth() {
        //Reactive-volume-weighted mean of the layers' effective depths (ft)
        return Util.safeDivide(getEffectiveDepthOfUpperAndLower(), sumLayers("particle_volume") / 43560f);
    }

    float getMinEffectiveDepthSurfaceFuels() {
        //The effective depth capped at 1 ft, used as the heat-sink divisor
        return Math.min(1f, getEffectiveDepth());
    }

    float sumLayers(String valueName) {
        //Sums a value over the primary and secondary layers; an absent layer adds 0
        float sum = 0f;
        for (FuelbedNode.NodeID layerID : layerIDs) {
            sum += Util.tryGet(fuelbed, layerID, valueName);
        }
        return sum;
    }

    /*************************************************************************************************************
     methods related to the reaction terms (Rothermel 1972)
     *************************************************************************************************************/

    float getRothermelsA() {
        return rothermelsA(getAdjustedSV());
    }

    float getMaxReactionVelocity() {
        return maxReactionVelocity(getAdjustedSV());
    }

    /**
     * The layers' foliage heat contents, each the relative-cover-weighted mean of its species,
     * weighted by layer loading; the needle drape adds its own heat content by its loading. A
     * species missing from the species table is left out.
     */
    float getHeatContent() {
        float weightedSum = 0f;
        float loadingSum = 0f;
        for (FuelbedNode.NodeID layerID : layerIDs) {
            float layerLoading = Util.tryGet(fuelbed, layerID, getLayerLoadingName());
            float coverSum = 0f;
            float hcSum = 0f;
            try {
                FuelbedNode layer = fuelbed.findNode(layerID);
                int[] speciesIDs = layer.getSpeciesIDs();
                // Species slots are numbered from 1, and relative_cover_n pairs with speciesIDs[n
                // - 1]. An ID of 0 or below is an empty slot.
                for (int n = 1; n <= speciesIDs.length; n++) {
                    if (speciesIDs[n - 1] > 0 && layer.validSpecies(n)) {
                        try {
                            float rc = layer.getFloatValue("relative_cover_" + n);
                            // A table miss throws before either sum changes, so the species drops
                            // out of numerator and denominator alike.
                            hcSum += rc * SpeciesIV.getInstance(speciesIDs[n - 1]).HCFoliage;
                            coverSum += rc;
                        } catch (CSVDict.CSVDictException e) {
                        }
                    }
                }
            } catch (NodeVisitorException e) {
                // no such layer
            }
            // For example, 1000 lb/acre at 8000 BTU/lb and 500 at 9000 give 8333 BTU/lb.
            weightedSum += layerLoading * Util.safeDivide(hcSum, coverSum);
            loadingSum += layerLoading;
        }
        // Needle drape counts only with positive loading. A table miss leaves it out of both sums.
        if (needleDrapeLoading > 0) {
            try {
                weightedSum += needleDrapeLoading * NeedleDrapeIV.getInstance(1).HC;
                loadingSum += needleDrapeLoading;
            } catch (CSVDict.CSVDictException e) {
            }
        }
        return Util.safeDivide(weightedSum, loadingSum);
    }

    float getWeightedMoistureDamping() {
        // For example, r = 0.5 gives 1 - 1.295 + 1.2775 - 0.44 = 0.5425.
        return moistureDamping(Util.safeDivideNonNegative(getFoliarMoisture(), getMoistureContentOfExtinction()));
    }

    float calculateFlammability() {
        //Loading-weighted mean of the layers' flammability
        float weightedSum = 0f;
        for (FuelbedNode.NodeID layerID : layerIDs) {
            weightedSum += Util.tryGet(fuelbed, layerID, "flammability") * Util.tryGet(fuelbed, layerID, getLayerLoadingName());
        }
        return Util.safeDivide(weightedSum, totalLoading);
    }

    /**
     * 250 + 11.16 M (BTU/lb), M the stratum's live moisture (percent) in the given scenario; a
     * failed scenario lookup throws.
     */
    float getHeatOfIgnition(int moistureScenarioID) throws NodeVisitorException {
        float moisture = 0f;
        try {
            MoistureScenario ms = MoistureScenario.getInstance(moistureScenarioID);
            // Shrubs use live shrub moisture, and every other stratum uses live non-woody
            // moisture.
            moisture = nodeID == FuelbedNode.NodeID.SHRUBS ? ms.liveShrubFM : ms.liveNonWoodyFM;
        } catch (CSVDict.CSVDictException e) {
            // Wrapped so the failure reaches SFBCalc.postProcess as NodeVisitorException, which
            // executeVisitor logs as a failed run.
            throw new NodeVisitorException(null, e);
        }
        // For example, M = 100 gives 1366 BTU/lb.
        return 250f + 11.16f * moisture;
    }

    /*************************************************************************************************************
     Rothermel (1972) terms of a surface area to volume ratio sigma (1/ft), shared with the woody stratum
     *************************************************************************************************************/

    /**
     * The depth (ft) at which the reactive volume (ft3 ft-2) would have the optimum packing ratio
     * 3.348 sigma^-0.8189; 0 when sigma is 0.
     */
    public static float optimumDepth(float reactiveVolume, float sv) {
        // For example, a volume of 0.01 at sigma 519 gives about 0.5 ft, the inverse of the sigma
        // derivation in SFBCalc.
        return sv > 0 ? reactiveVolume * Util.pow(sv, 0.8189) / 3.348f : 0f;
    }

    //A = 133 sigma^-0.7913; 0 when sigma is 0
    static float rothermelsA(float sv) {
        // For example, sigma 1500 gives about 0.408.
        return sv > 0 ? 133f * Util.pow(sv, -0.7913) : 0f;
    }

    //Maximum reaction velocity (1/min) = sigma^1.5 / (495 + 0.0594 sigma^1.5)
    static float maxReactionVelocity(float sv) {
        // For example, sigma 1500 gives 58095 / 3946, about 14.7 per minute. A sigma of 0 gives 0.
        float sv15 = Util.pow(sv, 1.5);
        return sv15 / (495f + 0.0594f * sv15);
    }

    //Moisture damping 1 - 2.59r + 5.11r^2 - 3.52r^3, r = moisture / moisture of extinction, clamped
    //at 0 as in LitterLichenMoss
    static float moistureDamping(float r) {
        // At r = 1 the polynomial is exactly 0. Above 1 it turns negative, and the clamp keeps it
        // at 0.
        return Util.nonNegative(1 - 2.59f * r + 5.11f * Util.pow(r, 2) - 3.52f * Util.pow(r, 3));
    }

    /*************************************************************************************************************
     abstract methods
     *************************************************************************************************************/

    //surface area to volume ratio of the stratum (1/ft)
    protected abstract float getAdjustedSV();

    //live fuel moisture of the stratum (fraction)
    protected abstract float getFoliarMoisture();

    //moisture content of extinction of the stratum (fraction)
    protected abstract float getMoistureContentOfExtinction();
}
