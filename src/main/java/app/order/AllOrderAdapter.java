/*
 * Reuses OrderAdapter's binding for each row, then hides four of the row's buttons. The hiding is
 * done again on every bind, so a recycled holder never shows them.
 */
package app.order;

import android.view.View;

import org.json.JSONArray;

/**
 * A worker's orders, each row as OrderAdapter shows it, without the call, accept, reject and fee
 * buttons: their listeners act on the waiting list only.
 */
public class AllOrderAdapter extends OrderAdapter {
    public AllOrderAdapter(JSONArray orders) {
        super(orders);
    }
    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // super must run first. Whatever visibility it gives these buttons is then overridden by
        // the lines below.
        super.onBindViewHolder(holder, position);
        holder.telButton.setVisibility(View.GONE);
        holder.grabButton.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.rejectButton.setVisibility(View.GONE);
    }
}
