/*
 * Declares an empty interface with no methods or constants.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

public interface IDeviceServiceOperations {
}
