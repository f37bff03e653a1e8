package jp.co.telladex.prankhouse;

/**
 * Refreshes the option view about once a second for as long as refreshing is set.
 */
final class OptionRefreshTask implements Runnable {
    private OptionView optionView;

    OptionRefreshTask(OptionView main) {
        optionView = main;
    }

    public final void run() {
        optionView.refresh();
        if (optionView.refreshing) {
            // Posts itself again, so setting refreshing to false stops the loop.
            optionView.handler.postDelayed(optionView.refreshTask, 1000);
        }
    }
}
