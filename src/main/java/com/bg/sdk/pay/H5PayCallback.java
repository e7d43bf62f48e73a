/*
 * Handles a server reply carrying an H5 payment URL and opens it according to pay_way. WeChat goes
 * through an external VIEW intent, Alipay goes inside the BGBFZPopWin web view, and tianxie does
 * nothing. On a non-"200" reply the server's msg is shown as a toast.
 */
package com.bg.sdk.pay;

import android.content.Intent;
import android.net.Uri;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.pay.ui.BGBFZPopWin;

import java.util.Map;

import org.json.JSONObject;

/**
 * Internal callback
 */
class H5PayCallback implements BGSDKListener {
    final BGPayManager manager;

    H5PayCallback(BGPayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFinish(Map<String, Object> params, String ret) {
        if (ret.equals("200")) {
            JSONObject jsonObject = (JSONObject) params.get("data");
            /**订单ID	*/
            @SuppressWarnings("unused")
            String order_id = jsonObject.optString("order_id");
            String  h5_url	 = jsonObject.optString("h5_url");
            // In demo mode "&is_test=1" is appended with an ampersand, so h5_url is expected to
            // already carry a query string.
            if (BGCHParams.getParams("IS_DEMO").equals("1")) {
                h5_url+="&is_test=1";
            }
            String pay_way = jsonObject.optString("pay_way");
            if (pay_way.equals(BGPayManager.PAY_WAY_WX)) {
                Intent intent = null;
                // If no installed app handles the URL, startActivity throws; the catch treats that
                // as WeChat not being installed.
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(h5_url));
                    BGSession.getMainActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    BGLog.e(e.toString());
                    BGLog.toast("支付失败，请安装微信！");
                }
            }

            // These are separate ifs, but pay_way equals at most one of the constants, so at most
            // one branch runs.
            if (pay_way.equals(BGPayManager.PAY_WAY_ZFB)) {
                BGBFZPopWin.getInstance().show(BGSession.getMainActivity(), h5_url);
            }
            if (pay_way.equals(BGPayManager.PAY_WAY_TX)) {
                //TODO 天协支付，暂未添加
            }
        } else {
            BGLog.toast((String) params.get("msg"));
            // 成功解析数据,但返回错误码
        }
    }
}
