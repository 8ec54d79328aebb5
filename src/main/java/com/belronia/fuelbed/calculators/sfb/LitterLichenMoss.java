package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.LichenIV;
import com.belronia.fuelbed.calculators.MoistureScenario;
import com.belronia.fuelbed.calculators.MossIV;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

/**
 * Combines the litter, lichen and moss strata into one layer. Every mix is weighted by each
 * stratum's share of the layer's fuel loading, and a missing stratum adds nothing.
 */
public class LitterLichenMoss {

    /**
     * This is used as an exponent, so with a value of 1 the reaction-efficiency term passes
     * through unchanged.
     */
    private static int ROTHERMELS_A = 1;
    private static int MAX_REACTION_VELOCITY = 15;
    private static float MOISTURE_CONTENT_OF_EXTINCTION = 0.25f;
    /**
     * The particle density (lb ft-3) assumed for every stratum of the layer. It is used for
     * reactive volume, the flame term and heat sink alike.
     */
    private static int DEFAULT_PARTICLE_DENSITY = 25;

    private Fuelbed fuelbed;
    private Litter litter;
    private float fuelLoading; //tons/acre
    private float flameLoading; //tons/acre
    private float maxFlameLoading; //tons/acre
    private float flammability;
    private float sv; //1/ft
    private float depth; //inches
    private float packingRatio;
    private float fai; //ft^2
    private LichenIV lichenVars;
    private MossIV mossVars;
    private float foliarMoisture; //fraction

    public LitterLichenMoss(Fuelbed fb, int activeMoistureID) throws NodeVisitorException {

        // Each lichen, moss or litter failure below is swallowed, which leaves that field null. The
        // weighting methods treat a null stratum as absent.
        fuelbed = fb;
        try {
            // lichen always uses the default type 1
            lichenVars = LichenIV.getInstance(1);
        } catch (CSVDict.CSVDictException e) {
        }
        // A moss type of 0 or less means no moss, so mossVars stays null and moss adds nothing to
        // any weighted sum.
        int mossType = (int) Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS, "type");
        try {
            if (mossType > 0) { mossVars = MossIV.getInstance(mossType); }
        } catch (CSVDict.CSVDictException e) {
        }

        try {
            // If the node visit fails, litter stays null, and the litter share is then skipped in
            // every weighted term.
            litter = new Litter(fuelbed);
        } catch (NodeVisitorException e) {
        }

        fuelLoading = Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "fuel_loading");
        flameLoading = Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "flame_loading");
        maxFlameLoading = Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "max_flame_loading");

        flammability = 1f;

        sv = Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "sv");

        depth = Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "depth");
        packingRatio = Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "packing_ratio");
        fai = Util.tryGet(fb, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "fuel_area_index");

        try {
            // The scenario stores moisture as a percent. It is turned into a fraction here so it
            // can be compared with the 0.25 extinction moisture, for example 20% becomes 0.20.
            foliarMoisture = MoistureScenario.getInstance(activeMoistureID).wAvgWoodyFM * 0.01f;
        } catch (CSVDict.CSVDictException e) {
            throw new NodeVisitorException(null, e);
        }
    }

    /*************************************************************************************************************
     methods related to fuel bed variables
     *************************************************************************************************************/

    public float getPackingRatio() {
        //Returns the packing ratio
            //Outputs
                //packingRatio: packing ratio of litter-lichen-moss

        return this.packingRatio;
    }

    /**
     * Converts loading per acre into particle volume per square foot, where 43560 is square feet
     * per acre. It is capped by the volume of the maximum flame loading.
     */
    public float getReactiveVolume() {
        //Calculates the reactive volume of litter-lichen-moss
            //Outputs
                //reactiveVol: the reactive volume of litter-lichen-moss
        float reactiveVol = this.fuelLoading / 43560.0f/ this.DEFAULT_PARTICLE_DENSITY;

        return Math.min(reactiveVol, getMaxReactiveVolume());
    }

    private float getMaxReactiveVolume() {
        //Calculates the maximum reactive volume of litter-lichen-moss
            //Outputs
                //maxReactiveVol: the maximum reactive volume of litter-lichen-moss
        float maxReactiveVol = this.maxFlameLoading / 43560f / this.DEFAULT_PARTICLE_DENSITY;

        return maxReactiveVol;
    }

    /*************************************************************************************************************
     methods related to weighted fuel parameters
     *************************************************************************************************************/

    private float getLitterWeightedHC() {
        //Calculates the litter heat content, as the percentage of the litter loading in the total loading of
        //litter-lichen-moss strata.
            //Inputs
                //litterFuelLoading: litter-lichen-moss loading (t ac-1)
            //Outputs
                //litterHeatContent: litter fuel particle heat content (BTU lb-1)
            //Returns
                //litterWeightedHeatContent: the weighted heat content given the fuel loading of Litter (BTU lb-1)
        float litterWeightedHeatContent;

        // Heat content is undefined without a total loading to divide by. A missing litter stratum
        // also gives 0.
        if (fuelLoading == 0 || litter == null) {
            litterWeightedHeatContent = 0f;
        } else {
            litterWeightedHeatContent = (litter.getFuelLoading() / fuelLoading) * litter.getHeatContent();
        }

        return litterWeightedHeatContent;
    }

    private float getLichenWeightedHC() {
        //Calculates the lichen heat content, as the percentage of the lichen loading in the total loading of
        //litter-lichen-moss strata.
            //Inputs
                //lichenFuelLoading: Lichen loading (t ac-1)
            //Outputs
                //lichenHeatContent: lichen fuel particle heat content (BTU lb-1)
            //Returns
                //lichenWeightedHeatContent: the weighted heat content given the fuel loading of Lichen (BTU lb-1)

        float lichenWeightedHeatContent;
        // A failed lichen type-1 lookup leaves lichenVars null, and lichen then adds nothing, as
        // in the moss and litter versions.
        if (fuelLoading == 0 || lichenVars == null) {
            lichenWeightedHeatContent = 0f;
        } else {
            lichenWeightedHeatContent = (Util.tryGet(fuelbed, FuelbedNode.NodeID.LICHEN, "fuel_loading") / fuelLoading)
                                                * lichenVars.HC;
        }

        return lichenWeightedHeatContent;
    }

    private float getMossWeightedHC() {
        //Calculates the moss heat content, as the percentage of the moss loading in the total loading of
        //litter-lichen-moss strata.
            //Inputs
                //mossFuelLoading: Moss loading (t ac-1)
            //Outputs
                //mossHeatContent: moss fuel particle heat content (BTU lb-1)
            //Returns
                //mossWeightedHeatContent: the weighted heat content given the fuel loading of Moss (BTU lb-1)

        float mossWeightedHeatContent;

        // The other strata's heat contents are added to this result. Returning 0 when moss is
        // absent keeps the sum limited to the strata present.
        if (mossVars != null  && fuelLoading != 0) {
            mossWeightedHeatContent = (Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS, "fuel_loading") / fuelLoading) * mossVars.HC;
        } else {
            mossWeightedHeatContent = 0f;
        }

        return mossWeightedHeatContent;
    }

    private float getWeightedHC() {
        //Calculates the total heat content for the fuel types in the layer when given as a percentage of the
        //fuel loading for the layer, which is the sum of the percentage values for litter, lichen, and moss
        //strata.
        float totalWeightedHC = getLitterWeightedHC() + getLichenWeightedHC() + getMossWeightedHC();

        return totalWeightedHC;
    }

    private float getWeightedMoistureDamping() {
        //Calculates the litter-lichen-moss moisture dampening coefficient, which relates the FMC of all
        //the strata of the layer to its MXFM..
            //Inputs
                //moistureContentOfExtinction: moisture content of extinction
                //foliarMoisture: foliar moisture
            //Outputs
                //LLMMoistureDamping: moisture damping factor for the fuelbed category
        float moistureRatio  = Util.safeDivideNonNegative(foliarMoisture, this.MOISTURE_CONTENT_OF_EXTINCTION);
        // A cubic in the ratio of moisture to extinction moisture, which starts at 1 when the fuel
        // is dry. For example, a ratio of 0.8 gives 1 - 2.072 + 3.270 - 1.802 ≈ 0.396.
        float retval = (1 - 2.59f * moistureRatio + (float) (5.11 * Util.pow ( moistureRatio, 2))
                        - (float) (3.52 * Util.pow(moistureRatio, 3)));
        // The cubic can go negative for some ratios. It is clamped so that damping never makes the
        // intensity negative.
        return Util.nonNegative(retval);
    }

    /*************************************************************************************************************
     methods related to fire behavior parameters and fuel properties of the layer
     *************************************************************************************************************/

    public float getReactionEfficiency() {
        //Calculates the litter–lichen-moss reaction efficiency, which is the weighted average of the
        //relative packing ratio, which is the ratio of the particle packing ratio to the optimum packing ratio
            //Returns
                //the reaction efficiency, which is the weighted average of the relative packing ratio

        return getWeightedFRelBeta();
    }

    /**
     * Sums each stratum's f(relative beta) weighted by its loading share. For example, litter at
     * 60% with 0.5 and moss at 40% with 1.0 gives 0.7. Returns 0 when the layer has no loading.
     */
    private float getWeightedFRelBeta() {
        //Calculates the weighted relative packing ratio, which is the ratio of the particle packing ratio to the
        //optimum packing ratio for the layer, which is the sum of effective packing ratio values for the strata of
        //the layer, where the values are individually weighted by their fuel loading.
            //Inputs
                //litterFuelLoading: litter-lichen-moss loading (t acre-1)
                //litterRelativePackingRatio: the ratio between the packing ratio of the fuel type to its optimum packing
                //ratio (ft3:ft3)
            //Outputs
                //litterWeightedRelativePackingRatio: litter–lichen-moss loading weighted litterRelativePackingRatio
        float litterWeightedRelativePackingRatio = 0f;

        if (fuelLoading != 0) {
            if (litter != null) {
                litterWeightedRelativePackingRatio = (litter.getFuelLoading() / fuelLoading) * litter.getWeightedFRelBeta();
            }

            float weightedFRelBeta = litterWeightedRelativePackingRatio;
                if (lichenVars != null) {
                    weightedFRelBeta += (Util.tryGet(fuelbed, FuelbedNode.NodeID.LICHEN, "fuel_loading") / fuelLoading) * lichenVars.f_RelBeta_LLM;
                }
                if (mossVars != null) {
                    weightedFRelBeta += (Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS, "fuel_loading") / fuelLoading) * mossVars.f_RelBeta_LLM;
                }

               // The local variable is reused so that the single return covers both the
               // zero-loading case and the loaded case.
               litterWeightedRelativePackingRatio = weightedFRelBeta;
        }

        return litterWeightedRelativePackingRatio;
    }

    /**
     * Built the same way as getWeightedFRelBeta, but from plain relative packing ratios. It is
     * used only as the base of the wind coefficient.
     */
    private float getRelativePackingRatio() {
        //Calculates the weighted packing ratio, which is the ratio of the particle packing ratio to the optimum
        //packing ratio for the layer, which is the sum of relative packing ratio values for the strata of
        //the layer, where the values are individually weighted by their fuel loading.
            //Inputs
                //litterFuelLoading: litter-lichen-moss loading (t acre-1)
            //Outputs
                //litterWeightedRelPackingRatio: litter-lichen-moss loading weighted litterRelativePackingRatio
                //relativePackingRatio: (ratio) the sum of the weighted relative packing
                //ratio values for the strata present in the fuelbed
        float litterWeightedRelPackingRatio = 0f;
        float relativePackingRatio;

        if (fuelLoading != 0) {
            if (litter != null) {
                litterWeightedRelPackingRatio = (litter.getFuelLoading() / fuelLoading) * litter.getRelativePackingRatio();
            }

            relativePackingRatio = litterWeightedRelPackingRatio;
            if (lichenVars != null) {
                relativePackingRatio += (Util.tryGet(fuelbed, FuelbedNode.NodeID.LICHEN, "fuel_loading") / fuelLoading) * lichenVars.RelBeta;
            }

            if (mossVars != null) {
                relativePackingRatio += (Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS, "fuel_loading") / fuelLoading) * mossVars.RelBeta;
            }
        } else {
            relativePackingRatio = 0f;
        }

        return relativePackingRatio;
    }

    private float getWeightedMaxFAI() {
        //Calculates the weighted maximum fuel area index of the litter-lichen-moss strata.
            //Inputs
                //litterFuelLoading: litter-lichen-moss loading (t acre-1)
            //Outputs
                //litterWeightedMaxFAI: the maximum fuel area index given the fuel loading of Litter
                //weightedMaxFAI: the weighted maximum fuel area index for the fuels in the category
                    // (ft2 ft-2), which is the sum of the weighted maximum fuel area index for each fuel type
        float litterWeightedMaxFAI = 0f;
        float weightedMaxFAI;

        if (fuelLoading != 0) {
            if (litter != null) {
                litterWeightedMaxFAI = (litter.getFuelLoading() / fuelLoading) * litter.getWeightedMaxFAILLM();
            }

            weightedMaxFAI = litterWeightedMaxFAI;
            if (lichenVars != null) {
                weightedMaxFAI += (Util.tryGet(fuelbed, FuelbedNode.NodeID.LICHEN, "fuel_loading") / fuelLoading) * lichenVars.maxFAILLM;
            }
            if (mossVars != null) {
                weightedMaxFAI += (Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS, "fuel_loading") / fuelLoading) * mossVars.maxFAILLM;
            }
        } else {
            weightedMaxFAI = 0f;
        }

        return weightedMaxFAI;
    }

    private float getFlamingFAI() {
        //Calculates the flaming fuel area index for litter-lichen-moss layer, which is the surface area
        //of fuels available for combustion.
            //Inputs
                //fai: fuel area index of the layer (ft2 ft-2)
                //weightedMaxFAI: the weighted maximum fuel area index for the fuels in the category
                    // (ft2 ft-2), which is the sum of the weighted maximum fuel area index for each fuel type
            //Outputs
                //flamingFAI: the flaming fuel area index for litter-lichen-moss layer
        float flamingFAI;
        float weightedMaxFAI = getWeightedMaxFAI();

        // Caps the layer's fuel area index at the loading-weighted maximum, so only that much
        // surface counts as flaming.
        flamingFAI = Math.min(fai, weightedMaxFAI);

        return flamingFAI;
    }

    public float getReactionThickness() {
        //Calculates the flame depth of the of the litter-lichen-moss layer.
            //Inputs
                //sv: the surface area to volume ratio of the layer (1/ft)
            //Returns
                //flameDepth: the flame depth of the litter-lichen-moss layer (ft)
        float flameDepth;

        if (this.sv == 0) {
            flameDepth = 0f;
        } else {
            // Limits flame depth to 0.0028 ft. A smaller depth of 2/sv applies when sv exceeds
            // about 714 1/ft. An sv of 0 gives depth 0 rather than a division by zero.
            flameDepth = Math.min(0.0028f, 2f / this.sv);
        }

        return flameDepth;
    }

    private float getFlame() {
        //Calculates the flame term of the litter-lichen-moss layer.
            //Inputs
                //flamingFAI: the flaming fuel area index for the layer (ft2 ft-2)
                //flameDepth: the flame depth of the layer (ft)
            //Outputs
                //flame: flaming fuel area index times flame depth times particle density
        return getFlamingFAI() * getReactionThickness() * this.DEFAULT_PARTICLE_DENSITY;
    }

    public float getReactionIntensity() {
        //Calculates the reaction intensity for litter-lichen-moss strata.
            //Inputs
                //reactionEfficiency: reaction efficiency (unitless ratio)
                //ROTHERMELS_A: depends on fuel (Rothermels 1972)
                //flame: flame term of the layer
                //heatContent: weighted heat content of the fuel
                //moistureDamping: moisture dampening coefficient, which relates the
                    //category FMC to its moisture content of extinction (unitless ratio)
                //flammability: flammability (unitless ratio)
            //Outputs
                //reactionIntensity: reaction intensity (Btu ft-2 min-1)
        float maxReactVel = MAX_REACTION_VELOCITY;
        float reactionIntensity;
        float reactionEfficiency = getWeightedFRelBeta();
        float firstTermExponentiated = Util.pow(reactionEfficiency, ROTHERMELS_A);
        float flame = getFlame();
        float weightedHeatContent = getWeightedHC();
        float moistureDamping = getWeightedMoistureDamping();

        // With ROTHERMELS_A = 1, the first term equals the reaction efficiency. A zero in any
        // factor, such as an empty layer, gives zero intensity.
        reactionIntensity = firstTermExponentiated * maxReactVel * flame * weightedHeatContent
                * moistureDamping * 0.42f * flammability;  // 0.42f is unit conversion

        // Replaces a non-finite result with 0, so a NaN from a degenerate input does not carry
        // into the spread rate.
        return Util.validOrZero(reactionIntensity);
    }


    /**
     * A negative scenario ID leaves moisture at 0, which gives 250 BTU/lb; a failed lookup throws.
     */
    private float getHeatOfIgnition(int moistureScenarioID) throws NodeVisitorException {
        //Calculates the heat of ignition for litter-lichen-moss strata.
            //Inputs
                //moisture: weighted average woody fuel moisture of the moisture scenario (percent)
            //Returns
                //heatOfIgnition: the heat of ignition for the layer (BTU lb-1)
        int isBrowning = 1;
        float heatOfIgnition;
        float moisture = 0f;

        try {
            if (moistureScenarioID >= 0) {
                MoistureScenario moistureScenario = MoistureScenario.getInstance(moistureScenarioID);
                moisture = moistureScenario.wAvgWoodyFM;
            }
        } catch (CSVDict.CSVDictException e) {
            throw new NodeVisitorException(null, e);
        }

        float heatOfIgnitionLive  = 250f;
        float heatOfIgnitionDead = 250f + 11.16f * moisture;

        heatOfIgnition = heatOfIgnitionLive * (1-isBrowning) + heatOfIgnitionDead * (isBrowning);

        return heatOfIgnition;
    }

    // sum of the litter, lichen and moss percent cover, capped at 100
    private float getPercentCover() {
        float percentCoverSum = 0f;

        percentCoverSum += Util.tryGet(fuelbed, FuelbedNode.NodeID.LITTER, "percent_cover");
        percentCoverSum += Util.tryGet(fuelbed, FuelbedNode.NodeID.LICHEN, "percent_cover");
        percentCoverSum += Util.tryGet(fuelbed, FuelbedNode.NodeID.MOSS, "percent_cover");

        // Cover values can overlap, so their sum may exceed 100. It is capped so that the
        // effective depth never exceeds the raw depth.
        return Math.min(100f, percentCoverSum);
    }

    public float getEffectiveDepthSurfaceFuels() {
        //Calculates the effective depth of forest floor, which is the calculated depth of forest floor for
        //reporting or used to calculate optimum packing ratio.
            //Inputs
                //percentCover: the percentage of a given area covered by the litter, lichen and moss strata (percent)
                //depth: depth of the layer (inches)
            //Outputs
                // forestFloorDepth: forest floor depth (ft)
        float forestFloorDepth;
        // Converts inches to feet, where 0.083333 is 1/12, and scales by the covered fraction. For
        // example, 3 in at 50% cover gives 0.125 ft.
        forestFloorDepth = depth * 0.083333f *
                (getPercentCover() * 0.01f);

        return forestFloorDepth;
    }

    private float getMinEffectiveDepthSurfaceFuels() {
        //Calculates the minimum effective depth of forest floor (different from depth for reporting described
        //above), which is needed to give a minimum forest floor and fine woody fuel depth of the open spaces in the layer.
            //Inputs
                //effectiveDepthOfForestFloor: the effective depth of forest floor (ft)
            //Outputs
                //minEffectiveDepthSurfaceFuels: the minimum effective depth of forest floor (ft)
        float effectiveDepth = getEffectiveDepthSurfaceFuels();

        // Caps the depth used as the heat-sink divisor at 1 ft.
        float minEffectiveDepthSurfaceFuels = Math.min(1, effectiveDepth);

        return minEffectiveDepthSurfaceFuels;
    }

    public float getHeatSink(int moistureScenarioID) throws NodeVisitorException {
        //Calculates the heat sink for the fuels in the litter-lichen-moss layer.
            //Inputs
                //minEffectiveDepthSurfaceFuels: the minimum effective depth of forest floor (ft)
                //fuelBedFRelBeta: effective fuel bed packing ratio (unitless ratio)
                //ROTHERMELS_A: depends on fuel (Rothermels 1972)
                //reactiveVolume: reactive fuel volume for the fuel type (ft3 ft-2)
                //particleDensity: particle density of the category fuels (lb ft-3)
                //heatOfIgnition: heat of ignition for the fuel layer (BTU lb-1)
            //Outputs
                //heatSink: heat sink for the category (BTU ft-3)
        float heatSink;
        float minEffectiveDepthSurfaceFuels = getMinEffectiveDepthSurfaceFuels();

        // A zero depth would divide by zero, so the heat sink is set to 0. getRateOfSpread then
        // reports no spread.
        if (minEffectiveDepthSurfaceFuels == 0) {
            heatSink = 0;
        } else {
            float firstTermExponentiated = Util.pow(getWeightedFRelBeta(), ROTHERMELS_A);
            float reactiveVolume = getReactiveVolume();
            float heatOfIgnition = getHeatOfIgnition(moistureScenarioID);
            float secondTerm = reactiveVolume * this.DEFAULT_PARTICLE_DENSITY * heatOfIgnition
                                    / minEffectiveDepthSurfaceFuels;
            heatSink = firstTermExponentiated * secondTerm;
        }

        return heatSink;
    }

     public float getWindCoefficient(float expFlashTerm, float windSpeed) {
        //Calculates the wind coefficient.
            //Inputs
                //expFlashTerm: the exponent of the packing ratio term in the wind coef (ratio)
                //windSpeed: midflame wind speed
            //Returns
                //bfWind: the wind coefficient
        float bfWind;
        float denominator = Util.pow(getRelativePackingRatio(), expFlashTerm);

        // A relative packing ratio of 0, which happens with no loading, would make the wind term
        // infinite, so the wind term is set to 0.
        if (denominator == 0) {
            bfWind = 0f;
        } else {
            // Midflame wind is halved and divided by 352, which converts ft/min to the unit of
            // this formula. The result is raised to the 1.5 power.
            bfWind = (1f / denominator) * (8.8f * Util.pow((windSpeed / 2.0f / 352.0f), 1.5f));
        }

        return bfWind;
     }

     public float getSlopeCoefficient(float slope) {
         //Calculates the slope coefficient.
         //Inputs
            //packingRatio: packing ratio
            //slope: slope steepness (percent)
         //Returns
            //bfSlope: the slope coefficient
         float bfSlope;

         // A packing ratio of 0 raised to -0.3 gives infinity. The caller does not guard against
         // this.
         bfSlope = 5.275f * Util.pow((slope * 0.01f), 2) * Util.pow(getPackingRatio(), -0.3);

         return bfSlope;
     }

    private float getPropagatingFluxRatio() {
        //Calculates the proportion of the reaction intensity that determines the rate of spread for the
        //litter-lichen-moss layer.
            //Inputs
                //reactiveVolume: reactive fuel volume for the fuel type (ft3 ft-2)
                //effectiveDepthOfForestFloor: the effective depth of forest floor (ft)
            //Returns
                //propagatingFluxRatio: ratio of the flux below to the flux above the flame depth of the fuels
        return 0.03f + 2.5f * (float) Math.min(0.06, getReactiveVolume() / getEffectiveDepthSurfaceFuels());
    }

    public float getRateOfSpread(float expFlashTerm, float windSpeed, float slope, int moistureScenarioID) throws NodeVisitorException {
        //Calculates the rate of spread for the layer.
            //Inputs
                //expFlashTerm: the exponent of the packing ratio term in the wind coef (ratio)
                //windSpeed: midflame wind speed
                //slope: slope steepness (percent)
                //propagatingFluxRatio: ratio of the flux below to the flux above the flame depth of the fuels
                //reactionIntensity: reaction intensity (Btu ft-2 min-1)
                //bfWind: wind coefficient
                //bfSlope: slope coefficient
                //heatSink: heat sink for the category (BTU ft-3)
            //Returns
                //rateOfSpread: the rate of spread of the litter-lichen-moss layer
        float rateOfSpread;
        float heatSink = getHeatSink(moistureScenarioID);

        // A zero heat sink means there is no depth or no fuel. Spread is set to 0 rather than
        // dividing by zero.
        if (heatSink == 0) {
                rateOfSpread = 0;
        } else {
            rateOfSpread =  (getReactionIntensity() * getPropagatingFluxRatio() * (1f + getWindCoefficient(expFlashTerm, windSpeed) +
                        getSlopeCoefficient(slope))) / heatSink;
        }

        return rateOfSpread;
    }
}
