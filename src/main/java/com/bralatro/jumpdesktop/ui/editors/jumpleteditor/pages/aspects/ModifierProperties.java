/*
 * Holds the display settings for one modifier input field. These are its widget kind, id, label,
 * tooltip and maximum data size. The widget kind defaults to a text area, the size limit to
 * 100000, and the strings to empty.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

public class ModifierProperties {
	/**
	 * Public and without a getter; setFieldType stores any int without checking it against the
	 * three constants.
	 */
	public int fieldType = TEXT_AREA;
	
	public final static int TEXT_AREA=0;
	public final static int TEXT_FIELD=1;
	public final static int COMBO=2;
	
	private int maxDataSize=100000;
	
	private String fieldId="";
	private String label="";
	private String toolTip="";
	public void setLabel(String label){
		this.label=label;
	}
	public String getLabel(){
		return label;
	}

	public void setMaxDataSize(int maxDataSize){
		this.maxDataSize=maxDataSize;
	}
	public int getMaxDataSize(){
		return maxDataSize;
	}
	public void setFieldId(String fieldId){
		this.fieldId=fieldId;
	}
	public String getFieldId(){
		return fieldId;
	}
	public void setFieldType(int fieldType){
		this.fieldType=fieldType;
	}
	public void setFieldToolTip(String toolTip){
		this.toolTip=toolTip;
	}
	public String getToolTip(){
		return toolTip;
	}
}
