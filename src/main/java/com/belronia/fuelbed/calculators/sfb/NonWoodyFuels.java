package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.MoistureScenario;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

/**
 * The non-woody layer's spread terms are computed together with the overstory woody layer. The
 * optimum depths, reactive volumes and effective depths of the two are pooled.
 */
public class NonWoodyFuels extends Layered {
    private static final float MOISTURE_CONTENT_OF_EXTINCTION = 1.20f;
    private float foliarMoisture; //fraction

    public NonWoodyFuels(Fuelbed fuelbed) throws NodeVisitorException {
        super(fuelbed, FuelbedNode.NodeID.NON_WOODY);
        try {
            // Converts the live non-woody moisture percent into a fraction, for comparison with
            // the extinction moisture of 1.20.
            foliarMoisture = MoistureScenario.getInstance(activeMoistureScenario).liveNonWoodyFM * 0.01f;
        } catch (CSVDict.CSVDictException e) {
            throw new NodeVisitorException(null, e);
        }
    }

    public float getReactionEfficiency(WoodyFuels woodyFuels /*Overstory Woody Fuels*/) {
        //Calculates the non-woody fuels effective packing ratio for the fire behavior outputs, using the
        //optimum packing ratio and reactive volume of the fuels in the category combined with those of the
        //woody category.
            //Inputs
                //nfccOptimumDepth: optimum depth of the fuels in the non-woody layer (ft)
                //reactiveVolume: reactive volume of the overstory woody layer(ft3 ft-2)
                //effectiveDepthOfForestFloor: the depth of forest floor (ft)
            //Returns
                //nfccReactionEfficiency: non-woody fuels effective packing ratio (ratio)
        float odNonWoody = getOptimumDepth();
        float odWoody = woodyFuels.getOptimumDepth();

        float optDepth = odNonWoody + odWoody;
        float reactiveVol = getReactiveVolume() + woodyFuels.getReactiveVolume();
        // The pooled effective depth is the summed depth divided by the summed reactive volume.
        // Both zero guards below return efficiency 0 for an empty bed.
        float nfEffectiveDepth = reactiveVol == 0 ? 0 :
                (getEffectiveDepthOfUpperAndLower() + woodyFuels.getEffectiveDepthOfUpperAndLower()) / reactiveVol;
        float nfRelativePackingRatio = nfEffectiveDepth == 0 ? 0 : (optDepth / nfEffectiveDepth);
        // Has the form x·e^(1−x), which peaks at 1 when the relative packing ratio is 1. For
        // example, x = 2 gives 2/e ≈ 0.74.
        float nfReactionEfficiency = nfRelativePackingRatio * Util.pow(Constants.EULERS_NUMBER, (1f - nfRelativePackingRatio));

        return nfReactionEfficiency;
    }

    public float getReactionIntensity(WoodyFuels woodyFuels) {
        //Calculates the nfcc reaction intensity.
            //Inputs
                //fuelBedFRelBeta: non-woody fuels effective packing ratio (ratio)
                //ROTHERMELS_A: depends on fuel (Rothermels 1972)
                //nfccMaxReactionVelocity: nfcc maximum reaction velocity (lb ft-2 min-1)
                //fuelBedHeatContent: non-woody fuels heat content
                //surface fuel moisture damping: surface fuel moisture damping factor
                //flammability: flammability
            //Outputs
                //nfccReactionIntensity: non-woody fuels reaction intensity (Btu ft-2 min-1)
        float re = getReactionEfficiency(woodyFuels);
        float rothA = getRothermelsA();
        float reactionVelocity = getMaxReactionVelocity();
        // Converts total loading from per acre to per square foot before multiplying by the other
        // factors.
        float loading = this.totalLoading / 43560.0f; //divide by square feet per acre
        float heatContent = getHeatContent();
        float weightedMoistureDamp = getWeightedMoistureDamping();
        float flam = calculateFlammability();

        float reactionIntensity = Util.pow(re, rothA)
                * reactionVelocity
                * loading
                * heatContent
                * weightedMoistureDamp
                * 0.42f // unit conversions
                * flam;

        return Util.validOrZero(reactionIntensity);
    }

    public float getHeatSink(WoodyFuels woodyFuels, int moistureScenarioID) throws NodeVisitorException {
        //Calculates the heat sink for the fuels in the non-woody layer.
            //Inputs
                //fuelBedMinEffectiveDepthSurfaceFuels: non-woody fuels effective depth of forest floor (ft)
                //fuelBedFRelBeta: non-woody fuels effective relative packing ratio (ratio)
                //ROTHERMELS_A: depends on fuel (Rothermels 1972)
                //nfccReactiveVolume: non-woody fuels reactive volume (ratio)
                //particleDensity: particle density of the category fuels (lb ft-3)
                //nfccHeatOfIgnition: non-woody fuels  heat of ignition (Btu lb-1)
            //Outputs
                //nfccHeatSink: non-woody fuels heat sink (Btu ft-3)
        float heatSink = 0f;
        float medsf = getMinEffectiveDepthSurfaceFuels();

        // A zero minimum effective depth would be a zero divisor, so the heat sink stays 0.
        if (medsf != 0) {
            float fuelBedExpFRelBeta = Util.pow(getReactionEfficiency(woodyFuels), getRothermelsA());
            // The constant 25 lb ft-3 is the particle density, the same default as the litter
            // layer uses.
            heatSink = fuelBedExpFRelBeta * (getReactiveVolume() * 25.0f * getHeatOfIgnition(moistureScenarioID) / medsf);
        }

        return heatSink;
    }

    /*************************************************************************************************************
     abstract methods implementation
     *************************************************************************************************************/

    @Override
    protected float getAdjustedSV() {
        //Returns the sum of the surface area to volume ratios of the non-woody fuel layers (1/ft)
        return sumLayers("sv");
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
