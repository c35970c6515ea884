/*
 * Connects the framework's Platform lifecycle to the GameSdkFrameEntrance channel SDK.
 * initPlatform loads APP_ID and SERVER_KEY from manifest meta-data, then registers one
 * SdkCallbackListener whose callbacks send init, login, pay, logout and exit results to the
 * listeners stored by the base class, loginPlatform, payPlatform and logout. A successful channel
 * login stores token and uid in static fields and has the server verify them. Those same values
 * are later folded into the role-report signature and into the pdata sent with each payment.
 * Activity lifecycle calls are forwarded to the SDK after the base class handles them, and each
 * forward casts context to Activity.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torsatro.qcfx.common.model.PayOrderInfoBean;
import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.GameSdkFrameEntrance;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.utils.StringUtils;
import com.belvazo.msdk.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: XinQingXin.java 
 * @Description: 倾心1.0.3
 */

public class XinQingXin extends Platform {

	/**
	 * Set by loginPlatform. onLoginResult and verifyToken report to it, so loginPlatform has to
	 * run before the SDK delivers a login result.
	 */
	private SQResultListener mLoginListener;
	/**
	 * Set by logout just before the exit dialog is shown; onExit reports through it.
	 */
	private SQResultListener mExitListener;
	/**
	 * Filled by initAFConfig from meta-data. It is sent as appId in the role and pay beans and is
	 * also the first piece of the role signature.
	 */
	public static String APP_ID = "";
	/**
	 * Read from meta-data as well. It is appended last to the role signature string, which lets
	 * the log line trim it off by length.
	 */
	public static String SERVER_KEY = "";
	// token uid是从登录验证和角色接口之间的桥梁
	public static String token = "";
	/**
	 * Written together with token on each successful channel login. Both fields are static, so
	 * they are shared across instances and keep their values until the next successful login.
	 */
	public static String uid = "";
	/**
	 * Replaced on every payPlatform call; onPayResult reports to whichever listener was stored
	 * last.
	 */
	private SQResultListener mPayListener;
	/**
	 * Sent as "pversion" inside the pdata JSON built by pay.
	 */
	private static final String PVERSION = "1.0.3";
	/**
	 * Set to true by onLogout only after the game has been notified. changeAccount reads it and
	 * clears it to decide whether an SDK logout is still needed.
	 */
	public static boolean isQingXinLogout = false;

	/**
	 * Keys that submitRoleInfoToQX maps onto RoleInfoBean.UploadType values.
	 */
	public static final String CREAT_ROLE = "CREAT_ROLE";
	public static final String SUBMIT_ROLE = "SUBMIT_ROLE";
	public static final String UPGRADE_ROLE = "UPGRADE_ROLE";

	public XinQingXin(Context context, InitBean bean,
			SQResultListener resultListener) {
		super(context, bean, resultListener);
	}


	/**
	 * Adds a fixed channel prefix to every message before it goes to BelvaZoCore.sendLog.
	 */
	public void QXSendLog(String msg){
		BelvaZoCore.sendLog("倾心渠道接入日志-->" +msg);
	}
	/**
	 * 
	 * 平台初始化
	 */
	@Override
	protected void initPlatform() {
		// The SDK's onCreate is called before sdkInit. The cast requires that context is an
		// Activity, or it throws ClassCastException.
		GameSdkFrameEntrance.getInstance().onCreate((Activity) context,null);

		// Runs before the listener is registered. If the meta-data is missing, it reports failure
		// to initListener, but sdkInit below is still called.
		initAFConfig();
		
		SdkCallbackListener listener = new SdkCallbackListener() {

			public void onReportRoleInfoResult(boolean isSuccess, String errorMsg) {
				if (isSuccess) {
					QXSendLog("渠道角色上报成功");
				} else {
					QXSendLog("渠道角色上报失败,errMsg-->"+errorMsg);
				}
			}

			public void onPayResult(PayResult payResult) {
				// Any result type other than SUCCESS is treated as a failure and reported with
				// code 203 and the SDK's message.
				if (payResult.getType() == PayResult.Type.SUCCESS) {
					QXSendLog("渠道支付成功");
					mPayListener.onSuccess(new Bundle());
				} else {
					String payErrorMessage = payResult.getErrMsg();
					QXSendLog("渠道支付失败,errorMsg-->"+payErrorMessage);
					mPayListener.onFailture(203,
							payErrorMessage);
				}
			}

			public void onLogout() {
				QXSendLog("渠道登录出成功");
                // isQingXinLogout is set only when a back2GameListener exists. Without one, a
                // later changeAccount still calls the SDK's logout before logging in again.
                if(back2GameListener!=null){
                	QXSendLog("back2GameListener不为空，调用back2GameListener");
                    isQingXinLogout = true;
                    back2GameListener.onSuccess(new Bundle());
                }else{
                	QXSendLog("研发未设置back2GameListener");
                }
			}

			public void onLoginResult(LoginResult loginResult) {
				// token and uid are stored before server verification, so later role reports and
				// payments use them even if that verification fails.
				if (loginResult.getType() == LoginResult.Type.SUCCESS) {
					token = loginResult.getToken();
					uid = loginResult.getUid();
					QXSendLog("渠道登录成功，uid-->"+uid+"; token-->"+token);
					// On success the game's login listener is not told directly. It hears the
					// result only after verifyToken's server round trip.
					verifyToken(token, uid, mLoginListener);
				} else {
					String code = loginResult.getErrMsg();
					mLoginListener.onFailture(203,
							code);
					QXSendLog("渠道登录失败，errorMsg-->"+code);
				}
			}

			// initListener comes from the base class and is notified with success or code 203.
			public void onInitResult(boolean state, String message) {
				if (state) {
					QXSendLog("渠道初始化成功");
					initListener.onSuccess(new Bundle());
				} else {
					QXSendLog("渠道初始化失败,msg-->"+message);
					initListener.onFailture(203,
							message);
				}
			}

			// Reports through the listener that logout saved before showing its dialog.
			public void onExit() {
				mExitListener.onSuccess(new Bundle());
			}
			
			
		};

		// Registers the listener; every later init, login, pay, logout and exit result arrives
		// through it.
		GameSdkFrameEntrance.getInstance().sdkInit((Activity) context, listener);
	}

	/**
	 * 解析SDK初始化配置
	 * 从AndroidManifest中获取appId、serverKey
	 */
	public void initAFConfig() {
		// Stays null if the package lookup fails, which sends control to the else branch below.
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (appInfo != null && appInfo.metaData != null) {

			// Java string concatenation turns a missing key into the text "null" rather than a
			// null reference.
			APP_ID = "" + appInfo.metaData.getString("APP_ID");
			SERVER_KEY = "" + appInfo.metaData.getString("SERVER_KEY");
			QXSendLog("渠道参数: APP_ID:" + APP_ID);
			
		}else{
			QXSendLog("从AndroidManifest获取参数失败");
			if (initListener != null) {
				initListener.onFailture(-1, "获取参数失败");
			}
		}
	}
	
	/**
	 * 
	 * 登录验证
	 */
	private void verifyToken(final String token, final String uid,
			final SQResultListener listener) {
		// The request body is the token and uid as JSON; the token is also passed to the request
		// on its own.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("uid", uid);
		requestManager.verifyTokenRequst(mapToJson(map), token,
				new MRequestCallBack() {

					public void onRequestSuccess(String resData) {
						// upingData25g is cleared on both the success and the error path.
						upingData25g = false;
						loginSuccessCallBack(resData, listener);

					}

					public void onRequestError(String msg) {
						listener.onFailture(203, msg);
						upingData25g = false;
					}

				}, true);
	}

	/**
	 * 平台登录
	 * 调用渠道登录，登录结果在SdkCallbackListener中回调
	 * 
	 * @param listener
	 */
	@Override
	protected void loginPlatform(SQResultListener listener) {
		// Clears upingData25g before each login attempt and replaces any earlier login listener.
		upingData25g = false;
		mLoginListener = listener;
		QXSendLog("调用loginPlatform登录");
		GameSdkFrameEntrance.getInstance().sdkLogin((Activity) context);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		GameSdkFrameEntrance.getInstance().onDestroy((Activity) context);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameSdkFrameEntrance.getInstance().onNewIntent((Activity) context, intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameSdkFrameEntrance.getInstance().onActivityResult((Activity) context, requestCode, resultCode, data);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		GameSdkFrameEntrance.getInstance().onRestart((Activity) context);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GameSdkFrameEntrance.getInstance().onStart((Activity) context);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GameSdkFrameEntrance.getInstance().onResume((Activity) context);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		GameSdkFrameEntrance.getInstance().onPause((Activity) context);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GameSdkFrameEntrance.getInstance().onStop((Activity) context);
	}

	
	@Override
	public void changeAccount(Context context, SQResultListener changeListener) {
		super.changeAccount(context, changeListener);
		QXSendLog("调用changeAccount");
		// If the SDK has already logged out through onLogout, the method goes straight to login.
		// Otherwise it logs out of the SDK first. The flag is reset here, so the next account
		// switch logs out again.
		if (isQingXinLogout) {
			QXSendLog("isQingXinLogout为true，调用loginPlatform");
			isQingXinLogout = false;
			loginPlatform(changeListener);
		} else {
			QXSendLog("isQingXinLogout为false，调用GameSdkFrameEntrance.getInstance().logout()");
			GameSdkFrameEntrance.getInstance().logout();
			loginPlatform(changeListener);
		}

	}

	
	@Override
	public void logout(final Context context, SQResultListener exitListener) {
		super.logout(context, exitListener);
		mExitListener = exitListener;
		// The negative button carries the confirm label and asks the SDK to exit; the outcome
		// comes back through onExit.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("您确定退出游戏吗？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				GameSdkFrameEntrance.getInstance().exit((Activity) context, 4, null);
			}
		});

		// The cancel button does nothing beyond closing the dialog.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();

	}
	
	/**
	 * 创角业务信息报送
	 * 
	 */
	@Override
	public void creatRoleInfo(HashMap<String, String> roleInfoMap) {
		// The base class handles the map first, then the same map is reported to the channel.
		super.creatRoleInfo(roleInfoMap);
		submitRoleInfoToQX(roleInfoMap, CREAT_ROLE);
		QXSendLog("创角提交信息 ");
	}

	/**
	 * 进入游戏业务信息报送
	 * 
	 */
	@Override
	public void submitRoleInfo(HashMap<String, String> roleInfoMap) {
		super.submitRoleInfo(roleInfoMap);
		submitRoleInfoToQX(roleInfoMap, SUBMIT_ROLE);
		QXSendLog("进服提交信息 ");
	}

	/**
	 * 游戏角色升级数据报送
	 * 
	 */
	@Override
	public void upgradeRoleInfo(HashMap<String, String> roleInfoMap) {
		super.upgradeRoleInfo(roleInfoMap);
		submitRoleInfoToQX(roleInfoMap, UPGRADE_ROLE);
		QXSendLog("升级提交信息 ");
	}
	
	/**
	 * 
	 * @param roleInfoMap 角色信息Map
	 * @param type 角色信息类型：CREAT_ROLE、SUBMIT_ROLE、UPGRADE_ROLE
	 */
	private void submitRoleInfoToQX(HashMap<String, String> roleInfoMap,
			String type) {

		// optString-style defaults are not used here: a null or empty map value becomes "无", so no
		// field in the bean or the signature is ever blank.
		String serverid = QXCheckEmpty(roleInfoMap.get("serverId"));
		String servername = QXCheckEmpty(roleInfoMap.get("serverName"));
		String roleId = QXCheckEmpty(roleInfoMap.get("roleId"));
		String rolename = QXCheckEmpty(roleInfoMap.get("roleName"));
		String rolelevel = QXCheckEmpty(roleInfoMap.get("roleLevel"));
		String rolebalance = QXCheckEmpty(roleInfoMap.get("balance"));
		String viplevel = QXCheckEmpty(roleInfoMap.get("vipLevel"));
		String roleParty = QXCheckEmpty(roleInfoMap.get("partyName"));
		String zhuanSheng = "无";// 必填项，无数据
		String zhanLi = "无";// 必填项，无数据
		String career = "无";// 必填项，无数据
		String sex = "1";// 必填项

		// One timestamp string is both signed and sent, so the two always match.
		String requestTime = String.valueOf(System.currentTimeMillis());

		RoleInfoBean.UploadType uploadType = RoleInfoBean.UploadType.UNDEFINED;
		// Unknown type strings fall through to UNDEFINED.
		switch (type) {
		case CREAT_ROLE:
			uploadType = RoleInfoBean.UploadType.CREATE_ROLE;
			break;
		case SUBMIT_ROLE:
			uploadType = RoleInfoBean.UploadType.JOIN_SERVER;
			break;
		case UPGRADE_ROLE:
			uploadType = RoleInfoBean.UploadType.UPGRADE;
			break;
		default:
			uploadType = RoleInfoBean.UploadType.UNDEFINED;
			break;
		}
		// The fields are concatenated in a fixed order ending with SERVER_KEY; changing the order
		// or any value changes the resulting signature.
		StringBuffer md5Buffer = new StringBuffer();
		md5Buffer.append(APP_ID);
		md5Buffer.append(zhuanSheng);
		md5Buffer.append(zhanLi);
		md5Buffer.append(career);
		md5Buffer.append(rolebalance);
		md5Buffer.append(roleId);
		md5Buffer.append(rolelevel);
		md5Buffer.append(rolename);
		md5Buffer.append(roleParty);
		md5Buffer.append(viplevel);
		md5Buffer.append(serverid);
		md5Buffer.append(servername);
		md5Buffer.append(sex);
		md5Buffer.append(requestTime);
		md5Buffer.append(token);
		// The enum is appended in its string form.
		md5Buffer.append(uploadType);
		md5Buffer.append(uid);
		md5Buffer.append(SERVER_KEY);

		// The log line below cuts SERVER_KEY.length() characters from the end. For example, a
		// 3-character key removes the last 3 characters, which works only because the key is
		// appended last.
		String cpSign = Util.md5(md5Buffer.toString());
		 
		// SERVER_KEY不写入日志
		QXSendLog("渠道提交角色信息的md5Buffer："+md5Buffer.substring(0, md5Buffer.length() - SERVER_KEY.length()));
		
		// The bean carries the same values as the signature except token and uid, which take part
		// only in the signature.
		RoleInfoBean roleInfoBean = new RoleInfoBean();
		roleInfoBean.setAppId(APP_ID);
		roleInfoBean.setCpServerId(serverid);
		roleInfoBean.setCpServerName(servername);
		roleInfoBean.setCpRoleId(roleId);
		roleInfoBean.setCpRoleName(rolename);
		roleInfoBean.setCpRoleLevel(rolelevel);
		roleInfoBean.setCpRoleBalance(rolebalance);
		roleInfoBean.setCpRoleVip(viplevel);
		roleInfoBean.setCpRoleParty(roleParty);
		roleInfoBean.setCpReincarnation(zhuanSheng);
		roleInfoBean.setCpFightingCapacity(zhanLi);
		roleInfoBean.setCpProfession(career);
		roleInfoBean.setCpSex(sex);
		roleInfoBean.setUploadType(uploadType);
		roleInfoBean.setRequestTime(requestTime);
		roleInfoBean.setCpSign(cpSign);
		GameSdkFrameEntrance.getInstance().reportRoleInfo(roleInfoBean);
		QXSendLog("渠道提交角色信息");
	}

	/**
	 * 在pdata中附带渠道的uid和token后发起支付
	 */
	@Override
	public void pay(Context context, String orderId, String productName,
			String currencyName, String serverId, String serverName,
			String extend, String roleId, String roleName, int roleLevel,
			float money, int ratio, SQResultListener listener) {
			 // pdata is assigned before delegating to super.pay, which starts the payment. If
			 // building the JSON fails, pdata keeps its previous value.
			 try {
				 JSONObject jsonObject = new JSONObject();
				 jsonObject.put("pversion", PVERSION);
				 jsonObject.put("dpt", productName);
				 // uid and token come from the last successful channel login, or are empty strings
				 // if none has happened yet.
				 jsonObject.put("uid", uid);
				 jsonObject.put("token", token);
				 pdata = jsonObject.toString();
			 } catch (JSONException e) {
			 e.printStackTrace();
			 }
		super.pay(context, orderId, productName, currencyName, serverId,
				serverName, extend, roleId, roleName, roleLevel, money,
				ratio, listener);
	}
	
	
	/**
	 * 解析pparam中的渠道下单参数，并调用渠道支付
	 * */
	@Override
	protected void payPlatform(Context context, String orderId, String productName,
							   String currencyName, String serverId, String serverName,
							   String extend, String roleId, String roleName, int roleLevel,
							   float money, int ratio, String orderInfo, String pparam,
							   SQResultListener mPayListener) {
		// The stored listener is what onPayResult later reports to.
		this.mPayListener = mPayListener;
		String cpServerId = "";
		String cpServerName = "";
		String cpRoleId = "";
		String cpRoleName = "";
		String cpGoodsName = "";
		String cpGoodsId = "";
		String orderMoney = "";
		String cpGoodsDesc = "";
		String cpOrderNumber = "";
		String extInfo = "";
		String requestTime = "";
		String cpSign = "";

		try {
			// pparam must be a JSON object with a nested "pparam" object. For example,
			// {"pparam":{"cpGoodsId":"g1"}} gives cpGoodsId "g1", and every missing key becomes
			// "无". If parsing throws, every field stays "" and the order is still sent.
			JSONObject obj = new JSONObject(pparam);
			JSONObject subObj = obj.getJSONObject("pparam");
			cpServerId = QXCheckEmpty(subObj.optString("cpServerId"));
			cpServerName = QXCheckEmpty(subObj.optString("cpServerName"));
			cpRoleId = QXCheckEmpty(subObj.optString("cpRoleId"));
			cpRoleName = QXCheckEmpty(subObj.optString("cpRoleName"));
			cpGoodsName = QXCheckEmpty(subObj.optString("cpGoodsName"));
			cpGoodsId = QXCheckEmpty(subObj.optString("cpGoodsId"));
			orderMoney = QXCheckEmpty(subObj.optString("orderMoney"));
			cpGoodsDesc = QXCheckEmpty(subObj.optString("cpGoodsDesc"));
			cpOrderNumber = QXCheckEmpty(subObj.optString("cpOrderNumber"));
			extInfo = QXCheckEmpty(subObj.optString("extInfo"));
			requestTime = QXCheckEmpty(subObj.optString("requestTime"));
			cpSign = QXCheckEmpty(subObj.optString("cpSign"));
		} catch (Exception e) {
			e.printStackTrace();
			QXSendLog("解析37支付校验返回的json参数异常");
		}
		QXSendLog("cpServerId:" + cpServerId + ";cpServerName:"
				+ cpServerName + ";cpRoleId:" + cpRoleId + ";cpRoleName:"
				+ cpRoleName + ";cpGoodsName:" + cpGoodsName
				+ ";cpGoodsId:" + cpGoodsId + ";orderMoney:" + orderMoney
				+ ";cpGoodsDesc:" + cpGoodsDesc + ";cpOrderNumber:"
				+ cpOrderNumber + ";extInfo:" + extInfo
				+ ";requestTime:" + requestTime + ";cpSign:" + cpSign);
		
		PayOrderInfoBean payOrderInfoBean = new PayOrderInfoBean();
		payOrderInfoBean.setAppId(APP_ID);
		payOrderInfoBean.setCpServerId(cpServerId);
		payOrderInfoBean.setCpServerName(cpServerName);
		payOrderInfoBean.setCpRoleId(cpRoleId);
		payOrderInfoBean.setCpRoleName(cpRoleName);
		payOrderInfoBean.setCpGoodsName(cpGoodsName);
		payOrderInfoBean.setCpGoodsId(cpGoodsId);
		payOrderInfoBean.setOrderMoney(orderMoney);
		payOrderInfoBean.setCpGoodsDesc(cpGoodsDesc);
		payOrderInfoBean.setCpOrderNumber(cpOrderNumber);
		payOrderInfoBean.setExtInfo(extInfo);
		payOrderInfoBean.setRequestTime(requestTime);
		payOrderInfoBean.setCpSign(cpSign);
		// cpSign is taken from the server response as is; it is not computed locally.
		GameSdkFrameEntrance.getInstance().payment((Activity) context,payOrderInfoBean);
	}
	
	
	/**
	 * 检查一个字符串是否为空字符串或者null，如果是则将其设置为“无”并返回，否则直接返回
	 * @param text
	 * @return
	 */
	public String QXCheckEmpty(String text){
		return StringUtils.checkEmpty(text, "无");
	}

}
