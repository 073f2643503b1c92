/*
 * Handles a tap on an archive row by asking the adapter's activity to play the item captured when
 * the row was bound.
 */
package e.a.a.archive;

import android.view.View;

import e.a.a.model.ArchiveItem;

public class ArchiveItemClickListener implements View.OnClickListener {
    public final ArchiveAdapter adapter;
    public final ArchiveItem item;
    public ArchiveItemClickListener(ArchiveAdapter adapter, ArchiveItem item) {
        this.adapter = adapter;
        this.item = item;
    }
    @Override
    public void onClick(View v) { adapter.activity.playArchive(item);}
}
