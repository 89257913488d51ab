/*
 * Wraps each red-envelope and wallet server call as an asynchronous text request and turns its
 * outcome into one callback on a listener supplied by the caller. Every public method follows the
 * same path: it builds the matching invoke item from its arguments, queues it on the shared
 * HttpRequestAsyncTaskQueue singleton inside an HttpTextAsyncTask, and reacts through an anonymous
 * OnHttpRequestTextListener. On transport failure, or when the parsed output is null, that
 * listener reports a fixed fallback of -1, false and an empty or null payload; otherwise it
 * forwards the output's fields. The class keeps no fields, so calls share no state and this code
 * needs no call order. A null listener still lets the request be queued, but its outcome is
 * dropped.
 */
package com.evratra.xunmaiim.activity.redenvelopes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.invokeitems.red.BillingInquireInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.BindActionInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.BindDataInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.CancelBindInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.CheckPwdInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.CheckTotalRedInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.CheckYearRedInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.FillMoneyInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.InquireBalanceInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.InquireRedInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.MoneyGetOutInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.OpenRedInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.RedCheckCodeInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.RedDetailInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.RedForgetPwdInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.SendRedInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.SendTimeRedInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.SetPayPwdInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.SnatchRedInvokeItem;
import com.evratra.xunmaiim.invokeitems.red.ThankRedInvokeItem;

/**
 * The class has no fields and every method returns void after queueing, so a result can reach the
 * caller only through the listener it passes in, never through a return value.
 */
public class RedEnvelopsHandle {

	/**
	 * 获取红包明细
	 * @param rlt
	 */
	public void getRedDetail(final IRedDetailResultListener rlt){
		// No arguments are passed in, so the request carries whatever the default-built invoke
		// item holds.
		RedDetailInvokeItem invoke = new RedDetailInvokeItem();
		// The task and its listener are queued together. SetRequestType(0) is applied the same way
		// in every method of this class, so a change to it here should be matched in the others.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					// Both isCache and reason are ignored, so a listener cannot tell why a request
					// failed. It only receives respCode -1, result false and a null detail.
					@Override
					public void OnFail(boolean isCache, String reason) {
						// The null check lets a caller fire the request without listening. The
						// request is still queued above and simply has no one to report to.
						if (rlt != null) {
							rlt.onRedDetailResult(-1, false, null);
						}
					}

					// Progress reports are discarded, so listeners in this class never learn how
					// much of a response has arrived.
					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					// The cacheFilePath argument and the isCache flag are not used. A cached
					// response and a fresh one reach the listener the same way.
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						// This casts the item handed to the callback rather than reusing the outer
						// local. If an item of another type arrived here, the cast would throw
						// ClassCastException.
						RedDetailInvokeItem invoke = (RedDetailInvokeItem) item;
						RedDetailInvokeItem.RedDetailInvokeItemResult result = invoke.getOutput();
						// A null output is folded into the same -1/false/null shape as a transport
						// failure, so the listener sees one failure signature for both cases.
						if (result != null) {
							if (rlt != null) {
								// The parsed respCode and result are forwarded unchanged. Whether
								// the operation succeeded is therefore decided by these values,
								// not by which callback path ran.
								rlt.onRedDetailResult(
										result.respCode,
										result.result,
										result.redDetail);
							}
						} else {
							if (rlt != null) {
								rlt.onRedDetailResult(-1, false, null);
							}
						}
					}
				});
	}
	
	/**
	 * 发普通红包
	 * @param receiverId
	 * @param payPassword
	 * @param total
	 * @param totalAmt
	 * @param singleAmt
	 * @param requestNo
	 * @param redOpenType
	 * @param groupFlag
	 * @param themeId
	 * @param wishWords
	 * @param rlt
	 */
	public void sendRed(String receiverId, String payPassword, String total, String totalAmt, String singleAmt,
			String requestNo, String redOpenType, String groupFlag, String themeId, String wishWords, final ISendRedResultListener rlt){
		// All ten values are Strings and go to the invoke item in this order. Nothing here parses
		// or checks counts or amounts, so a malformed amount such as "abc" passes through
		// unchanged.
		SendRedInvokeItem invoke = new SendRedInvokeItem(receiverId, payPassword, total, totalAmt, singleAmt,
				requestNo, redOpenType, groupFlag, themeId, wishWords);       
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The failure fallback passes null for respMsg, unlike openRed, which
							// passes an empty string. A listener that displays the message must
							// guard against null.
							rlt.SendRed(-1, false, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						SendRedInvokeItem invoke = (SendRedInvokeItem) item;
						SendRedInvokeItem.SendRedInvokeItemResult result = invoke.getOutput();
						// A parsed output yields respCode, result and respMsg only. No envelope
						// payload is forwarded for an ordinary send.
						if (result != null) {
							if (rlt != null) {
								rlt.SendRed(
										result.respCode,
										result.result,
										 result.respMsg);
							}
						} else {
							if (rlt != null) {
								rlt.SendRed(-1, false, null);
							}
						}
					}
				});
	}
	
	/**
	 * 发定时红包
	 * @param overTime
	 * @param receiverId
	 * @param payPassword
	 * @param total
	 * @param totalAmt
	 * @param singleAmt
	 * @param redOpenType
	 * @param groupFlag
	 * @param themeId
	 * @param wishWords
	 * @param requestNo
	 * @param rlt
	 */
	public void sendTimeRed(String overTime, String receiverId, String payPassword, String total, String totalAmt,
			String singleAmt, String redOpenType, String groupFlag, String themeId, String wishWords,String requestNo,
			final ISendTimeRedResultListener rlt){
		// The argument order differs from sendRed: overTime comes first and requestNo last. This
		// constructor call must keep that order when fields are added.
		SendTimeRedInvokeItem invoke = new SendTimeRedInvokeItem(overTime, receiverId, payPassword, total, totalAmt,
				singleAmt, redOpenType, groupFlag, themeId, wishWords,requestNo);       
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// As in sendRed, the fallback message is null rather than an empty
							// string.
							rlt.SendTimeRed(-1, false, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						SendTimeRedInvokeItem invoke = (SendTimeRedInvokeItem) item;
						SendTimeRedInvokeItem.SendTimeRedInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// The success path forwards the same three fields as sendRed.
								// Listeners for both kinds of send can therefore share handling
								// code.
								rlt.SendTimeRed(
										result.respCode,
										result.result,
										result.respMsg);
							}
						} else {
							if (rlt != null) {
								rlt.SendTimeRed(-1, false, null);
							}
						}
					}
				});
	}
	
	/**
	 * 开红包
	 * @param rpId
	 * @param rlt
	 */
	public void openRed(String rpId, final IOpenRedResultListener rlt){
		// Only the envelope id is sent. The opening result comes back through the JSONObject
		// passed to the listener.
		OpenRedInvokeItem invoke = new OpenRedInvokeItem(rpId);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// Here the fallback uses an empty string for respMsg and null for
							// data. A listener must null-check data before reading keys from it.
							rlt.onOpenRed(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						OpenRedInvokeItem invoke = (OpenRedInvokeItem) item;
						OpenRedInvokeItem.OpenRedInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// The data JSONObject from the output is handed over as the same
								// reference. Changes a listener makes to it are made on the
								// output's own object.
								rlt.onOpenRed(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								rlt.onOpenRed(-1, false, "", null);
							}
						}
					}
				});
	}
	
	/**
	 * 感谢红包
	 * @param rpId
	 * @param blessing
	 * @param rlt
	 */
	public void sendThankRed(String rpId,String blessing,final IThankRedResultListener rlt){
		// The envelope id and the blessing text go to the invoke item unchanged. An empty blessing
		// is not rejected here.
		ThankRedInvokeItem invoke = new ThankRedInvokeItem(rpId,blessing);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// Only a code and a flag reach the thank listener. No server message
							// is available for display, on failure or on success.
							rlt.onThankRed(-1, false);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						ThankRedInvokeItem invoke = (ThankRedInvokeItem) item;
						ThankRedInvokeItem.ThankRedInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// The success path forwards respCode and result alone. Any other
								// field the output may hold is not passed on.
								rlt.onThankRed(
										result.respCode,
										result.result);
							}
						} else {
							if (rlt != null) {
								rlt.onThankRed(-1, false);
							}
						}
					}
				});
	}
	/**
	 * 抢红包
	 * @param rpId
	 * @param rlt
	 */
	public void snatchRed(String rpId, final ISnatchRedResultListener rlt){
		// This builds the same request shape as openRed, a single envelope id, but uses its own
		// invoke item and result type.
		SnatchRedInvokeItem invoke = new SnatchRedInvokeItem(rpId);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback matches openRed: an empty respMsg and null data.
							rlt.onSnatchRed(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						SnatchRedInvokeItem invoke = (SnatchRedInvokeItem) item;
						SnatchRedInvokeItem.SnatchRedInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// The output's data object is passed through as is. Reading
								// amounts or other values from it is left to the listener.
								rlt.onSnatchRed(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								rlt.onSnatchRed(-1, false,"", null);
							}
						}
					}
				}); 
	}
	
	/**
	 * 查红包
	 * @param rpId
	 * @param page
	 * @param rlt
	 */
	public void getInQuireRed(String rpId, String page, final IInQuireRedResultListener rlt){
		// The page is passed as a String here, while getCheckYearRed and inquireBilling take int
		// pages. A caller paging through results must format the number itself.
		InquireRedInvokeItem invoke = new InquireRedInvokeItem(rpId,page);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback is an empty message and null data, so a failed page
							// load gives the listener nothing to append.
							rlt.InQuireRed(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						InquireRedInvokeItem invoke = (InquireRedInvokeItem) item;
						InquireRedInvokeItem.InquireRedInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// respMsg and the data object are forwarded together. A listener
								// can show the message even when data is null.
								rlt.InQuireRed(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								rlt.InQuireRed(-1, false, "", null);
							}
						}
					}
				}); 
	}
	
	/**
	 * 设置支付密码
	 * @param oldPwd
	 * @param newPwd
	 * @param rlt
	 */
	public void setPayPwd(String oldPwd, String newPwd, final ISetPayPwdResultListener rlt){
		// The old and new passwords both go to the invoke item. This method does not compare them
		// or check their format.
		SetPayPwdInvokeItem invoke = new SetPayPwdInvokeItem(oldPwd, newPwd);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The listener gets no message, so on -1 it cannot tell a network
							// failure from an unparsed reply.
							rlt.onSetPayPwd(-1, false);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						SetPayPwdInvokeItem invoke = (SetPayPwdInvokeItem) item;
						SetPayPwdInvokeItem.SetPayPwdInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.onSetPayPwd(
										result.respCode,
										result.result);
							}
						} else {
							if (rlt != null) {
								rlt.onSetPayPwd(-1, false);
							}
						}
					}
				});
	}
	
	/**
	 * 红包年度统计
	 * @param the_year
	 * @param type
	 * @param the_page
	 * @param rlt
	 */
	public void getCheckYearRed(String the_year, int type, int the_page, final ICheckYearRedResultListener rlt){
		// The year is a String, while type and the_page are ints. The three are handed to the
		// invoke item in that order.
		CheckYearRedInvokeItem invoke = new CheckYearRedInvokeItem(the_year, type, the_page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// On failure the listener receives a null RedData.YearRedDetail and
							// must null-check it before reading yearly figures.
							rlt.onCheckYearRedResult(-1, false, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						CheckYearRedInvokeItem invoke = (CheckYearRedInvokeItem) item;
						CheckYearRedInvokeItem.CheckYearRedInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// yearRedDetail is the output's own object, forwarded without
								// copying or checks.
								rlt.onCheckYearRedResult(
										result.respCode,
										result.result,
										result.yearRedDetail);
							}
						} else {
							if (rlt != null) {
								rlt.onCheckYearRedResult(-1, false, null);
							}
						}
					}
				});
	}
	
	/**
	 * 查询总红包
	 * @param rlt
	 */
	public void getCheckTotalRed(final ICheckTotalRedResultListener rlt){
		// No parameters are sent. The totals come back as a RedData.TotalRedDetail through the
		// listener.
		CheckTotalRedInvokeItem invoke = new CheckTotalRedInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback detail is null, so a listener showing totals has to
							// handle a missing object, not zero values.
							rlt.onCheckTotalRedResult(-1, false, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						CheckTotalRedInvokeItem invoke = (CheckTotalRedInvokeItem) item;
						CheckTotalRedInvokeItem.CheckTotalRedInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.onCheckTotalRedResult(
										result.respCode,
										result.result,
										result.totalRedDetail);
							}
						} else {
							if (rlt != null) {
								rlt.onCheckTotalRedResult(-1, false, null);
							}
						}
					}
				});
	}
	
	/**
	 * 查询入账
	 * @param pageNum
	 * @param type
	 * @param rlt
	 */
	public void inquireBilling(int pageNum,int type, final IBillingInquireResultListener rlt){
		// Both paging and type are ints here and are forwarded without range checks. A page of 0
		// or a negative type reaches the invoke item unchanged.
		BillingInquireInvokeItem invoke = new BillingInquireInvokeItem(pageNum,type);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback passes an empty message and null data, the same
							// four-value shape as the other JSON-returning calls.
							rlt.onInquireBilling(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						BillingInquireInvokeItem invoke = (BillingInquireInvokeItem) item;
						BillingInquireInvokeItem.BillingInquireInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.onInquireBilling(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								rlt.onInquireBilling(-1, false, "", null);
							}
						}
					}
				}); 
	}
	
	
	/**
	 * 红包充值
	 * @param orderId
	 * @param orderInfo
	 * @param bizOrderId
	 * @param bindId
	 * @param rlt
	 */
	public void getFillMoney(String orderId, String orderInfo,String bizOrderId, int bindId, final IFillMoneyResultListener rlt){
		// bindId is an int here, while getoutMoney and getCancelBind take bindId as a String. An
		// id taken from one call may need converting before it is passed to another.
		FillMoneyInvokeItem invoke = new FillMoneyInvokeItem(orderId, orderInfo,bizOrderId, bindId);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The listener's data parameter is a String, so the fallback uses an
							// empty string for both message and data instead of null.
							rlt.onFillMoney(-1, false,"", "");
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						FillMoneyInvokeItem invoke = (FillMoneyInvokeItem) item;
						FillMoneyInvokeItem.FillMoneyInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// The output's data is forwarded as a String, not parsed into JSON
								// by this method.
								rlt.onFillMoney(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								rlt.onFillMoney(-1, false, "", "");
							}
						}
					}
				}); 
	}
	
	/**
	 * 校验密码
	 * @param pwd
	 * @param rlt
	 */
	public void getCheckPwd(String pwd, final IChekPwdResultListener rlt){
		// Only the password string is sent. Whether it matches is read from result and respCode in
		// the callback.
		CheckPwdInvokeItem invoke = new CheckPwdInvokeItem(pwd);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback message is an empty string, unlike forgetPwd and
							// CheckCode, which pass null.
							rlt.onCheckPwd(-1, false,"");
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						CheckPwdInvokeItem invoke = (CheckPwdInvokeItem) item;
						CheckPwdInvokeItem.CheckPwdInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.onCheckPwd(
										result.respCode,
										result.result,
										result.respMsg);
							}
						} else {
							if (rlt != null) {
								rlt.onCheckPwd(-1, false,"");
							}
						}
					}
				}); 
	}
	
	/**
	 * 忘记支付密码效验手机号
	 * @param moblie
	 * @param reqnos
	 */
	public void forgetPwd(String moblie, String reqnos, final IForgetPwdResultListener rlt){
		// The mobile number and reqnos go to the invoke item as given. Neither is checked for
		// format or emptiness here.
		RedForgetPwdInvokeItem invoke = new RedForgetPwdInvokeItem(moblie,reqnos);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback passes null for respMsg, so the listener must guard
							// before showing it.
							rlt.ForgetPwd(-1, false, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						RedForgetPwdInvokeItem invoke = (RedForgetPwdInvokeItem) item;
						RedForgetPwdInvokeItem.RedForgetPwdInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.ForgetPwd(
										result.respCode,
										result.result,
										result.respMsg);
							}
						} else {
							if (rlt != null) {
								rlt.ForgetPwd(-1, false, null);
							}
						}
					}
				}); 
	}
	/**
	 * 效验验证码
	 * @param code
	 * @param reqnos
	 * @param rlt
	 */
	public void CheckCode(String code, String reqnos, final CheckCodeResultListener rlt){
		// This takes a reqnos argument as forgetPwd does. Nothing in this class links the two
		// calls, so pairing them is left to the caller.
		RedCheckCodeInvokeItem invoke = new RedCheckCodeInvokeItem(code,reqnos);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback again uses null for the message, matching forgetPwd
							// rather than getCheckPwd.
							rlt.CheckCode(-1, false, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						RedCheckCodeInvokeItem invoke = (RedCheckCodeInvokeItem) item;
						RedCheckCodeInvokeItem.RedCheckCodeInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.CheckCode(
										result.respCode,
										result.result,
										result.respMsg);
							}
						} else {
							if (rlt != null) {
								rlt.CheckCode(-1, false, null);
							}
						}
					}
				}); 
	}
	
	/**
	 * 提现接口
	 * @param amount
	 * @param bindId
	 * @param pwd
	 * @param reqNo
	 * @param rlt
	 */
	public void getoutMoney(String amount,String bindId, String pwd,String  reqNo, final IMoneyGetOutResultListener rlt){
		// The amount, account id, password and request number are all Strings. They are forwarded
		// without parsing, so an amount of "0" or "" is not rejected here.
		MoneyGetOutInvokeItem invoke = new MoneyGetOutInvokeItem(amount,bindId,pwd,reqNo);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback is an empty message with null data. A failed withdrawal
							// reports no detail object.
							rlt.onMoneyGetOut(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						MoneyGetOutInvokeItem invoke = (MoneyGetOutInvokeItem) item;
						MoneyGetOutInvokeItem.MoneyGetOutInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// A parsed output forwards its JSONObject data unchanged for the
								// listener to inspect.
								rlt.onMoneyGetOut(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								rlt.onMoneyGetOut(-1, false,"", null);
							}
						}
					}
				}); 
	}
	/**
	 * 绑定列表
	 * @param rlt
	 */
	public void getBindData(final IBindDataResultListener rlt){
		// No parameters are sent. The bound accounts come back as a fastjson JSONArray.
		BindDataInvokeItem invoke = new BindDataInvokeItem();        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The fallback array is null, not empty, so a listener that iterates
							// must null-check first.
							rlt.onBindData(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						BindDataInvokeItem invoke = (BindDataInvokeItem) item;
						BindDataInvokeItem.BindDataInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// The output's array is passed by reference as it stands in the
								// output.
								rlt.onBindData(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								rlt.onBindData(-1, false,"", null);
							}
						}
					}
				}); 
	}
	
	

	/**
	 * 解除绑定
	 * @param bindId
	 * @param rlt
	 */
	public void getCancelBind(String bindId, final ICancelBindResultListener rlt){
		// The id is a String here, unlike getFillMoney's int bindId.
		CancelBindInvokeItem invoke = new CancelBindInvokeItem(bindId);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The transport-failure path passes null data.
							rlt.onCancelBind(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						CancelBindInvokeItem invoke = (CancelBindInvokeItem) item;
						CancelBindInvokeItem.CancelBindInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.onCancelBind(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								// The null-output path passes an empty string for data instead. A
								// listener should treat both null and "" as no data.
								rlt.onCancelBind(-1, false,"", "");
							}
						}
					}
				});
	}
	
	
	/**
	 * 绑定接口
	 * @param accType
	 * @param accNo
	 * @param SupMobile
	 * @param rlt
	 */
	public void getBindAction(String accType, String accNo, String SupMobile, final IBindActionResultListener rlt){
		// The account type, account number and mobile are forwarded in that order. No field is
		// validated in this method.
		BindActionInvokeItem invoke = new BindActionInvokeItem(accType, accNo,SupMobile);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// As in getCancelBind, a transport failure yields null data.
							rlt.onBindAction(-1, false,"", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						BindActionInvokeItem invoke = (BindActionInvokeItem) item;
						BindActionInvokeItem.BindActionInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								rlt.onBindAction(
										result.respCode,
										result.result,
										result.respMsg,
										result.data);
							}
						} else {
							if (rlt != null) {
								// A null output yields an empty-string data instead of null, so
								// both values can reach onBindAction as a failure payload.
								rlt.onBindAction(-1, false,"", "");
							}
						}
					}
				}); 
	}
	
	/**
	 * 查询余额
	 * @param reqNo
	 * @param rlt
	 */
	public void getInquireBalance(String reqNo, final IIquireBalanceResultListener rlt){
		// Only reqNo is sent with the balance request.
		InquireBalanceInvokeItem invoke = new InquireBalanceInvokeItem(reqNo);        
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(invoke).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						if (rlt != null) {
							// The listener gets just a code and a flag. No amount is passed in
							// either path, so this callback cannot deliver a balance figure.
							rlt.getIquireBalance(-1, false);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						InquireBalanceInvokeItem invoke = (InquireBalanceInvokeItem) item;
						InquireBalanceInvokeItem.InquireBalanceInvokeItemResult result = invoke.getOutput();
						if (result != null) {
							if (rlt != null) {
								// Only respCode and result are forwarded from the parsed output.
								// Any balance the output may hold is not passed on by this method.
								rlt.getIquireBalance(
										result.respCode,
										result.result);
							}
						} else {
							if (rlt != null) {
								rlt.getIquireBalance(-1, false);
							}
						}
					}
				}); 
	}
	
	
	/**
	 * 红包明细
	 *
	 */
	public interface IRedDetailResultListener {
		/**
		 * 
		 * @param respCode
		 * @param result
		 * @param redDetail
		 */
		public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail);

	}
	
	
	/**
	 * 发普通红包
	 *
	 */
	public interface ISendRedResultListener{

		/**
		 * Receives either the parsed code, flag and message from sendRed or -1, false and null.
		 * Implementations must accept a null respMsg.
		 */
		public void SendRed(int respCode, boolean result, String respMsg);
		
	}
	
	/**
	 * 发定时红包
	 *
	 */
	public interface ISendTimeRedResultListener{

		/**
		 * Called by sendTimeRed with the same value shapes as SendRed, including a null message on
		 * failure.
		 */
		public void SendTimeRed(int respCode, boolean result, String respMsg);
		
	}
	
	/**
	 * 开红包
	 *
	 */
	public interface IOpenRedResultListener{

		/**
		 * On failure respMsg is "" and data is null. On success data is the output's own
		 * JSONObject.
		 */
		public void onOpenRed(int respCode, boolean result, String respMsg, JSONObject data);
		
	}
	
	
	/**
	 * 感谢红包
	 *
	 */
	public interface IThankRedResultListener{
		/**
		 * Carries only a code and a flag. -1 with false covers both transport failure and an
		 * unparsed reply.
		 */
		public void onThankRed(int respCode, boolean result);
	}
	
	/**
	 * 抢红包
	 *
	 */
	public interface ISnatchRedResultListener{
		/**
		 * Filled exactly like onOpenRed: "" and null on failure, the output's message and object
		 * otherwise.
		 */
		public void onSnatchRed(int respCode, boolean result, String respMsg, JSONObject data);
	}
	
	/**
	 * 查红包列表
	 *
	 */
	public interface IInQuireRedResultListener{
		/**
		 * Receives one page of getInQuireRed results. A failure gives "" and a null object.
		 */
		public void InQuireRed(int respCode, boolean result, String respMsg, JSONObject data);
	}
	
	/**
	 * 设置红包支付密码
	 *
	 */
	public interface ISetPayPwdResultListener{
		/**
		 * Gets -1 and false when the password request fails or its reply yields no output. No
		 * message accompanies either outcome.
		 */
		public void onSetPayPwd(int respCode, boolean result);
	}
	
	
	/**
	 * 获取一年红包
	 *
	 */
	public interface ICheckYearRedResultListener{
		/**
		 * yearRedDetail is null on either failure path, so implementations must check it before
		 * use.
		 */
		public void onCheckYearRedResult(int respCode, boolean result, RedData.YearRedDetail yearRedDetail);
	}
	
	/**
	 * 查询总红包
	 *
	 */
	public interface ICheckTotalRedResultListener{
		/**
		 * totalRedDetail is null whenever respCode is -1 from this class's fallback.
		 */
		public void onCheckTotalRedResult(int respCode, boolean result, RedData.TotalRedDetail totalRedDetail);
	}
	
	/**
	 * 查询入账
	 *
	 */
	public interface IBillingInquireResultListener{
		/**
		 * Mirrors the other JSON callbacks: "" and null on failure, the parsed message and object
		 * otherwise.
		 */
		public void onInquireBilling(int respCode, boolean result, String respMsg, JSONObject data);
	}
	
	

	/**
	 * 充值
	 *
	 */
	public interface IFillMoneyResultListener{
		/**
		 * Both strings are "" on failure, so an empty data value can mean a failure as well as an
		 * empty server reply.
		 */
		public void onFillMoney(int respCode, boolean result, String respMsg, String data);
	}
	
	/**
	 * 验证支付密码
	 *
	 */
	public interface IChekPwdResultListener{
		/**
		 * respMsg is "" on failure, never null, when it comes from getCheckPwd.
		 */
		public void onCheckPwd(int respCode, boolean result, String respMsg);
	}
	
	/**
	 * 忘记支付密码
	 *
	 */
	public interface IForgetPwdResultListener{
		/**
		 * respMsg is null on failure, so string calls on it need a guard.
		 */
		public void ForgetPwd(int respCode, boolean result, String respMsg);
	}
	
	/**
	 * 效验验证码
	 *
	 */
	public interface CheckCodeResultListener{
		/**
		 * Filled by CheckCode with null as the fallback message, in the same way as ForgetPwd.
		 */
		public void CheckCode(int respCode, boolean result, String respMsg);
	}
	
	/**
	 * 提现
	 *
	 */
	public interface IMoneyGetOutResultListener{
		/**
		 * data is null on failure. On success it is the output's JSONObject as passed to
		 * getoutMoney's callback.
		 */
		public void onMoneyGetOut(int respCode, boolean result, String respMsg, JSONObject data);
	}
	
	/**
	 * 绑定列表
	 *
	 */	
	public interface IBindDataResultListener{
		/**
		 * The JSONArray is null on failure, not an empty array.
		 */
		public void onBindData(int respCode, boolean result, String respMsg, JSONArray data);
	}
	
	
	/**
	 * 解除绑定
	 *
	 */	
	public interface ICancelBindResultListener{
		/**
		 * data may be null after a transport failure or "" after an unparsed reply. Both should be
		 * handled as having no data.
		 */
		public void onCancelBind(int respCode, boolean result, String respMsg, String data);
	}
	
	/**
	 * 绑定
	 *
	 */	
	public interface IBindActionResultListener{
		/**
		 * Filled like onCancelBind, so the same null-or-empty check applies to data.
		 */
		public void onBindAction(int respCode, boolean result, String respMsg, String data);
	}
	
	/**
	 * 查询余额
	 *
	 */	
	public interface IIquireBalanceResultListener{
		/**
		 * Despite the getter-style name, this is a callback that receives only a code and a flag.
		 * It returns nothing to the handle.
		 */
		public void getIquireBalance(int respCode, boolean result);
	}
	

}
