/*
 * Holds one function button's icon resource, label string resource and moreType code; MoreAdapter
 * builds instances and MoreGridAdapter reads them.
 */
package com.evratra.xunmaiim.adapter.more;

import java.io.Serializable;

/**
 * 作 用：更多功能实体类
 */
public class MoreEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	//ImageResourceId
	public int imageResourceId;
	//NameStringResourceId
	public int textResourceId;
	
	public int moreType;

	public MoreEntity(int _imageResourceId, int _textResourceId, int _moreType) {
		this.imageResourceId = _imageResourceId;
		this.textResourceId = _textResourceId;
		this.moreType = _moreType;
	}
}
