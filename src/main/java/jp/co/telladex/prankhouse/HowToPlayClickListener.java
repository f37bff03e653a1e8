package jp.co.telladex.prankhouse;

import android.view.View;

/**
 * Forwards a click to onHowToPlay when a callback is set.
 */
final class HowToPlayClickListener implements View.OnClickListener {
    private OptionView optionView;

    HowToPlayClickListener(OptionView main) {
        optionView = main;
    }

    public final void onClick(View v) {
        if (optionView.listener != null) {
            optionView.listener.onHowToPlay();
        }
    }
}
