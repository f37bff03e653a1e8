package jp.co.telladex.prankhouse;

import android.view.View;

/**
 * Forwards a click to onBackToMenu when a callback is set.
 */
final class BackToMenuClickListener implements View.OnClickListener {
    private OptionView optionView;

    BackToMenuClickListener(OptionView main) {
        optionView = main;
    }

    public final void onClick(View v) {
        // The callback is read on each click, so one set after construction still applies.
        if (optionView.listener != null) {
            optionView.listener.onBackToMenu();
        }
    }
}
