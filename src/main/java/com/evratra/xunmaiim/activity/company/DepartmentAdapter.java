/*
 * Presents two lists as one: positions below the department count map to departments and the rest
 * to employees. getView fills the same two-text row layout from whichever entity getItem returns.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.evratra.xunmaiim.activity.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * <p>Description:部门和员工列表适配器</p> The departments come first, then the employees; getItem
 * returns a DepartmentEntity or an EmployeeEntity.
 */
public class DepartmentAdapter extends BaseAdapter {
	private ArrayList<DepartmentEntity> departments;
	private ArrayList<EmployeeEntity> employees;
	private LayoutInflater mLayoutInflater;

	public DepartmentAdapter(Context context, ArrayList<DepartmentEntity> departments, ArrayList<EmployeeEntity> employees) {
		mLayoutInflater = LayoutInflater.from(context);
		// Null lists become empty ones, so a failed or empty load still gives a valid count of 0.
		this.departments = departments == null ? new ArrayList<DepartmentEntity>() : departments;
		this.employees = employees == null ? new ArrayList<EmployeeEntity>() : employees;
	}

	@Override
	public int getCount() {
		return departments.size() + employees.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < departments.size()) {
			return departments.get(position);
		}
		// Example: 2 departments and 3 employees give a count of 5, and position 3 maps to
		// employees.get(1).
		return employees.get(position - departments.size());
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the entities' own ids are not used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_department_layout, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.department_name_tv);
			holder.infoTv = (TextView) convertView.findViewById(R.id.department_info_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		if (item instanceof DepartmentEntity) {
			holder.nameTv.setText(((DepartmentEntity) item).departname);
			// Departments show > as a drill-down mark; employees show their position text instead.
			holder.infoTv.setText(">");
		} else {
			EmployeeEntity employee = (EmployeeEntity) item;
			holder.nameTv.setText(employee.nickname);
			holder.infoTv.setText(employee.position);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView nameTv;
		private TextView infoTv;
	}
}
