package com.belronia.fuelbed.helpers;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Prints the numeric values that the extractNames parameter selects (the EXTRACT calculator), one
 * line "&lt;fuelbed number&gt; &lt;NODE&gt;.&lt;value name&gt; = &lt;value&gt;" each, parents
 * before children. extractNames is a comma-separated list: a NodeID constant name selects every
 * value of that node; any other name selects, on every node, the values whose names contain it
 * ("*": all), or only the value of that exact name when the list starts with "exact". Without
 * extractNames nothing is printed.
 */
public class ExtractFuelbedVisitor extends FuelbedVisitor {
	private final PrintStream out;
	private boolean exact;
	private final List<String> names = new ArrayList<String>();
	private final Set<FuelbedNode.NodeID> wholeNodes = EnumSet.noneOf(FuelbedNode.NodeID.class);

	public ExtractFuelbedVisitor(PrintStream out) {
		this.out = out;
	}

	private class ExtractNodeVisitor extends NoSpeciesNodeVisitor {
		@Override
		public void visitNode(FuelbedNode node) throws NodeVisitorException {
			final Set<String> selected = new TreeSet<String>();
			// The TreeSet drops duplicates and sorts, so a value selected more than once prints
			// once, in name order.
			if (wholeNodes.contains(node.getNodeID())) selected.addAll(Arrays.asList(node.getValueNames()));
			for (String name : names) {
				if (!exact) {
					selected.addAll(node.getContentKeysContaining(name));
				} else if (node.contentKeyExists(name)) {
					selected.add(name);
				}
			}
			for (String name : selected) {
				out.println(node.getFuelbedNumber() + " " + node.getNodeID().name() + "." + name + " = " + node.getNumberValue(name));
			}
		}
	}

	@Override
	public void preProcess(Fuelbed fb) throws NodeVisitorException {
		super.preProcess(fb);
		// The selection is reset for each fuelbed so it does not carry over from the previous one.
		exact = false;
		names.clear();
		wholeNodes.clear();
		final String[] tokens;
		try {
			tokens = fb.getParameterAsString("extractNames").split(",");
		} catch (IllegalArgumentException e) {
			return;
		}
		for (int i = 0; i < tokens.length; i++) {
			final String token = tokens[i].trim();
			// "exact" counts only as the first token; anywhere else it is an ordinary name.
			if (i == 0 && token.equals("exact")) {
				exact = true;
			} else if (isNodeName(token)) {
				wholeNodes.add(FuelbedNode.NodeID.valueOf(token));
			} else {
				names.add(token);
			}
		}
	}

	private static boolean isNodeName(String token) {
		for (FuelbedNode.NodeID id : FuelbedNode.NodeID.values()) {
			// The match is exact and case-sensitive, so valueOf below cannot fail.
			if (id.name().equals(token)) return true;
		}
		return false;
	}

	@Override
	protected FuelbedWalkType nodeWalkType() {
		return FuelbedWalkType.TOP_DOWN;
	}

	@Override
	protected void associateNode(FuelbedNode.NodeID nt) {
		// Every node type gets the printer.
		addNodeVisitor(nt, new ExtractNodeVisitor());
	}
}
