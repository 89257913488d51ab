/*
 * Serializable pair of an int type and a resource id, both set once through the constructor.
 */
package com.evratra.xunmaiim.entities;

import java.io.Serializable;

public class TalkLongClickViewEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int type;
	public int resourceId;

	public TalkLongClickViewEntity(int _type,int _resourceId) {
		this.type = _type;
		this.resourceId = _resourceId;
	}

}
