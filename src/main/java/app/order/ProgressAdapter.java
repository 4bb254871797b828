/*
 * Renders a JSON array of groups as blocks. Each block shows the group's name above one inflated
 * text line per entry of its "prog" list. The lines are built during binding and not kept in the
 * holder, so each bind empties the container and builds it again. A tap reports the group and item
 * indices to the single listener, which must be set first. refresh redraws every group after the
 * caller edits the shared array.
 */
package app.order;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.myapplication.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The skill catalogue: one block per group, with one tappable line per item of the group's
 * "prog". The item whose truefalse is "oo" is shown as chosen.
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.GroupViewHolder> {
    public Context context;
    public JSONArray groups;
    public ProgressItemClickListener listener;

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupName;
        public LinearLayout items;
        public GroupViewHolder(View view) {
            super(view);
            groupName = view.findViewById(R.id.group_name);
            items = view.findViewById(R.id.group_items);
        }
    }

    public interface ProgressItemClickListener {
        void onItemClick(View itemView, int groupPosition, int itemPosition);
    }

    public ProgressAdapter(Context context, JSONArray groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setListener(ProgressItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_group, parent, false);
        return new GroupViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, final int position) {
        // Holders are recycled, so without this a reused block would keep the previous group's
        // lines and add the new ones after them.
        holder.items.removeAllViews();
        try {
            JSONObject group = groups.getJSONObject(position);
            holder.groupName.setText(group.optString("name"));
            // "prog" may hold an array or its text, so it is parsed from its text either way.
            JSONArray progs = new JSONArray(group.getString("prog"));
            for (int i = 0; i < progs.length(); i++) {
                final int itemPosition = i;
                // The line is inflated with the container as its parent so it gets that
                // container's layout params, but it is not attached here. addView below attaches
                // it.
                TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.progress_item, holder.items, false);
                item.setText(progs.getJSONObject(i).getString("detail_prog"));
                // Only a truefalse of exactly "oo" gets the colour. Every line is a fresh view, so
                // other lines keep the layout's own background and nothing has to be reset.
                if ("oo".equals(progs.getJSONObject(i).optString("truefalse"))) {
                    item.setBackgroundColor(Color.parseColor("#FFC800"));
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position and itemPosition are captured at bind time. They stay correct
                        // only while every change to groups is followed by refresh, which rebinds
                        // all blocks.
                        listener.onItemClick(v, position, itemPosition);
                    }
                });
                holder.items.addView(item);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Override
    public int getItemCount() {
        return groups.length();
    }
}
