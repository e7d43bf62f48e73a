/*
 * Keeps one WebView per list position inside a FrameLayout and builds each one the first time its
 * position is shown. setDataCount must run before showView: the page array starts empty, and
 * showView ignores any position outside it. Calling setDataCount again destroys all existing pages
 * first. showing records the visible position for getShowingView, with -1 meaning none.
 */
package com.bg.sdk.usercenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bg.sdk.common.web.BGWebHelper;

/**
 * The user center's page area: one WebView page per list position, made and loaded on first show.
 */
public class BGUserCenterNavigationView extends FrameLayout {
    private WebView[] pages = new WebView[0];
    private int showing = -1;

    public BGUserCenterNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataCount(int count) {
        onDestroy();
        pages = new WebView[count];
    }

    public void showView(int position, String url) {
        if (position < 0 || position >= pages.length) {
            return;
        }
        // A page loads its URL only when it is created; a later URL for the same position is
        // ignored while that page exists.
        if (pages[position] == null) {
            WebView page = new WebView(getContext());
            BGWebHelper.setUpWebConfig(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page.loadUrl(url);
            pages[position] = page;
        }
        // Hides every other created page, so only the requested position stays visible.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
            }
        }
        showing = position;
    }

    public ShowingView getShowingView() {
        // Returns null before any page has been shown and after onDestroy.
        return showing < 0 ? null : new ShowingView(pages[showing]);
    }

    /**
     * Removes each page from the layout, destroys it and clears its slot, so a later showView
     * rebuilds the page.
     */
    public void onDestroy() {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                removeView(pages[i]);
                pages[i].destroy();
                pages[i] = null;
            }
        }
        showing = -1;
    }

    public static class ShowingView {
        private final View view;

        ShowingView(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
