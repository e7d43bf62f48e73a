package com.bg.sdk.pay;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.pay.ui.BGPayPopWin;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class BGPayManager {
	private static BGPayManager instance = null;
	private BGPayManager() {}

	/** 微信支付 */
	public static final String PAY_WAY_WX = "weixin";
	/** 支付宝支付 */
	public static final String PAY_WAY_ZFB = "zhifubao";
	/** 天协支付 */
	public static final String PAY_WAY_TX = "tianxie";
	/** 银联支付 */
	public static final String PAY_WAY_YL = "yinlian";
	/** 正常支付 */
	public static final int BUY_TYPE_MONEY = 0;
	/** 代币支付 */
	public static final int BUY_TYPE_TX = 3;
	/**组合支付*/
	public static final int BUY_TYPE_COMBINE = 2;

	/**
	 * Creates the single instance on first use; later calls return the same object.
	 */
	public static BGPayManager getInstance() {
		if (instance == null) {
			instance = new BGPayManager();
		}
		return instance;
	}

	/**
	 * 支付的对外接口
	 *
	 * @param orderInfo 订单信息
	 */
	public void pay(final BGOrderInfo orderInfo) {
		// Without a login the payment stops here after a toast, and no server request is made.
		if (BGSession.getLoginInfo() == null) {
			BGLog.toast("你尚未登录！");
			return;
		}
		BGPayAction.enjoyGame(orderInfo,new BGSDKListener() {
			@Override
			public void onFinish(Map<String, Object> params, String ret) {
					// Any code other than "200" still goes on to create the order, with a default
					// config.
					if (ret.equals("200")) {
						JSONObject jsonObject = (JSONObject) params.get("data");
						BGPayConfig payConfig = new Gson().fromJson(
								jsonObject.toString(), BGPayConfig.class);
						createOrder(orderInfo, payConfig);
					} else {
						createOrder(orderInfo,new BGPayConfig());
					}
			}
		});
	}

	/**
	 * Loads the channel class by name at run time, so a missing class or method throws here.
	 * createOrder catches it and falls back to the SDK's own pay. The target is null, so chPay
	 * must be static there.
	 */
	private void chPay( BGOrderInfo orderInfo ) throws Exception{
		BGLog.d("渠道支付");
		Class<?> c = Class.forName("com.prisara.union.channel.ITX3rdChannel");
		Method method = c.getDeclaredMethod("chPay", BGOrderInfo.class);
		method.invoke(null, orderInfo);
	}

	private void bgPay( BGOrderInfo orderInfo ,BGPayConfig payConfig){
		BGLog.d("官方支付");
		BGHttp.post(BGUrl.BG_URL_PAY_CARD, orderInfo.toParams(), false, new CardListCallback(this, payConfig, orderInfo));
	}

	private void createOrder(BGOrderInfo orderInfo,BGPayConfig payConfig){
		BGTipsManager.getInstance().showRealName("pay", new BGSDKListener() {
			@Override
			public void onFinish(Map<String, Object> map, String code) {
				// Channel payment runs when swh is null or empty. Any other value selects the
				// SDK's own pay.
				if(payConfig.getSwh() == null || payConfig.getSwh().length() <= 0){
					try {
						chPay(orderInfo);
					}catch ( Exception e ){
						BGLog.d("渠道支付出错---采用必过支付：\n"+e.toString());
						bgPay(orderInfo, payConfig);
					}
				} else {
					bgPay(orderInfo, payConfig);
				}

			}
		});

	}

	/**
	 * 优惠券统一处理逻辑
	 *
	 * @param orderInfo             订单信息
	 * @param payWay 			  支付方式
	 */
	public void performOrder(BGOrderInfo orderInfo, String payWay,
			Map<String, String> cardInfo) {
		// A null pay way means the user closed the window: the failure callback fires and no order
		// id is requested.
		if (payWay == null) {// 用户直接关闭，取消支付
			BGPayRequest.callbackEventIfPayFailed();
			return;
		}
		orderInfo.setPay_way(payWay);
		BGPayRequest.requestOrderId(orderInfo, cardInfo);
	}

	void requestRedState(BGOrderInfo orderInfo, BGPayConfig payConfig) {
		BGHttp.post(BGUrl.BG_URL_RED_INFO, orderInfo.toParams(), false, new RedPacketCallback(this, orderInfo, payConfig));
	}

	void normalPopWin(BGOrderInfo orderInfo, BGPayConfig payConfig) {
		new BGPayPopWin(orderInfo, payConfig, new PayWayPopWinListener(this, orderInfo)).show();
	}
}
