/*
 * Runnable that hides the EditText with the given id inside the host's g view. It does nothing if
 * no such view is found.
 */
package jp.co.telladex.prankhouse;

import android.view.View;
import android.widget.EditText;

final class HideEditTask implements Runnable {
	private GameView host;
	private final int viewId;
		
	HideEditTask(GameView host, int viewId) {
		this.host = host;
		this.viewId = viewId;
	}
		
	public final void run() {
		EditText editText = (EditText)host.g.findViewById(viewId);
		if (editText != null) {
			editText.setVisibility(View.GONE);
		}
	}
}
