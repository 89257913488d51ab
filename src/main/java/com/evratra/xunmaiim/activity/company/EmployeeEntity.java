package com.evratra.xunmaiim.activity.company;

import java.io.Serializable;

/**
 * <p>Description:企业员工</p> One member of a department, passed to AddEmployeeActivity as the
 * employeeEntity extra to edit or delete it.
 */
public class EmployeeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String custid;
	public String nickname;
	public String mobile;
	public String position;
}
