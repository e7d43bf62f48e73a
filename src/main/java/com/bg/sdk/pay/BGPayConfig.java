package com.bg.sdk.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay settings: the pay switch reply (Gson), then the balance, vouchers, discount and red packet
 * state the later steps add.
 */
public class BGPayConfig {
    private String swh;
    private int txb;
    private List<BGCard> cardList = new ArrayList<BGCard>();
    private boolean isDiscount;
    private String discountValue;
    private boolean red_flag;

    public String getSwh() { return swh; }
    public void setTxb(int txb) { this.txb = txb; }
    public List<BGCard> getCardList() { return cardList; }
    public void setCardList(List<BGCard> cardList) { this.cardList = cardList; }
    public boolean getIsDiscount() { return isDiscount; }
    public void setIsDiscount(boolean isDiscount) { this.isDiscount = isDiscount; }
    public String getDiscountValue() { return discountValue; }
    public void setDiscountValue(String discountValue) { this.discountValue = discountValue; }
    public void setRed_flag(boolean red_flag) { this.red_flag = red_flag; }
}
