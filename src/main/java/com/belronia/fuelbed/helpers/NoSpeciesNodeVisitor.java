package com.belronia.fuelbed.helpers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedNodeVisitor;
import com.belronia.fuelbed.NodeVisitorException;

/**
 * Node operator without a species pass: only visitNode runs.
 */
public abstract class NoSpeciesNodeVisitor implements FuelbedNodeVisitor {

	@Override
	public SpeciesVisitor getSpeciesVisitor(FuelbedNode currNode) throws NodeVisitorException {
		// A null species visitor means no species pass runs; only visitNode does.
		return null;
	}
}
