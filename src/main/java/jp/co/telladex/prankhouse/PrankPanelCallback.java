package jp.co.telladex.prankhouse;

import android.view.View;

/**
 * PanelCallbackの実装
 */
final class PrankPanelCallback implements PanelCallback {
    /**
     * Turns option panel events into game state changes.
     */
    private PrankHouse house;

    PrankPanelCallback(PrankHouse main) {
        house = main;
    }

    /* (非 Javadoc)
     * @see jp.co.telladex.prankhouse.PanelCallback#onHowToPlay()
     */
    @Override
    public final void onHowToPlay() {
        // Leaving edit mode before showHowToPlay, so the how-to-play view opens with input handling
        // back in normal mode.
        house.inEditMode = false;
        house.showHowToPlay();
    }

    /* (非 Javadoc)
     * @see jp.co.telladex.prankhouse.PanelCallback#onExit()
     */
    @Override
    public final void onExit() {
        house.inEditMode = false;
        house.optionView.setVisibility(View.INVISIBLE);
    }

    /* (非 Javadoc)
     * @see jp.co.telladex.prankhouse.PanelCallback#onBackToMenu()
     */
    @Override
    public final void onBackToMenu() {
        // The game is restarted before the panel is hidden.
        house.startNewGame();
        house.optionView.setVisibility(View.INVISIBLE);
    }
}
