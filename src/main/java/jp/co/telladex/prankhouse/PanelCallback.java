/*
 * Receives the option panel's actions. ExitClickListener calls onExit.
 */
package jp.co.telladex.prankhouse;

public interface PanelCallback {
	void onBackToMenu();

	void onExit();
	
	void onHowToPlay();
}
