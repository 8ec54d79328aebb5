/*
 * Checks Digraph's vertices and edges, the lookups between them, sources, sinks, topological
 * order, cycle detection, copying and removal. The chain helper builds three vertices and three
 * edges that each test changes.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

public class DigraphTest {
	/** a -> b -> c and a -> c */
	private static Digraph<String, String> chain() {
		Digraph<String, String> g = Digraph.create();
		g.addVertex("a");
		g.addVertex("b");
		g.addVertex("c");
		g.addEdge("ab", "a", "b");
		g.addEdge("bc", "b", "c");
		g.addEdge("ac", "a", "c");
		return g;
	}

	@Test
	public void edgesSourcesSinksAndTopologicalSort() {
		Digraph<String, String> g = chain();
		assertEquals(3, g.getVertexCount());
		assertEquals(3, g.getEdgeCount());
		assertEquals("bc", g.getEdgeBetweenVertices("b", "c"));
		assertNull(g.getEdgeBetweenVertices("c", "b"));
		// An edge's incoming vertex is where it starts and its outgoing vertex is where it ends.
		assertEquals("a", g.getIncomingVertexForEdge("ab"));
		assertEquals("b", g.getOutgoingVertexForEdge("ab"));
		assertEquals(List.of("ab", "ac"), g.getOutgoingEdgesFromVertex("a"));
		// Incoming edges to c are listed ac before bc, although bc was added first.
		assertEquals(List.of("ac", "bc"), g.getIncomingEdgesToVertex("c"));
		// sources have no outgoing edges, sinks no incoming ones
		assertEquals(List.of("c"), g.getSources());
		assertEquals(List.of("a"), g.getSinks());
		// every vertex comes before its predecessors
		assertEquals(List.of("c", "b", "a"), g.topologicalSort());
		assertFalse(g.isCyclic());
	}

	@Test
	public void cycleIsDetectedAndRemovalUndoesIt() {
		Digraph<String, String> g = chain();
		// create(g) makes a separate graph: the edge added to g afterwards leaves the copy
		// acyclic.
		Digraph<String, String> copy = Digraph.create(g);
		g.addEdge("ca", "c", "a");
		assertTrue(g.isCyclic());
		// A cyclic graph has no topological order, so the sort throws.
		assertThrows(DigraphException.class, g::topologicalSort);
		assertFalse(copy.isCyclic());

		g.removeEdgeBetweenVertices("c", "a");
		// Removing b also removes ab and bc, leaving only ac.
		g.removeVertex("b");
		assertEquals(List.of("ac"), g.getAllEdges());
		assertEquals(List.of("c", "a"), g.topologicalSort());
		// Adding a vertex that already exists, or asking for edges of a removed vertex, throws
		// DigraphException.
		assertThrows(DigraphException.class, () -> g.addVertex("a"));
		assertThrows(DigraphException.class, () -> g.getOutgoingEdgesFromVertex("b"));
	}

	@Test
	public void removeVertexDropsItsSelfLoop() {
		Digraph<String, String> g = chain();
		// A self-loop alone makes the graph cyclic; removing c drops bc, ac and cc and leaves ab.
		g.addEdge("cc", "c", "c");
		assertTrue(g.isCyclic());
		g.removeVertex("c");
		assertEquals(List.of("ab"), g.getAllEdges());
		assertFalse(g.isCyclic());
	}
}
