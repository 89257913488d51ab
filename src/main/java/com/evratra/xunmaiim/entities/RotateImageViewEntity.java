/*
 * Wraps one int resource id that the constructor sets and the getter and setter read and replace.
 */
package com.evratra.xunmaiim.entities;

public class RotateImageViewEntity {
	
	private int rescore_id;

	public int getRescore_id() {
		return rescore_id;
	}

	public void setRescore_id(int rescore_id) {
		this.rescore_id = rescore_id;
	}

	public RotateImageViewEntity(int _rescore_id){
		this.rescore_id = _rescore_id;
	}
	

}
