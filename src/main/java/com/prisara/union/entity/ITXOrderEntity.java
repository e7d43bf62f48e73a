/*
 * Describes one purchase for ITXApi.pay. create() returns an empty order, chained setters fill it,
 * and ITXDefaultChannel reads every getter to build a BGOrderInfo. Only currency has a default,
 * "CNY". The other strings start as null and money starts at 0 until they are set.
 */
package com.prisara.union.entity;

public class ITXOrderEntity {
    private String tradeNo, roleName, roleId, productName, roleLevel, serverId, serverName;
    private String productValue, notifyUrl, payFrom, custom;
    /**
     * The default holds unless setCurrency is called; passing null there stores null.
     */
    private String currency = "CNY";
    private int money;

    public static ITXOrderEntity create() {
        return new ITXOrderEntity();
    }

    public ITXOrderEntity setTradeNo(String tradeNo) { this.tradeNo = tradeNo; return this; }
    public ITXOrderEntity setRoleName(String roleName) { this.roleName = roleName; return this; }
    /**
     * Stores the int as given with no range check, so zero or negative amounts pass through to the
     * channel unchanged.
     */
    public ITXOrderEntity setMoney(int money) { this.money = money; return this; }
    public ITXOrderEntity setRoleId(String roleId) { this.roleId = roleId; return this; }
    public ITXOrderEntity setProductName(String productName) { this.productName = productName; return this; }
    public ITXOrderEntity setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; return this; }
    public ITXOrderEntity setServerId(String serverId) { this.serverId = serverId; return this; }
    public ITXOrderEntity setServerName(String serverName) { this.serverName = serverName; return this; }
    public ITXOrderEntity setProductValue(String productValue) { this.productValue = productValue; return this; }
    public ITXOrderEntity setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; return this; }
    public ITXOrderEntity setPayFrom(String payFrom) { this.payFrom = payFrom; return this; }
    public ITXOrderEntity setCustom(String custom) { this.custom = custom; return this; }
    public ITXOrderEntity setCurrency(String currency) { this.currency = currency; return this; }

    public String getTradeNo() { return tradeNo; }
    public String getRoleName() { return roleName; }
    public int getMoney() { return money; }
    public String getRoleId() { return roleId; }
    public String getProductName() { return productName; }
    public String getRoleLevel() { return roleLevel; }
    public String getServerId() { return serverId; }
    public String getServerName() { return serverName; }
    public String getProductValue() { return productValue; }
    public String getNotifyUrl() { return notifyUrl; }
    public String getPayFrom() { return payFrom; }
    public String getCustom() { return custom; }
    public String getCurrency() { return currency; }
}
