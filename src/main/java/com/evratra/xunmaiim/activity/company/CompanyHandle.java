/*
 * Each public method wraps its arguments in an invoke item and queues it on the shared
 * HttpRequestAsyncTaskQueue as an HttpTextAsyncTask. It then turns the queue's OnFail or OnSuccess
 * callback into a listener call. The two list queries have their own listener types that carry
 * parsed entities. Every create, update and delete goes through request, which reads only status
 * and msg. Progress callbacks are ignored, and the class holds no state, so one instance can serve
 * many requests at once.
 */
package com.evratra.xunmaiim.activity.company;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.util.ArrayList;

/**
 * <p>Description:企业、部门、员工的网络请求</p> Each method queues one request and reports once through
 * its listener: the server's status and msg, or -1 with the failure reason on transport failure,
 * or -1 with an empty message when no result object came back.
 */
public class CompanyHandle {
	public interface IGetMyCompanyListener {
		/**
		 * companyEntities is null on failure.
		 */
		public void onGetCompanyResult(int status, String msg, ArrayList<CompanyEntity> companyEntities);
	}

	public interface IGetDepartListListener {
		/**
		 * Both lists are null on failure. iscreator is 1 when I created the enterprise and may
		 * edit its departments and employees.
		 */
		public void onGetDepartListResult(int status, String msg, int iscreator,
				ArrayList<DepartmentEntity> departments, ArrayList<EmployeeEntity> employees);
	}

	public interface ICompanyResultListener {
		public void onResult(int status, String msg);
	}

	/**
	 * There are no fields to set up, so a fresh handle per screen works as well as a shared one.
	 */
	public CompanyHandle() {

	}

	/**
	 * @param type 1 我加入的企业, 2 全部企业
	 * @param page 0 for the whole list
	 */
	public void getMyCompanyList(int type, int page, final IGetMyCompanyListener mListener) {
		GetMyCompanyListInvokeItem item = new GetMyCompanyListInvokeItem(type, page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						mListener.onGetCompanyResult(-1, reason, null);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String filePath) {
						// A null output is reported like a transport failure, with status -1 and
						// an empty message, so callers need only test status.
						GetMyCompanyListInvokeItem.GetMyCompanyListInvokeItemResult result = ((GetMyCompanyListInvokeItem) item).getOutPut();
						if (result != null) {
							mListener.onGetCompanyResult(result.status, result.msg, result.companies);
						} else {
							mListener.onGetCompanyResult(-1, "", null);
						}
					}
				});
	}

	/**
	 * The departments and employees directly under departid (0 = the enterprise's top level).
	 */
	public void getDepartList(int entid, int departid, final IGetDepartListListener mListener) {
		GetDepartListInvokeItem item = new GetDepartListInvokeItem(entid, departid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						mListener.onGetDepartListResult(-1, reason, 0, null, null);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String filePath) {
						GetDepartListInvokeItem.GetDepartListInvokeItemResult result = ((GetDepartListInvokeItem) item).getOutPut();
						// iscreator is passed as 0 on every failure path, so a failed load never
						// reports creator rights.
						if (result != null) {
							mListener.onGetDepartListResult(result.status, result.msg, result._iscreator,
									result.departments, result.employees);
						} else {
							mListener.onGetDepartListResult(-1, "", 0, null, null);
						}
					}
				});
	}

	/**
	 * 创建企业 (entId 0) or rename enterprise entId.
	 */
	public void addCompany(int entId, String companyName, ICompanyResultListener mListener) {
		request(new AddCompanyInvokeItem(entId, companyName), mListener);
	}

	/**
	 * 添加部门 under parentDepartId (0 = top level).
	 */
	public void addDepartment(int entId, int parentDepartId, String departName, ICompanyResultListener mListener) {
		request(new AddDepartmentsInvokeItem(entId, parentDepartId, departName), mListener);
	}

	/**
	 * 修改部门名称
	 */
	public void updateDepartment(int departId, int entId, int parentDepartId, String departName, ICompanyResultListener mListener) {
		// This uses the same item class as addDepartment; the constructor with the extra leading
		// departId is the one used for a rename.
		request(new AddDepartmentsInvokeItem(departId, entId, parentDepartId, departName), mListener);
	}

	public void addEmployee(int departid, int entid, String mobile, String nickname, String position, ICompanyResultListener mListener) {
		request(new AddEmployeeInvokeItem(departid, entid, mobile, nickname, position), mListener);
	}

	/**
	 * Mind the order: position comes before nickname here, the reverse of addEmployee. The
	 * employee is picked by custid rather than described by a mobile number.
	 */
	public void updateEmployee(String custid, int departid, int entid, String position, String nickname, ICompanyResultListener mListener) {
		request(new AddEmployeeInvokeItem(custid, departid, entid, position, nickname), mListener);
	}

	public void deleteEmployee(int entid, int departid, String custids, ICompanyResultListener mListener) {
		request(new DeleteEmployeeInvokeItem(entid, departid, custids), mListener);
	}

	/**
	 * Every company item's result class extends HttpInvokeResult.
	 */
	private void request(final HttpInvokeItem item, final ICompanyResultListener mListener) {
		// All single-result operations share this method, so the fail, missing-result and success
		// cases are handled the same way for each of them.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						mListener.onResult(-1, reason);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String filePath) {
						// The result is read through the base GetResultObject rather than an
						// item-specific getOutPut, so one handler fits any item passed in.
						HttpInvokeResult result = (HttpInvokeResult) item.GetResultObject();
						if (result != null) {
							mListener.onResult(result.status, result.msg);
						} else {
							// Status -1 with an empty message lets screens that toast only
							// non-empty messages, as the activities here do, stay silent.
							mListener.onResult(-1, "");
						}
					}
				});
	}
}
