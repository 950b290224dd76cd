/*
 * Drag source for a structured viewer. A drag starts only when something is selected. For the node
 * transfer type it supplies the selected elements, and for the plugin transfer type it supplies a
 * descriptor.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.PluginTransferData;

public class NodeDragListener extends DragSourceAdapter {

	  private StructuredViewer viewer;

	  public NodeDragListener(StructuredViewer viewer) {
	    this.viewer = viewer;
	  }

	  // Provides the dragged selection in the requested transfer format.

	  @SuppressWarnings("unchecked")
	  public void dragSetData(DragSourceEvent event) {
	    // The cast requires the viewer to return a structured selection.
	    IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
	    Object[] gadgeten = sel.toArray();
	    if (NodeTransfer.getInstance().isSupportedType(event.dataType)) {
	      if (gadgeten != null) {
	        // A plain copy of the selected elements; NodeTransfer later casts each one to Node, so
	        // only Node elements can be encoded for this type.
	        event.data = new Object[gadgeten.length];
	        int i = 0;
	        for (Object gadget : gadgeten) {
	          ((Object[]) event.data)[i++] = gadget;
	        }
	      }

	    } else if (PluginTransfer.getInstance().isSupportedType(event.dataType)) {
	      byte[] data = null;
	      event.data = new PluginTransferData("org.eclipse.ui.examples.gdt.gadgetDrop", data);
	    }
	  }

	  // Starts a drag operation when the selection is not empty
	  public void dragStart(DragSourceEvent event) {
	    // Setting doit to false cancels the drag before any data is requested.
	    event.doit = !viewer.getSelection().isEmpty();
	  }
	}
