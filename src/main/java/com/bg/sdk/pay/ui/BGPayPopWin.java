/*
 * Builds and shows the pay-way popup from the order and the pay settings, then turns a tap into a
 * callback on BGPayWayListener. show() inflates the layout, fills the voucher spinner and tags the
 * two pay buttons. onClick reads the tapped view's tag and the spinner position, and onDismiss
 * runs on every close. The chosen flag, set in onClick before the window is closed, is what lets
 * onDismiss tell a real choice from a cancel.
 */
package com.bg.sdk.pay.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bg.sdk.common.BGPopupWinManager;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.pay.BGCard;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayConfig;
import com.bg.sdk.pay.BGPayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay-way window: product, money, discount, an optional voucher, WeChat, Alipay and close.
 * A chosen way goes to the listener with the voucher's info (or null); closing the window in any
 * way sends payWay(null, null).
 */
public class BGPayPopWin implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Gets a pay way with the chosen voucher's info, or two nulls when the window closed without a
     * choice.
     */
    public interface BGPayWayListener {
        void payWay(String payWay, Map<String, String> cardInfo);
    }

    private final BGOrderInfo orderInfo;
    private final BGPayConfig payConfig;
    private final BGPayWayListener listener;
    private List<BGCard> cards;
    private Spinner cardSpinner;
    /**
     * Set in onClick before closePopWin is called, so that the dismiss callback sees whether a pay
     * way was picked.
     */
    private boolean chosen = false;

    public BGPayPopWin(BGOrderInfo orderInfo, BGPayConfig payConfig, BGPayWayListener listener) {
        this.orderInfo = orderInfo;
        this.payConfig = payConfig;
        this.listener = listener;
    }

    public void show() {
        Activity activity = BGSession.getMainActivity();
        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_pay_popwin"), null);
        ((TextView) view.findViewById(BGUIHelper.ID("bg_pay_product"))).setText(orderInfo.getProductName());
        ((TextView) view.findViewById(BGUIHelper.ID("bg_pay_money"))).setText("金额：" + orderInfo.getMoney());
        if (payConfig.getIsDiscount()) {
            TextView discount = view.findViewById(BGUIHelper.ID("bg_pay_discount"));
            discount.setText("折扣：" + payConfig.getDiscountValue());
            discount.setVisibility(View.VISIBLE);
        }

        // The first entry is "no voucher"; entry i is voucher i - 1.
        cards = payConfig.getCardList() == null ? new ArrayList<BGCard>() : payConfig.getCardList();
        List<String> names = new ArrayList<String>();
        names.add("不使用代金券");
        for (BGCard card : cards) {
            // Each label is the card's name followed by its money in full-width brackets; a card
            // named A worth 5 shows as A（5）.
            names.add(card.getName() + "（" + card.getMoney() + "）");
        }
        cardSpinner = view.findViewById(BGUIHelper.ID("bg_pay_card"));
        cardSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names));
        // With no vouchers the spinner is hidden but stays at position 0, so onClick sends no card
        // info.
        cardSpinner.setVisibility(cards.isEmpty() ? View.GONE : View.VISIBLE);

        // The pay way travels as the button's tag; the close control has none.
        View wx = view.findViewById(BGUIHelper.ID("bg_pay_wx"));
        wx.setTag(BGPayManager.PAY_WAY_WX);
        wx.setOnClickListener(this);
        View zfb = view.findViewById(BGUIHelper.ID("bg_pay_zfb"));
        zfb.setTag(BGPayManager.PAY_WAY_ZFB);
        zfb.setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_pay_close")).setOnClickListener(this);

        // This window is passed as the dismiss listener, which is how onDismiss gets called
        // whether the window is closed by a button or in any other way.
        BGPopupWinManager.getInstance().showPopupWindow(view, 0, 0,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER, 0.5f, true, false, 0, 0, 0, this, null);
    }

    @Override
    public void onClick(View v) {
        // Only the WeChat and Alipay buttons carry a tag. The close control yields null, so chosen
        // stays false and onDismiss reports the cancel.
        String payWay = (String) v.getTag();
        chosen = payWay != null;
        BGPopupWinManager.getInstance().closePopWin();
        if (chosen) {
            Map<String, String> cardInfo = null;
            // Position 0 means no voucher. Position 2, for example, maps to cards.get(1), and that
            // card's id is sent as card_id.
            int position = cardSpinner.getSelectedItemPosition();
            if (position > 0) {
                cardInfo = new HashMap<String, String>();
                cardInfo.put("card_id", cards.get(position - 1).getId());
            }
            listener.payWay(payWay, cardInfo);
        }
    }

    /**
     * Runs on every close: unless a pay way was chosen, the pay is cancelled.
     */
    @Override
    public void onDismiss() {
        if (!chosen) {
            listener.payWay(null, null);
        }
    }
}
