/*
 * Serializable record of one company's fields as the company screens use them; entid is the id
 * passed between screens.
 */
package com.evratra.xunmaiim.activity.company;

import java.io.Serializable;

/**
 * <p>Description:企业信息</p>
 *
 */
public class CompanyEntity implements Serializable{
	/**
	 * Fixed version id, so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public int entid;
	public String entname;
	public String logo;
	public String custid;
	public int status;
	public String createtime;
	public String updatetime;
	public String owner;
	public int _iscreator;//是否自己创建的企业

}
