/*
 * One picker row: the shown text plus an int that AreaActivity reads as a leaf flag or a prize
 * position.
 */
package com.evratra.xunmaiim.activity.area;

import java.io.Serializable;

/**
 * 地区实体类
 * 
 * 
 */
public class AreaEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String area = "";// 地区
	public int isleaf;// 是否末级：1是，0否

	public AreaEntity(String _area, int _isleaf) {
		this.area = _area;
		this.isleaf = _isleaf;
	}
}
