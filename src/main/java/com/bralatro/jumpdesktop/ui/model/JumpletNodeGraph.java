package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A JumpletNodeGraph represents a graph with JumpletNodes as the vertices of the graph
 * Dependencies among the nodes represent edges between two vertices.
 * These are retrieved from the references of the jumplet nodes
 * With a few initial edges added here based on the type of the jumplet
 * Also it is possible to find out a cycle of dependency among the jumpletNodes and report that to the user
 *
 */
public class JumpletNodeGraph
{
	/**
	 * Map from JumpletNode to Vertex of the graph that we use to process the same
	 */
	Map<JumpletNode, Vertex> vertexMap;
	
	/**
	 * Map from JumpletId to JumpletNode instances
	 */
	Map<String, Collection<JumpletNode>> jumpletNodeMap = new HashMap<String, Collection<JumpletNode>>();
	
	/**
	 * This is the parent jumplet node that signifies the compileRequired = yes node
	 */
	JumpletNode compileRequiredJumpletNode;
	
	/**
	 * This is the parent jumplet node that signifies the packageRequired = yes node
	 */
	JumpletNode packagingRequiredJumpletNode;
	
	/**
	 * Constructor
	 * Creates a vertex for each of the jumplet nodes; adds edges based on dependencies; and adds some initial edges
	 * based on jumplet types.
	 * @param jumpletNodes  The set of jumpletNodes to build the graph from.
	 */
	public JumpletNodeGraph(Collection<JumpletNode> jumpletNodes)
	{
		// First pass registers every node by jumplet id and finds the two required nodes before
		// any edge is built. This order matters because addNode looks references up in
		// jumpletNodeMap and places nodes against the required nodes. If several nodes qualify,
		// the last one seen is kept.
		for (JumpletNode jumpletNode : jumpletNodes)
		{
			if (JumpUtils.isCompileRequiredJumplet(jumpletNode.getJumplet()))
			{
				compileRequiredJumpletNode = jumpletNode;
			}
			else
			{
				// A compile-required node is never also recorded as the packaging-required node.
				if (JumpUtils.isPackagingRequiredJumplet(jumpletNode.getJumplet()))
				{
					packagingRequiredJumpletNode = jumpletNode;
				}
			}
			String jumpletId = jumpletNode.getJumplet().getId();
			Collection<JumpletNode> nodes = jumpletNodeMap.get(jumpletId);
			
			if (nodes == null)
			{
				nodes = new ArrayList<JumpletNode>();
				jumpletNodeMap.put(jumpletId, nodes);
			}
			nodes.add(jumpletNode);
		}
		vertexMap = new HashMap<JumpletNode, Vertex>();
		for (JumpletNode node : jumpletNodes)
		{
			addNode(node, jumpletNodes);
		}
		// Edges run from the second argument to the first, so this makes the compile-required node
		// run before the packaging-required node.
		addEdge(packagingRequiredJumpletNode, compileRequiredJumpletNode);
	}
	
	/**
	 * Remove vertex and corresponding edges if the jumplet node gets removed
	 */
	public void removeNode(JumpletNode node)
	{
		// The node must already have a vertex. Edges are unlinked on both sides so that no
		// remaining vertex still points at the removed one.
		Vertex vertex = vertexMap.get(node);
		for (Vertex v : vertex.toEdges)
		{
			v.fromEdges.remove(vertex);
		}
		for (Vertex v : vertex.fromEdges)
		{
			v.toEdges.remove(vertex);
		}
		vertexMap.remove(node);
		if (jumpletNodeMap.get(node.getId()) != null)
		{
			jumpletNodeMap.get(node.getId()).remove(node);
		}
	}

	/**
	 * When a jumplet node is inserted/edited, the dependencies have to be inserted into the graph
	 * @param node
	 * @param jumpletNodes
	 */
	public void insertNode(JumpletNode node, Collection<JumpletNode> jumpletNodes)
	{
		// Edges are built before the node joins jumpletNodeMap. A reference to its own jumplet id
		// therefore links only to other nodes already registered under that id.
		addNode(node, jumpletNodes);
		Collection<JumpletNode> nodes = jumpletNodeMap.get(node.getJumplet().getId());
		if (nodes == null)
		{
			nodes = new ArrayList<JumpletNode>();
			jumpletNodeMap.put(node.getJumplet().getId(), nodes);
		}
		nodes.add(node);
	}
	
	/**
	 * Adds a node to the jumplet node graph 
	 * @param node
	 * @param jumpletNodes
	 */
	private void addNode(JumpletNode node, Collection<JumpletNode> jumpletNodes)
	{
		// add dependencies to the vertex
		if (node.getDependencies() != null)
		{
			// Only pre-execute references become edges, each from the referenced node to this one.
			// Targets outside jumpletNodes are skipped, and an id with no registered node is
			// ignored.
			for (ControlDocument.Control.References.Reference ref : node.getDependencies())
			{
				if (ref.getPreExecute())
				{
					if (jumpletNodeMap.get(ref.getInclude()) != null)
					{
						for (JumpletNode linkedNode : jumpletNodeMap.get(ref.getInclude()))
						{
							if (jumpletNodes.contains(linkedNode))
							{
								addEdge(node, linkedNode);
							}
						}
					}
				}
			}
		}
		if (node.getJumplet().getType() == Jumplet.Type.RESOURCE)
		{
			// The dialog is shown at most once per node, since setWarned keeps later rebuilds from
			// repeating it.
			if (!node.isValid() && !node.isWarned())
			{
				MessageUtils.openInformationAsModal(this.getClass(), "jumpletControlUnavailable", node.getJumplet().getName());
				node.setWarned();
			}
		}
		// Edges in both directions are added here. A qualifying resource jn is placed before a
		// source node, and this node is placed before any jn that depends on it, so an inserted
		// node also picks up its existing dependents.
		for (JumpletNode jn : jumpletNodes)
		{
			// Invalid jumplet nodes are ignored
			if (jn.isValid())
			{
				if (!JumpUtils.isRequiredJumplet(jn.getJumplet()) && (jn.getJumplet().getType() == Jumplet.Type.RESOURCE)
						&& (node.getJumplet().getType() == Jumplet.Type.SOURCE) && jn.getJumpletModel().getPreSourceExecute())
				{
					addEdge(node, jn); // Force jumplets to run before unrelated source jumplets if requested
					// Once the forced edge is added, the dependency check below is skipped for
					// this jn.
					continue;
				}
				if (jn.hasPreexecutionDependencyTo(node))
				{
					addEdge(jn, node);
				}
			}
		}
		// Types outside 1 to 4 get no placement edge.
		if (!JumpUtils.isRequiredJumplet(node.getJumplet()))
		{
			// Place the node relative to the compile-required and packaging-required nodes based on its type
			switch (node.getJumplet().getType().intValue())
			{
				case 1: // runs before the packaging-required node
					addEdge(packagingRequiredJumpletNode, node);
					break;
				case 2: // runs before the compile-required node
					addEdge(compileRequiredJumpletNode, node);
					break;
				case 3: // runs after the compile-required node and before the packaging-required node
					addEdge(node, compileRequiredJumpletNode);
					addEdge(packagingRequiredJumpletNode, node);
					break;
				case 4: // runs after the packaging-required node
					addEdge(node, packagingRequiredJumpletNode);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	* Add edge to the DAG (directed acyclic graph) represented as a Vertex map
	* @param to
	* @param from
	*/
	public void addEdge(JumpletNode to, JumpletNode from)
	{
		// The target comes first: this adds an edge from `from` to `to`, meaning `to` runs after
		// `from`. Missing vertices at either end are created. Repeating the same edge changes
		// nothing, because both ends keep their edges in sets.
		Vertex vertex = vertexMap.get(from);
		if (vertex == null)
		{
			vertex = new Vertex(from);
			vertexMap.put(from, vertex);
		}
		vertex.add(to);
		return;
	}
	
	public SortedSet<JumpletNode> getJumpletNodes()
	{
		// Two nodes with equal order id compare as equal, so the set keeps only one of them.
		SortedSet<JumpletNode> jumpletNodes = new TreeSet<JumpletNode>(JUMPLET_NODE_COMPARATOR);
		jumpletNodes.addAll(vertexMap.keySet());
		return jumpletNodes;
	}
	
	private static final Comparator<JumpletNode> JUMPLET_NODE_COMPARATOR = new Comparator<JumpletNode>()
	{
		public int compare(JumpletNode o1, JumpletNode o2)
		{
			return o1.getJumplet().getOrderId() - o2.getJumplet().getOrderId();
		}
	};
	
	/**
	* Search for cycles in the DAG (directed acyclical graph) of jumplets.
	 * @return List of JumpletNode representing the cycle in proper order (last item duplicates first item)
	*/
	public List<JumpletNode> findCycle()
	{
		// When the graph has no vertices, the search leaves its initial empty list instead of
		// null, so both results mean no cycle.
		List<Vertex> vertices = getCycle();
		if (vertices == null || vertices.isEmpty())
		{
			return null;
		}
		// Example: for edges A→B and B→A searched from A, the result is A, B, A.
		List<JumpletNode> nodeList = new ArrayList<JumpletNode>();
		for (Vertex v : vertices)
		{
			nodeList.add(v.jumpletNode); // Just pass in the JumpletNodes, the Vertices are no longer needed
		}
		return nodeList;
	}
	
	/**
	 * Get the cycle list from the DAG
	 * @return List of Vertex that forms a cycle, null for none
	 */
	private List<Vertex> getCycle()
	{
		SearchCyclesOperation search = new SearchCyclesOperation();
		search.run();
		return search.getResult();
	}
	
	/**
	 * 
	 * A class to abstract the operation to search cycles in the DAG
	 *
	 */
	class SearchCyclesOperation
	{
		/**
		 * Instantiate an empty ArrayList
		 */
		private List<Vertex> cycle = new ArrayList<Vertex>();
		
		/**
		 * Run it
		 */
		void run()
		{
			// Runs a depth-first search from each vertex in turn and keeps the first cycle found.
			// If none is found the result ends as null.
			Iterator<Vertex> iterator = vertexMap.values().iterator();
			do
			{
				if (!iterator.hasNext())
				{
					break;
				}
				Vertex v = iterator.next();
				cycle = findCycle(v);
				// if found a cycle, stop searching
				if (cycle != null)
					break;
			}
			while (true);
		}
		
		/**
		 * @return The cycle found
		 */
		List<Vertex> getResult()
		{
			return cycle;
		}
		
		/**
		 * Push edges reachable to the stack to search along
		 * @param stack The working stack to search along
		 * @param v The vertex to push edges from
		 */
		void pushEdges(Stack<Edge> stack, Vertex v)
		{
			// The vertex is marked when its edges are pushed, so each vertex is expanded at most
			// once per search.
			v.visit();
			for (Vertex vertex : v.toEdges)
			{
				stack.push(new Edge(v, vertex));
			}
		}
		
		/**
		 * Find the cycle from a vertex 
		 * @param v The vertex to search from 
		 * @return List of vertices forming a cycle
		 */
		List<Vertex> findCycle(Vertex v)
		{
			// A vertex with no incoming edge cannot lie on a cycle.
			if (v.hasNoIncoming())
			{
				return null;
			}
			// Reset all the vertices to "unvisited" status
			unvisitAll();
			// Stack for traversing the graph
			Stack<Edge> edgeStack = new Stack<Edge>();
			List<Vertex> currentPath = new Vector<Vertex>();
			pushEdges(edgeStack, v);
			while (!edgeStack.isEmpty())
			{
				// Find an Edge from the stack and add it into the edge-list encountered so far
				Edge edge = edgeStack.pop();
				
				// add to the currentpath collection for book-keeping
				currentPath = setCurrentPath(currentPath, edge);
				Vertex toVertex = (Vertex) edge.to;
				// This runs before the visited check, so an edge back to the already visited start
				// still closes the cycle.
				if (toVertex.jumpletNode.equals(v.jumpletNode))
				{
					// Found back to the starting point, save off the results
					return currentPath;
				}
				if (!toVertex.visited())
				{
					// proceed another step in the graph
					pushEdges(edgeStack, toVertex);
				}
			}
			return null;
		}
		
		/**
		 * Function to set the current Path based on the edge
		 * @param path ArrayList for tracking 
		 * @param edge The edge to the nex vertex from the earlier vertex
		 * @return Returns an updated arraylist of vertices that are connected till and including the new vertex
		 * 		If there is one vertex in the path earlier, a second is appended
		 * 		If edge continues from earlier existing vertex, array up to that vertex is truncated and a new vertex appended
		 * 
		 * Example: Vertices 1,2,3,4,5 and edges (1,2) (2,3) (2,5) (5,4)
		 * First pass add edge (1,2) - path will be 1,2
		 * Second pass add edge (2,3) - path will be 1,2,3
		 * third pass add edge (2,5) - truncated path will be 1,2,5
		 */
		private List<Vertex> setCurrentPath(List<Vertex> path, Edge edge)
		{
			// If path is empty, add this edge and return
			if (path.size() == 0)
				{
					// This branch extends the given list, while the other branch returns a new
					// one.
					path.add(edge.from);
					path.add(edge.to);
					return path;
				}
			// Truncate the path after the starting vertex of the edge and append the new vertex
			List<Vertex> newpath = new Vector<Vertex>();
			// indexOf relies on Vertex.equals, which compares uids. The stack pops a vertex's
			// edges before those of its ancestors, so edge.from is still on the path.
			newpath.addAll(path.subList(0, path.indexOf(edge.from) + 1));
			newpath.add(edge.to);
			return newpath;
		}
	}
	
	/**
	 * Function to get post-execution jumplets of a jumplet node (or jumplet)
	 * @param node The jumplet node to query when executed
	 * @return Collection of JumpletNode which are executed after this node, null if none
	 */
	public Collection<JumpletNode> getPostExecutionJumplets(JumpletNode node) {
		// Returns null both for an unknown node and for a node without outgoing edges, never an
		// empty collection.
		Vertex vertex = vertexMap.get(node);
		if (vertex != null) {
			// locate all jumplets we're supposed to follow
			if ((vertex.toEdges == null) || (vertex.toEdges.isEmpty()))
			{
				return null; // nothing to return
			}
			Collection<JumpletNode> postExecutions = new ArrayList<JumpletNode>();
			for (Vertex v : vertex.toEdges)
			{
				postExecutions.add(v.jumpletNode);
			}
			return postExecutions;
		}
		return null; // nothing to return
	}

	/**
	 * Function to get an order of the jumplet nodes that avoids dependency conflicts
	 * @return List of jumplet nodes in an order that respects the dependencies, empty if the graph contains a cycle
	 */
	public List<JumpletNode> getAllowedOrder() {
		List<JumpletNode> nodes = new ArrayList<JumpletNode>();
		List<Vertex> sorted = topoSort();
		if (sorted == null) {
			return nodes;
		}
		for (Vertex v : sorted) {
			nodes.add(v.jumpletNode);
		}
		return nodes;
	}

	/**
	 * Topological sort of the vertices in the graph
	 * @return the sorted vertices, null if the graph contains a cycle
	 */
	private List<Vertex> topoSort() {
		// Store the vertices in the queue which do not have any incoming edges
		Queue<Vertex> queue = getVerticesWithNoIncomingEdges();
		// Edges are keyed by their text form, so removing one needs only an equal string, not the
		// same Edge object.
		Map<String, Edge> edgeSet = getEdgeMap();
		List<Vertex> sortedList = new ArrayList<Vertex>();
		// A vertex is emitted only after every edge into it has been removed. Any edge left at the
		// end belongs to a cycle.
		while (!queue.isEmpty()) {
			// remove the next vertex from the queue
			Vertex v = queue.poll();
			sortedList.add(v);
			// Now sequence through all edges leaving this vertex and eliminate them also
			for (Vertex to : v.toEdges) {
				// Remove edge as another vertex has no incoming edge if this edge gone
				Edge e = new Edge(v, to);
				edgeSet.remove(e.toString());
				// If this vertex now has no edges coming into it, queue it
				if (hasNoIncomingInEdgeSet(edgeSet.keySet(), to)) {
					queue.offer(to);
				}
			}
		}
		if (edgeSet.isEmpty()) {
			return sortedList;
		}
		return null;
	}

	/**
	 * To check if the passed in vertex has no incoming edge in the edgeset passed in
	 * @param edgeRep String representation of the edge set
	 * @param v
	 * @return
	 */
	private boolean hasNoIncomingInEdgeSet(Collection<String> edgeRep, Vertex v) {
		// Only edges still in the remaining set count; edges the sort already removed are ignored.
		for (Vertex fromVertex : v.fromEdges) {
			if (edgeRep.contains(new Edge(fromVertex, v).toString())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * To get all the edges in the graph as a Map
	 * @return
	 */
	private Map<String, Edge> getEdgeMap() {
		Map<String, Edge> edges = new HashMap<String, Edge>();
		for (Vertex v : vertexMap.values()) {
			for (Vertex to : v.toEdges) {
				Edge e = new Edge(v, to);
				edges.put(e.toString(), e);
			}
		}
		return edges;
	}

	/**
	 * To get vertices with no incoming edges in this graph
	 * @return
	 */
	private Queue<Vertex> getVerticesWithNoIncomingEdges() {
		// Vertices are queued in HashMap iteration order, which is unspecified, so independent
		// nodes may come out in any relative order.
		Queue<Vertex> queue = new VertexQueue();
		for (Vertex v : vertexMap.values()) {
			if (v.hasNoIncoming()) {
				queue.offer(v);
			}
		}
		return queue;
	}

	/**
	 * Method that will take a proposed order of the Jumplet nodes in the graph as a List and validate
	 * the same 
	 * Validates that the jumplet order is not going against the dependency rules
	 * @param proposedOrder List of jumplet nodes in a proposed order 
	 * @return true if the proposed Order is valid otherwise it is false
	 */
	public boolean isAllowedOrder(List<JumpletNode> proposedOrder)
	{
		// Every node in the list must have a vertex in this graph.
		List<Vertex> proposedVertexOrder = getVertexList(proposedOrder);
		return isAllowedProposedOrder(proposedVertexOrder);
	}

	private List<Vertex> getVertexList(List<JumpletNode> proposedOrder)
	{
		List<Vertex> proposedVertexOrder = new ArrayList<Vertex>();
		for (JumpletNode node : proposedOrder)
		{
			proposedVertexOrder.add(vertexMap.get(node));
		}
		return proposedVertexOrder;
	}

	private boolean isAllowedProposedOrder(List<Vertex> proposedOrder)
	{
		int order = 0;
		for (Vertex v : proposedOrder)
			v.order = order++;
		// Example: with edge A→B (A before B), the order B, A fails because A, a predecessor of B,
		// sits after it. The order A, B passes. Each position runs its own backward search.
		for (int i = 0; i < proposedOrder.size(); i++)
		{
			if (postExecuteContainsHigherOrder(proposedOrder, i))
				{
					return false;
				}
		}
		return true;
	}

	/**
	 * Get the jumpletnodes for a particular jumplet id
	 * @param id
	 * @return
	 */
	public Collection<JumpletNode> getJumpletNodesByJumpletId(String id)
	{
		return jumpletNodeMap.get(id);
	}

	/**
	 * Checks whether any vertex that must run before the vertex at position i is placed after it
	 * @param proposedOrder
	 * @param i Integer
	 * @return Boolean
	 */
	private boolean postExecuteContainsHigherOrder(List<Vertex> proposedOrder, int i)
	{
		Vertex begin = proposedOrder.get(i);
		// fromEdges are followed transitively, so a predecessor of a predecessor placed later also
		// fails the order.
		Collection<Vertex> postProcessed = proposedOrder.subList(i + 1, proposedOrder.size());
		this.unvisitAll();
		Queue<Vertex> queue = new VertexQueue();
		queue.add(begin);
		while (!queue.isEmpty())
		{
			Vertex v = queue.poll();
			v.visit();
			for (Vertex back : v.fromEdges)
			{
				if (postProcessed.contains(back))
				{
					return true;
				}
				if (!back.visited())
				{
					// Marked when queued, so each predecessor enters the queue once per search.
					back.visit();
					queue.offer(back);
				}
			}
		}
		return false;
	}
	
	/**
	 * Reset all vertices to unvisited state
	 */
	private void unvisitAll()
	{
		for (Vertex v : vertexMap.values())
		{
			v.unvisit();
		}
	}
	
	/**
	 * For a jumplet node, get the vertex corresponding to same
	 * @param node
	 * @return Vertex needed for graph processing
	 */
	private Vertex getVertex(JumpletNode node)
	{
		// Creating the vertex on demand lets edges refer to nodes whose addNode has not run yet.
		Vertex v = vertexMap.get(node);
		if (v == null)
		{
			v = new Vertex(node);
			vertexMap.put(node, v);
		}
		return v;
	}

	/**
	 * Inner class to represent an edge
	 */
	class Edge
	{
		/**
		 * Starting vertex (jumplet) of this edge; 
		 */
		Vertex from;
		/**
		 * Ending vertex (jumplet) of this edge
		 */
		Vertex to;
		/**
		 * Construct an edge object with starting vertex and ending vertex
		 * @param from
		 * @param to
		 */
		Edge(Vertex from, Vertex to)
		{
			this.from = from;
			this.to = to;
		}
		/**
		 * Redefined equals method for usage in cycle detection algorithm
		 */
		public boolean equals(Object o)
		{
			if (o instanceof Edge)
			{
				Edge e = (Edge) o;
				return e.toString().equals(this.toString());
			}
			return false;
		}
		
		/**
		 * Re-defined to string function to facilitate easy comparison of edge
		 * @return
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder(String.valueOf(from.jumpletNode.name));
			// This text is the key used by getEdgeMap and topoSort, so changing its format changes
			// which edges count as the same.
			sb.append(":").append(from.jumpletNode.getUid()).append(" - ").append(to.jumpletNode.name).append(":").append(to.jumpletNode.getUid());
			return sb.toString();
		}
	}
	
	/**
	 * Queue of vertices in which the same vertex is not added more than once
	 */
	class VertexQueue extends AbstractQueue<Vertex>
	{
		/**
		 * List I maintain in order to keep track of the vertices added in the queue. 
		 * In this algorithm, I need that the same vertex should not be added more than once.
		 */
		List<Vertex> vertices = new ArrayList<Vertex>();
		/* (non-Javadoc)
		 * @see java.util.AbstractCollection#iterator()
		 */
		@Override
		public Iterator<Vertex> iterator() {
			return vertices.iterator();
		}
		/* (non-Javadoc)
		 * @see java.util.AbstractCollection#size()
		 */
		@Override
		public int size() {
			return vertices.size();
		}
		/**
		 * Redefined from the interface Queue, adds the vertex only if it is not already queued
		 */
		@Override
		public boolean offer(Vertex o) {
			// contains uses Vertex.equals, so a vertex with the uid of a queued one is rejected. A
			// vertex can be queued again once it has been polled.
			if(vertices.contains(o)) {
				return false;
			}
			return vertices.add(o);
		}
		/* (non-Javadoc)
		 * @see java.util.Queue#peek()
		 */
		@Override
		public Vertex peek() {
			// peek and poll throw on an empty queue instead of returning null, so callers check
			// isEmpty first.
			return vertices.get(0);
		}
		/**
		 * Function called to poll the item in the head of the queue
		 * Returns head of the queue and removes the same from the queue
		 */
		public Vertex poll() {
			Vertex v = vertices.get(0);
			vertices.remove(v);
			return v;
		}
	}
	
	/**
	 * 
	 * A "vertex" in a graph. Holds a jumplet node and maintains dependencies in two sets: toEdges and fromEdges
	 * Also keeps information if the vertex was visited during traversal of the graph
	 */
	class Vertex
	{
		/**
		 * The flag is shared by every search over this graph, and each search clears it with
		 * unvisitAll before starting.
		 */
		boolean visited;
		JumpletNode jumpletNode;
		Set<Vertex> toEdges; // vertices this vertex has outgoing edges to
		Set<Vertex> fromEdges; // vertices with edges incoming to this vertex
		
		/**
		 * Initial order set to low value
		 */
		int order = 0;
		/**
		 * Constructs a Vertex with a jumplet node.
		 * 
		 * @param jumpletNode
		 *            the jumplet node
		 */
		Vertex(JumpletNode jumpletNode)
		{
			this.jumpletNode = jumpletNode;
			visited = false;
			toEdges = new HashSet<Vertex>();
			fromEdges = new HashSet<Vertex>();
		}
		/**
		 * Set vertex as visited
		 */
		void visit()
		{
			visited = true;
		}
		/**
		 * Set vertex as unvisited
		 */
		void unvisit()
		{
			visited = false;
		}
		/**
		 * Check if vertex is visited
		 * @return Boolean
		 */
		boolean visited()
		{
			return visited;
		}
		
		/**
		 * @param node
		 *            The jumpletNode this vertex gets an outgoing edge to. 
		 */
		void add(JumpletNode node)
		{
			Vertex toVertex = getVertex(node);
			// Both sides are linked so that forward and backward traversals see the same edge.
			toEdges.add(toVertex);
			toVertex.fromEdges.add(this);
		}
		
		/**
		 * Redefined equals method; vertex is considered the same if they link to jumplet nodes with the same uid
		 * @param o The object to compare this vertex with
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Vertex)
			{
				Vertex vertexObject = Vertex.class.cast(o);
				boolean isEqual = (vertexObject.jumpletNode.getUid() == this.jumpletNode.getUid());
				if (isEqual)
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Function to check if this vertex has no incoming edges
		 *
		 */
		boolean hasNoIncoming()
		{
			if (fromEdges.size() == 0)
			{
				return true;
			}
			return false;
		}
		/**
		 * To string method for the vertex class
		 */
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder("<");
			sb.append(jumpletNode.name).append("|").append(jumpletNode.getUid()).append("|[from ");
			for (Vertex v : fromEdges)
			{
				sb.append(v.jumpletNode.toString()).append(":").append(v.jumpletNode.getUid()).append(";");
			}
			sb.append("]|[to ");
			for (Vertex v : toEdges)
			{
				sb.append(v.jumpletNode.toString()).append(":").append(v.jumpletNode.getUid()).append(";");
			}
			sb.append("]>");
			return sb.toString();
		}
	}
}
