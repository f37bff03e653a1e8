package jp.co.telladex.prankhouse;

/**
 * Refreshes the option view about once a second for as long as refreshScheduled is set.
 */
final class OptionRefreshTask implements Runnable {
    private OptionView optionView;

    OptionRefreshTask(OptionView main) {
        optionView = main;
    }

    public final void run() {
        optionView.updateVolumeBar();
        if (optionView.refreshScheduled) {
            // Posts itself again, so setting refreshScheduled to false stops the loop.
            optionView.handler.postDelayed(optionView.refreshTask, 1000);
        }
    }
}
