/*
 * Computes particle volume as loading divided by particle density, working upward through the
 * tree. Shrub and non-woody layer nodes compute their own volumes from species data. The SHRUBS
 * and NON_WOODY parents then sum the particle_volume of their children, so the children must be
 * visited before the parent. SHRUBS also adds a needle drape volume taken from row 1 of its table
 * when the node is flagged as affecting fire behavior. Species visitors keep per-node totals in
 * fields that visitNode writes and resets.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

import java.util.ArrayList;
import java.util.List;

public class ParticleVolumeCalc extends FuelbedVisitor
{
    @HandlesNodes(value={"SHRUBS_PRIMARY", "SHRUBS_SECONDARY"})
    public static class ShrubsPrimarySecondaryCalculator extends SimpleSpeciesNodeVisitor
    {
        private float particleVol = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int speciesOrdinal, FuelbedNode node)
            throws NodeVisitorException
        {
            float fuelLoading = node.getFloatValue("fuel_loading_"+speciesOrdinal);
            // No zero check is made here; each species adds its loading over its foliage density,
            // so loading 6 with density 30 adds 0.2.
            this.particleVol += fuelLoading/speciesVars.PDFoliage;
        }

        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            node.putValue("particle_volume", this.particleVol);
            this.particleVol = 0;
        }
    }

    @HandlesNodes(value={"SHRUBS"})
    public static class ShrubsCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            float particleVol = 0.0f;
            // Needle drape volume is added only when the flag equals exactly 1; any other value
            // counts only the children.
            if(node.getIntValue("is_sufficient_to_affect_fire_behavior") == 1)
            {
                try
                {
                    float needleDrapeLoading = NeedleDrapeIV.getInstance(1).Wl;
                    float needleDrapePD = NeedleDrapeIV.getInstance(1).PD;
                    particleVol += needleDrapeLoading/needleDrapePD;
                }
                catch(CSVDict.CSVDictException csvde)
                {
                    throw new NodeVisitorException(node, csvde);
                }
            }
            
            // Sums every child's particle_volume, whatever its kind.
            for(FuelbedNode child: node.getChildren())
                particleVol += child.getFloatValue("particle_volume");

            node.putValue("particle_volume", particleVol);
        }
    }

    @HandlesNodes(value={"NON_WOODY_PRIMARY", "NON_WOODY_SECONDARY"})
    public static class NonWoodyLayersNodeCalculator extends SimpleSpeciesNodeVisitor 
    {
        // Cover-weighted foliage density, built up across species and cleared after the node is
        // written.
        public float pdFoliageWeightedMean = 0.0f;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int speciesOrdinal, FuelbedNode node)
            throws NodeVisitorException
        {
            Number relativeCover = node.getNumberValue("relative_cover_"+speciesOrdinal);

            if(relativeCover == null)
                return;

            // Cover is a percent, so covers 70 and 30 with densities 20 and 40 give 14 + 12 = 26.
            pdFoliageWeightedMean += (relativeCover.floatValue() * 0.01f * speciesVars.PDFoliage);
            // The partial mean is rewritten after each species, so the stored pd_weighted_mean
            // ends at the full sum.
            node.putValue("pd_weighted_mean", pdFoliageWeightedMean);
        }

        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            float fuelLoading = node.getFloatValue("fuel_loading");
            
            // safeDivide yields 0 when no species had a relative cover, leaving the mean at 0;
            // loading 52 over 26 gives 2.
            float particleVol = Util.safeDivide(fuelLoading, pdFoliageWeightedMean);
            node.putValue("particle_volume", particleVol);
            pdFoliageWeightedMean = 0.0f;
        }
    }
    
    /**
     * Parent volume is the plain sum of the two non-woody layer volumes written earlier.
     */
    @HandlesNodes(value={"NON_WOODY"})
    public static class NonWoodyNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            float particleVol = 0.0f;
            for(FuelbedNode child: node.getChildren())
                particleVol += child.getFloatValue("particle_volume");

            node.putValue("particle_volume", particleVol);
        } 
    }
    
    /**
     * Declares FuelLoadingCalc as a prerequisite, since the shrub and layer volumes read its
     * fuel_loading values.
     */
    @Override
    public List<Class> requiredVisitors()
    {
        List<Class> required = new ArrayList<Class>();
        required.add(FuelLoadingCalc.class);
        return required;
    }

    public static void main(String args[])
    {
        new ParticleVolumeCalc().cmdMain(args, "exact, particle_volume, pd_weighted_mean");
    }
}
