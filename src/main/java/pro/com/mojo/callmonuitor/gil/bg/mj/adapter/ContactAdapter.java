/*
 * Binds NameValue items to list_row views and supplies RowHolder, which CallLogAdapter also uses.
 * Each row shows the item's name and value. When removable is true, the remove button is shown,
 * and pressing it hands that row's item to the ContactPickListener; LoadCallsTask answers by
 * removing the number and reloading the list. Non-removable adapters, as in LoadDetailsTask, pass
 * a null listener and keep the button gone.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;

/**
 * Rows of a name and a value. With removable set, each row has a remove button that hands its
 * entry to the listener.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.RowHolder> {

    private final Context context;
    private final ArrayList items;
    private final boolean removable;
    private final ContactPickListener listener;

    public ContactAdapter(Context context, ArrayList items, boolean removable, ContactPickListener listener) {
        this.context = context;
        this.items = items;
        this.removable = removable;
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final NameValue item = (NameValue) items.get(position);
        holder.name.setText(item.getName());
        holder.value.setText(item.getValue());
        // Set on every bind, not once, because holders are recycled between rows.
        holder.remove.setVisibility(removable ? View.VISIBLE : View.GONE);
        // The handler is attached even when removable is false, but the button is gone then and
        // cannot be pressed, so the null listener is never reached.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactPicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, for example when LoadCallsTask's load failed and handed
        // over null.
        return items == null ? 0 : items.size();
    }

    /** The views of one row of list_row. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name, value;
        final Button remove;

        /**
         * Looks up the three child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public RowHolder(View row) {
            super(row);
            name = (TextView) row.findViewById(R.id.row_name);
            value = (TextView) row.findViewById(R.id.row_value);
            remove = (Button) row.findViewById(R.id.row_remove);
        }
    }
}
