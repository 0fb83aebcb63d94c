/*
 * Adapts the public items list to RecyclerView cards that reuse item_card with its icon hidden.
 * Callers add to items directly and nothing here calls a notify method, so items are filled before
 * the adapter is attached, as FaqFragment does.
 */
package ddt.ultra.icon.pack.fragment.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ddt.ultra.icon.pack.R;

import java.util.ArrayList;

/**
 * Title and content cards, in the order of items.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder> {
    public final ArrayList<CardItem> items = new ArrayList<>();
    private final Context context;

    public CardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
        // item_card also serves the launcher list, where the icon shows; GONE here removes it so
        // it takes no space.
        view.findViewById(R.id.icon).setVisibility(View.GONE);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).title);
        holder.content.setText(items.get(position).content);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the two text views found once per card, so binding does not search the layout again.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
        }
    }
}
