/*
 * Computes a packing ratio for fuelbed nodes, with one nested visitor for each group of node names
 * listed in its @HandlesNodes. Species-based visitors add one term per species in visitSpecies to
 * an instance field, then visitNode writes the total to the node and resets the field so the next
 * node starts from zero. Single-node visitors take loading divided by 43560, divide it by a
 * particle density from a lookup table, and divide again by a depth or height, skipping nodes
 * whose type ID is below 1 or whose inputs are null. The WOODY visitor combines the weighted_mean
 * values written by the SOUND and ROTTEN visitor, so those children must be visited first. Lookup
 * failures are rethrown as NodeVisitorException tied to the node.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.LitterNodeVisitorBase;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SummationNodeVisitor;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups the packing ratio visitors; the enclosing visitor declares FuelLoadingCalc as a
 * prerequisite because most calculators read fuel_loading values.
 */
public class PackingRatioCalc extends FuelbedVisitor
{
    /**
     * Recursively sum packing ratio for the specified nodes.
     */
    @HandlesNodes ({"TREES", "SNAGS", "CANOPY", "NON_WOODY", "MOSS_LICHEN_LITTER"})
    public static class PRSummationNodeVisitor extends SummationNodeVisitor 
    {
        // Names packing_ratio as the only content key this summation visitor works on for the
        // listed nodes.
        @Override
        public List<String> getContentNames()
        {
            return Arrays.asList(new String[] {"packing_ratio"});
        }
    }

    /**
     * For each species, the term is loading over 43560, over foliage particle density, over crown
     * length (height minus height to live crown); the terms add up to the node's packing ratio.
     */
    @HandlesNodes({"OVERSTORY","MIDSTORY", "UNDERSTORY"})
    public static class StoryNodeCalculator extends SimpleSpeciesNodeVisitor
    {
        // Running total for the node being visited; visitNode must follow that node's visitSpecies
        // calls, since it reads and then clears this field.
        public float totalSpeciesPR = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
        {
            float fuelLoading = node.getFloatValue("fuel_loading_"+sNum);
            float height = node.getFloatValue("height");
            float heightLC = node.getFloatValue("height_to_live_crown");
            
            // A crown length of zero would divide by zero, so that species adds nothing; for
            // example, loading 4356, density 20, height 30 and live crown 10 give 0.1 / 20 / 20 =
            // 0.00025.
            if(height - heightLC != 0)
                this.totalSpeciesPR += ((fuelLoading/43560)/speciesVars.PDFoliage)/(height - heightLC);
        }

        @Override
        public void visitNode(FuelbedNode node)
        {
            node.putValue("packing_ratio", totalSpeciesPR);
            // Reset so the next node does not inherit this node's total.
            totalSpeciesPR = 0;
        }
    }    

    /**
     * Foliage packing ratio for class 1 snags, using height times 0.34 as the depth in place of a
     * crown length.
     */
    @HandlesNodes({"CLASS_1_SNAGS_WITH_FOLIAGE"})
    public static class Snags1NodeCalculator extends SimpleSpeciesNodeVisitor
    {
        public float totalSpeciesPR = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node)
            throws NodeVisitorException
        {
            Number fuelLoading = node.getNumberValue("fuel_loading_"+sNum);
            Number height = node.getNumberValue("height");
            
            // A null or zero loading or height skips the species, which also keeps the height
            // product away from zero.
            if(fuelLoading == null || fuelLoading.floatValue() == 0)
                return;
            if(height == null || height.floatValue() == 0)
                return;
            totalSpeciesPR += ((fuelLoading.floatValue()/43560)/speciesVars.PDFoliage)/(height.floatValue()*0.34);
        }

        @Override
        public void visitNode(FuelbedNode node)
        {
            node.putValue("packing_ratio", totalSpeciesPR);
            totalSpeciesPR = 0;
        }
    }

    /**
     * Writes a separate key, packing_ratio_class_1_wood, so on CLASS_1_SNAGS_WITH_FOLIAGE it sits
     * beside the foliage value written by Snags1NodeCalculator instead of overwriting it.
     */
    @HandlesNodes({"CLASS_1_SNAGS_WITH_FOLIAGE", "CLASS_1_SNAGS_NO_FOLIAGE"})
    public static class Snags1WoodNodeCalculator extends SimpleSpeciesNodeVisitor
    {
        public float totalSpeciesPR = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
        {
            try
            {
                Number fuelLoading = node.getNumberValue("fuel_loading_class_1_wood_"+sNum);
                Number height = node.getNumberValue("height");

                if(fuelLoading == null || fuelLoading.floatValue() == 0)
                    return;
                if(height == null || height.floatValue() == 0)
                    return;
                // Uses the sound wood density and the full height; for example, loading 8712,
                // density 40 and height 50 give 0.2 / 40 / 50 = 0.0001.
                totalSpeciesPR += (fuelLoading.floatValue()/43560)/speciesVars.PDWood/height.floatValue();
            }
            catch(Exception csvde)
            {
                // Any exception during the lookup or the arithmetic is wrapped with the node, so
                // callers see a single exception type.
                throw new NodeVisitorException(node, csvde);
            }
        }

        @Override
        public void visitNode(FuelbedNode node)
        {
            node.putValue("packing_ratio_class_1_wood", totalSpeciesPR);
            totalSpeciesPR = 0;
        }
    }

    /**
     * Same form as the wood calculator, but with the rotten wood density for class 2 and class 3
     * nodes.
     */
    @HandlesNodes({"CLASS_2", "CLASS_3"})
    public static class Snags2NodeCalculator extends SimpleSpeciesNodeVisitor
    {
        public float totalSpeciesPR = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
        {
            try
            {
                Number height = node.getNumberValue("height");
                Number fuelLoading = node.getNumberValue("fuel_loading_"+sNum);
                // Height is checked before loading, and either one being null or zero skips the
                // species.
                if(height == null || height.floatValue() == 0)
                    return;
                if(fuelLoading == null || fuelLoading.floatValue() == 0)
                    return;
                totalSpeciesPR += fuelLoading.floatValue()/43560/speciesVars.PDRotten/height.floatValue();
            }
            catch(Exception csvde)
            {
                throw new NodeVisitorException(node, csvde);
            }
        }

        @Override
        public void visitNode(FuelbedNode node)
        {
            node.putValue("packing_ratio", totalSpeciesPR);
            totalSpeciesPR = 0;
        }
    }

    /**
     * Ladder fuel takes its packing ratio straight from the lookup table row selected by the
     * node's type.
     */
    @HandlesNodes(value={"LADDER_FUEL"})
    public static class LadderFuelNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            int type = node.getIntValue("type");
            try
            {
                // A type of 0 or below writes no packing_ratio, leaving any existing value in
                // place.
                if(type > 0)
                {
                    float packingRatio = LadderIV.getInstance(type).Bet;
                    node.putValue("packing_ratio", packingRatio);
                } 
            }
            catch(CSVDict.CSVDictException csvde)
            {
                throw new NodeVisitorException(node, csvde);
            }
        }
    }
    
    /**
     * Duff particle density comes from the table row named by the node's derivation ID; an ID
     * below 1 leaves the node untouched.
     */
    @HandlesNodes(value={"DUFF_LOWER", "DUFF_UPPER"})
    public static class DuffNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            int duffID = node.getIntValue("derivation");
            if(duffID < 1)
                return;
            
            try
            {
                float pd = DuffIV.getInstance(duffID).PD;
                float depth = node.getFloatValue("depth");
                
                // A zero depth returns before the division, so no packing_ratio is written at all,
                // unlike BASAL_ACCUM, which stores 0.
                if(depth == 0)
                    return;
                // Depth is divided by 12; for example, loading 43560, density 10 and depth 6 give
                // 1 / 10 / 0.5 = 0.2.
                float packingRatio = (node.getFloatValue("fuel_loading")/43560)/pd/(depth/12);

                node.putValue("packing_ratio", packingRatio);
            }
            catch(CSVDict.CSVDictException csvde)
            {
                throw new NodeVisitorException(node, csvde);
            }
        }
    }
    
    @HandlesNodes(value={"BASAL_ACCUM"})
    public static class BasalAccumulationsNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            try
            {
                int baID = node.getIntValue("type");
                if(baID < 1)
                    return;
                
                // The density row is chosen by the node's type ID, looked up only after the ID has
                // passed the check above.
                float pd = BasalAccumIV.getInstance(baID).PD;
                // safeDivide gives a depth of 0 a packing ratio of 0.
                float packingRatio = Util.safeDivide((node.getFloatValue("fuel_loading")/43560)/pd, node.getFloatValue("depth")/12);

                node.putValue("packing_ratio", packingRatio);
            }
            catch(CSVDict.CSVDictException csvde)
            {
                throw new NodeVisitorException(node, csvde);
            }
        }
    }

    /**
     * Middens reuse the duff density from row 1 of the duff table rather than a per-node type.
     */
    @HandlesNodes(value={"MIDDENS"})
    public static class SquirrelMiddensNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            try
            {
                float pd = DuffIV.getInstance(1).PD;
                Number fuelLoading = node.getNumberValue("fuel_loading");
                Number depth = node.getNumberValue("depth");
                float packingRatio = 0;
                
                // Nulls are skipped; safeDivide gives a depth of 0 a packing ratio of 0.
                if(fuelLoading == null || depth == null)
                    return;
                packingRatio = Util.safeDivide((fuelLoading.floatValue()/43560)/pd, depth.floatValue()/12);
                node.putValue("packing_ratio", packingRatio);
            }
            catch(CSVDict.CSVDictException csvde)
            {
                throw new NodeVisitorException(node, csvde);
            }
        }
    }
    
    /**
     * Packing ratio for non-woody layers, using the mean foliage density of the species and a
     * loading scaled by 2000 / 43560.
     */
    @HandlesNodes(value={"NON_WOODY_PRIMARY", "NON_WOODY_SECONDARY"})
    public static class NonWoodyLayersNodeCalculator extends SimpleSpeciesNodeVisitor
    {
        public float pdFoliageTotal = 0;
        public float pdFoliageMean = 0;
        
        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node) throws NodeVisitorException
        {
            this.pdFoliageTotal += speciesVars.PDFoliage;
            // The mean is recomputed at every species as the running total over the current sNum,
            // so after the last species it is the total over the last sNum; with sNum counting 1
            // and 2 and densities 30 and 20, it ends at 50 / 2 = 25.
            this.pdFoliageMean = pdFoliageTotal/sNum;
        }
        
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            float loading = node.getFloatValue("loading");
            float height = node.getFloatValue("height");
            // For example, loading 1 and height 2 with a mean density of 25 give (2000 / 43560) /
            // 50, which is about 0.00092.
            float numerator = (loading * 2000.0f)/43560.0f;
            // Bulk density (loading per square foot over height) over particle density.
            float denominator = this.pdFoliageMean * height;
            float packingRatio = Util.safeDivide(numerator, denominator);
            node.putValue("packing_ratio", packingRatio);

            // Both accumulators are cleared so the next layer's mean is not mixed with this one.
            this.pdFoliageTotal = 0.0f;
            this.pdFoliageMean = 0.0f;
        }
    }

    /**
     * Shrub species add loading over 43560, over foliage density, over node height, with no zero
     * check on height.
     */
    @HandlesNodes(value={"SHRUBS_PRIMARY", "SHRUBS_SECONDARY"})
    public static class ShrubNodeCalculator extends SimpleSpeciesNodeVisitor  
    {
        public float totalSpeciesPR = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node)
            throws NodeVisitorException
        {
            float pdFoliage = speciesVars.PDFoliage;
            Number fuelLoading = node.getNumberValue("fuel_loading_"+sNum);
            Number height = node.getNumberValue("height");

            // A species with no loading or no height adds nothing.
            if(fuelLoading == null || height == null)
                return;
            this.totalSpeciesPR += (fuelLoading.floatValue()/43560)/pdFoliage/height.floatValue();
        }

        @Override
        public void visitNode(FuelbedNode node)
        {
            node.putValue("packing_ratio", totalSpeciesPR);
            totalSpeciesPR = 0;
        }
    }

    /**
     * Writes weighted_mean, not packing_ratio: the cover-weighted density scaled by the share of
     * the parent's loading held in this node's fuel_loading_ keys.
     */
    @HandlesNodes(value={"SOUND", "ROTTEN"})
    public static class WoodyNodeCalculator extends SimpleSpeciesNodeVisitor 
    {
        // Both densities are accumulated for every species, and visitNode picks one by node ID, so
        // both fields must be reset together.
        public float totalWeightedMeanPDRotten = 0;
        public float totalWeightedMeanPDWood = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node)
            throws NodeVisitorException
        {
            Number relativeCover = node.getNumberValue("relative_cover_"+sNum);

            if(relativeCover == null)
                return;
            
            // Relative cover is a percent, so times 0.01 it becomes a fraction; covers 60 and 40
            // with wood densities 30 and 40 give 18 + 16 = 34.
            this.totalWeightedMeanPDWood += (relativeCover.floatValue() * .01f * speciesVars.PDWood);
            this.totalWeightedMeanPDRotten += (relativeCover.floatValue() * .01f * speciesVars.PDRotten);
        }

        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            float totalWeightedMean = 0.0f;
            float weightedMean = this.totalWeightedMeanPDWood;
            // ROTTEN nodes use the rotten density sum, and any other handled node (SOUND) keeps
            // the wood sum.
            if(node.getNodeID() == FuelbedNode.NodeID.ROTTEN)
                weightedMean = this.totalWeightedMeanPDRotten;

            // Each matching key adds its fraction of the parent's fuel_loading times the chosen
            // density; with the 34 above, loadings 2 and 3 under a parent of 10 give (0.2 + 0.3) ×
            // 34 = 17.
            for(String key : node.getContentKeysContaining("fuel_loading_"))
            {
                float loading = node.getFloatValue(key);
                float parentLoading = node.getParent().getFloatValue("fuel_loading");

                // safeDivide makes a zero parent loading add 0 instead of dividing by zero.
                totalWeightedMean += Util.safeDivide(loading, parentLoading) * weightedMean;
            }
            node.putValue("weighted_mean", totalWeightedMean);
            this.totalWeightedMeanPDRotten = 0;
            this.totalWeightedMeanPDWood = 0;
        }
    }
    
    /**
     * Total woody packing ratio: loading over 43560, over the summed weighted_mean of the SOUND
     * and ROTTEN children, over the DOWNED child's depth divided by 12.
     */
    @HandlesNodes(value={"WOODY"})
    public static class WoodyAllNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            float fuelLoading = node.getFloatValue("fuel_loading");
            float depth = 0.0f;
            float weightedMeanAllWoody = 0.0f;
            // If there is no DOWNED child, depth stays 0 and the outer safeDivide yields 0.
            for(FuelbedNode child: node.getChildren())
            {
                if(child.getNodeID() == FuelbedNode.NodeID.SOUND 
                   || child.getNodeID() == FuelbedNode.NodeID.ROTTEN)
                {
                    weightedMeanAllWoody += child.getFloatValue("weighted_mean");
                } 
                else if(child.getNodeID() == FuelbedNode.NodeID.DOWNED)
                    depth = child.getFloatValue("depth");
            }
            
            // The nested safeDivide calls give 0 when either the summed density or the depth is
            // zero.
            float packingRatio = Util.safeDivide(
                                     Util.safeDivide(
                                         fuelLoading/43560.0f,
                                         weightedMeanAllWoody
                                     ),
                                     depth/12.0f
                                 );
            node.putValue("packing_ratio", packingRatio);
        }
    }
    
    /**
     * Lichen uses the foliage density from row 1 of its table for every node, and skips the node
     * when loading or depth is null.
     */
    @HandlesNodes(value={"LICHEN"})
    public static class LichenNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            try
            {
                float pdFoliage = LichenIV.getInstance(1).PDFoliage;
                Number fuelLoading = node.getNumberValue("fuel_loading");
                Number depth = node.getNumberValue("depth");
                if(fuelLoading == null || depth == null)
                    return;

                float packingRatio = Util.safeDivide((fuelLoading.floatValue()/43560.0f)/pdFoliage, depth.floatValue()/12.0f);
                node.putValue("packing_ratio", packingRatio);
            }
            catch(CSVDict.CSVDictException csvde)
            {
                throw new NodeVisitorException(node, csvde);
            }
        }
    }

    /**
     * Moss picks its density row by the node's type, so a type below 1 skips the node before any
     * lookup.
     */
    @HandlesNodes(value={"MOSS"})
    public static class MossNodeCalculator extends NoSpeciesNodeVisitor
    {
        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            try
            {
                int type = node.getIntValue("type");
                if(type < 1)
                    return;
                float pdFoliage = MossIV.getInstance(type).PDFoliage;
                Number fuelLoading = node.getNumberValue("fuel_loading");
                Number depth = node.getNumberValue("depth");
                
                if(fuelLoading == null || depth == null)
                    return;
                float packingRatio = Util.safeDivide((fuelLoading.floatValue()/43560.0f)/pdFoliage, depth.floatValue()/12.0f);

                node.putValue("packing_ratio", packingRatio);
            }
            catch(CSVDict.CSVDictException csvde)
            {
                throw new NodeVisitorException(node, csvde);
            }
        }
    }

    /**
     * Litter packing ratio sums one term per litter type, each scaled by that type's relative
     * cover, through the base class's visitAllLitterTypes.
     */
    @HandlesNodes(value={"LITTER"})
    public static class LitterNodeCalculator extends LitterNodeVisitorBase
    {
        // Accumulates across visitLitterType calls for one node and is read and cleared in
        // visitNode.
        private float packingRatio = 0.0f;

        @Override
        protected void visitLitterType(
                FuelbedNode node,
                LitterIV litterVars, 
                String litterTypeName, 
                float relativeCover) throws NodeVisitorException
        {
            float pdFoliage = litterVars.PDFoliage;
            float fuelLoading = node.getFloatValue("fuel_loading_"+litterTypeName);

            if(fuelLoading > 0)
            {
                double numerator = (fuelLoading/43560.0f)/pdFoliage;
                // The depth divided by 12 is multiplied by the type's relative cover, so a zero
                // cover or depth makes the denominator 0 and the term is skipped.
                double denominator = (node.getFloatValue("depth")/12.0f)*relativeCover;
                if(numerator > 0 && denominator > 0)
                    packingRatio += numerator/denominator;
            }
        }

        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            // Every litter type must add its term before the total is stored; the field is then
            // reset for the next litter node.
            visitAllLitterTypes(node);
            node.putValue("packing_ratio", packingRatio);
            packingRatio = 0.0f;
        }
    };
    
    /**
     * Declares FuelLoadingCalc as a prerequisite for this visitor.
     */
    @Override
    public List<Class> requiredVisitors()
    {
        List<Class> required = new ArrayList<Class>();
        required.add(FuelLoadingCalc.class);
        return required;
    }

    /**
     * Command-line entry point; passes the arguments and a comma-separated list of field names to
     * cmdMain.
     */
    public static void main(String args[])
    {
        new PackingRatioCalc().cmdMain(args, "height_to_live_crown, diameter_at_breast_height");
    }
}
