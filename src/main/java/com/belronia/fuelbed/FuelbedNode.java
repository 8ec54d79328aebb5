/*
 * Represents one node of a fuelbed tree whose kinds are fixed by NodeID, holding named numeric and
 * string values, ordered children and a parent link. Trees are built through addChild, which also
 * registers each node with the owning Fuelbed and rejects a second node of the same kind.
 * Fuelbed-wide strings such as the number, name and filename are stored only on the ROOT node and
 * are reached by climbing parent links. walk drives a FuelbedVisitor over the subtree in the order
 * that visitor asks for, and stops as soon as any visit returns false. Species codes are read from
 * numeric keys of the form tsn_1, tsn_2 and so on.
 */
package com.belronia.fuelbed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

public class FuelbedNode {
    private static Logger logger = Logger.getLogger(FuelbedNode.class.getName());

    /**
     * Each constant pairs a dotted path with its depth below ROOT; nLevel sets the indentation in
     * show, and ID is the path's String hash used for lookup.
     */
    public static enum NodeID {
        ROOT                           ("FCCS_file", 0),
        SURFACE_FIRE_BEHAVIOR          ("FCCS_file.fuelbed.surface_fire_behavior", 1), 
        CROWN_FIRE_BEHAVIOR            ("FCCS_file.fuelbed.crown_fire_behavior", 1), 
        CROSSWALK                      ("FCCS_file.fuelbed.crosswalk", 1), 
        AVAILABLE_FUEL_POTENTIAL       ("FCCS_file.fuelbed.available_fuel_potential", 1),

        CANOPY                         ("FCCS_file.fuelbed.canopy", 1), 

        TREES                          ("FCCS_file.fuelbed.canopy.trees", 2), 
        OVERSTORY                      ("FCCS_file.fuelbed.canopy.trees.overstory", 3), 
        MIDSTORY                       ("FCCS_file.fuelbed.canopy.trees.midstory", 3), 
        UNDERSTORY                     ("FCCS_file.fuelbed.canopy.trees.understory", 3), 
        SNAGS                          ("FCCS_file.fuelbed.canopy.snags", 2), 
        CLASS_1_SNAGS_WITH_FOLIAGE     ("FCCS_file.fuelbed.canopy.snags.class_1_conifers_with_foliage", 3), 
        CLASS_1_SNAGS_NO_FOLIAGE       ("FCCS_file.fuelbed.canopy.snags.class_1_all_others", 3), 
        CLASS_2                        ("FCCS_file.fuelbed.canopy.snags.class_2", 3), 
        CLASS_3                        ("FCCS_file.fuelbed.canopy.snags.class_3", 3), 
        LADDER_FUEL                    ("FCCS_file.fuelbed.canopy.ladder_fuels", 2),

        GROUND_FUEL                    ("FCCS_file.fuelbed.ground_fuel", 1), 
        DUFF                           ("FCCS_file.fuelbed.ground_fuel.duff", 2), 
        DUFF_UPPER                     ("FCCS_file.fuelbed.ground_fuel.duff.upper", 3), 
        DUFF_LOWER                     ("FCCS_file.fuelbed.ground_fuel.duff.lower", 3), 
        BASAL_ACCUM                    ("FCCS_file.fuelbed.ground_fuel.basal_accumulation", 2), 
        MIDDENS                        ("FCCS_file.fuelbed.ground_fuel.squirrel_middens", 2), 

        NON_WOODY                      ("FCCS_file.fuelbed.herbaceous", 1),
        NON_WOODY_PRIMARY              ("FCCS_file.fuelbed.herbaceous.primary_layer", 2),
        NON_WOODY_SECONDARY            ("FCCS_file.fuelbed.herbaceous.secondary_layer", 2),
        SHRUBS                         ("FCCS_file.fuelbed.shrubs", 1), 
        SHRUBS_PRIMARY                 ("FCCS_file.fuelbed.shrubs.primary_layer", 2), 
        SHRUBS_SECONDARY               ("FCCS_file.fuelbed.shrubs.secondary_layer", 2), 
        WOODY                          ("FCCS_file.fuelbed.woody_fuel", 1), 
        DOWNED                         ("FCCS_file.fuelbed.woody_fuel.all_downed_woody_fuel", 2), 
        SOUND                          ("FCCS_file.fuelbed.woody_fuel.sound_wood", 2), 
        ROTTEN                         ("FCCS_file.fuelbed.woody_fuel.rotten_wood", 2), 
        STUMPS_SOUND                   ("FCCS_file.fuelbed.woody_fuel.stumps.sound", 3), 
        STUMPS_ROTTEN                  ("FCCS_file.fuelbed.woody_fuel.stumps.rotten", 3), 
        STUMPS_LP                      ("FCCS_file.fuelbed.woody_fuel.stumps.lightered_pitchy", 3), 
        WOODY_ACCUM                    ("FCCS_file.fuelbed.woody_fuel.woody_fuel_accumulations", 2), 
        PILES                          ("FCCS_file.fuelbed.woody_fuel.piles", 3), 
        MOSS_LICHEN_LITTER             ("FCCS_file.fuelbed.moss_lichen_litter", 1), 
        MOSS                           ("FCCS_file.fuelbed.moss_lichen_litter.moss", 2), 
        LICHEN                         ("FCCS_file.fuelbed.moss_lichen_litter.ground_lichen", 2), 
        LITTER                         ("FCCS_file.fuelbed.moss_lichen_litter.litter", 2);
        
        public final String pathStr;
        public final int ID;
        public final int nLevel;
        
        private NodeID(String path, int level) {
            // Lookup compares hashes, not strings, so ID must come from exactly the same path text
            // that convertFromPathStr later receives.
            ID = path.hashCode();
            pathStr = path;
            nLevel = level;
        }
        
        /**
         * Scans every constant for a matching hash; an unknown path throws a RuntimeException
         * instead of returning null, so the String constructor never yields a node without a type.
         */
        public static NodeID convertFromPathStr(final String pathstr) {
            int hc = pathstr.hashCode();
            for (NodeID val : NodeID.values()) {
              if (val.ID == hc) return val;
            }
            throw new RuntimeException(String.format("NO SUCH NodeType for xpath '%s'", pathstr));
        }
    }

    private NodeID type_;
    private HashMap<String, Number> numericContent_;
    private HashMap<String, String> stringContent_;
    private LinkedList<FuelbedNode> children_;
    private FuelbedNode parent_;
    /**
     * Cached species codes; null until setSpeciesIDs supplies them or getSpeciesIDs builds them
     * from the tsn_ keys.
     */
    private int[] speciesIDs;

    public FuelbedNode(String pathstr) {
        this(NodeID.convertFromPathStr(pathstr));
    }

    public FuelbedNode(NodeID nodeID) {
        type_ = nodeID;
        numericContent_ = new HashMap<String, Number>();
        stringContent_ = new HashMap<String, String>();
        children_ = new LinkedList<FuelbedNode>();
    }

    /**
     * Post-order: all children, in list order, are visited before the node itself. A false from
     * any visit, at any depth, is passed straight back up, so no further nodes are visited.
     */
    private boolean walkBottomUp(final FuelbedNode currNode, final FuelbedVisitor visitor) {
        ListIterator<FuelbedNode> childIter = currNode.getChildren().listIterator();
        while (childIter.hasNext()) {
            if (!walkBottomUp(childIter.next(), visitor)) return false;
        }
        if (!visitor.visit(currNode)) return false;
        return true;
    }
    
    /**
     * Pre-order counterpart: the node is visited first, and a false there skips its subtree and
     * the rest of the walk.
     */
    private boolean walkTopDown(final FuelbedNode currNode, final FuelbedVisitor visitor) {
        if (!visitor.visit(currNode)) return false;
        ListIterator<FuelbedNode> childIter = currNode.getChildren().listIterator();
        while (childIter.hasNext()) {
            if (!walkTopDown(childIter.next(), visitor)) return false;
        }
        return true;
    }
    
    /**
     * Only BOTTOM_UP selects post-order; any other walk type falls through to pre-order. Returns
     * false when the visitor stopped the walk.
     */
    public boolean walk(final FuelbedVisitor visitor) {
        return (visitor.nodeWalkType() == FuelbedVisitor.FuelbedWalkType.BOTTOM_UP ? walkBottomUp(this, visitor) : walkTopDown(this, visitor)); 
    }

    public NodeID getNodeID() { 
    	return type_; 
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass addChild and leave
     * parent links and the Fuelbed's registry untouched.
     */
    public LinkedList<FuelbedNode> getChildren() { 
        return children_; 
    }
    
    public FuelbedNode getParent() { 
        return parent_; 
    }

    public void setSpeciesIDs(int[] ids) {
    	speciesIDs = ids;
    }
    
    /**
     * Starts from the parent, so the node's own type never matches; returns null when no ancestor
     * has the given type, including for a detached node.
     */
    public FuelbedNode findAncestor(NodeID id) {
    	FuelbedNode ancestor;
    	for (ancestor = parent_; ((ancestor != null) && (ancestor.getNodeID() != id)); ancestor = ancestor.getParent());
    	return ancestor;
    }
    
    /**
     * Returns null when the chain of parents ends without reaching a ROOT node, as for a subtree
     * not yet attached.
     */
    public FuelbedNode getRoot() {
    	FuelbedNode root = null;
    	if (getNodeID() == NodeID.ROOT) {
    		root = this;
    	} else {
    		for (root = getParent(); ((root != null) && (root.getNodeID() != NodeID.ROOT)); root = root.getParent());
    	} 
    	return root;
    }

    /**
     * The number is stored as a string on ROOT; a missing entry trips the assertion when
     * assertions are enabled and otherwise yields an empty string.
     */
    public String getFuelbedNumber() {
    	final FuelbedNode root = getRoot();
    	if (root == null) throw new RuntimeException("NULL ROOT !!!");
    	final String fbNum = root.stringContent_.get("fuelbed_number");
    	if (null == fbNum) {
    		assert (false);
    		return "";
    	}
    	return fbNum;
    }

    /**
     * Same lookup as getFuelbedNumber, under the fuelbed_name key.
     */
    public String getFuelbedName() {
    	final FuelbedNode root = getRoot();
    	if (root == null) throw new RuntimeException("NULL ROOT !!!");
    	final String fbName = root.stringContent_.get("fuelbed_name");
    	if (null == fbName) {
    		assert (false);
    		return "";
    	}
    	return fbName;
    }
    
    /**
     * The value goes into ROOT's string map under Filename, so it also appears in
     * getStringValueNames. The assertion only takes effect with assertions enabled; otherwise
     * getRoot still finds ROOT from any attached node.
     */
    public void setFilename(String filename) {
       assert(NodeID.ROOT == getNodeID()); 
       final FuelbedNode root = getRoot();
       if (root == null) throw new RuntimeException("NULL ROOT !!!");
       root.stringContent_.put("Filename", filename);
    }
    
    /**
     * Returns null when no filename was stored.
     */
    public String getFilename() {
       final FuelbedNode root = getRoot();
       if (root == null) throw new RuntimeException("NULL ROOT !!!");
       return root.stringContent_.get("Filename"); 
    }

    /**
     * Depth-first pre-order search that includes this node; the first match in child order wins,
     * and null means none in the subtree.
     */
    public FuelbedNode findNestedNode(final NodeID nodeType) {
        if (getNodeID() == nodeType) return this;
        FuelbedNode foundNode;
        for (FuelbedNode child : getChildren()) {
            foundNode = child.findNestedNode(nodeType);
            if (foundNode != null) return foundNode;
        }
        return null;
    }

	/**
	 * findNode returning normally means a node of that type already exists, and the
	 * IllegalArgumentException raised then is not caught by the NodeVisitorException handler, so
	 * the child is never attached. Only when findNode throws is the child added to fb. With a null
	 * fb the child is still attached, after a warning.
	 */
	public void addChild(FuelbedNode child, Fuelbed fb) throws IllegalArgumentException {
	  NodeID nodeType = child.getNodeID();
	  if (nodeType == NodeID.ROOT) {
	     throw new IllegalArgumentException("attempting to set the ROOT node as another node's child");
	  }
      if (fb != null) {
        try {
           fb.findNode(nodeType);
           throw new IllegalArgumentException("attempting to add a node that already exists");
        } catch (NodeVisitorException e) {
           fb.addNode(child);
        }
      } else {
         logger.warning("fuelbed is null when Adding " + nodeType + " node as child to " + type_ + " node");
      }
	  children_.add(child);
	  // Setting parent_ is what lets getRoot, findAncestor and the fuelbed accessors work from the
	  // child.
	  child.parent_ = this;
	}

	/**
	 * Returns a fresh sorted array of numeric value names only; string value names come from
	 * getStringValueNames.
	 */
	public String[] getValueNames() {
	   final String[] vNames = numericContent_.keySet().toArray(new String[0]);
	   Arrays.sort(vNames);
	   return vNames;
	}

	public String[] getStringValueNames() {
		final String[] vNames = stringContent_.keySet().toArray(new String[0]);
		Arrays.sort(vNames);
		return vNames;
	}

    /**
     * A missing name makes get return null, and the resulting NullPointerException is wrapped as a
     * NodeVisitorException naming this node.
     */
    public double getDoubleValue(final String valName) throws NodeVisitorException {
    	try {
    		return numericContent_.get(valName).doubleValue();
    	} catch (Exception e) {
    	    throw new NodeVisitorException(this, e);	
    	}
    }

    /**
     * Unlike getDoubleValue, a missing name or any other failure yields 0.0f and nothing is
     * thrown.
     */
    public float getFloatValue(final String valName) throws NodeVisitorException {
    	try {
    		return numericContent_.get(valName).floatValue();
    	} catch (Exception e) {
    		return 0.0f;
    	}
    }

    /**
     * Missing names give 0; present values are rounded with Math.round on the float value, so 2.5
     * becomes 3 and -2.5 becomes -2.
     */
    public int getIntValue(final String valName) throws NodeVisitorException {
    	try {
    		if (!numericContent_.containsKey(valName)) return 0;
    		return Math.round(numericContent_.get(valName).floatValue());
    	} catch (Exception e) {
    	    throw new NodeVisitorException(this, e);	
    	}
    }
    
    
    /**
     * Returns null for a missing name, since HashMap.get does not throw for an absent key.
     */
    public String getStringValue(final String valName) throws NodeVisitorException {
    	try {
    		return stringContent_.get(valName);
    	} catch (Exception e) {
    	    throw new NodeVisitorException(this, e);	
    	}
    }

    public Number getNumberValue(final String valName) throws NodeVisitorException {
    	try {
    		return numericContent_.get(valName);
    	} catch (Exception e) {
    	    throw new NodeVisitorException(this, e);	
    	}
    }

    /**
     * Infinite or NaN values are still stored; they are only logged, along with the stack frame at
     * index 2 of the current trace to point at the storing code. val must be non-null because
     * floatValue is called on it.
     */
    public void putValue(final String valName, Number val) {
    	if (Float.isInfinite(val.floatValue()) || Float.isNaN(val.floatValue())) {
    		StackTraceElement[] trace  = Thread.currentThread().getStackTrace();
    		String msg = "Bad value is being stored:";
    		msg = msg + String.format("\n\t%s", trace[2]);
    		logger.info(msg);
    	}
    	numericContent_.put(valName, val);
    }
    
    /**
     * String values live in a separate map, so one name can hold both a number and a string.
     */
    public void putValue(final String valName, String val) {
        stringContent_.put(valName, val);
    }

	/**
	 * Built once and then cached: the number of numeric keys containing tsn sets the array size,
	 * and entries are read from tsn_1 up to tsn_n, truncated to int. With keys tsn_1 and tsn_2 the
	 * result holds those two values in that order. The keys must be numbered from 1 without gaps,
	 * and no other numeric key may contain tsn.
	 */
	public int[] getSpeciesIDs() {
		if (speciesIDs == null) {
			int nIDs = countContentKeysContaining("tsn");
			speciesIDs = new int[nIDs];
			for (int i = 0; i < nIDs; i++) {
				speciesIDs[i] = numericContent_.get("tsn_" + (i + 1)).intValue();
			}
		}
		return speciesIDs;
	}

	/**
	 * Checks every numeric key ending in an underscore plus the 1-based species number, so species
	 * 2 matches x_2 but not x_12. Any negative value among them makes the species invalid, and
	 * having no matching key also gives false.
	 */
	public boolean validSpecies(int sNum) {
		boolean foundAny = false;
		for (String key : numericContent_.keySet()) {
			if (key.endsWith("_" + sNum)) {
				if (numericContent_.get(key).intValue() < 0) return false;
				foundAny = true;
			}
		}
		return foundAny;
	}

	/**
	 * Substring match, not prefix, so every key that merely contains matchStr anywhere is counted.
	 */
	public int countContentKeysContaining(String matchStr) {
		int cnt = 0;
		for (String key : numericContent_.keySet()) {
			if (key.contains(matchStr)) cnt++;
		}
		return cnt;
	}

	public boolean contentKeyExists(String matchStr) {
		return numericContent_.keySet().contains(matchStr);
	}
	
	/**
	 * The wildcard * returns every numeric key; otherwise keys containing matchStr as a substring
	 * are collected, in HashMap iteration order.
	 */
	public List<String> getContentKeysContaining(String matchStr) {
		final List<String> keys = new ArrayList<String>();
		if (matchStr.equals("*")) {
			for (String key : numericContent_.keySet()) keys.add(key);
		} else {
			for (String key : numericContent_.keySet()) {
				if (key.contains(matchStr) || (matchStr.equals("*"))) keys.add(key);
			}
		}
		return keys;
	}

    /**
     * Indents four spaces per nLevel and prints only numeric values, sorted by name; string values
     * are left out.
     */
    public void show(PrintStream out) {
        final StringBuilder psb = new StringBuilder();
        for (int i = 0; i < type_.nLevel; i++) psb.append("    ");
        out.println(psb + ">>> NODE: " + type_.name() + " <<<");
        final String[] contentNames = numericContent_.keySet().toArray(new String[0]);
        Arrays.sort(contentNames);
        for (String cName : contentNames) {
            out.println(psb + cName + " = " + numericContent_.get(cName));
        }
    }
}
