package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletIconResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the execution order table's providers, comparator and sorter, plus the logic that puts
 * jumplets into execution order.
 */
public class JumpletExecutionOrderViewerMembers implements IJumpCommonUIMainConstants {

	/**
	 * Jumplet execution table labels.
	 * 
	 */
	public static class JumpletTableLabelProvider extends LabelProvider implements ITableLabelProvider,
			ITableColorProvider {
		/**
		 * Column indexes run 0 to 4. The two push columns get no text or image and always a white
		 * background.
		 */
		static final int NAME_COL = 0;
		static final int CATEGORY_COL = NAME_COL + 1;
		static final int ORDER_COL = CATEGORY_COL + 1;
		static final int PUSH_DOWN_COL = ORDER_COL + 1;
		static final int PUSH_UP_COL = PUSH_DOWN_COL + 1;

		public JumpletTableLabelProvider(TableViewer executionOrderViewer) {

		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			JumpletNode jumpletNode = (JumpletNode) element;

			switch (columnIndex) {
			case NAME_COL:
				return JumpCommonUIMainImageUtils.getImage(getClass(),
						JumpletExecutionOrderViewerMembers.getJumpletIconString(jumpletNode.getJumplet()));

			default:
				break;
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// The element may be a JumpletNode or a bare Jumplet. Anything else throws
			// ClassCastException.
			Jumplet jumplet = element instanceof JumpletNode ? JumpletNode.class.cast(element).getJumplet() : Jumplet.class.cast(element);
			switch (columnIndex) {

			case NAME_COL:
				return getText(element);
			case CATEGORY_COL:
				// This assumes the jumplet has a type. A null type throws here.
				return jumplet.getType().toString() + ""; //$NON-NLS-1$
			case ORDER_COL:
				return jumplet.getOrderId()+""; //$NON-NLS-1$
			default:
				break;
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			Jumplet jumplet = element instanceof JumpletNode ? JumpletNode.class.cast(element).getJumplet() : Jumplet.class.cast(element);
			return jumplet.getName();
		}

		ITableColorProvider tcp = new JumpletTableColorProvider();

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return tcp.getBackground(element, columnIndex);
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			return tcp.getForeground(element, columnIndex);
		}

	}

	/**
	 * Colors jumplets by their type, using the colors stored in the preferences.
	 * 
	 */
	public static class JumpletColorProvider implements IColorProvider {
		/**
		 * Read when the class loads, so a Display must exist by then. System colours belong to the
		 * display.
		 */
		private static final Color DEFAULT_BACKGROUND = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		private static final Color DEFAULT_FOREGROUND = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);

		@Override
		public Color getBackground(Object element) {
			Color background = DEFAULT_BACKGROUND;

			// When the "jumpdesktop.nocolor" preference is set, every row keeps the white default.
			if (!JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean("jumpdesktop.nocolor")) {
				if ((element instanceof JumpletNode) || (element instanceof Jumplet)) {
					Jumplet jumplet = element instanceof JumpletNode ? JumpletNode.class.cast(element).getJumplet() : Jumplet.class.cast(element);
					
					if (jumplet.getType() != null) {
						// A required jumplet uses key "jumpdesktop.color0". Others use their type
						// value, so type 2 reads "jumpdesktop.color2".
						int colourIndex = 0;

						// Required jumplets use the first colour, the others are indexed by their type
						if (JumpUtils.isRequiredJumplet(jumplet)) {
							colourIndex = 0;
						} else {
							colourIndex += jumplet.getType().intValue();
						}

						IPreferenceStore uiPreferenceStore = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
						RGB rgb = PreferenceConverter.getColor(uiPreferenceStore, "jumpdesktop.color" + colourIndex);

						// Get the colour from the jump preferences....
						background = new Color(Display.getDefault(), rgb);
					}
				}
			}
			return background;
		}

		@Override
		public Color getForeground(Object element) {
			Color color = DEFAULT_FOREGROUND;
			return color;
		}
	}

	/**
	 * Paints in white background for columns that should be uneditable - NOTE uses system color White, so this may need changing
	 * for customized appearances.
	 * 
	 */
	public static class JumpletTableColorProvider implements ITableColorProvider {
		IColorProvider colorProvider = new JumpletColorProvider();

		@Override
		public Color getBackground(Object element, int columnIndex) {
			// The push columns stay white even when colouring is on.
			if (columnIndex == JumpletTableLabelProvider.PUSH_UP_COL || columnIndex == JumpletTableLabelProvider.PUSH_DOWN_COL) {
				return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
			}
			return colorProvider.getBackground(element);
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			return colorProvider.getForeground(element);
		}

	}

	// Sort the jumplets according to their order id.
	public static final Comparator<JumpletNode> JUMPLET_VIEW_COMPARATOR = new Comparator<JumpletNode>() {
		@Override
		public int compare(JumpletNode j1, JumpletNode j2) {
			// Sorts in ascending order id. For example, ids 3 and 5 give -2, so 3 comes first.
			return j1.getJumplet().getOrderId() - j2.getJumplet().getOrderId();
		}
	};

	/** 
	 * Special sorting used for the Execution Order Viewer
	 *
	 */
	static class JumpletExecutionViewerSorter extends ViewerSorter {

		/**
		 * Created on the first call to getInstance. Nothing synchronizes it, so callers must stay
		 * on one thread.
		 */
		private static JumpletExecutionViewerSorter instance;

		/**
		 * @return The shared instance of the {@link JumpletExecutionViewerSorter}
		 */
		static JumpletExecutionViewerSorter getInstance() {
			if (instance == null) {
				instance = new JumpletExecutionViewerSorter();
			}
			return instance;
		}

		/**
		 * Get comparator
		 * @return
		 */
		protected Comparator<JumpletNode> getJumpletComparator() {
			return JUMPLET_VIEW_COMPARATOR;
		}
		
		public int compare(Viewer viewer, Object e1, Object e2) {

			// Both elements must be JumpletNodes.
			return getJumpletComparator().compare((JumpletNode) e1, (JumpletNode) e2);
		}
	}

	/**
	 * Checks all jumplets in the list to see if they have explicit Jumplet.getOrderId values assigned. If such values exist, the
	 * jumplets are sorted appropriately and true is returned. If the orderIds are not set then returns false (jumplets cannot be
	 * sorted)
	 * 
	 * @param jumplets
	 * @return true if the jumplets contain explicit order id value assigned
	 */
	public static boolean hasSortingAssignedInTargetConfig(List<JumpletNode> jumplets) {
		// Returns true only when the order ids are exactly 1..n, each used once. For example,
		// {2,1,3} passes and is sorted in place. {1,3,4} and {1,1,2} fail and leave the list
		// untouched. An empty list returns true.
		SortedSet<Integer> nodeOrderSet = new TreeSet<Integer>();

		// Collect the existing order in a sorted set
		for (JumpletNode jn : jumplets) {
			// If any duplication is detected, return false
			if (!nodeOrderSet.add(jn.getJumplet().getOrderId())) {
				return false;
			}
		}

		// check if we have a full set
		int i = 1;
		for (Integer order: nodeOrderSet) {
			// The Integer is unboxed, and i counts up from 1, so the first gap or extra value
			// fails.
			if(order != i++ ) return false;
		}
		
		// Finally sort the jumplets and return true.
		Collections.sort(jumplets, JUMPLET_VIEW_COMPARATOR);
		return true;
	}
		
	/**
	 * Does the actual sorting and returns the sorted list. Expects that the current order id assignments compose a valid jumplet
	 * execution order.
	 * 
	 * @param jumplets
	 * @return
	 */
	public static List<JumpletNode> sort(List<JumpletNode> jumplets) {

		// Return the jumplets if they have assigned order id values
		// on the jumplet
		if (hasSortingAssignedInTargetConfig(jumplets)) {
			// Already a full 1..n sequence, now sorted in place.
			return jumplets;
		}

		// Can we potentially insert the required jumplets into
		// the list. If true, return the sorted list
		if(canInsertRequiredJumplets(jumplets)){
			// When this returns true, canInsertRequiredJumplets has already rewritten the caller's
			// list.
			return jumplets;
		}
		

		JumpUtils.RequiredJumpletPositions rjp = JumpUtils.getRequiredJumpletPositions(jumplets); 
				
		// Add the required jumplets
		if (!rjp.valid()) {
			// Fallback ordering requires that both the compile and the packaging jumplets were
			// found.
			throw new JddRuntimeException("Required jumplets missing from execution order");
		}
		
		// Get the jumplet nodes
		JumpletNode compileJumplet = jumplets.get(rjp.compile);
		JumpletNode packagingJumplet = jumplets.get(rjp.packaging);
		
		// Container List that is sorted etc
		List<JumpletNode> sortedJumplets = new LinkedList<JumpletNode>();
		
		// Insert the required jumplets at their very special positions
		sortedJumplets.add(0, compileJumplet);
		// Compile comes first and packaging second. All other jumplets are inserted around them by
		// JumpUtils.insert.
		sortedJumplets.add(1, packagingJumplet);

		// Remove all required jumplets from the list
		jumplets.remove(compileJumplet);
		// Removing both before the loop keeps them from being inserted twice.
		jumplets.remove(packagingJumplet);
		
		// Populate the new list with the remainder jumplets using the standard
		// insertion method
		for (JumpletNode jn : jumplets) {
			JumpUtils.insert(sortedJumplets, jn);
		}
		
		// Clear the old list and populate it with the
		// results
		jumplets.clear();
		
		// First index for populating orderId
		int i = 1;
		// Order ids are renumbered 1..n in the new order. The caller's list instance is refilled,
		// so existing references see the result.
		for (JumpletNode jumpletNode : sortedJumplets) {
			// Update the nodes
			jumpletNode.setOrderId(i++);
			// return in the original instance
			jumplets.add(jumpletNode);
		}
				
		return jumplets;
	}
	
	/**
	 * Tries to fit the two required jumplets into gaps in the other jumplets' order ids. It throws
	 * when either is missing. Order ids of the required nodes may already be changed even when it
	 * returns false. The caller's list changes only on true.
	 */
	private static boolean canInsertRequiredJumplets(List<JumpletNode> jumplets) {
		JumpletNode reqSrcJumpletNode = null;
		JumpletNode reqPkgJumpletNode = null;

		// Get the required jumplets
		// if they are missing then we cannot
		// insert them.
		for (JumpletNode jn : jumplets) {
			Jumplet jumplet = jn.getJumplet();
			if (JumpUtils.isCompileRequiredJumplet(jumplet)) {
				reqSrcJumpletNode= jn;
			} else if (JumpUtils.isPackagingRequiredJumplet(jumplet)) {
				reqPkgJumpletNode= jn;
			}
			if (reqSrcJumpletNode != null && reqPkgJumpletNode != null) {
				break;
			}
		}
		
		// Both must be present; either one missing throws instead of returning false.
		if(reqSrcJumpletNode == null || reqPkgJumpletNode == null){
			throw new JddRuntimeException("Required jumplets missing from target");
		}
		
		// Prepare the list to test
		List<JumpletNode> testOrder = new ArrayList<JumpletNode>();
		// Add all the jumplets
		testOrder.addAll(jumplets);
		
		// Remove the required jumplets
		testOrder.remove(reqSrcJumpletNode);
		// The required pair is removed so the gap walk sees only the other jumplets.
		testOrder.remove(reqPkgJumpletNode);

		// Sort
		Collections.sort(testOrder, JUMPLET_VIEW_COMPARATOR);
				
		boolean requiredSrcInserted = false;
		boolean requiredPkgInserted = false;
		
		int order;
		// The list grows during the walk, and i follows the inserted items. For example, ids
		// 1,2,4,5 put compile at 3. Ids 1,4 put compile at 2 and packaging at 3.
		for (int i = 1; i <= testOrder.size(); i++) {
			// Get the order id
			order = testOrder.get(i-1).getJumplet().getOrderId();
				if (order == i) {
					// Already in its position
					continue;
				}
				// Otherwise we need to push the required jumplet
				else if (order == i + 1) {
					// We cannot accept this situation
					if (requiredPkgInserted) {
						// Packaging is already placed, so no later one-step gap can be filled.
						return false;
					}
					// but we must insert the required jumplet in this position
					// and mark it
					if (requiredSrcInserted) {
						// set the order id and add to the container
						reqPkgJumpletNode.setOrderId(i);
						testOrder.add(i-1, reqPkgJumpletNode);
						requiredPkgInserted = true;
					} else {
						// set the order id and add to the container
						reqSrcJumpletNode.setOrderId(i);
						testOrder.add(i-1, reqSrcJumpletNode);
						requiredSrcInserted = true;
					}
				}
				// push the jumplet twice
				else if (order == i + 2) {
					// we cannot accept this situation
					if (requiredPkgInserted || requiredSrcInserted) {
						// A two-step gap is only accepted while neither required jumplet has been
						// placed.
						return false;

					}
					// insert each of the two required jumplets in the
					// two proper positions
					reqPkgJumpletNode.setOrderId(i + 1);
					// push the jumplet by one position
					testOrder.add(i-1, reqPkgJumpletNode);
					// mark as processed
					requiredPkgInserted = true;
					// insert the other required jumplet in the
					// previous position
					reqSrcJumpletNode.setOrderId(i);
					testOrder.add(i-1, reqSrcJumpletNode);
					requiredSrcInserted = true;
				}
				// We cannot accept this as valid order.
				// Any gap larger than two is prohibited
				// No further work can help
				else {
					// A gap of three or more can never be filled by two jumplets.
					return false;
				}
		}
		
		// The required jumplets not placed into a gap are inserted by jumplet type
		// (1 = resource, 2 = source, 3 = postdeploy, 4 = packaging)
		if (!requiredSrcInserted) {
			// Compile goes after the last source or resource jumplet. If the last one is at index
			// 3, it is inserted at index 4 with order id 5.
			int lastSrc = JumpUtils.findLastTypedJumpletIndexUnsafe(testOrder, 2);
			int lastRes = JumpUtils.findLastTypedJumpletIndexUnsafe(testOrder, 1);
			if(lastSrc == -1 && lastRes == -1){
				// Cannot happen if we have already a target compiled
				// there must be at least one src or res jumplet
				// insert at the first position and hope for the best
				// maybe the packaging has value assigned lower than the
				// compile required jumplet
				testOrder.add(0, reqSrcJumpletNode);
			}else{
				int insertionIndex = lastSrc > lastRes ? lastSrc: lastRes; 
				// increase by 1 because findLastTyped works with components from index 0
				// but we need the index after this one, because the current is a c/r jumplet
				insertionIndex++;
				// add it
				testOrder.add(insertionIndex, reqSrcJumpletNode);
				// increase again because the orderId starts from 1
				insertionIndex++;
				// set the orderId
				reqSrcJumpletNode.setOrderId(insertionIndex);
			}
		}
		// Packaging goes before the first packaging-type jumplet. Failing that, it goes after the
		// last postdeploy jumplet, then after the last source or resource jumplet. With none of
		// these, the method gives up.
		if (!requiredPkgInserted) {
			// find the position of the first packaging jumplet
			int insertionIndex = JumpUtils.findFirstTypedJumpletIndexUnsafe(testOrder, 4);
			// none exists	
			if(insertionIndex == -1){
				// find the last postdeploy jumplet position
			insertionIndex = JumpUtils.findLastTypedJumpletIndexUnsafe(testOrder, 3);
			// if exists add at the position following it
			if(insertionIndex >= 0){
				// increase by 1 because findLastTyped works with components from index 0
				// but we need the index after this one
				insertionIndex++;
				}else{
					// if not found examine the last source and resource jumplet positions
					int lastSrc = JumpUtils.findLastTypedJumpletIndexUnsafe(testOrder, 2);
					int lastRes = JumpUtils.findLastTypedJumpletIndexUnsafe(testOrder, 1);
					// force an alternative solution
					if(lastSrc == -1 && lastRes == -1){
						// Returning false lets sort fall back to its full rebuild.
						return false;
					}else{
						// set the insertion index as the maximum one
						insertionIndex = lastSrc > lastRes ? lastSrc: lastRes; 
						// if it could not be found return false
						if(insertionIndex < 0) return false;
						// increase because the findLastTyped returns components
						// starting from zero.
						insertionIndex++;
					}
				}
			}
			// insert everything
			testOrder.add(insertionIndex, reqPkgJumpletNode);
			// increase again because the orderId starts from 1
			insertionIndex++;
			// set the value
			reqPkgJumpletNode.setOrderId(insertionIndex);
		}
		 
		// Here we disregard any previous assignment
		// and therefore it is possible that the
		// resulting list is still unsorted or
		// sorts it in an unallowed. Therefore we
		// need to call isAllowedExecutionOrder() too
		// Update the list
		if (hasSortingAssignedInTargetConfig(testOrder) && JumpUtils.isAllowedExecutionOrder(testOrder)) { 
			// The check above runs the strict 1..n test again, which also sorts testOrder. Only
			// then is the caller's list replaced.
			jumplets.clear();
			jumplets.addAll(testOrder);
			return true;
		}
		return false;
	}
	
	public static String getJumpletIconString(Jumplet element) {
		// Returns null for a null element or a missing type. getColumnImage passes that value
		// straight to getImage.
		if ((element == null) || (element.getType() == null)) {
			return null;
		}
				
		// Here, the icon name is used for both the icon image name and the label
		return JumpletIconResolver.getJumpletIconName(element.getType().intValue());
	}


}
