package app.activation;

public class WatermarkThreadTask implements Runnable {
    public final WatermarkLayoutListener layoutState;

    public WatermarkThreadTask(WatermarkLayoutListener layoutState) {
        this.layoutState = layoutState;
    }

    @Override
    public void run() {
        // This runs on a background thread, but it only hops back to the UI thread, where views
        // may be touched.
        layoutState.player.runOnUiThread(new WatermarkUpdater(this));
    }
}
