package com.bralatro.jumpdesktop.ui.wizards.newaspect.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class JALPreferenceConstants
{
	/** 
	 * Generate method signatures in the Javadoc auto-generate feature 
	 * @type boolean
	 */
	public static final String PREF_METHOD_SIGS = "JALMethodSigsPref";
	
	/** 
	 * Generate constructor signatures in the Javadoc auto-generate feature 
	 * @type boolean
	 */
	public static final String PREF_CONSTRUCTOR_SIGS = "JALConstructorSigsPref";
	
	/** 
	 * Generates prettier method names in the Javadoc auto-generated info 
	 * but does not parse out the parameters.
	 * @type boolean
	 */
	public static final String PREF_FRIENDLY_SIGS = "JALFriendlySigsPref";
	
	/** 
	 * Generates prompt for occurrence in auto importer 
	 * @type boolean
	 */
	public static final String PREF_OCCURRENCE_PROMPT = "JALOccurrencePromptPref";
	
	/** 
	 * Generates prompt for extracting conditions in auto importer 
	 * @type boolean
	 */	
	public static final String PREF_EXTRACT_BODY_PROMPT = "JALExtractBoxyPromptPref";
	
	/**
	 * Use the fully qualified name when automatically adding types to a JAL.
	 * @type boolean
	 */
	public static final String PREF_FULLY_QUALIFIED_TYPES = "JALFullyQualifiedTypesPref";
}
