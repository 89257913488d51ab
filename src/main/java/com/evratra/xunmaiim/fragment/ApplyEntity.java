/*
 * Serializable row model that holds an image resource id, a string resource id and an int type.
 * ApplAdapter draws the first two, and the constructor takes image, name and type in that order.
 */
package com.evratra.xunmaiim.fragment;

import java.io.Serializable;

public class ApplyEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int resourcesImageId;
	public int resourcesNameId;
	public int type;

	public ApplyEntity(int _resourcesImageId,int _resourcesNameId,int _type) {
		this.type = _type;
		this.resourcesNameId = _resourcesNameId;
		this.resourcesImageId = _resourcesImageId;
	}
}
