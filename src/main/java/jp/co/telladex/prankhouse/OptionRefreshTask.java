package jp.co.telladex.prankhouse;

/**
 * Refreshes the option view about once a second for as long as autoHideScheduled is set.
 */
final class OptionRefreshTask implements Runnable {
    private OptionView optionView;

    OptionRefreshTask(OptionView main) {
        optionView = main;
    }

    public final void run() {
        optionView.updateVolumeBar();
        if (optionView.autoHideScheduled) {
            // Posts itself again, so setting autoHideScheduled to false stops the loop.
            optionView.handler.postDelayed(optionView.autoHideTask, 1000);
        }
    }
}
