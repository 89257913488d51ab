/*
 * Covers creating a company and managing its departments and employees from the contacts tab. Each
 * change is checked both on screen and in the entities the stub CompanyApi stores. Where creation
 * isn't the point, tests seed a company straight into CompanyApi, then log in and open it through
 * companies and openCompany. Those two helpers poll until the list and the add button are ready.
 * Dialogs and child screens are driven by hand: nameDepartment fills the latest alert, and
 * returnResult passes an employee screen's result back to the department list before the list is
 * checked.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.company.AddEmployeeActivity;
import com.evratra.xunmaiim.activity.company.CompanyEntity;
import com.evratra.xunmaiim.activity.company.CreateCompanyActivity;
import com.evratra.xunmaiim.activity.company.DepartmentEntity;
import com.evratra.xunmaiim.activity.company.DepartmentsListActivity;
import com.evratra.xunmaiim.activity.company.EmployeeEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CompanyApi;

/** Create a company, its departments and employees. */
public class CompanyTest extends GroupJobTest {
    private CompanyApi api() {
        return server.module("CompanyApi");
    }

    /** The company rows of the contacts tab, once it shows this many. */
    private static ListView companies(TabMenuActivity tabs, int count) {
        click(tabs, R.id.tab_contacts);
        ListView list = tabs.findViewById(R.id.company_contacts_listview);
        // The adapter can be null before the first load, so that is checked before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The company's top level, opened from the contacts tab, once it has loaded. */
    private static DepartmentsListActivity openCompany(TabMenuActivity tabs) {
        tapItem(companies(tabs, 1), o -> true);
        DepartmentsListActivity top = next(DepartmentsListActivity.class);
        // The add-employee button turning VISIBLE is taken as the sign that the company has
        // loaded.
        waitFor(() -> top.findViewById(R.id.add_employee_btn).getVisibility() == View.VISIBLE);
        return top;
    }

    /** Types a name into the department dialog on screen and confirms it. */
    private static void nameDepartment(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The EditText inside the dialog's decor view takes the name, then the positive button
        // confirms it.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void createCompanyShowsOnContactsTab() {
        newUser("13700000001", "secret1", "阿明");
        TabMenuActivity tabs = login("13700000001", "secret1");
        companies(tabs, 0);
        click(tabs, R.id.create_company_btn);
        CreateCompanyActivity create = next(CreateCompanyActivity.class);
        // Saving with no name is refused with a toast asking for the company name.
        click(create, R.id.title_right_layout);
        assertEquals("请输入企业名称", latestToast());
        type(create, R.id.company_name_et, "Star Overseas & Co");
        click(create, R.id.title_right_layout);
        waitFor(create::isFinishing);
        assertEquals("Star Overseas & Co", api().ents.values().iterator().next().name);
        // Back on the contacts tab, it lists the new company.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        assertEquals("Star Overseas & Co", ((CompanyEntity) companies(tabs, 1).getAdapter().getItem(0)).entname);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.view_company).getVisibility());
    }

    @Test
    public void createAndRenameDepartments() {
        CompanyApi.Ent e = api().createEnt(newUser("13700000001", "secret1", "阿明"), "迅脉科技");
        DepartmentsListActivity top = openCompany(login("13700000001", "secret1"));
        click(top, R.id.add_department_btn);
        nameDepartment("研发部");
        ListView list = top.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("研发部", ((DepartmentEntity) list.getAdapter().getItem(0)).departname);
        // A long press on the first department reopens the name dialog for a rename. The new name,
        // including '&', reaches both the list and the server.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        nameDepartment("产品 & 设计部");
        waitFor(() -> "产品 & 设计部".equals(((DepartmentEntity) list.getAdapter().getItem(0)).departname));
        assertEquals("产品 & 设计部", e.departs.values().iterator().next().name);
    }

    @Test
    public void addEditAndDeleteAnEmployee() {
        CompanyApi.Ent e = api().createEnt(newUser("13700000001", "secret1", "阿明"), "迅脉科技");
        long hong = newUser("13700000002", "secret2", "小红").id;
        DepartmentsListActivity top = openCompany(login("13700000001", "secret1"));
        click(top, R.id.add_employee_btn);
        AddEmployeeActivity add = next(AddEmployeeActivity.class);
        type(add, R.id.name_et, "小红");
        // Saving with only a name keeps the screen open. An unregistered number is refused with a
        // toast. A registered number plus a position saves the employee and finishes the screen.
        click(add, R.id.title_right_layout);
        assertFalse(add.isFinishing());
        type(add, R.id.phone_number_et, "13799999999");
        click(add, R.id.title_right_layout);
        waitFor(() -> "该手机号还未注册".equals(latestToast()));
        type(add, R.id.phone_number_et, "13700000002");
        type(add, R.id.position_et, "C++ 工程师");
        click(add, R.id.title_right_layout);
        returnResult(top, add);
        assertEquals("C++ 工程师", e.employees.get(hong).position);

        ListView list = top.findViewById(R.id.listview);
        tapItem(list, o -> o instanceof EmployeeEntity);
        AddEmployeeActivity edit = next(AddEmployeeActivity.class);
        // When an existing employee is edited, the phone field is disabled.
        assertFalse(edit.findViewById(R.id.phone_number_et).isEnabled());
        type(edit, R.id.position_et, "架构师");
        click(edit, R.id.title_right_layout);
        returnResult(top, edit);
        assertEquals("架构师", e.employees.get(hong).position);

        // The row is picked by its new position, so the edited employee is the one deleted.
        // Afterwards the server's employee map and the list are both empty.
        tapItem(list, o -> o instanceof EmployeeEntity && "架构师".equals(((EmployeeEntity) o).position));
        edit = next(AddEmployeeActivity.class);
        click(edit, R.id.delete_employee_btn);
        returnResult(top, edit);
        assertTrue(e.employees.isEmpty());
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
