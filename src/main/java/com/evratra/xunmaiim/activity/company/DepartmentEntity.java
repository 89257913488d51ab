package com.evratra.xunmaiim.activity.company;

import java.io.Serializable;

/**
 * <p>Description:部门</p> pid is the parent department, 0 for a department directly under the
 * enterprise.
 */
public class DepartmentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int departid;
	public String departname;
	public int pid;
}
