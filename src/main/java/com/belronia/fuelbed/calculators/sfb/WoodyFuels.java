package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.MoistureScenario;
import com.belronia.fuelbed.calculators.SFBCalc;
import com.belronia.fuelbed.calculators.WoodyIV_ByName;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

import java.util.EnumMap;
import java.util.Map;

/**
 * The woody stratum: sound and rotten downed wood by size class. Only a shell of each particle
 * reacts in the flaming front, as in the litter-lichen-moss flame term: its reactive volume is the
 * particle surface area times the reaction thickness min(0.0028 ft, 2/sv), at most the particle
 * volume. So fine wood reacts whole and logs add little. The characteristic surface area to volume
 * ratio is weighted by surface area (Rothermel 1972); the moisture of a size class is the 1-hour,
 * 10-hour or 100-hour moisture of the scenario, the 100-hour one also for wood of 3 inches and up.
 */
public class WoodyFuels {

    /**
     * The reaction thickness is min(0.0028, 2/sv). Because area * 2/sv is exactly twice the
     * volume, the volume cap wins whenever 2/sv is the smaller term, that is for sv above 2 /
     * 0.0028, about 714 1/ft. At sv 109 only 109 * 0.0028, about 31% of the volume, reacts.
     */
    private static final float MAX_REACTION_THICKNESS = 0.0028f; //ft
    /**
     * This is a fraction, so the moisture ratio is M / 0.25. A 1-hour moisture of 6% gives 0.06 /
     * 0.25 = 0.24.
     */
    private static final float MOISTURE_CONTENT_OF_EXTINCTION = 0.25f;
    /**
     * Heat content of wood (BTU/lb), the value Rothermel (1972) uses for all fuels.
     */
    private static final float HEAT_CONTENT = 8000f;

    /**
     * Sound and rotten wood of the same size class are merged into one entry.
     */
    private Map<CategoryType.WoodyFuelSizeClass, Float> reactiveMass; //lb/ft2
    private float reactiveVolume; //ft3/ft2
    private float sv; //1/ft
    private float depth; //ft
    private float flammability;
    private int activeMoistureScenario;

    public WoodyFuels(Fuelbed fuelbed) throws NodeVisitorException {
        reactiveMass = new EnumMap<>(CategoryType.WoodyFuelSizeClass.class);
        float surfaceArea = 0f;
        float svTimesArea = 0f;
        for (FuelbedNode.NodeID id : new FuelbedNode.NodeID[]{FuelbedNode.NodeID.SOUND, FuelbedNode.NodeID.ROTTEN}) {
            SoundOrRottenWood wood = new SoundOrRottenWood(fuelbed, id);
            float particleDensity = wood.getParticleDensity();
            for (Map.Entry<CategoryType.WoodyFuelSizeClass, Float> e : wood.getFuelLoadingsMap().entrySet()) {
                // Classes with no loading or no density are skipped. This avoids dividing by a
                // zero density and keeps them out of the sv weighting.
                if (e.getValue() <= 0 || particleDensity <= 0) {
                    continue;
                }
                float particleSV = getSV(e.getKey());
                // Dividing by 43560 ft2 per acre turns lb/acre into lb/ft2, and dividing by the
                // density in lb/ft3 gives ft3/ft2. For example, 4356 lb/acre at 40 lb/ft3 gives
                // 0.1 / 40 = 0.0025.
                float volume = e.getValue() / 43560f / particleDensity; //ft3/ft2
                float area = volume * particleSV; //ft2/ft2
                float classReactiveVolume = Math.min(volume, area * Math.min(MAX_REACTION_THICKNESS, 2f / particleSV));
                reactiveVolume += classReactiveVolume;
                reactiveMass.merge(e.getKey(), classReactiveVolume * particleDensity, Float::sum);
                surfaceArea += area;
                svTimesArea += area * particleSV;
            }
        }
        // The surface area weighting gives 0 when no class has loading.
        sv = Util.safeDivide(svTimesArea, surfaceArea);
        // A missing value reads as 0, and a depth of 0 makes the reaction efficiency and the heat
        // sink 0.
        depth = Util.tryGet(fuelbed, FuelbedNode.NodeID.WOODY, "depth");
        flammability = Util.tryGet(fuelbed, FuelbedNode.NodeID.WOODY, "flammability");
        // Only getReactionIntensity uses this stored scenario; getHeatSink takes its own ID.
        activeMoistureScenario = SFBCalc.getMoistureScenarioID(fuelbed);
    }

    private static float getSV(CategoryType.WoodyFuelSizeClass sizeClass) throws NodeVisitorException {
        try {
            // The key is the enum name in lower case, so ZERO_TO_QUARTER_INCH looks up
            // zero_to_quarter_inch.
            return WoodyIV_ByName.getInstance(sizeClass.name().toLowerCase()).SV;
        } catch (CSVDict.CSVDictException e) {
            throw new NodeVisitorException(null, e);
        }
    }

    /**
     * The scenario moisture (fraction) of a size class.
     */
    private static float getMoisture(MoistureScenario ms, CategoryType.WoodyFuelSizeClass sizeClass) {
        switch (sizeClass) {
            case ZERO_TO_QUARTER_INCH:
                // Scenario moistures are percents; the 0.01 factor turns them into fractions.
                return ms.oneHourFM * 0.01f;
            case QUARTER_INCH_TO_ONE_INCH:
                return ms.tenHourFM * 0.01f;
            // Every class from one inch up falls here.
            default:
                return ms.hundredHourFM * 0.01f;
        }
    }

    private static MoistureScenario getMoistureScenario(int moistureScenarioID) throws NodeVisitorException {
        try {
            return MoistureScenario.getInstance(moistureScenarioID);
        } catch (CSVDict.CSVDictException e) {
            throw new NodeVisitorException(null, e);
        }
    }

    /*************************************************************************************************************
     methods the layered strata pool with theirs
     *************************************************************************************************************/

    public float getReactiveVolume() {
        return reactiveVolume;
    }

    public float getOptimumDepth() {
        return Layered.optimumDepth(reactiveVolume, sv);
    }

    public float getEffectiveDepthOfUpperAndLower() {
        //the woody stratum is one layer of the downed wood depth (ft), times its reactive volume
        return depth * reactiveVolume;
    }

    /*************************************************************************************************************
     fire behavior of the stratum
     *************************************************************************************************************/

    public float getReactionEfficiency() {
        //x e^(1-x) of the relative packing ratio x = optimum depth / depth; 0 without depth
        float relativePackingRatio = depth == 0 ? 0 : getOptimumDepth() / depth;
        // x e^(1-x) peaks at 1 when x = 1. At x = 0.5 it is 0.5 * e^0.5, about 0.82.
        return relativePackingRatio * Util.pow(Constants.EULERS_NUMBER, 1f - relativePackingRatio);
    }

    /**
     * Reaction efficiency^A times the maximum reaction velocity, the moisture-damped reactive mass
     * of every size class, the heat content, the mineral damping 0.42 and the flammability
     * (BTU ft-2 min-1).
     */
    public float getReactionIntensity() throws NodeVisitorException {
        MoistureScenario ms = getMoistureScenario(activeMoistureScenario);
        float dampedMass = 0f;
        for (Map.Entry<CategoryType.WoodyFuelSizeClass, Float> e : reactiveMass.entrySet()) {
            dampedMass += e.getValue() * Layered.moistureDamping(getMoisture(ms, e.getKey()) / MOISTURE_CONTENT_OF_EXTINCTION);
        }
        float reactionIntensity = Util.pow(getReactionEfficiency(), Layered.rothermelsA(sv)) * Layered.maxReactionVelocity(sv)
                * dampedMass * HEAT_CONTENT * 0.42f * flammability;
        // A NaN or infinite product is reported as 0.
        return Util.validOrZero(reactionIntensity);
    }

    /**
     * Reaction efficiency^A times the heat to ignite the reactive mass of every size class, 250 +
     * 1116 M BTU/lb, over the depth capped at 1 ft (BTU ft-3); 0 without depth.
     */
    public float getHeatSink(int moistureScenarioID) throws NodeVisitorException {
        // The depth is capped at 1 ft. The early return keeps a zero depth from being divided by.
        float minDepth = Math.min(1f, depth);
        if (minDepth == 0) {
            return 0f;
        }
        MoistureScenario ms = getMoistureScenario(moistureScenarioID);
        float ignitionHeat = 0f;
        for (Map.Entry<CategoryType.WoodyFuelSizeClass, Float> e : reactiveMass.entrySet()) {
            // For example, 0.01 lb/ft2 at 10% moisture needs 0.01 * (250 + 111.6) = 3.616 BTU/ft2.
            ignitionHeat += e.getValue() * (250f + 1116f * getMoisture(ms, e.getKey()));
        }
        return Util.pow(getReactionEfficiency(), Layered.rothermelsA(sv)) * ignitionHeat / minDepth;
    }
}
