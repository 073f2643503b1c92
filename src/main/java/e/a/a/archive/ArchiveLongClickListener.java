/*
 * Handles a long press on an archive row by showing an untitled menu with edit and delete entries,
 * whose choice goes to ArchiveMenuListener.
 */
package e.a.a.archive;

import android.app.AlertDialog;
import android.view.View;

import e.a.a.model.ArchiveItem;

import ir.elmevex.videoencryption.R;

public class ArchiveLongClickListener implements View.OnLongClickListener {
    public final ArchiveAdapter adapter;
    public final ArchiveItem item;

    public ArchiveLongClickListener(ArchiveAdapter adapter, ArchiveItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
        alertDialog.setTitle(null);
        // Entry order matters: index 0 is edit and 1 is delete, as ArchiveMenuListener checks.
        alertDialog.setItems(new String[] {adapter.activity.getString(R.string.menu_edit), adapter.activity.getString(R.string.menu_delete)},new ArchiveMenuListener(this));
        AlertDialog msgDialog = alertDialog.create();
        msgDialog.show();
        // Returning true consumes the long press.
        return true;
    }
}
