/*
 * Saves the edited title when the confirm button is pressed: the item is changed in place, written
 * through ArchiveUtils, and the activity's list is reloaded.
 */
package e.a.a.archive;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.storage.ArchiveUtils;

import ir.elmevex.videoencryption.R;

public class TitleEditListener implements DialogInterface.OnClickListener {
    public final ArchiveMenuListener owner;
    public final AppCompatEditText titleField;

    public TitleEditListener(ArchiveMenuListener owner, AppCompatEditText field) {
        this.owner = owner;
        this.titleField = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty title is rejected with a short toast and nothing is saved.
        if (titleField.getText().toString().isEmpty()) {
            Toast.makeText(owner.parent.adapter.activity, R.string.enter_archive_title, Toast.LENGTH_SHORT).show();
            return;
        }
        // The item is modified before updateArchive, which receives it with the new title.
        owner.parent.item.title = titleField.getText().toString();
        ArchiveUtils.updateArchive(owner.parent.adapter.activity, owner.parent.item);
        owner.parent.adapter.activity.loadArchives();
    }
}
