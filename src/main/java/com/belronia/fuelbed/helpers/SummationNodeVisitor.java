package com.belronia.fuelbed.helpers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.util.Util;

import java.util.List;

/**
 * Writes on the node, for each of the content names, the sum of that value over its direct
 * children; a child without the value adds 0.
 */
public abstract class SummationNodeVisitor extends NoSpeciesNodeVisitor {

	public abstract List<String> getContentNames();

	/**
	 * The child types summed; null (the default) sums every child.
	 */
	public List<FuelbedNode.NodeID> getChildIDs() {
		return null;
	}

	@Override
	public void visitNode(FuelbedNode node) {
		// The child filter is read once per node.
		final List<FuelbedNode.NodeID> childIDs = getChildIDs();
		for (String name : getContentNames()) {
			float sum = 0f;
			for (FuelbedNode child : node.getChildren()) {
				// Only direct children count. With no children, or none of the listed types, the
				// sum is 0.
				if (childIDs == null || childIDs.contains(child.getNodeID())) sum += Util.tryGet(child, name);
			}
			// The value is written even when it is 0, overwriting any earlier value.
			node.putValue(name, sum);
		}
	}
}
