package com.bralatro.jumpdesktop.ui.model;

/**
 * Callbacks for a jumplet model being changed, saved, invalidated, or having its listeners
 * disposed.
 */
public interface IJumpletModelListener {
    /**
     * Notify listeners that the jumplet model has been changed
     * @param event event for the jumplet model that has changed
     */
    public void jumpletChanged(JumpletModelEvent event);

    /**
     * Notify listeners that the jumplet model has been saved
     * @param event event for the jumplet model that has been saved
     */
    public void jumpletSaved(JumpletModelEvent event);

    /**
     * Notify listeners that the jumplet model has been invalidated and updates will no
     * longer apply.
     * @param event event for the jumplet model that has been invalidated
     */
    public void jumpletInvalidated(JumpletModelEvent event);

    /**
     * Notify listeners that their listeners were disposed for jumplet model.
     * @param event event for the jumplet model whose listeners were disposed
     */
    public boolean jumpletDisposed(JumpletModelEvent event);
}
