package com.bralatro.jumpdesktop.ui.preferences;

/**
 *
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {
}
