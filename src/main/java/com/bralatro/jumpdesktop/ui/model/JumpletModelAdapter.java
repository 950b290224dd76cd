/*
 * No-op IJumpletModelListener, so subclasses override only the events they need. By default,
 * disposal is approved by returning true.
 */
package com.bralatro.jumpdesktop.ui.model;

public class JumpletModelAdapter implements IJumpletModelListener {

	@Override
	public void jumpletChanged(JumpletModelEvent jumpletEvent) {

	}

	@Override
	public void jumpletSaved(JumpletModelEvent jumpletEvent) {
	}

	@Override
	public void jumpletInvalidated(JumpletModelEvent jumpletEvent) {

	}

	@Override
	public boolean jumpletDisposed(JumpletModelEvent jumpletEvent) {
		return true;
	}

}
