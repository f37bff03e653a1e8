/*
 * Callback that HowToPlay invokes when its back button is clicked.
 */
package jp.co.telladex.prankhouse;

public interface BackListener {
	void onBack();
}
