/*
 * Closes the title-edit dialog when its cancel button is pressed, leaving the item unchanged.
 */
package e.a.a.archive;

import android.content.DialogInterface;

public class CancelDismissListener implements DialogInterface.OnClickListener {
    public CancelDismissListener(ArchiveMenuListener owner) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
