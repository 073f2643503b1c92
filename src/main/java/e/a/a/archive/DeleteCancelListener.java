/*
 * Closes the delete confirmation when the user answers no; nothing is deleted.
 */
package e.a.a.archive;

import android.content.DialogInterface;

public class DeleteCancelListener implements DialogInterface.OnClickListener {
    public DeleteCancelListener(ArchiveMenuListener owner) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
