/*
 * Writes a cover-weighted particle density for SOUND and ROTTEN nodes: each species adds its
 * relative cover percent times 0.01 times the wood density for SOUND or the rotten density for
 * ROTTEN, and visitNode stores the sum and then resets it for the next node.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;

public class ParticleDensityCalc extends FuelbedVisitor
{        
    @HandlesNodes(value={"SOUND", "ROTTEN"})
    public static class WoodyNodeCalculator extends SimpleSpeciesNodeVisitor
    {
        private float totalWeightedPDWood = 0;

        @Override
        public void visitSpecies(SpeciesIV speciesVars, int sNum, FuelbedNode node)
            throws NodeVisitorException
        {
            Number relativeCover = node.getNumberValue("relative_cover_"+sNum);

            if(relativeCover == null)
                return;

            // For any other node ID the density stays 0, so that species adds nothing.
            float PD = 0;            
            if(node.getNodeID() == FuelbedNode.NodeID.SOUND)
                PD = speciesVars.PDWood;
            if(node.getNodeID() == FuelbedNode.NodeID.ROTTEN)
                PD = speciesVars.PDRotten;

            // For example, a cover of 50 with a density of 30 adds 50 × 0.01 × 30 = 15.
            this.totalWeightedPDWood += (relativeCover.floatValue() * .01f * PD);
        }

        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException
        {
            node.putValue("particle_density", totalWeightedPDWood);
            totalWeightedPDWood = 0;
        }
    }

    public static void main(String args[])
    {
        new ParticleDensityCalc().cmdMain(args, "particle_density");
    }
}
