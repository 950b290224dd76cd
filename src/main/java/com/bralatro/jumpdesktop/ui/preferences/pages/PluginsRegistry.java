/*
 * Declares an empty class with no fields or methods beyond its implicit constructor.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

public class PluginsRegistry {
}
