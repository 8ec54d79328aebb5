package com.belronia.fuelbed.util;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedNodeVisitor;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;

import java.util.ListIterator;

/**
 * The CopyVisitor class provides a visitor that copies a source fuelbed
 * value-by-value to the instance Fuelbed.
 */
public class CopyVisitor extends FuelbedVisitor {

    /**
     * Ordinal given to the next node visitor; it starts at 1 and rises once per associated node.
     */
    private int count;
    /**
     * Destination fuelbed that receives the values of the fuelbed being walked.
     */
    protected Fuelbed fb;

    /**
     * Creates a visitor that knows how to copy data into the base Fuelbed.
     */
    public CopyVisitor(Fuelbed fb) {
        count = 1;
        this.fb = fb;
    }

    public class CopyNodeVisitor extends NoSpeciesNodeVisitor {
        public int ordinal;

        public CopyNodeVisitor(int ord) {
            ordinal = ord;
        }

        @Override
        public void visitNode(FuelbedNode node) throws NodeVisitorException {
            FuelbedNode currNode = null;
            try {
                // The destination node is found by the source node's NodeID, so both fuelbeds must
                // share that node layout.
                currNode = CopyVisitor.this.fb.findNode(node.getNodeID());
                for (String key : node.getValueNames()) {
                    currNode.putValue(key, node.getNumberValue(key));
                }
                for (String key : node.getStringValueNames()) {
                    currNode.putValue(key, node.getStringValue(key));
                }
                // Species IDs are copied after the number and string values.
                currNode.setSpeciesIDs(node.getSpeciesIDs());
            } catch (NodeVisitorException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected FuelbedWalkType nodeWalkType() {
        return FuelbedWalkType.TOP_DOWN;
    }

    @Override
    protected void associateNode(FuelbedNode.NodeID nt) {
        addNodeVisitor(nt, new CopyNodeVisitor(count++));
    }

    /**
     *
     * @param nt -- a NodeID identifying the desired node location
     * @return a ListIterator over the (list of) node visitors maintained for
     * the NodeID
     */
    public ListIterator<FuelbedNodeVisitor> getNodeVisitors(FuelbedNode.NodeID nt) {
        return getNodeOperators(nt);
    }
}
