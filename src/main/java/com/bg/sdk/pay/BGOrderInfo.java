/*
 * Collects a game's order with chained setters, and toParams turns it into the flat string map
 * sent with pay requests. The map starts from BGParamsHelper.deviceParams, adds the logged-in
 * user's id and token when BGSession has a login, then every order field under its request key.
 * Only money and productName have getters; the other fields are read only through toParams in this
 * package.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.prisara.union.entity.ITXLoginEntity;

import java.util.Map;

/**
 * An order the game asks to pay, with chained setters.
 */
public class BGOrderInfo {
    /**
     * Field names differ from some request keys: tradeNo goes out as cp_order_id, while pay_way
     * keeps its underscore.
     */
    private String tradeNo, roleName, roleId, productName, roleLevel, serverId, serverName,
            productValue, notifyUrl, payFrom, custom, currency, pay_way;
    /**
     * Kept as an int and sent as its decimal text, so 600 goes out as "600" with no scaling.
     */
    private int money;

    public BGOrderInfo setTradeNo(String tradeNo) { this.tradeNo = tradeNo; return this; }
    public BGOrderInfo setRoleName(String roleName) { this.roleName = roleName; return this; }
    public BGOrderInfo setMoney(int money) { this.money = money; return this; }
    public BGOrderInfo setRoleId(String roleId) { this.roleId = roleId; return this; }
    public BGOrderInfo setProductName(String productName) { this.productName = productName; return this; }
    public BGOrderInfo setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; return this; }
    public BGOrderInfo setServerId(String serverId) { this.serverId = serverId; return this; }
    public BGOrderInfo setServerName(String serverName) { this.serverName = serverName; return this; }
    public BGOrderInfo setProductValue(String productValue) { this.productValue = productValue; return this; }
    public BGOrderInfo setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; return this; }
    public BGOrderInfo setPayFrom(String payFrom) { this.payFrom = payFrom; return this; }
    public BGOrderInfo setCustom(String custom) { this.custom = custom; return this; }
    public BGOrderInfo setCurrency(String currency) { this.currency = currency; return this; }
    public BGOrderInfo setPay_way(String pay_way) { this.pay_way = pay_way; return this; }

    public int getMoney() { return money; }
    public String getProductName() { return productName; }

    /**
     * Device params plus this order and the logged-in user, for every pay request. Nulls become "".
     */
    Map<String, String> toParams() {
        Map<String, String> params = BGParamsHelper.deviceParams();
        ITXLoginEntity login = BGSession.getLoginInfo();
        // With no login nothing is added here for tx_id and token.
        if (login != null) {
            params.put("tx_id", login.getUserId());
            params.put("token", login.getAuthorizeCode());
        }
        params.put("cp_order_id", tradeNo);
        params.put("money", "" + money);
        params.put("role_name", roleName);
        params.put("role_id", roleId);
        params.put("role_level", roleLevel);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("product_name", productName);
        params.put("product_value", productValue);
        params.put("notify_url", notifyUrl);
        params.put("pay_from", payFrom);
        params.put("custom", custom);
        params.put("currency", currency);
        params.put("pay_way", pay_way);
        // Setters never called leave null fields, so every order key is put even when unset and
        // then handled by removeNullParams.
        return BGParamsHelper.removeNullParams(params);
    }
}
