/*
 * Looks up the five views of a list row once, in the constructor, so an adapter binding the row
 * reuses these references instead of searching the view tree on every bind. A view that the row's
 * layout lacks leaves its field null, so an adapter must not touch views that its rows don't have.
 */
package viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldevik.radii.R;

/**
 * One row of layout/list_item_new, shared by the watch-side settings lists. Each adapter shows
 * the views its rows need and hides the rest.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public Switch toggle;
    public ImageView icon;
    public ImageView chevron;
    public View divider;

    public ItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        toggle = itemView.findViewById(R.id.toggle);
        icon = itemView.findViewById(R.id.icon);
        chevron = itemView.findViewById(R.id.chevron);
        divider = itemView.findViewById(R.id.divider);
    }
}
