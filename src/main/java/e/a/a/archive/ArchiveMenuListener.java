/*
 * Reacts to the edit/delete menu choice by opening a second dialog: either a title editor filled
 * with the item's current title, or a yes/no delete confirmation. Both dialogs are non-cancelable,
 * so only their buttons close them, and their listeners keep this object to reach the item and the
 * activity.
 */
package e.a.a.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import ir.elmevex.videoencryption.R;

public class ArchiveMenuListener implements DialogInterface.OnClickListener {

    public final ArchiveLongClickListener parent;
    public ArchiveMenuListener(ArchiveLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            String title = parent.item.title;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent.adapter.activity);
            alertDialog.setTitle(R.string.menu_edit);
            View view = parent.adapter.activity.getLayoutInflater().inflate(R.layout.dialog_archive_title, null);
            AppCompatEditText titleField = view.findViewById(R.id.et_title);
            titleField.setText(title);
            // Places the cursor after the last character, e.g. at 5 for a five-letter title, so
            // typing appends.
            titleField.setSelection(title.length());
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.register, new TitleEditListener(this, titleField));
            alertDialog.setNegativeButton(R.string.cancel, new CancelDismissListener(this));
            alertDialog.show();

            // Returns so an edit choice never falls through to the delete check.
            return;
        }

        // Any index other than 0 or 1 opens nothing.
        if (which == 1 ) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent.adapter.activity);
            alertDialog.setTitle(R.string.menu_delete);
            alertDialog.setMessage(R.string.R_U_sure_delete);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
            alertDialog.setNegativeButton(R.string.no, new DeleteCancelListener(this));
            alertDialog.show();
        }

    }
}
