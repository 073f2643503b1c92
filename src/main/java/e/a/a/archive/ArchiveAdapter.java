/*
 * Shows a list of ArchiveItem records in a RecyclerView, one item_archive row each with title and
 * date. Each bind attaches a tap listener that plays the item and a long-press listener that opens
 * an edit/delete menu. Both listeners keep this adapter so they can reach the activity.
 */
package e.a.a.archive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import e.a.a.model.ArchiveItem;

import ir.elmevex.videoencryption.Act_Archive;
import ir.elmevex.videoencryption.R;

import java.util.ArrayList;

public class ArchiveAdapter extends RecyclerView.Adapter {
    public Act_Archive activity;
    public ArrayList<ArchiveItem> items;

    public ArchiveAdapter(Act_Archive activity, ArrayList<ArchiveItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.item_archive, parent, false);
        return new ArchiveViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArchiveViewHolder viewHolder = (ArchiveViewHolder) holder;
        // Listeners are recreated on every bind, so a recycled row always acts on the item now
        // shown at its position.
        ArchiveItem item = items.get(position);
        viewHolder.dateView.setText(item.date);

        viewHolder.titleView.setText(item.title);
        viewHolder.itemView.setOnClickListener(new ArchiveItemClickListener(this, item));
        viewHolder.itemView.setOnLongClickListener(new ArchiveLongClickListener(this, item));

    }
    @Override
    public int getItemCount() {
        // A null list is treated as empty, showing zero rows.
        return items == null ? 0 : items.size();
    }

    class ArchiveViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, dateView;
        public ArchiveViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.txt_title);
            dateView = view.findViewById(R.id.txt_date);

        }
    }
}
