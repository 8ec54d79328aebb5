package com.belronia.fuelbed.helpers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;

import java.io.PrintStream;

/**
 * Prints every node of the fuelbed with its numeric values, parents before children (the DUMP
 * calculator).
 */
public class ShowFuelbedVisitor extends FuelbedVisitor {
	private final PrintStream out;

	public ShowFuelbedVisitor(PrintStream out) {
		this.out = out;
	}

	private class ShowNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) {
			node.show(out);
		}
	}

	@Override
	protected FuelbedWalkType nodeWalkType() {
		// The top-down walk prints parents before their children.
		return FuelbedWalkType.TOP_DOWN;
	}

	@Override
	protected void associateNode(FuelbedNode.NodeID nt) {
		// Every node type is printed.
		addNodeVisitor(nt, new ShowNodeVisitor());
	}
}
