/*
 * Click listener that hands the clicked view to handleBackClick, which checks the view's id.
 */
package jp.co.telladex.prankhouse;

import android.view.View;

final class HowToPlayBackListener implements View.OnClickListener {
	private HowToPlay howToPlay;

	HowToPlayBackListener(HowToPlay howToPlay) {
		this.howToPlay = howToPlay;
	}

	@Override
	public final void onClick(View v) {
		howToPlay.handleBackClick(v);
	}
}
