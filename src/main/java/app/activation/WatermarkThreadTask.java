/*
 * Runs on a background thread and only hands a new WatermarkUpdater to the player's UI thread.
 * That is where its view changes and Handlers must run.
 */
package app.activation;

public class WatermarkThreadTask implements Runnable {
    public final WatermarkLayoutListener layoutListener;

    public WatermarkThreadTask(WatermarkLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void run() {
        layoutListener.player.runOnUiThread(new WatermarkUpdater(this));
    }
}
