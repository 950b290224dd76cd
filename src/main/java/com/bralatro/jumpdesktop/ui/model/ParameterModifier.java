package com.bralatro.jumpdesktop.ui.model;

/**
 * Plain holder for a parameter's type, name and position number. No field is checked on
 * construction or on set.
 */
public class ParameterModifier {

	private String type;
	private String name;
	/**
	 * The only constructor always replaces this -1 default.
	 */
	private int paramNum = -1;
	
	public ParameterModifier(String type, String name, int paramNum){
		
		this.type = type;
		this.name = name;
		this.paramNum = paramNum;
		
	}

	/**
	 * @return the type
	 */
	public String getType() {
		
		return type;
		
	}

	/**
	 * @return the name
	 */
	public String getName() {
		
		return name;
		
	}

	/**
	 * @return the paramNum
	 */
	public int getParamNum() {
		
		return paramNum;
		
	}

	/**
	 * @param paramNum the paramNum to set
	 */
	public void setParamNum(int paramNum) {
		
		this.paramNum = paramNum;
		
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		
		this.type = type;
		
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		
		this.name = name;
		
	}
	
	
	
}
