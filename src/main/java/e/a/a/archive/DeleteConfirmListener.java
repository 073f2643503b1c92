/*
 * On a confirmed delete, removes the item's row from the archives table by id, closes the dialog
 * and reloads the activity's list.
 */
package e.a.a.archive;

import android.content.DialogInterface;

import app.storage.ArchiveUtils;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ArchiveMenuListener owner;
    public DeleteConfirmListener(ArchiveMenuListener owner) { this.owner = owner;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] params = new String[]{String.valueOf(owner.parent.item.archiveId)};
        // Opens the database on demand; if that fails, the delete is skipped but the list still
        // reloads.
        if (ArchiveUtils.database == null)
            ArchiveUtils.openDatabase(owner.parent.adapter.activity);
        if (ArchiveUtils.database != null)
            ArchiveUtils.database.delete("archives","id=?", params);

        dialog.dismiss();
        owner.parent.adapter.activity.loadArchives();
    }
}
