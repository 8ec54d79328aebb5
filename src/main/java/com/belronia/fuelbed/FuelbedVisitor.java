/*
 * Base class for calculations over a fuelbed tree that dispatches each visited node to the
 * FuelbedNodeVisitor operators registered for its NodeID. Operators come either from public nested
 * classes annotated with HandlesNodes, found in preProcess, or from a subclass overriding
 * associateNode to call addNodeVisitor. FuelbedNode.walk calls visit for each node; visit runs
 * every operator's species callback and then visitNode, and returns false to stop the walk on
 * failure. nodeWalkType picks the traversal order.
 */
package com.belronia.fuelbed;

import com.belronia.fuelbed.calculators.SpeciesIV;
import com.belronia.fuelbed.helpers.ExtractFuelbedVisitor;
import com.belronia.fuelbed.util.CalcRunner;
import com.belronia.justice.csvdict.CSVDict;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class FuelbedVisitor {
	public static void setCsvLoader(ClassLoader cl) {
		CSVDict.setCsvLoader(cl);
	}

	public static enum FuelbedWalkType {
		BOTTOM_UP, TOP_DOWN
	};

	/**
	 * Lists NodeID constant names, resolved with NodeID.valueOf, that the annotated nested
	 * operator class handles.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface HandlesNodes {
		public String[] value();
	}

	private Map<FuelbedNode.NodeID, LinkedList<FuelbedNodeVisitor>> nodeOperators_ = new EnumMap<FuelbedNode.NodeID, LinkedList<FuelbedNodeVisitor>>(
			FuelbedNode.NodeID.class);

	protected void addNodeVisitor(FuelbedNode.NodeID nt, FuelbedNodeVisitor nodeVisitor) {
		LinkedList<FuelbedNodeVisitor> opsForThisNode = nodeOperators_.get(nt);
		if (opsForThisNode == null) {
			opsForThisNode = new LinkedList<FuelbedNodeVisitor>();
			nodeOperators_.put(nt, opsForThisNode);
		}
		opsForThisNode.add(nodeVisitor);
	}

	public ListIterator<FuelbedNodeVisitor> getNodeOperators(FuelbedNode.NodeID nt) {
		LinkedList<FuelbedNodeVisitor> opsForThisNode = nodeOperators_.get(nt);
		// Returns null, not an empty iterator, when nothing is registered for the type.
		if (opsForThisNode != null) return opsForThisNode.listIterator();
		return null;
	}

	/**
	 * Runs only while no operators are registered, so repeated calls register nothing twice. Each
	 * listed name gets its own new instance, which needs an accessible no-argument constructor;
	 * any failure, including an unknown name, is rethrown as RuntimeException. associateNode is
	 * called for every NodeID only when annotations registered nothing.
	 */
	public void preProcess(Fuelbed fb) throws NodeVisitorException {
		if (nodeOperators_.size() > 0) return;
		for (Class nodeVisCls : getClass().getClasses()) {
			final HandlesNodes hnAnno = (HandlesNodes) nodeVisCls.getAnnotation(HandlesNodes.class);
			if (hnAnno == null) continue;
			FuelbedNodeVisitor nodeOperator;
			try {
				for (String nIDName : hnAnno.value()) {
					nodeOperator = (FuelbedNodeVisitor) nodeVisCls.newInstance();
					addNodeVisitor(FuelbedNode.NodeID.valueOf(nIDName), nodeOperator);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (nodeOperators_.size() == 0) {
			for (FuelbedNode.NodeID nt : FuelbedNode.NodeID.values()) associateNode(nt);
		}
	}

	public void postProcess(Fuelbed fb, boolean succeeded) throws NodeVisitorException {
	}

	public void allVisitsCompleted() {
	}

	private LinkedList<FuelbedNodeVisitor> nodeOps(FuelbedNode node) {
		return nodeOperators_.get(node.getNodeID());
	}

	private void checkForSpeciesInfo(final int[] speciesIDs, final FuelbedNode node) throws NodeVisitorException {
		if (speciesIDs.length == 0) {
		   String nodeName = "NodeNameUnknown";
		   String filename = "FilenameUnknown";
		   try {
		      nodeName = node.getNodeID().name();
		      filename = node.getRoot().getFilename();
		   } catch (Exception e) {}
		   
		   throw new NodeVisitorException(node, String.format(" Node %s : has no species data. Invalid fuelbed = %s", nodeName, filename));
		}
	}


	/**
	 * Node types with no operators pass as success. For each operator, species are visited in
	 * index order, limited to positive codes that node.validSpecies accepts, using 1-based numbers
	 * so the first tsn entry is species 1; then visitNode runs. A failed species lookup or a
	 * NodeVisitorException is logged and returns false, which skips the remaining operators and
	 * ends the walk.
	 */
	public final boolean visit(FuelbedNode node) {
		final LinkedList<FuelbedNodeVisitor> opsForThisNode = nodeOps(node);
		SpeciesIV speciesVars;
		FuelbedNodeVisitor.SpeciesVisitor sVis;
		if (opsForThisNode != null) {
			final ListIterator<FuelbedNodeVisitor> opsIter = opsForThisNode.listIterator();
			FuelbedNodeVisitor nodeOp;
			final int[] speciesIDs = node.getSpeciesIDs();
			while (opsIter.hasNext()) {
				nodeOp = opsIter.next();
				try {
					sVis = nodeOp.getSpeciesVisitor(node);
					if ((sVis != null) && (speciesIDs != null) && (speciesIDs.length > 0)) {
						checkForSpeciesInfo(speciesIDs, node);
						for (int speciesNum = 0; speciesNum < speciesIDs.length; speciesNum++) {
							if ((speciesIDs[speciesNum] > 0) && node.validSpecies(speciesNum + 1)) {
								try {
									speciesVars = SpeciesIV.getInstance(speciesIDs[speciesNum]);
									sVis.visitSpecies(speciesVars, speciesNum + 1, node);
								} catch (CSVDict.CSVDictException csvde) { 
								    logger.log(Level.WARNING, "{0} processing fuelbed {1} {2} node", new Object[]{csvde.getMessage(), node.getFuelbedNumber(), node.getNodeID()});
									return false;
								}
							}
						}
					}
					nodeOp.visitNode(node);
				} catch (NodeVisitorException ne) {
					logger.log(Level.SEVERE, "\nABORTED RUN OF {0}: {1}\n", new Object[]{getClass().getSimpleName(), ne.getMessage()});
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Subclasses override this to return TOP_DOWN for pre-order traversal.
	 */
	protected FuelbedWalkType nodeWalkType() {
		return FuelbedWalkType.BOTTOM_UP;
	}

	protected void associateNode(FuelbedNode.NodeID nt) {
	}

	public List<Class> requiredVisitors() {
		return new ArrayList<Class>();
	}

	protected static final String DEFAULT_TEST_FUELBED_DIR_PATH = System.getProperty("user.dir")+File.separator+"test"+File.separator+"data";
	protected static final Logger logger = Logger.getLogger("com.belronia.fuelbed");


	/**
	 * Uses the first argument as the fuelbed directory, or test/data under the working directory,
	 * and hands extractNamesString as the extractNames parameter to a CalcRunner with an
	 * ExtractFuelbedVisitor writing to standard output.
	 */
	protected void cmdMain(final String[] args, final String extractNamesString) {
	    final String fuelbedDirPath = (args.length > 0 ? args[0] : DEFAULT_TEST_FUELBED_DIR_PATH);
	    final FuelbedParameters params = new FuelbedParameters();
	    params.put("extractNames", extractNamesString);
	    final CalcRunner testRun = new CalcRunner(fuelbedDirPath, params, this,
	                new ExtractFuelbedVisitor(System.out));
        testRun.runCalcs();
	}
}
