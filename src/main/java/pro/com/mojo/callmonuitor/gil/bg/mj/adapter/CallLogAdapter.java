/*
 * Binds a list of ContactInfo records to list_row views for the call and SMS pages, reusing
 * ContactAdapter.RowHolder. The constructor fixes the unit label from the kind once. Each bound
 * row shows the name over the number and the total from getEmail followed by that unit, with the
 * remove button hidden. Tapping a row starts DetailsUI with the unit, name, number and total as
 * extras.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.ContactInfo;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.DetailsUI;

/**
 * Rows of ContactInfo: name and number, with the total carried in email. Kind 2 rows are SMS
 * counts, any other kind call minutes. A click opens DetailsUI for that number.
 */
public class CallLogAdapter extends RecyclerView.Adapter<ContactAdapter.RowHolder> {

    private final Context context;
    private final ArrayList records;
    /**
     * "SMS" for kind 2 and "min" for any other kind; it serves both as the row label and as the
     * "id" extra, and LoadDetailsTask reads the call store only when it equals "min".
     */
    private final String unit;

    public CallLogAdapter(Context context, ArrayList records, int kind) {
        this.context = context;
        this.records = records;
        this.unit = kind == 2 ? "SMS" : "min";
    }

    @Override
    public ContactAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactAdapter.RowHolder(LayoutInflater.from(context).inflate(R.layout.list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactAdapter.RowHolder holder, int position) {
        final ContactInfo record = (ContactInfo) records.get(position);
        holder.name.setText(record.getName() + "\n" + record.getPhone());
        holder.value.setText(record.getEmail() + " " + unit);
        // Hidden on every bind because the layout is shared with ContactAdapter's removable lists;
        // rows here never offer removal.
        holder.remove.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the bound record, not the position, so the extras match
                // this row; a rebind replaces the listener with one for the new record.
                context.startActivity(new Intent(context, DetailsUI.class).putExtra("id", unit)
                        .putExtra("name_id", record.getName()).putExtra("num_id", record.getPhone())
                        .putExtra("total_id", record.getEmail()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
