package com.belronia.fuelbed.calculators.sfb;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.LitterIV;
import com.belronia.fuelbed.helpers.LitterNodeVisitorBase;
import com.belronia.fuelbed.util.Util;

/**
 * The litter stratum of the litter-lichen-moss layer. Each litter type of the LITTER node adds
 * its litter table values weighted by its relative cover, so the getters return cover-weighted
 * means. LitterLichenMoss then weights them by the litter share of the layer loading.
 */
public class Litter {

    private float fuelLoading; //lb/acre
    private float heatContent; //BTU/lb
    private float weightedFRelBeta;
    private float relativePackingRatio;
    private float weightedMaxFAILLM; //ft2/ft2

    /**
     * Throws when the fuelbed has no LITTER node or a litter type has no row in the litter table.
     */
    public Litter(Fuelbed fuelbed) throws NodeVisitorException {
        FuelbedNode litterNode = fuelbed.findNode(FuelbedNode.NodeID.LITTER);
        // tryGet gives 0 when the node or its fuel_loading value is missing.
        fuelLoading = Util.tryGet(litterNode, "fuel_loading");

        // Index 0 is the total cover and the others are cover-weighted sums. For example, covers
        // 0.6 and 0.2 with HC 8000 and 9000 give sums[1] = 4800 + 1800 = 6600, and 6600 / 0.8 =
        // 8250.
        final float[] sums = new float[5]; // cover, HC, f(relative beta), relative beta, max FAI
        new LitterNodeVisitorBase() {
            @Override
            protected void visitLitterType(FuelbedNode node, LitterIV litterVars, String litterTypeName, float relativeCover) {
                sums[0] += relativeCover;
                sums[1] += relativeCover * litterVars.HC;
                sums[2] += relativeCover * litterVars.LLM;
                sums[3] += relativeCover * litterVars.RelBeta;
                sums[4] += relativeCover * litterVars.maxFAILLM;
            }

            @Override
            public void visitNode(FuelbedNode node) throws NodeVisitorException {
                // visitNode only hands the node to visitAllLitterTypes, which calls
                // visitLitterType once per type.
                visitAllLitterTypes(node);
            }
        }.visitNode(litterNode);

        // Dividing by the summed cover keeps each value a mean when the covers do not add up to 1.
        heatContent = Util.safeDivide(sums[1], sums[0]);
        // With no litter types the cover sum is 0, so safeDivide makes all four means 0.
        weightedFRelBeta = Util.safeDivide(sums[2], sums[0]);
        relativePackingRatio = Util.safeDivide(sums[3], sums[0]);
        weightedMaxFAILLM = Util.safeDivide(sums[4], sums[0]);
    }

    public float getFuelLoading() {
        return fuelLoading;
    }

    public float getHeatContent() {
        return heatContent;
    }

    public float getWeightedFRelBeta() {
        return weightedFRelBeta;
    }

    public float getRelativePackingRatio() {
        return relativePackingRatio;
    }

    public float getWeightedMaxFAILLM() {
        return weightedMaxFAILLM;
    }
}
