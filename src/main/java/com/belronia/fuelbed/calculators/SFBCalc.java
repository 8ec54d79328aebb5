package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.sfb.Layered;
import com.belronia.fuelbed.calculators.sfb.LitterLichenMoss;
import com.belronia.fuelbed.calculators.sfb.NonWoodyFuels;
import com.belronia.fuelbed.calculators.sfb.Shrubs;
import com.belronia.fuelbed.calculators.sfb.WoodyFuels;
import com.belronia.fuelbed.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Surface fire behavior of the shrub, non-woody, woody and litter-lichen-moss strata, written on
 * the SURFACE_FIRE_BEHAVIOR node.
 *
 * The strata's reaction intensities and heat sinks are summed. The spread rate is that sum of
 * intensities times the propagating flux ratio and (1 + wind + slope coefficients), over the sum of
 * heat sinks. Flux ratio, wind and slope coefficients take the forms LitterLichenMoss uses, from the
 * whole fuelbed: its packing ratio is the pooled reactive volume over the reactive-volume-weighted
 * effective depth, its relative packing ratio the pooled optimum depth over that depth, and its
 * surface area to volume ratio the one whose optimum packing ratio 3.348 sigma^-0.8189 is the
 * pooled one. Rothermel (1972) and Anderson (1969) give the rest: the wind exponent E = 0.715
 * e^(-0.000359 sigma), the flame residence time 384/sigma min, the fireline intensity I_R t_r R/60
 * and the flame length 0.45 I_B^0.46 ft.
 *
 * The 0-9 potentials take the form of the crown ratings in CrownFirePotentialCalc: min(9, 2.5
 * (value/benchmark)^(1/e)) of the reaction intensity, spread rate and flame length against the
 * benchmarks below, and the surface fire potential is their mean.
 *
 * The environment is the moistureScenarioID parameter (1 when absent) and the midflame wind (ft/min)
 * and slope (percent) parameters of Constants.PARAM_TYPES (352 and 0 when absent).
 */
public class SFBCalc extends FuelbedVisitor {

    public static final String MOISTURE_SCENARIO_PARAM = "moistureScenarioID";
    static final int BENCHMARK_MOISTURE_SCENARIO = 1;
    static final float BENCHMARK_WIND_SPEED = 352f; //ft/min, 4 mi/h
    static final float BENCHMARK_SLOPE = 0f; //percent

    private static final float BENCHMARK_REACTION_INTENSITY = 1000f; //BTU ft-2 min-1
    private static final float BENCHMARK_RATE_OF_SPREAD = 5f; //ft/min
    private static final float BENCHMARK_FLAME_LENGTH = 2f; //ft

    /**
     * The active moisture scenario: the moistureScenarioID parameter, 1 when absent.
     */
    public static int getMoistureScenarioID(Fuelbed fb) {
        try {
            // Any IllegalArgumentException from the lookup gives scenario 1 rather than failing
            // the calculation.
            return fb.getParameters().getAsInt(MOISTURE_SCENARIO_PARAM);
        } catch (IllegalArgumentException e) {
            return BENCHMARK_MOISTURE_SCENARIO;
        }
    }

    static float getWindSpeed(Fuelbed fb) {
        try {
            // Absent or not a number gives 352 ft/min, per getParameterAsFloat.
            return fb.getParameterAsFloat(Constants.PARAM_TYPES.PARAM_WINDSPEED.getValue());
        } catch (IllegalArgumentException e) {
            return BENCHMARK_WIND_SPEED;
        }
    }

    static float getSlope(Fuelbed fb) {
        try {
            return fb.getParameterAsFloat(Constants.PARAM_TYPES.PARAM_SlOPE.getValue());
        } catch (IllegalArgumentException e) {
            return BENCHMARK_SLOPE;
        }
    }

    @Override
    public void postProcess(Fuelbed fb, boolean succeeded) throws NodeVisitorException {
        super.postProcess(fb, succeeded);

        // After a failed walk nothing is written, and an existing SURFACE_FIRE_BEHAVIOR node keeps
        // its earlier values.
        if (!succeeded) {
            return;
        }

        int scenarioID = getMoistureScenarioID(fb);
        float windSpeed = getWindSpeed(fb);
        float slope = getSlope(fb);

        // The strata are built here, after any parameter swap by SFBCalc_Benchmark, so they read
        // the environment in force now.
        WoodyFuels woody = new WoodyFuels(fb);
        NonWoodyFuels nonWoody = new NonWoodyFuels(fb);
        Shrubs shrubs = new Shrubs(fb);
        LitterLichenMoss llm = new LitterLichenMoss(fb, scenarioID);

        // Each stratum's efficiency pools it with the strata below it; the litter-lichen-moss
        // layer stands alone.
        float shrubRI = shrubs.getReactionIntensity(nonWoody, woody);
        float nonWoodyRI = nonWoody.getReactionIntensity(woody);
        float woodyRI = woody.getReactionIntensity();
        float llmRI = llm.getReactionIntensity();
        float reactionIntensity = shrubRI + nonWoodyRI + woodyRI + llmRI;

        float heatSink = shrubs.getHeatSink(nonWoody, woody, scenarioID) + nonWoody.getHeatSink(woody, scenarioID)
                + woody.getHeatSink(scenarioID) + llm.getHeatSink(scenarioID);

        // Fuelbed packing terms, pooled over the four strata
        float llmReactiveVolume = llm.getReactiveVolume();
        float reactiveVolume = shrubs.getReactiveVolume() + nonWoody.getReactiveVolume() + woody.getReactiveVolume()
                + llmReactiveVolume;
        // The three layered strata already return depth times volume, so only the
        // litter-lichen-moss depth is multiplied here. For example, volumes 0.01 and 0.03 ft3/ft2
        // at depths 1 and 0.2 ft give (0.01 + 0.006) / 0.04 = 0.4 ft.
        float effectiveDepth = Util.safeDivide(shrubs.getEffectiveDepthOfUpperAndLower()
                + nonWoody.getEffectiveDepthOfUpperAndLower() + woody.getEffectiveDepthOfUpperAndLower()
                + llm.getEffectiveDepthSurfaceFuels() * llmReactiveVolume, reactiveVolume); //ft
        float llmSV = Util.tryGet(fb, FuelbedNode.NodeID.MOSS_LICHEN_LITTER, "sv");
        // The litter-lichen-moss optimum depth comes from its own sv through the same Rothermel
        // form as the other strata.
        float optimumDepth = shrubs.getOptimumDepth() + nonWoody.getOptimumDepth() + woody.getOptimumDepth()
                + Layered.optimumDepth(llmReactiveVolume, llmSV);
        float packingRatio = Util.safeDivide(reactiveVolume, effectiveDepth);
        float relativePackingRatio = Util.safeDivide(optimumDepth, effectiveDepth);
        // sigma = (3.348 / optimum packing ratio)^(1/0.8189), the optimum packing ratio being
        // reactive volume / optimum depth
        float sv = optimumDepth > 0 ? Util.pow(3.348 * optimumDepth / reactiveVolume, 1 / 0.8189) : 0f;

        // The packing ratio is capped at 0.06, so the flux ratio never exceeds 0.03 + 0.15 = 0.18.
        float fluxRatio = 0.03f + 2.5f * Math.min(0.06f, packingRatio);
        float expFlashTerm = 0.715f * Util.pow(Constants.EULERS_NUMBER, -0.000359 * sv);
        float windCoefficient = relativePackingRatio == 0 ? 0f
                : 8.8f * Util.pow(windSpeed / 2f / 352f, 1.5) / Util.pow(relativePackingRatio, expFlashTerm);
        float slopeCoefficient = packingRatio == 0 ? 0f
                : 5.275f * Util.pow(slope * 0.01f, 2) * Util.pow(packingRatio, -0.3);
        // A zero heat sink gives no spread instead of a division by zero.
        float rateOfSpread = heatSink == 0 ? 0f
                : reactionIntensity * fluxRatio * (1f + windCoefficient + slopeCoefficient) / heatSink; //ft/min

        // For example, sigma 1920 gives 0.2 min.
        float residenceTime = sv > 0 ? 384f / sv : 0f; //min
        // The division by 60 turns the per-minute product into per-second.
        float firelineIntensity = reactionIntensity * residenceTime * rateOfSpread / 60f; //BTU ft-1 s-1
        float flameLength = 0.45f * Util.pow(firelineIntensity, 0.46); //ft

        float reactionPotential = getPotential(reactionIntensity, BENCHMARK_REACTION_INTENSITY);
        float spreadPotential = getPotential(rateOfSpread, BENCHMARK_RATE_OF_SPREAD);
        float flameLengthPotential = getPotential(flameLength, BENCHMARK_FLAME_LENGTH);
        float surfaceFirePotential = (reactionPotential + spreadPotential + flameLengthPotential) / 3f;

        FuelbedNode sfbNode;
        // The benchmark re-run meets the node this calculator already made.
        try {
            sfbNode = fb.findNode(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR);
        } catch (NodeVisitorException nve) {
            sfbNode = new FuelbedNode(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR);
            // A node made here is attached under the root, so later lookups and the benchmark
            // re-run find it.
            fb.getRootNode().addChild(sfbNode, fb);
        }
        // These names overwrite any earlier values. Whichever of SFBCalc and SFBCalc_Benchmark
        // runs last leaves its numbers here.
        sfbNode.putValue("rate_of_spread", rateOfSpread);
        sfbNode.putValue("flame_length", flameLength);
        sfbNode.putValue("reaction_intensity", reactionIntensity);
        sfbNode.putValue("flame_residence_time", residenceTime);
        sfbNode.putValue("heat_sink", heatSink);
        sfbNode.putValue("effective_depth", effectiveDepth);
        sfbNode.putValue("shrub_reaction_intensity", shrubRI);
        sfbNode.putValue("nonwoody_reaction_intensity", nonWoodyRI);
        sfbNode.putValue("woody_reaction_intensity", woodyRI);
        sfbNode.putValue("llm_reaction_intensity", llmRI);
        sfbNode.putValue("shrub_reaction_efficiency", shrubs.getReactionEfficiency(nonWoody, woody));
        sfbNode.putValue("nonwoody_reaction_efficiency", nonWoody.getReactionEfficiency(woody));
        sfbNode.putValue("woody_reaction_efficiency", woody.getReactionEfficiency());
        sfbNode.putValue("llm_reaction_efficiency", llm.getReactionEfficiency());
        sfbNode.putValue("reaction_potential", reactionPotential);
        sfbNode.putValue("spread_potential", spreadPotential);
        sfbNode.putValue("flame_length_potential", flameLengthPotential);
        sfbNode.putValue("surface_fire_potential", surfaceFirePotential);
    }

    /**
     * min(9, 2.5 (value/benchmark)^(1/e)): 2.5 at the benchmark, 9 from about 33 times it.
     */
    private static float getPotential(float value, float benchmark) {
        // For example, a flame length of 4 ft against 2 gives 2.5 x 2^0.368, about 3.2. A value of
        // 0 gives 0.
        return Math.min(9f, 2.5f * Util.pow(value / benchmark, 1 / Constants.EULERS_NUMBER));
    }

    @Override
    public List<Class> requiredVisitors() {
        // These are performed in this order before this calculator, and the first failure stops
        // the run.
        List<Class> required = new ArrayList<Class>();
        required.add(FuelLoadingCalc.class);
        required.add(DepthCalc.class);
        required.add(PercentCoverCalc.class);
        required.add(SVCalc.class);
        required.add(PackingRatioCalc.class);
        required.add(FAICalc.class);
        required.add(ParticleDensityCalc.class);
        required.add(ParticleVolumeCalc.class);
        required.add(FlammabilityCalc.class);
        required.add(AFPCalc.class);
        return required;
    }
}
