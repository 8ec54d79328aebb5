/*
 * Stores a directed graph whose vertices and edges are distinct non-null objects. Each added
 * vertex gets an integer index from a counter that only grows. Each edge is keyed by its ordered
 * (from, to) index pair, so one ordered pair holds at most one edge. Both maps are bidirectional,
 * so a vertex or edge can be looked up in either direction. The topological sort and the cycle
 * check both run a removal-based sort on a copy, which leaves this graph unchanged.
 */
package com.belronia.justice;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public final class Digraph<V,E> {

	/**
	 * Maps each vertex index to its vertex; the inverse view finds a vertex's index.
	 */
	private final BiMap<VertexIndex, V>		vertices;
	private final BiMap<VertexIndexPair, E>	edges;
	/**
	 * Next index to hand out. It is only incremented, so it also bounds the scans in the edge
	 * lookups.
	 */
	private int								nextVertexIndexCounter;

	public static <V, E> Digraph<V, E> create() {
		return new Digraph<>();
	}

	public static <V, E> Digraph<V, E> create(Digraph<V, E> other) {
		return new Digraph<>(other);
	}

	private Digraph() {
		vertices = HashBiMap.create();
		edges = HashBiMap.create();
		nextVertexIndexCounter = 0;
	}

	/**
	 * Copies both maps and the counter, so edits to the copy do not touch this graph.
	 */
	private Digraph(Digraph<V, E> other) {
		Preconditions.checkNotNull(other);
		vertices = HashBiMap.create(other.vertices);
		edges = HashBiMap.create(other.edges);
		nextVertexIndexCounter = other.nextVertexIndexCounter;
	}

	public int getVertexCount() {
		return vertices.size();
	}

	public int getEdgeCount() {
		return edges.size();
	}

	public List<V> getAllVertices() {
		return ImmutableList.copyOf(vertices.values());
	}

	public List<E> getAllEdges() {
		return ImmutableList.copyOf(edges.values());
	}

	public void addVertex(V vertex) {
		Preconditions.checkNotNull(vertex);
		// Checked first because the bidirectional map rejects a value already bound to another
		// key; this turns that case into a DigraphException.
		if (vertices.inverse().containsKey(vertex)) {
			throw new DigraphException("Vertex \"" + vertex + "\" is already contained in this graph");
		}
		vertices.put(nextVertexIndex(), vertex);
	}

	private VertexIndexPair getIndexBetweenVertices(V fromVertex, V toVertex) {
		VertexIndex fromIndex = vertices.inverse().get(fromVertex);
		if (fromIndex == null) {
			throw new DigraphException("Vertex \"" + fromVertex + "\" is not contained in this graph");
		}
		VertexIndex toIndex = vertices.inverse().get(toVertex);
		if (toIndex == null) {
			throw new DigraphException("Vertex \"" + toVertex + "\" is not contained in this graph");
		}
		return new VertexIndexPair(fromIndex, toIndex);
	}

	public void addEdge(E edge, V fromVertex, V toVertex) {
		Preconditions.checkNotNull(edge);
		Preconditions.checkNotNull(fromVertex);
		Preconditions.checkNotNull(toVertex);
		// A reused edge object is rejected here. A different edge between the same ordered pair
		// passes this check and replaces the earlier one in the put below.
		if (edges.inverse().containsKey(edge)) {
			throw new DigraphException("Edge \"" + edge + "\" is already contained in this graph");
		}
		VertexIndexPair pair = getIndexBetweenVertices(fromVertex, toVertex);
		edges.put(pair, edge);
	}

	public E getEdgeBetweenVertices(V fromVertex, V toVertex) {
		VertexIndexPair pair = getIndexBetweenVertices(fromVertex, toVertex);
		// Returns null when both vertices exist but no edge joins them in this direction.
		return edges.get(pair);
	}

	public V getIncomingVertexForEdge(E edge) {
		VertexIndexPair pair = edges.inverse().get(edge);
		if (pair == null) {
			throw new DigraphException("Edge \"" + edge + "\" is not contained in this graph");
		}
		// Returns the edge's from-vertex. pair.from() builds a new VertexIndex, which still
		// matches the stored key because equality is by index value.
		return vertices.get(pair.from());
	}

	public V getOutgoingVertexForEdge(E edge) {
		VertexIndexPair pair = edges.inverse().get(edge);
		if (pair == null) {
			throw new DigraphException("Edge \"" + edge + "\" is not contained in this graph");
		}
		// Returns the edge's to-vertex.
		return vertices.get(pair.to());
	}

	public List<E> getOutgoingEdgesFromVertex(V vertex) {
		List<E> result = Lists.newArrayList();
		VertexIndex index = vertices.inverse().get(vertex);
		if (index == null) {
			throw new DigraphException("Vertex \"" + vertex + "\" is not contained in this graph");
		}
		// Example: after adding A, B and C (indices 0, 1, 2) and removing B, the counter stays 3,
		// so j still runs over 0, 1 and 2.
		int i = index.index;
		// indices are never reused, so every index ever handed out has to be checked
		for (int j = 0; j < nextVertexIndexCounter; j++) {
			// Self-loops are skipped, so a vertex's own loop never appears in either edge list.
			if (j != i) {
				VertexIndexPair pair = new VertexIndexPair(i, j);
				E edge = edges.get(pair);
				if (edge != null) {
					result.add(edge);
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	public List<E> getIncomingEdgesToVertex(V vertex) {
		List<E> result = Lists.newArrayList();
		VertexIndex index = vertices.inverse().get(vertex);
		if (index == null) {
			throw new DigraphException("Vertex \"" + vertex + "\" is not contained in this graph");
		}
		int i = index.index;
		// indices are never reused, so every index ever handed out has to be checked
		for (int j = 0; j < nextVertexIndexCounter; j++) {
			if (j != i) {
				VertexIndexPair pair = new VertexIndexPair(j, i);
				E edge = edges.get(pair);
				if (edge != null) {
					result.add(edge);
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	public void removeEdge(E edge) {
		// An edge that is not in the graph is ignored without error.
		edges.inverse().remove(edge);
	}

	public void removeEdgeBetweenVertices(V fromVertex, V toVertex) {
		VertexIndexPair pair = getIndexBetweenVertices(fromVertex, toVertex);
		edges.remove(pair);
	}

	public void removeVertex(V vertex) {
		// Removes every edge touching the vertex, then the self-loop that both lists skip, then
		// the vertex itself; its index is not reused. An unknown vertex throws here before
		// anything changes.
		for (E edge : getOutgoingEdgesFromVertex(vertex)) {
			removeEdge(edge);
		}
		for (E edge : getIncomingEdgesToVertex(vertex)) {
			removeEdge(edge);
		}
		removeEdgeBetweenVertices(vertex, vertex);
		vertices.inverse().remove(vertex);
	}

	/**
	 * Collects vertices with no edge leaving them, ignoring self-loops.
	 */
	public List<V> getSources() {
		List<V> result = Lists.newArrayList();
		for (V vertex : getAllVertices()) {
			List<E> upstreamEdges = getOutgoingEdgesFromVertex(vertex);
			if (upstreamEdges.isEmpty()) {
				result.add(vertex);
			}
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * Collects vertices with no edge entering them, ignoring self-loops.
	 */
	public List<V> getSinks() {
		List<V> result = Lists.newArrayList();
		for (V vertex : getAllVertices()) {
			List<E> downstreamEdges = getIncomingEdgesToVertex(vertex);
			if (downstreamEdges.isEmpty()) {
				result.add(vertex);
			}
		}
		return Collections.unmodifiableList(result);
	}

	public List<V> topologicalSort() {
		TopologicalSortResult<V> result = topologicalSortImpl();
		if (result.isCyclic) {
			throw new DigraphException("Graph is cyclic; topological sort is not possible");
		}
		return Collections.unmodifiableList(result.sortedVertices);
	}

	public boolean isCyclic() {
		TopologicalSortResult<V> result = topologicalSortImpl();
		return result.isCyclic;
	}

	/**
	 * Kahn-style sort on a working copy: edges are removed as vertices are emitted,
	 * so any edge left over at the end means the graph has a cycle.
	 */
	private TopologicalSortResult<V> topologicalSortImpl() {
		List<V> result = Lists.newArrayList();
		// Seeds the queue with this graph's vertices that have no outgoing edges; the working copy
		// starts identical, so the seed set is the same for it.
		Deque<V> sources = new ArrayDeque<>(getSources());
		Digraph<V, E> working = new Digraph<>(this);
		while (!sources.isEmpty()) {
			// Emits n, then drops each edge pointing into n. A from-vertex whose last outgoing
			// edge is gone joins the queue, so every vertex comes after all vertices its edges
			// point to. Example: with edges A→B and B→C, the sort emits C, then B, then A.
			V n = sources.pop();
			result.add(n);
			for (E e : working.getIncomingEdgesToVertex(n)) {
				V m = working.getIncomingVertexForEdge(e);
				working.removeEdge(e);
				if (working.getOutgoingEdgesFromVertex(m).isEmpty()) {
					sources.add(m);
				}
			}
		}
		// A self-loop is never removed, because the edge lists skip it, so a graph containing one
		// is reported cyclic.
		boolean isCyclic = !working.getAllEdges().isEmpty();
		return new TopologicalSortResult<>(isCyclic, result);
	}

	private VertexIndex nextVertexIndex() {
		int index = nextVertexIndexCounter;
		nextVertexIndexCounter++;
		return new VertexIndex(index);
	}

	/**
	 * Wraps an index with value equality so that freshly built instances work as map keys.
	 */
	private static class VertexIndex {
		private int index;

		public VertexIndex(int index) {
			this.index = index;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			VertexIndex other = (VertexIndex) obj;
			if (index != other.index) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(index);
		}
	}

	/**
	 * Ordered index pair that keys the edge map; equality needs both indices to match, so (0, 1)
	 * and (1, 0) differ.
	 */
	private static class VertexIndexPair {
		private int fromIndex;
		private int toIndex;

		public VertexIndexPair(int fromIndex, int toIndex) {
			this.fromIndex = fromIndex;
			this.toIndex = toIndex;
		}

		public VertexIndexPair(VertexIndex from, VertexIndex to) {
			fromIndex = from.index;
			toIndex = to.index;
		}

		public VertexIndex from() {
			return new VertexIndex(fromIndex);
		}

		public VertexIndex to() {
			return new VertexIndex(toIndex);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			VertexIndexPair other = (VertexIndexPair) obj;
			if (fromIndex != other.fromIndex) {
				return false;
			}
			if (toIndex != other.toIndex) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(fromIndex, toIndex);
		}
	}

	/**
	 * When the cycle flag is set, the list holds only the vertices emitted before the sort
	 * stalled.
	 */
	private static class TopologicalSortResult<V> {
		private final boolean isCyclic;
		private final List<V> sortedVertices;

		public TopologicalSortResult(boolean isCyclic, List<V> sortedVertices) {
			this.isCyclic = isCyclic;
			this.sortedVertices = sortedVertices;
		}
	}
}
