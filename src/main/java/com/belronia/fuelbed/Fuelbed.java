package com.belronia.fuelbed;

import com.belronia.fuelbed.parsers.FuelbedXMLParser;

import java.io.File;
import java.io.PrintStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One fuelbed read from its XML file: the node tree, a registry of its nodes by NodeID, the run
 * parameters, and the visitors already run on it.
 */
public class Fuelbed {
	private static final Logger logger = Logger.getLogger(Fuelbed.class.getName());

	/**
	 * Holds one node per NodeID, and addNode replaces any earlier one. findNode therefore sees
	 * only the last node of each type that was read.
	 */
	private final Map<FuelbedNode.NodeID, FuelbedNode> nodes = new EnumMap<FuelbedNode.NodeID, FuelbedNode>(FuelbedNode.NodeID.class);
	private FuelbedNode root;
	private FuelbedParameters parameters = new FuelbedParameters();
	/**
	 * Result of every visitor class run by performOperation on this fuelbed, so each runs once.
	 */
	private final Map<Class<?>, Boolean> completed = new HashMap<Class<?>, Boolean>();

	/**
	 * Parses the file. Throws when the file is not a fuelbed: unreadable or invalid XML, no node
	 * elements, or no fuelbed_number.
	 */
	public Fuelbed(File xmlFile) throws NodeVisitorException {
		// root stays null until parse returns, so nothing the parser reaches through this fuelbed
		// may use getRootNode or getFuelbedNumber.
		root = new FuelbedXMLParser(xmlFile).parse(this);
		if (root == null) throw new NodeVisitorException(null, xmlFile.getName() + " holds no fuelbed nodes");
		if (root.getStringValue("fuelbed_number") == null) throw new NodeVisitorException(null, xmlFile.getName() + " has no fuelbed_number");
		root.setFilename(xmlFile.getName());
	}

	public FuelbedNode getRootNode() {
		return root;
	}

	public String getFuelbedNumber() {
		return root.getFuelbedNumber();
	}

	public void setParameters(FuelbedParameters params) {
		parameters = params;
	}

	public FuelbedParameters getParameters() {
		return parameters;
	}

	/**
	 * Throws IllegalArgumentException when the parameter is absent or not a number.
	 */
	public float getParameterAsFloat(String name) {
		return parameters.getAsFloat(name);
	}

	/**
	 * Throws IllegalArgumentException when the parameter is absent.
	 */
	public String getParameterAsString(String name) {
		return parameters.getAsString(name);
	}

	/**
	 * Registers a node by its NodeID; a later node of the same type replaces it.
	 */
	public void addNode(FuelbedNode node) {
		nodes.put(node.getNodeID(), node);
	}

	/**
	 * Throws NodeVisitorException when the fuelbed has no node of that type.
	 */
	public FuelbedNode findNode(FuelbedNode.NodeID id) throws NodeVisitorException {
		final FuelbedNode node = nodes.get(id);
		if (node == null) throw new NodeVisitorException(null, "no " + id + " node in fuelbed");
		return node;
	}

	public int getIntValue(FuelbedNode.NodeID id, String name) throws NodeVisitorException {
		return findNode(id).getIntValue(name);
	}

	/**
	 * 0 for a missing value; throws when the node is missing.
	 */
	public float getFloatValue(FuelbedNode.NodeID id, String name) throws NodeVisitorException {
		return findNode(id).getFloatValue(name);
	}

	/**
	 * Removes, bottom-up, every node below the given one that has neither children nor values,
	 * from the tree and the registry. A null node is ignored.
	 */
	public void pruneTree(FuelbedNode node) {
		if (node == null) return;
		// Children are removed through this iterator. That only detaches them if getChildren
		// returns the node's live collection.
		for (Iterator<FuelbedNode> childIter = node.getChildren().iterator(); childIter.hasNext();) {
			final FuelbedNode child = childIter.next();
			// The child is pruned first, so a child whose own children were all removed qualifies
			// for removal in this same pass.
			pruneTree(child);
			if (child.getChildren().isEmpty() && child.getValueNames().length == 0 && child.getStringValueNames().length == 0) {
				childIter.remove();
				nodes.remove(child.getNodeID());
			}
		}
	}

	/**
	 * Runs the visitor's required visitors first, in list order and each with its own
	 * requirements, then the visitor itself. Each visitor class runs at most once on this fuelbed:
	 * a class that already ran is not run again and its first result is returned. Returns false,
	 * after logging why, when a requirement or the visitor fails; never throws.
	 */
	public boolean performOperation(FuelbedVisitor visitor) {
		// Results are keyed by concrete class, so SFBCalc and SFBCalc_Benchmark each run once,
		// even though one extends the other.
		final Boolean earlier = completed.get(visitor.getClass());
		if (earlier != null) return earlier;
		boolean succeeded = true;
		for (Class<?> reqClass : visitor.requiredVisitors()) {
			Boolean reqResult = completed.get(reqClass);
			// A requirement not yet run is built and performed here. Its result is recorded by
			// that call.
			if (reqResult == null) reqResult = performRequired(reqClass);
			if (!reqResult) {
				logger.log(Level.SEVERE, "{0} not run on fuelbed {1}: required {2} failed",
						new Object[] { visitor.getClass().getSimpleName(), getFuelbedNumber(), reqClass.getSimpleName() });
				succeeded = false;
				// The first failed requirement stops the loop. Requirements later in the list are
				// not run for this visitor.
				break;
			}
		}
		if (succeeded) succeeded = executeVisitor(visitor);
		// A failure is recorded too, so later calls return false without running the visitor
		// again.
		completed.put(visitor.getClass(), succeeded);
		return succeeded;
	}

	/**
	 * Runs one visitor, without its requirements and whether or not it ran before: preProcess, the
	 * walk in the visitor's order, allVisitsCompleted after a full walk, then postProcess. Returns
	 * false, after logging why, when a step fails; never throws.
	 */
	public boolean executeVisitor(FuelbedVisitor visitor) {
		final String name = visitor.getClass().getSimpleName();
		try {
			visitor.preProcess(this);
			// A walk that returns false skips allVisitsCompleted, but postProcess still runs and
			// is told of the failure.
			boolean succeeded = root.walk(visitor);
			if (succeeded) {
				visitor.allVisitsCompleted();
			} else {
				logger.log(Level.SEVERE, "walk of {0} stopped on fuelbed {1}", new Object[] { name, getFuelbedNumber() });
			}
			visitor.postProcess(this, succeeded);
			return succeeded;
		} catch (Exception e) {
			logger.log(Level.SEVERE, name + " failed on fuelbed " + getFuelbedNumber(), e);
			return false;
		}
	}

	/**
	 * Creates a required visitor with its no-argument constructor, else with a PrintStream one
	 * given System.out, and performs it. A class that cannot be created is logged and recorded as
	 * failed.
	 */
	private boolean performRequired(Class<?> visitorClass) {
		FuelbedVisitor visitor;
		try {
			try {
				// getConstructor finds only public constructors, so a visitor with a non-public
				// no-argument constructor falls through to the PrintStream form.
				visitor = (FuelbedVisitor) visitorClass.getConstructor().newInstance();
			} catch (NoSuchMethodException e) {
				visitor = (FuelbedVisitor) visitorClass.getConstructor(PrintStream.class).newInstance(System.out);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "can't construct " + visitorClass.getName(), e);
			// Recorded so that other visitors requiring this class get false from completed
			// instead of trying to construct it again.
			completed.put(visitorClass, false);
			return false;
		}
		return performOperation(visitor);
	}
}
