/*
 * Derives crown fire potentials for a fuelbed and stores them in a new CROWN_FIRE_BEHAVIOR node
 * under the root. preProcess copies the current surface fire values and, outside the benchmark
 * environment, reruns the surface calculation with SFBCalc_Benchmark. The nested CrownCalculator
 * visits overstory and midstory nodes and stores an adjusted_crown_volume on each. postProcess
 * reads the strata, surface and ladder nodes and computes canopy base height, reaction intensities
 * and heat sinks. It combines them into transmissivity, initiation, rate-of-spread and summary
 * potentials plus a three-part fire potential code, then writes back the saved surface values
 * under "_alt" keys.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CrownFirePotentialCalc extends FuelbedVisitor {

    private static final float VS_SQRD = 810000.0f;
    private static final float BMU = 352.0f;
    /**
     * Equals BMU squared (352 × 352).
     */
    private static final float BMU_SQRD = 123904.0f;
    private static final float A_LOW = 2.6296f;
    private static final float A_HIGH = 3.2868f;
    /**
     * An upper-canopy SV above this value selects A_HIGH in calculateThresholdFAI; otherwise A_LOW
     * is used.
     */
    private static final float A_THRESHOLD = 2000.0f;
    private static final float REDUCTION_THRESHOLD = -0.0019f;
    private static final float CANOPY_FUEL_MOISTURE = 90.0f;
    /**
     * Set at the start of postProcess; calculateTCQuotient reads this field, so it must be
     * assigned first.
     */
    private double windAdjustmentFactor;
    /**
     * Must be set before calculateTransmissivityPotential runs, because that method compares
     * against it.
     */
    private float thresholdFAI;
    private double tcQuotient;
    private float transmissivityPotential;
    private float ignitionThicknessWoody;
    private float ignitionThicknessNonWoody;
    private float heatOfIgnitionWoody;
    private float heatOfIgnitionNonWoody;
    /**
     * Stays null in the benchmark environment, so no "_alt" keys are written in that case.
     */
    private HashMap<String, Number> savedSFBContent;

    @Override
    public void preProcess(Fuelbed fb) throws NodeVisitorException {
        super.preProcess(fb);

        if (!SFBCalc_Benchmark.isBenchmarkEnvironment(fb)) {
            // Not the benchmark environment: save the current surface fire behavior values
            FuelbedNode sfbNode = fb.findNode(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR);
            // The values are copied before the benchmark rerun overwrites the node's fields.
            savedSFBContent = new HashMap<String, Number>();
            for (String fieldName : sfbNode.getValueNames()) {
                savedSFBContent.put(fieldName, sfbNode.getNumberValue(fieldName));
            }

            // Re-run the surface calculation so it uses the benchmark fire behavior
            fb.executeVisitor(new SFBCalc_Benchmark());
        }
    }

    /**
     * Sums relative cover × crown shape factor over a node's species into acv, then multiplies by
     * bulk crown volume in visitNode. Each node's species visits must come before its visitNode
     * call.
     */
    @FuelbedVisitor.HandlesNodes({"OVERSTORY", "MIDSTORY"})
    public static class CrownCalculator extends SimpleSpeciesNodeVisitor {

        // Running sum for the node being visited; visitNode resets it to zero so the next node
        // starts fresh.
        private float acv = 0.0f;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int speciesOrdinal, FuelbedNode node) throws NodeVisitorException {
            // Relative cover is a percentage, so 40 becomes 0.4; with a shape factor of 0.5 this
            // adds 0.2 to acv.
            float rc = node.getFloatValue("relative_cover_" + speciesOrdinal) * 0.01f;
            float csf = speciesVars.CrownShapeFactor;
            this.acv += (rc * csf);
        }

        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException {

            float pc = node.getFloatValue("percent_cover") * 0.01f;
            float adjHt = calcAdjustedHeight(node);
            // Example: percent cover 50 gives pc 0.5, and an adjusted height of 20 gives bcv
            // 435600; with acv 0.2 the stored volume is 87120.
            float bcv = 43560.0f * pc * adjHt;
            node.putValue("adjusted_crown_volume", acv * bcv);
            this.acv = 0.0f;
        }

        private float calcAdjustedHeight(FuelbedNode node) throws NodeVisitorException {

            // For class 1 snags the crown depth is taken as a third of total height; other nodes
            // use height minus height to live crown.
            if (FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE == node.getNodeID()) {
                return node.getFloatValue("height") * 0.333f;
            }
            else {
                return node.getFloatValue("height") - node.getFloatValue("height_to_live_crown");
            }
        }
    }

    @Override
    public void postProcess(Fuelbed fb, boolean succeeded) throws NodeVisitorException {
        super.postProcess(fb, succeeded);

        // On failure nothing is written, and the saved surface values are not copied to "_alt"
        // keys either.
        if (!succeeded) {
            return;
        }

        // This must run before calculateTCQuotient on the next line, which reads the field it
        // sets.
        this.windAdjustmentFactor = calculateWindAdjustmentFactor();
        this.tcQuotient = calculateTCQuotient(Util.tryGet(fb, FuelbedNode.NodeID.TREES, "total_percent_cover"));

        // Get the tree stratum and class 1 snag nodes, whether present or not:
        FuelbedNode overStoryNode = tryGetNode(fb, FuelbedNode.NodeID.OVERSTORY);
        FuelbedNode midStoryNode = tryGetNode(fb, FuelbedNode.NodeID.MIDSTORY);
        FuelbedNode underStoryNode = tryGetNode(fb, FuelbedNode.NodeID.UNDERSTORY);
        FuelbedNode c1SnagsNode = tryGetNode(fb, FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE);

        // Fuel area indexes for the upper stratum:
        float faiOver = overStoryNode != null ? overStoryNode.getFloatValue("accelerant_fuel_area_index") : 0.0f;
        float faiMid = midStoryNode != null ? midStoryNode.getFloatValue("accelerant_fuel_area_index") : 0.0f;
        float faiC1Snags = c1SnagsNode != null ? c1SnagsNode.getFloatValue("accelerant_fuel_area_index") : 0.0f;
        // Only overstory, midstory and class 1 snags count as the upper canopy; the understory is
        // handled separately through the gap test.
        float FAI_flammCanopyUpper = faiOver + faiMid + faiC1Snags;

        // thresholdFAI must be assigned here, before calculateTransmissivityPotential reads it.
        this.thresholdFAI = calculateThresholdFAI(tryGetNode(fb, FuelbedNode.NodeID.TREES), tryGetNode(fb, FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE));
        this.transmissivityPotential = calculateTransmissivityPotential(FAI_flammCanopyUpper);
        fb.getRootNode().putValue("cc_transmissivity_potential", transmissivityPotential);

        FuelbedNode sfbNode = fb.findNode(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR);
        float effectiveDepthSurface = Util.tryGet(sfbNode, "effective_depth");

        // Minimum height to living crown, to be set by lowest of over, mid, or c1 snags:
        int ladderFuelRating = getLadderFuelRating(fb);
        float minHeightToLiveCrown = getMinimumHeightToLiveCrown(
            Util.tryGet(overStoryNode, "height_to_live_crown"),
            Util.tryGet(midStoryNode, "height_to_live_crown"),
            Util.tryGet(c1SnagsNode, "height")
        );
        float shrubDepth = Util.tryGet(fb, FuelbedNode.NodeID.SHRUBS, "depth");

        // The understory height is included in the ground-side maximum, so this measures the gap
        // between the understory and the upper crown base.
        float gap_int = calcIntermediateCanopyGap(minHeightToLiveCrown, underStoryNode, effectiveDepthSurface, shrubDepth, ladderFuelRating);
        float faiUnder = Util.tryGet(underStoryNode, "accelerant_fuel_area_index");
        // Example: an understory FAI of 3 gives 7.5 / 9.4248 ≈ 0.796.
        float gapThreshold = (float) (2.5f * faiUnder / (Math.PI * 3));

        float canopyBaseHeight = 0.0f;
        // A gap below the threshold means the understory bridges to the upper canopy. Canopy base
        // height then becomes the smaller of the two individual gaps, but never less than 1.0. The
        // else branch has no such floor.
        if (gap_int < gapThreshold) {
            canopyBaseHeight = Math.max(1.0f, Math.min(
                calcIndividualCanopyGap(Util.tryGet(underStoryNode, "height_to_live_crown"), effectiveDepthSurface, shrubDepth, ladderFuelRating),
                calcIndividualCanopyGap(minHeightToLiveCrown, effectiveDepthSurface, shrubDepth, ladderFuelRating)
            ));
        }
        else {
            canopyBaseHeight = calcIndividualCanopyGap(minHeightToLiveCrown, effectiveDepthSurface, shrubDepth, ladderFuelRating);
        }
        float AdjCanopyFuelMoisture = 483.31F;
        // Example: a canopy base height of 2 gives 966.62^1.5 / 1718.2 ≈ 30053 / 1718.2 ≈ 17.49. A
        // base height of 0 gives 0, which the quotient below guards against.
        float criticalFirelineIntensity = Util.pow(canopyBaseHeight * AdjCanopyFuelMoisture, 1.5f) / 1718.2f;

        // The midstory node is passed but only the overstory and class 1 snag loadings enter the
        // ratio.
        float canopyPackingRatio = calcCanopyStratumPackingRatio(fb,overStoryNode,midStoryNode);
        float adjustedCrownVolume = Util.tryGet(overStoryNode, "adjusted_crown_volume") +
                Util.tryGet(midStoryNode, "adjusted_crown_volume") +
                Util.tryGet(c1SnagsNode, "adjusted_crown_volume");

        float optimumDepthUC = 0.4f * FAI_flammCanopyUpper + canopyPackingRatio * adjustedCrownVolume * 2.2956841e-05f;
        float canopyDepth = getCanopyMaxHeight(overStoryNode, midStoryNode, c1SnagsNode) - minHeightToLiveCrown;

        // canopyDepth is zero when all upper strata are absent or the top equals the crown base;
        // the divisions by it here and in the flux ratio and heat sinks then give zero.
        float relPackingRatio_uc = Util.safeDivide(optimumDepthUC, canopyDepth);
        // Reaction efficiency is r·e^(1−r), which peaks at 1 when r = 1. For example, r = 0.5
        // gives 0.5 × 1.6487 ≈ 0.824.
        double exponent = 1.0 - relPackingRatio_uc;
        float multiplier = Util.pow(Math.E, exponent);
        float reaction_efficiency_uc = relPackingRatio_uc * multiplier;

        float adjustedHeatContent = 6995.6f;
        float ofl = Util.tryGet(overStoryNode, "accelerant_loading");
        float mfl = Util.tryGet(midStoryNode, "accelerant_loading");
        float ufl = Util.tryGet(underStoryNode, "accelerant_loading");
        float c1SnagsWFfl = Util.tryGet(c1SnagsNode, "fuel_loading");
        // The constants reduce to about 1.0118 per unit of loading (15 × 6995.6 × 0.42 / 43560).
        // The snag term uses fuel_loading rather than accelerant_loading.
        float optRIOverstory = 15f * (ofl / 43560f) * adjustedHeatContent * 0.42f;
        float optRIMidstory = 15f * (mfl / 43560f) * adjustedHeatContent * 0.42f;
        float optRIUnderstory = 15f * (ufl / 43560f) * adjustedHeatContent * 0.42f;
        float optRIC1SnagsWF =  15f * (c1SnagsWFfl / 43560f) * adjustedHeatContent * 0.42f;
        float optRI = optRIOverstory + optRIMidstory + optRIUnderstory + optRIC1SnagsWF;
        float riCanopy = optRI * reaction_efficiency_uc;
        float riSurface = Util.tryGet(sfbNode, "reaction_intensity");

        // Surface fireline intensity is reaction intensity × flame residence time × rate of spread
        // divided by 60.
        float surfaceFirelineIntensity = riSurface * Util.tryGet(sfbNode, "flame_residence_time") * (Util.tryGet(sfbNode, "rate_of_spread") / 60.0f);

        float IcQuotient = (criticalFirelineIntensity == 0.0f) ? 0.0f : surfaceFirelineIntensity / criticalFirelineIntensity;
        float initiationPotential = 0.0f;
        float FAI_flammCanopyTotal = Util.tryGet(fb, FuelbedNode.NodeID.CANOPY, "flammable_FAI");
        // Initiation stays zero when the canopy has no flammable FAI. Otherwise it is 4·q^0.2, so
        // q = 1 gives 4, and the cap of 9 is reached once q ≥ 2.25^5 ≈ 57.7.
        if (FAI_flammCanopyTotal != 0.0f) {
            initiationPotential = Math.min(9.0f, 4.0f * Util.pow(IcQuotient, 0.2));
        }

        // Rate of Spread Potential

        // Flux Ratio
        float fluxRatio = 1.0f - Util.pow(Math.E, -Util.safeDivide(FAI_flammCanopyUpper, 4.0f * canopyDepth));

        // Heat Sink
        float surfaceSink = Util.tryGet(sfbNode, "heat_sink");

        // Aboveground Heat Sink
        ignitionThicknessWoody = calculateIgnitionThickness(Util.tryGet(fb, FuelbedNode.NodeID.WOODY, "sv"));
        // A zero SV yields zero ignition thickness and therefore a zero canopy heat sink term.
        ignitionThicknessNonWoody = calculateIgnitionThickness(Util.tryGet(fb, FuelbedNode.NodeID.NON_WOODY, "sv"));

        // 250 + 11.16 × 60 = 919.6; the non-woody call with 90 below gives 1254.4.
        heatOfIgnitionWoody = calculateHeatOfIgnition(60);
        float woodyCanopyHeatSink = Util.safeDivide(FAI_flammCanopyUpper * 0.5f * 25 * ignitionThicknessWoody * heatOfIgnitionWoody, canopyDepth);

        heatOfIgnitionNonWoody = calculateHeatOfIgnition(90);
        // The non-woody sink is scaled up by dividing by the tree cover fraction before dividing
        // by canopy depth.
        float nonWoodyCanopyHeatSink = Util.safeDivide(FAI_flammCanopyUpper * 25 * ignitionThicknessNonWoody * heatOfIgnitionNonWoody / (Util.tryGet(fb, FuelbedNode.NodeID.TREES, "total_percent_cover") * 0.01f), canopyDepth);

        float denom = woodyCanopyHeatSink + nonWoodyCanopyHeatSink + surfaceSink;
        float numerator = (riCanopy + riSurface) * fluxRatio * (float) windAdjustmentFactor;
        // If all three heat sinks sum to zero, the ratio is set to zero rather than dividing.
        float rateOfSpreadRatio = (denom == 0.0f) ? 0.0f : numerator / denom;
        // 2.5·ratio^(1/e), capped at 9; for example, a ratio of 1 gives 2.5.
        float rateOfSpreadPotential = (float) Math.min(9.0, 2.5 * Util.pow(rateOfSpreadRatio, 1.0f / (float) Constants.EULERS_NUMBER));

        // Summary Potential
        float summaryPotential = (initiationPotential + (transmissivityPotential / 3.0f) + rateOfSpreadPotential) * 0.4286f;


        FuelbedNode cfbNode = new FuelbedNode(FuelbedNode.NodeID.CROWN_FIRE_BEHAVIOR);
        fb.getRootNode().addChild(cfbNode, fb);
        cfbNode.putValue("transmissivity_potential", transmissivityPotential);
        cfbNode.putValue("initiation_potential", initiationPotential);
        cfbNode.putValue("rate_of_spread_potential", rateOfSpreadPotential);
        cfbNode.putValue("summary_potential", summaryPotential);

        // The three integers are packed as hundreds, tens and ones. For example, 3, 5 and 2 give
        // 352, which reads cleanly only while each is between 0 and 9.
        int sfp = fb.getIntValue(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR, "surface_fire_potential") * 100;
        int cfp = fb.getIntValue(FuelbedNode.NodeID.CROWN_FIRE_BEHAVIOR, "summary_potential") * 10;
        int afp = fb.getIntValue(FuelbedNode.NodeID.AVAILABLE_FUEL_POTENTIAL, "available_fuel_potential");

        cfbNode.putValue("fire_potential_code", sfp + cfp + afp);


        // Keep the original surface fire values under "_alt" keys

        if (savedSFBContent != null) {
            // After the benchmark rerun the original names hold benchmark values, so the pre-rerun
            // values go under the same name plus "_alt".
            for (String cName : savedSFBContent.keySet()) {
                String newKey = cName + "_alt";
                sfbNode.putValue(newKey, savedSFBContent.get(cName));
            }
        }

    }


    private float getCanopyMaxHeight(FuelbedNode overstory, FuelbedNode midstory, FuelbedNode c1Snags) {
        float heightO = Util.tryGet(overstory, "height");
        float heightM = Util.tryGet(midstory, "height");
        float heightS = Util.tryGet(c1Snags, "height");

        return Math.max(heightO,Math.max(heightM,heightS));
    }

    /**
     * A value of zero is treated as an absent stratum. For example, overstory 30, midstory 12 and
     * snag height 15 give a snag crown base of 10, so the result is 10.
     */
    private float getMinimumHeightToLiveCrown(float overstoryHLC, float midstoryHLC, float heightC1SnagsWithFoliage) {

        final float MULTIPLIER = 0.666666667f;
        final float snagsHeightToCrownBase = MULTIPLIER * heightC1SnagsWithFoliage;

        float minHLC = 0.0f;

        if ((0.0f != overstoryHLC) && (0.0f != midstoryHLC)) {
            minHLC =  Math.min(overstoryHLC, midstoryHLC);
        }
        else {
            // When only one of the two is non-zero, that one is used; when both are zero, minHLC
            // stays 0.
            minHLC = (0.0f != overstoryHLC) ? overstoryHLC : midstoryHLC;
        }

        if (0.0f != snagsHeightToCrownBase) {
            if (0.0f == minHLC) {
                minHLC = snagsHeightToCrownBase;
            }
            else {
               minHLC = Math.min(minHLC, snagsHeightToCrownBase);
            }
        }

        return minHLC;
    }

    private int getLadderFuelRating(Fuelbed fb) {

        // A value of 1 selects the high rating below; any other value selects the low rating.
        int verticalContinuityAdj = (int) Util.tryGet(fb, FuelbedNode.NodeID.LADDER_FUEL, "is_vertically_contiguous");

        int lfType = (int) Util.tryGet(fb, FuelbedNode.NodeID.LADDER_FUEL, "type");
        // A negative type is reset to 0 only when the fuel is not vertically contiguous.
        if ((0 > lfType) && (0 >= verticalContinuityAdj)) {
            lfType = 0;
        }

        int ladderFuelRating = 0;
        try {
            LadderIV ladderVars = LadderIV.getInstance(lfType);
            ladderFuelRating = (verticalContinuityAdj == 1) ? (int) ladderVars.Rating_High : (int)ladderVars.Rating_Low;
        }
        catch (CSVDict.CSVDictException cde) {
            // A failed table lookup is rethrown unchecked, so it escapes postProcess without being
            // declared.
            throw new RuntimeException(cde);
        }

        return ladderFuelRating;
    }
    /**
     * Returns null when findNode throws, letting callers treat a missing stratum as absent.
     */
    private FuelbedNode tryGetNode(Fuelbed fb, FuelbedNode.NodeID nodeId) {
        FuelbedNode node;
        try {
            node = fb.findNode(nodeId);
        }
        catch (NodeVisitorException nve) {
            node = null;
        }
        return node;
    }


    /**
     * Calculate the canopy stratum packing ratio from the overstory and
     * class 1 snags with foliage loading, using the overstory height as
     * the depth.
     *
     * @param fb
     * @param overstory
     * @param midstory
     * @return
     */
    private float calcCanopyStratumPackingRatio(Fuelbed fb, FuelbedNode overstory, FuelbedNode midstory) {

        float loadingTrees = Util.tryGet(overstory,"fuel_loading");

        // Add C1 w/foliage into canopy loading
        float loadingC1WithFoliage = Util.tryGet(fb, FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE, "fuel_loading");
        float loadingCanopy = loadingTrees + loadingC1WithFoliage;

        float loadingConv = loadingCanopy / 43560.0f;
        float loadingDividedByPDFoliage = loadingConv/25.0f;

        float depth = Util.tryGet(overstory,"height");

        float canopyStratumPackingRatio = 0.0f;
        // A zero or negative overstory height leaves the packing ratio at zero instead of
        // dividing.
        if (depth > 0.0f) {
            canopyStratumPackingRatio = loadingDividedByPDFoliage / depth;
        }

        return canopyStratumPackingRatio;
    }

    private double calculateWindAdjustmentFactor() {
        // When Util.pow(BMU, 2) equals BMU_SQRD, the numerator and divisor have the same terms and
        // the factor comes out as 1.
        double waf = BMU / Math.sqrt(Util.pow(BMU, 2) + VS_SQRD);
        waf /= BMU / Math.sqrt(BMU_SQRD + VS_SQRD);
        return waf;
    }

    private float calculateUpperCanopySV(FuelbedNode treeNode, FuelbedNode c1snagsWFNode) {
        float upperCanopySV = 0.0f;

        try {
            float treeSV = treeNode != null ? treeNode.getFloatValue("sv") : 0.0f;
            float treeLoading = treeNode != null ? treeNode.getFloatValue("fuel_loading") : 0.0f;
            float c1SnagsWFSV = c1snagsWFNode != null ? c1snagsWFNode.getFloatValue("sv") : 0.0f;
            float c1SnagsWFLoading = c1snagsWFNode != null ? c1snagsWFNode.getFloatValue("fuel_loading") : 0.0f;
            float totalLoading = treeLoading + c1SnagsWFLoading;
            // When both loadings are zero, these weights are 0/0, which is NaN in float
            // arithmetic. The NaN then fails the > A_THRESHOLD test, so A_LOW is chosen.
            float treeWeight = treeLoading / totalLoading;
            float snagWeight = c1SnagsWFLoading / totalLoading;
            upperCanopySV = (treeSV * treeWeight) + (c1SnagsWFSV * snagWeight);
        }
        catch (NodeVisitorException ex) {
             // A read failure is logged and the method returns 0, so the low A constant is used.
             Logger.getLogger(CrownFirePotentialCalc.class.getName()).log(Level.SEVERE, null, ex);
        }
        return upperCanopySV;
    }

    private float calculateThresholdFAI(FuelbedNode treeNode, FuelbedNode c1snagsWFNode) {

        final float upperCanopySV = calculateUpperCanopySV(treeNode, c1snagsWFNode);
        float A = (upperCanopySV > A_THRESHOLD) ? A_HIGH : A_LOW;
        // e^−0.6688 ≈ 0.5123, so the threshold is about 1.347 with A_LOW or 1.684 with A_HIGH.
        return A * Util.pow(Math.E, -0.6688f);
    }

    private double calculateTCQuotient(float totalPercentCover) {
        // Cover at or below 40% gives a negative base, which Math.max turns into zero before the
        // power, so the quotient is then zero.
        double compare_to = Util.pow(Math.max(0.0, (totalPercentCover * this.windAdjustmentFactor) - 40.0), 0.3);
        double numerator = Math.max(0.0, compare_to);
        // Example with a factor of 1: cover 100 gives 1, and cover 70 gives (30/60)^0.3 ≈ 0.812.
        double denominator = Util.pow((100 * windAdjustmentFactor) - 40.0, 0.3);
        return numerator / denominator;
    }

    private float calculateTransmissivityPotential(float fai) {

        float tc = 0.0f;
        // The threshold is divided by 3π, so 1.347 becomes about 0.143. A quotient of 0.812 then
        // gives a potential of 8.12.
        if (fai >= (this.thresholdFAI / (Math.PI * 3))) {
            tc = Math.min(9.0f, 10 * (float) this.tcQuotient);
        }
        return tc;
    }

    private float calcIndividualCanopyGap(
            float heightToLiveCrown,
            float effSurfDepth,
            float shrubDepth,
            int ladderFuelRating) throws NodeVisitorException {


        // Example: crown base 20, shrub depth 4, surface depth 1 and rating 3 give (20 − 4) / 4 =
        // 4. A negative gap is clamped to 0.
        float gap_i = (heightToLiveCrown - Math.max(shrubDepth, effSurfDepth)) / (ladderFuelRating + 1);
        return gap_i < 0.0f ? 0.0f : gap_i;
    }

    //---------------------------------------------
    // Gap = ((Height@CrnBase-Understory) -
    //       MAX(UnderstoryHeightF14(through)CG2,SfcFllHtCG22(through)CG3))
    //       / (Ladder Fuels Rating Factor+1)
    //---------------------------------------------
    private float calcIntermediateCanopyGap(
            float minHLCUpperCanopy,
            FuelbedNode underStory,
            float effSurfDepth,
            float shrubDepth,
            int ladderFuelRating) throws NodeVisitorException {

        float height_under = Util.tryGet(underStory, "height");

        // Like calcIndividualCanopyGap, with the understory height added to the maximum.
        float gap_i = (minHLCUpperCanopy - Math.max(Math.max(height_under, shrubDepth), effSurfDepth)) / (ladderFuelRating + 1);
        return gap_i < 0.0f ? 0.0f : gap_i;
    }



    private float calculateIgnitionThickness(float sv) {
        if (sv == 0.0f) {
            return 0.0f;
        }
        else {
            // The thickness is capped at 0.0028. An SV of 500 would give 0.004 and is capped,
            // while an SV of 1000 gives 0.002.
            return (float) Math.min(0.0028d, 2.0d / sv);
        }
    }

    private float calculateHeatOfIgnition(int foliarMoisture) {
        return 250 + (11.16f * foliarMoisture);
    }

    @Override
    public List<Class> requiredVisitors() {
        // postProcess reads fields that these visitors produce, such as accelerant_loading,
        // accelerant_fuel_area_index, available_fuel_potential and the surface fire behavior
        // values.
        List<Class> required = new ArrayList<Class>();
        required.add(FuelLoadingCalc.class);        // Provides "accelerant_loading"
        required.add(DepthCalc.class);              // Depends on "accelerant_loading"; provides depth
        required.add(PercentCoverCalc.class);       // Needed to get percent cover
        required.add(SVCalc.class);                 // Needed to get SV
        required.add(PackingRatioCalc.class);       // Needed to get packing ratio
        required.add(FAICalc.class);                // Depends on SV, APR; provides "accelerant_fuel_area_index"
        required.add(ParticleDensityCalc.class);    // (dependency for ParticleVolumeCalc)
        required.add(ParticleVolumeCalc.class);     // Depends on particle density
        required.add(FlammabilityCalc.class);       // (dependency for AFPCalc)
        required.add(AFPCalc.class);                // Depends on flammability, particle volume: provides "available_fuel_potential"
        required.add(SFBCalc.class);                // Depends on flammability, particle volume
        return required;
    }

    public static void main(String[] args) {
        // Runs the visitor from the command line, naming CROWN_FIRE_BEHAVIOR as the node it
        // produces.
        new CrownFirePotentialCalc().cmdMain(args, "CROWN_FIRE_BEHAVIOR");
    }

}
