/*
 * Shows a JSON array of withdrawal records, one row each with type, fee followed by 元, and time.
 * appendItems adds new records to the end of the same array the adapter holds and redraws the
 * list.
 */
package app.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.myapplication.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per withdrawal record: its type, amount and time.
 */
public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.WithdrawViewHolder> {
    public JSONArray records;

    public static class WithdrawViewHolder extends RecyclerView.ViewHolder {
        public TextView type;
        public TextView fee;
        public TextView time;
        public WithdrawViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.type);
            fee = view.findViewById(R.id.fee);
            time = view.findViewById(R.id.time);
        }
    }

    public WithdrawAdapter(JSONArray records) {
        this.records = records;
    }

    public void appendItems(JSONArray more) {
        for (int i = 0; i < more.length(); i++) {
            // The array is changed in place, so any caller still holding it sees the added
            // records. opt copies each entry as it is, nulls included.
            records.put(more.opt(i));
        }
        // Every row is rebound, not only the new tail.
        notifyDataSetChanged();
    }

    @Override
    public WithdrawViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.withdraw_item, parent, false);
        return new WithdrawViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(WithdrawViewHolder holder, int position) {
        // Every entry must be an object, because optJSONObject gives null otherwise and the next
        // line would throw. Missing fields show as empty text, and a missing fee shows 元 alone.
        JSONObject record = records.optJSONObject(position);
        holder.type.setText(record.optString("type"));
        holder.fee.setText(record.optString("fee") + "元");
        holder.time.setText(record.optString("time"));
    }

    @Override
    public int getItemCount() {
        return records.length();
    }
}
