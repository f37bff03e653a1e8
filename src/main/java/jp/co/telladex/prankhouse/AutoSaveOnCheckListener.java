package jp.co.telladex.prankhouse;

import android.widget.CompoundButton;

/**
 * Turning the auto-save radio on writes mode 1 only if auto-save is off. Unchecking does nothing.
 */
final class AutoSaveOnCheckListener implements CompoundButton.OnCheckedChangeListener {
	private OptionView optionView;

	AutoSaveOnCheckListener(OptionView optionView) {
		this.optionView = optionView;
	}

	public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Mode 1 is written only on an off-to-on change; with no mode saved yet auto-save already
		// reads as on, so nothing is written.
		if(isChecked == true && PrankHouse.isAutoSaveOn(this.optionView.getContext()) != true) {
			// 既に保存されている場合は何もしない
			PrankHouse.saveAutoSaveMode(this.optionView.getContext(), 1);
		}		
	}
}
