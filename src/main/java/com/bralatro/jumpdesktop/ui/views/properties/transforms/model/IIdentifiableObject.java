/*
 * Contract for objects that carry a string identifier callers can read and replace.
 */
package com.bralatro.jumpdesktop.ui.views.properties.transforms.model;

public interface IIdentifiableObject {
    public String getId();
    public void setId(String value);
}
