package com.bralatro.jumpdesktop.ui.dnd;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.forms.AbstractFormPart;

/**
 * Validate drop of JumpletNode in table with Jumplets for current target.
 * 
 * It prevents moving required Jumplets, dropping onto a 'Front' Jumplet of the same type,
 * and dropping Jumplets outside the range allowed for their type. 
 */
public class ExecutionOrderTableDropAdapter extends NodeTableDropAdapter {
	
	// need it for setting editor as dirty
	AbstractFormPart detailsPart;
	
	public ExecutionOrderTableDropAdapter(TableViewer viewer, AbstractFormPart detailsPart) {
		super(viewer);
		this.detailsPart = detailsPart;
	}

	@Override
	public boolean performDrop(Object data) {		
		// The viewer input must be a List of JumpletNode. It is edited in place.
		List<JumpletNode> list = (List<JumpletNode>) getViewer().getInput();
		// indexOf gives -1 when the drop target is not in the list, and the drop is then rejected.
		int currentIdx = list.indexOf(getCurrentTarget());

		Node[] dropped = (Node[]) data;
		// Only the first dropped node is checked and inserted.
		if (currentIdx >= 0 && isAllowedDrop((JumpletNode)dropped[0],list,currentIdx)
				&& JumpUtils.insertNode(list, currentIdx, dropped[0]) == true){
			getViewer().refresh();
			detailsPart.markDirty();
			return true;
		} 

		// refresh view also in case of invalid move
		getViewer().refresh();		
		return false;
	}
	
	
	
	/**
	 * Check if <code>toDrop</code> is allowed to be dropped at specified <code>targetIndx</code> given a 
	 * list of Jumplets <code>currentList</code> that it is currently at. 
	 * 
	 * @param toDrop
	 * @param currentList
	 * @param targetIndx
	 * @return true valid drop operation is allowed; false invalid positioning cannot be allowed
	 */
	private static boolean isAllowedDrop(JumpletNode toDrop, List<JumpletNode> currentList, int targetIndx) {
		Jumplet droppedJumplet = toDrop.getJumplet();
		// An index at or past the end of the list means there is no jumplet at that position.
		Jumplet nextToAJumplet = targetIndx < currentList.size() ? currentList.get(targetIndx).getJumplet() : null;		
		
		// required jumplet cannot be moved anywhere, and nothing is dropped onto a Front jumplet of the same type
		if (!JumpUtils.isRequiredJumplet(droppedJumplet) 
			&& (nextToAJumplet == null || !JumpUtils.isFrontJumplet(nextToAJumplet) || !isSameJumpletType(droppedJumplet, nextToAJumplet))) {
			// allowed range depends on the jumplet type relative to the required jumplet positions
			JumpUtils.RequiredJumpletPositions rjp = JumpUtils.getRequiredJumpletPositions(currentList);
			// Ranges are relative to the required jumplets. With compile at 2 and packaging at 5:
			// type 1 may go to 0–4, type 2 to 0–1, type 3 to 2–5, type 4 to 5 or later. Any other
			// type is rejected.
			switch (droppedJumplet.getType().intValue()) {
			case 1:
				return targetIndx < rjp.packaging.intValue();
			case 2:
				return targetIndx < rjp.compile.intValue();
			case 3:
				return (targetIndx >= rjp.compile.intValue() && targetIndx <= rjp.packaging.intValue());
			case 4:
				return targetIndx >= rjp.packaging.intValue();
			default:
				return false;
			}
		}
		return false;
	}
		
	private static boolean isSameJumpletType(Jumplet one, Jumplet two) {
		return (one.getType().intValue() == two.getType().intValue());
	}
	
}
