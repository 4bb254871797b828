/*
 * Shows a JSON array of skill objects, with prog_name on each row. Row taps and delete taps go to
 * two separate listeners, each given the adapter position. updateData replaces the array outright
 * and redraws every row. Both listeners are called without a null check, so each must be set
 * before its control can be tapped.
 */
package app.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.myapplication.R;

import org.json.JSONArray;

/**
 * One row per skill, showing its prog_name, with a delete control.
 */
public class ProgAdapter extends RecyclerView.Adapter<ProgAdapter.ProgViewHolder> {
    public JSONArray progs;
    public OnItemClickListener itemClickListener;
    public OnDeleteClickListener deleteClickListener;

    public static class ProgViewHolder extends RecyclerView.ViewHolder {
        public TextView progName;
        public TextView deleteButton;
        public ProgViewHolder(View view) {
            super(view);
            progName = view.findViewById(R.id.prog_name);
            deleteButton = view.findViewById(R.id.del_prog);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position);
    }

    public ProgAdapter(JSONArray progs) {
        this.progs = progs;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    /**
     * The old array is dropped, not merged. notifyDataSetChanged rebinds every visible row.
     */
    public void updateData(JSONArray progs) {
        this.progs = progs;
        notifyDataSetChanged();
    }

    @Override
    public ProgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progitem, parent, false);
        return new ProgViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(final ProgViewHolder holder, int position) {
        // optJSONObject returns null for an entry that is not an object, and optString would then
        // throw, so every entry must be an object. A missing prog_name shows as empty text.
        holder.progName.setText(progs.optJSONObject(position).optString("prog_name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it matches the current array as long as
                // every change has been announced to the adapter.
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same tap-time position as the row click. The adapter itself never
                // removes the row, so that is left to the delete listener.
                deleteClickListener.onDeleteClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the live array. Editing it directly without a notify call leaves the
        // shown rows out of step with it.
        return progs.length();
    }
}
