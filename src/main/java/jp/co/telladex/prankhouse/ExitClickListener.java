/*
 * Passes a click on the option panel's exit item to the panel callback's onExit, if a callback is
 * set.
 */
package jp.co.telladex.prankhouse;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	private OptionView optionView;

	ExitClickListener(OptionView optionView) {
		this.optionView = optionView;
	}

	public final void onClick(View view) {
		if(optionView.listener != null) {
			optionView.listener.onExit();
		}
	}
}
