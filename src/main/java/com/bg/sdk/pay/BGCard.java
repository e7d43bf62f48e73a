package com.bg.sdk.pay;

/**
 * A voucher from the card list reply (Gson bean, fields named as the JSON keys).
 */
public class BGCard {
    private String id, name, money;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getMoney() { return money; }
}
