package miuix.recyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the miuix card list (not served): an adapter whose rows fall into groups; the
 * rows of one group share a card drawn by {@link CardItemDecoration}.
 */
public abstract class CardGroupAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public CardGroupAdapter() {
        setHasStableIds();
    }

    /** The group of the row; rows next to each other with the same group share a card. */
    public abstract int getItemViewGroup(int position);

    /** Turns stable ids on; an adapter whose ids are not stable overrides this. */
    public void setHasStableIds() {
        setHasStableIds(true);
    }

    /** The card is drawn by the decoration, so a row needs nothing bound for it here. */
    @Override
    public void onBindViewHolder(VH holder, int position) {
    }
}
