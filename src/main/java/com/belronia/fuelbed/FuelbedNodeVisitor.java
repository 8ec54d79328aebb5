/*
 * Contract for per-node-type operators: visitNode handles a node, and getSpeciesVisitor may return
 * a callback that runs once per valid species before it.
 */
package com.belronia.fuelbed;

import com.belronia.fuelbed.calculators.SpeciesIV;

public interface FuelbedNodeVisitor {
  public void visitNode(FuelbedNode currNode) throws NodeVisitorException;

  public SpeciesVisitor getSpeciesVisitor(FuelbedNode currNode) throws NodeVisitorException;
  
  public static interface SpeciesVisitor {
    public void visitSpecies(final SpeciesIV speciesVars, int speciesNum, FuelbedNode currNode) throws NodeVisitorException;
  }
}
