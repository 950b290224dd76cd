/*
 * Turns transferred node identifiers back into live nodes by matching uid and parent uid against
 * the three levels below each given root.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import com.bralatro.jumpdesktop.ui.model.Node;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DNDUtils {

	/**
	 * Each identifier takes the first root whose tree contains it. Identifiers found nowhere are
	 * skipped, so the array keeps the input length with nulls at its end: three ids with the
	 * second unknown give [n1, n3, null].
	 */
	public static Node[] convertNodeIDsToNodes(NodeTransfer.NodeIdentifier[] nodeIDs, Node[] rootNodes) {
		List<NodeTransfer.NodeIdentifier> nodeIDList = Arrays.asList(nodeIDs);
		Node [] converted = new Node[nodeIDs.length];

		int i = 0;
		for (NodeTransfer.NodeIdentifier id : nodeIDList) {
			for (Node rootNode : rootNodes) {
				Map<String, Node> map = getNodeMap(rootNode);			
				Node n = map.get(getKeyForNodeMap(id));
				if (n != null){
					converted[i++] = n;
					break;
				}
			}
		}
		return converted;
	}
	
	
	/**
	 * The root itself is not mapped, and a later node with the same key replaces an earlier one.
	 */
	private static Map<String, Node> getNodeMap(Node root) {
		Map<String, Node> map = new HashMap<String, Node>();
		// map all first level nodes 
		for (Node category : root.getChildren()) {
			map.put(getKeyForNodeMap(category), category);
			// map second level
			for (Node issue : category.getChildren()) {
				map.put(getKeyForNodeMap(issue), issue);			
				// map third level				
				for (Node jumpletNode : issue.getChildren() ) {
					map.put(getKeyForNodeMap(jumpletNode), jumpletNode);			
				}
			}			
		}
		return map;
	}		
	
	private static String getKeyForNodeMap(NodeTransfer.NodeIdentifier node) {
		// A key joins the node uid and the parent uid, so uid 7 under parent 3 gives "7:3" and
		// equal uids under different parents stay distinct.
		return node.getUid() + ":" + node.getParentUid();
	}
	
	
	private static String getKeyForNodeMap(Node node) {
		return node.getUid() + ":" + node.getParent().getUid();
	}	
	
}
