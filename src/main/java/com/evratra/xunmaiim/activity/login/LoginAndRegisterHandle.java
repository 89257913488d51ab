/*
 * Sends account-related requests to the server without blocking: login, registration captcha,
 * registration, push start, password reset, mobile-number check, logout and key forwarding. Every
 * public method builds an HttpInvokeItem from its arguments and queues it on the shared
 * HttpRequestAsyncTaskQueue singleton with request type 0. It then turns the queue's OnFail and
 * OnSuccess callbacks into one call on a listener the caller supplies, after checking that
 * listener for null. Transport failures and responses with no parsed output are reported as status
 * -1. Otherwise the server's status and message pass through unchanged, and only login and
 * registration also update application-wide user state when the status is 0.
 */
package com.evratra.xunmaiim.activity.login;

import android.content.Context;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.OutLoginInvokeItem;
import com.evratra.xunmaiim.invokeitems.StartPushInvokeItem;
import com.evratra.xunmaiim.invokeitems.login.CheckMobileInvokeItem;
import com.evratra.xunmaiim.invokeitems.login.ForgetPwdInvokeItem;
import com.evratra.xunmaiim.invokeitems.login.ForwardKeyInvokItem;
import com.evratra.xunmaiim.invokeitems.login.LoginInvokItem;
import com.evratra.xunmaiim.invokeitems.login.RegisterInvokeItme;
import com.evratra.xunmaiim.invokeitems.login.ResendCaptchaInvokeItem;

/**
 * The class has no fields, so any instance works the same and several requests may be in flight at
 * once; every outcome reaches the caller only through the listener passed to the method.
 */
public class LoginAndRegisterHandle{

	/**
	 * 登录逻辑
	 * @param account 登录账号
	 * @param pwd 登录密码
	 * @param aeskey 加密后密钥
	 */
	public void loginApp(final String account,final String pwd,final String aeskey,Context mContext,final  ILoginResultListener mILoginResultListener){
		// The context and both credentials go into the request item; per the javadoc, aeskey is
		// the key in its already-encrypted form.
		HttpInvokeItem item=new LoginInvokItem(mContext, account,pwd, aeskey);
		// Queuing returns at once, so loginApp finishes before the server answers; the shared
		// state set on success changes only later, inside OnSuccess.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
					// Progress is ignored because only the final text response is used, which is
					// why every request in this class leaves this callback empty.
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						// A failed login is shown to the user as a toast and also passed to the
						// listener as status -1 with the same message and a null user, so the
						// listener does not need to show it again.
						QYXApplication.showToast(msg);
						if (mILoginResultListener != null) {
							mILoginResultListener.onLoginResult(-1, msg, null);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
										  String cache_file_path) {
						// The device number is registered on every successful HTTP response,
						// before the parsed result or its status is checked, so this also runs
						// when the server rejects the login.
						QYXApplication.getInstance().regDeviceNo();
						LoginInvokItem.LoginInvokItemResult result = ((LoginInvokItem) invokeItem).getOutput();
						// A null output means no result object could be built from the response;
						// the listener then gets -1 and a fixed "wrong account or password"
						// message instead of a server message.
						if (result != null) {
							// Only status 0 counts as success here; any other status leaves the
							// avatar cache and stored user details untouched.
							if(result.status==0){
								// The normal and big avatar bitmaps cached for the customer id
								// that QYXApplication returns at this moment are dropped, so later
								// avatar loads for that id fetch fresh images.
								HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
								HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));
								QYXApplication.config.setUserName(result.user.nickname);
								// The account string the caller typed is stored as the mobile
								// phone, not a value from the server response.
								QYXApplication.setUserMobilePhone(account);
							}
							// Every parsed status, including non-zero ones, is forwarded with the
							// server's message and user object.
							if (mILoginResultListener != null) {
								mILoginResultListener.onLoginResult(result.status, result.msg,result.user);
							}
						}else{
							if (mILoginResultListener != null) {
								mILoginResultListener.onLoginResult(-1, "账号或密码错误", null);
							}
						}
					}

				});

	}

	/**
	 * 获取注册验证码
	 */
	public void getRegisterCaptcha(final String phoneNum,final IRegisterCaptchaResultListener mIRegisterCaptchaResultListener){
		HttpInvokeItem item=new ResendCaptchaInvokeItem(phoneNum);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						if (mIRegisterCaptchaResultListener != null) {
							// On failure the captcha argument is an empty string rather than null,
							// so listeners can use it without a null check.
							mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, msg, "");
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
										  String cache_file_path) {
						ResendCaptchaInvokeItem.ResendCaptchaResult result = ((ResendCaptchaInvokeItem) invokeItem).getOutput();
						if (result != null) {
							if (mIRegisterCaptchaResultListener != null) {
								// The verification code comes back to the caller together with the
								// server's status and message.
								mIRegisterCaptchaResultListener.onRegisterCaptchaResult(result.status, result.msg,result.vercode);
							}
						}else{
							if (mIRegisterCaptchaResultListener != null) {
								// Unlike login, a response with no parsed output is reported with
								// an empty message, so the listener has to supply its own text.
								mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, "", "");
							}
						}
					}

				});
	}
	/**
	 * 注册方法
	 * @param mobile_phone
	 * @param pwd
	 * @param phone_validate_code
	 * @param aeskey
	 * @param mILoginResultListener
	 */
	public void registerApp(final String mobile_phone ,String pwd,String phone_validate_code,String aeskey ,final ILoginResultListener mILoginResultListener ){
		// Only mobile_phone is used inside the callback, so it is the only parameter that has to
		// be final for the anonymous class to capture it.
		HttpInvokeItem item=new RegisterInvokeItme(mobile_phone,pwd,phone_validate_code, aeskey);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						// As in login, a transport failure is both shown as a toast and reported
						// to the listener as -1.
						QYXApplication.showToast(msg);
						if (mILoginResultListener != null) {
							mILoginResultListener.onLoginResult(-1, msg, null);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
										  String cache_file_path) {
						RegisterInvokeItme.RegisterInvokeItmeResult result=((RegisterInvokeItme)invokeItem).getOutput();
						if(result!=null){
							// The nickname and phone are stored only when a user entity is present
							// and the status is 0.
							if(result.mQYXUserEntity!=null&&result.status==0){
								QYXApplication.config.setUserName(result.mQYXUserEntity.nickname);
								QYXApplication.setUserMobilePhone(mobile_phone);
							}
							if (mILoginResultListener != null) {
								// The user entity is passed along even when the status is not 0,
								// so the listener may receive null there.
								mILoginResultListener.onLoginResult(result.status, result.msg, result.mQYXUserEntity);
							}
						}else{
							if (mILoginResultListener != null) {
								mILoginResultListener.onLoginResult(-1, "", null);
							}
						}
					}

				});
	}
	/**
	 * 启动推送流程
	 * @param is_start
	 * @param content
	 * @param mIStartPushResultListener
	 */
	public void startPush(boolean is_start,String content ,final IStartPushResultListener mIStartPushResultListener ){
		// Both arguments go straight into the request; what the push server does with them is
		// decided by StartPushInvokeItem.
		HttpInvokeItem item=new StartPushInvokeItem(is_start,content);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						if (mIStartPushResultListener != null) {
							mIStartPushResultListener.onResult(-1, msg);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
										  String cache_file_path) {
						StartPushInvokeItem.StartPushInvokeItemResult result=((StartPushInvokeItem)invokeItem).getOutput();
						if(result!=null){
							if (mIStartPushResultListener != null) {
								mIStartPushResultListener.onResult(result.status, result.msg);
							}
						}else{
							if (mIStartPushResultListener != null) {
								mIStartPushResultListener.onResult(-1, "");
							}
						}
					}

				});
	}
	/**
	 * 重置密码
	 * @param mobile_phone
	 * @param phone_validate_code
	 * @param new_password
	 * @param mIResetPwdResultListener
	 */
	public void resetPwd(String mobile_phone ,String phone_validate_code,String new_password  ,final IResetPwdResultListener mIResetPwdResultListener ){

		// The new password is sent as the caller gives it, with no aeskey step as in login or
		// registration.
		HttpInvokeItem item=new ForgetPwdInvokeItem(mobile_phone,phone_validate_code,new_password);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						if (mIResetPwdResultListener != null) {
							mIResetPwdResultListener.onResult(-1, msg);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
										  String cache_file_path) {
						ForgetPwdInvokeItem.ForgetPwdInvokeItemResult result=((ForgetPwdInvokeItem)invokeItem).getOutput();
						if(result!=null){
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(result.status, result.msg);
							}
						}else{
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(-1, "");
							}
						}
					}

				});
	}

	/**
	 * The result shape matches a password reset (status plus message), so IResetPwdResultListener
	 * is reused; which status means "already registered" is decided by the server.
	 */
	public void checkMobileIsRegister(String mobile_phone ,final IResetPwdResultListener mIResetPwdResultListener ){
		HttpInvokeItem item=new CheckMobileInvokeItem(mobile_phone);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						if (mIResetPwdResultListener != null) {
							mIResetPwdResultListener.onResult(-1, msg);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
										  String cache_file_path) {
						CheckMobileInvokeItem.CheckMobileInvokeItemResult result=((CheckMobileInvokeItem)invokeItem).getOutput();
						if(result!=null){
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(result.status, result.msg);
							}
						}else{
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(-1, "");
							}
						}
					}

				});
	}

	/**
	 * The logout request carries no arguments and does not clear any local user state; the caller
	 * has to do that after the result arrives.
	 */
	public void outLogin(final IOutLoginResultListener mIOutLoginResultListener){
		HttpInvokeItem item=new OutLoginInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						if (mIOutLoginResultListener != null) {
							mIOutLoginResultListener.onResult(-1, msg);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
										  String cache_file_path) {
						OutLoginInvokeItem.OutLoginInvokeItemResult result=((OutLoginInvokeItem)invokeItem).getOutput();
						if(result!=null){
							if (mIOutLoginResultListener != null) {
								mIOutLoginResultListener.onResult(result.status, result.msg);
							}
						}else{
							if (mIOutLoginResultListener != null) {
								mIOutLoginResultListener.onResult(-1, "");
							}
						}
					}

				});
	}

	public void forwordKey(String newkey, String oldkey,
			final IForwardKeyResultListener mForwardKeyResultListener) {
		// The new key and the old key are passed in that order to the request item, which is the
		// reverse of the order its name might suggest.
		HttpInvokeItem item=new ForwardKeyInvokItem(newkey, oldkey);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						if (mForwardKeyResultListener != null) {
							// This listener takes only a status, so the failure message from the
							// queue is dropped.
							mForwardKeyResultListener.onResult(-1);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
							String cache_file_path) {
						ForwardKeyInvokItem.ForwardKeyItemResult result = ((ForwardKeyInvokItem) invokeItem)
								.getOutput();
						if (result != null) {
							if (mForwardKeyResultListener != null) {
								mForwardKeyResultListener.onResult(result.status);
							}
						} else {
							if (mForwardKeyResultListener != null) {
								mForwardKeyResultListener.onResult(-1);
							}
						}
					}

				});
	}






	/**
	 * 登录结果监听接口
	 */
	public interface ILoginResultListener{
		/**
		 * A status of -1 marks a local failure (transport error or unparsed response); the user
		 * argument is null then and may also be null for other statuses.
		 */
		public void onLoginResult(int status,String msg,QYXUserEntity user);
	}

	/**
	 * 重置密码结果监听接口
	 */

	public interface IResetPwdResultListener{
		/**
		 * Shared by resetPwd and checkMobileIsRegister; msg is empty rather than null when the
		 * response could not be parsed.
		 */
		public void onResult(int status, String msg);
	}
	/**
	 * 注册验证码结果监听接口
	 */

	public interface IRegisterCaptchaResultListener{
		/**
		 * vercode is the server's captcha value on success and an empty string on any failure
		 * path.
		 */
		public void onRegisterCaptchaResult(int status,String msg,String vercode);
	}
	/**
	 * 启动推送结果监听接口
	 */

	public interface IStartPushResultListener{
		/**
		 * Receives -1 on failure, otherwise the push server's own status and message.
		 */
		public void onResult(int status,String msg);
	}

	public interface IOutLoginResultListener{
		/**
		 * Called once per outLogin request, with -1 for transport or parse failures.
		 */
		public void onResult(int status,String msg);
	}

	public interface IForwardKeyResultListener {
		/**
		 * Only the numeric status is delivered: -1 for any local failure, otherwise the server's
		 * value.
		 */
		public void onResult(int status);
	}



}
