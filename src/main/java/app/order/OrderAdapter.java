/*
 * Binds a JSONArray of order objects to list rows. Each row shows the order's name, address,
 * phone, deposit, type, state, id and first progress item, and shows action buttons chosen by the
 * order's state. Every button carries its row's adapter position as its view tag and forwards taps
 * with that position to a listener set by the host. The accept, call and reject listeners are
 * static, while the edit listener belongs to each instance. setOrders replaces the list and
 * appendOrders adds a page after it, and both redraw every row.
 */
package app.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.myapplication.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    public JSONArray orders;
    /**
     * Static, so one accept, call and reject listener serves every OrderAdapter. The holder is a
     * static nested class whose constructor can reach only static fields, and the latest setter
     * call on any instance replaces the listener.
     */
    public static AcceptClickListener acceptListener;
    public static CallClickListener callListener;
    public static RejectClickListener rejectListener;
    /**
     * Per instance; it is read only by the handler that onBindViewHolder attaches, and that
     * handler can reach instance state.
     */
    public EditClickListener editListener;
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView orderId;
        public TextView name;
        public TextView address;
        public TextView telephone;
        public TextView deposit;
        public TextView type;
        public TextView state;
        public TextView progress;
        public Button acceptButton;
        public Button rejectButton;
        public TextView telButton;
        public TextView grabButton;
        /**
         * Looks up every child view once per inflated row and wires the three buttons whose
         * handlers need no row data. Each handler reads the position back from the button's tag,
         * which onBindViewHolder writes, and unboxes the stored Integer with the int cast.
         */
        public OrderViewHolder(View view) {
            super(view);
            orderId = view.findViewById(R.id.order_id);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
            telephone = view.findViewById(R.id.telphone);
            deposit = view.findViewById(R.id.dingjin);
            type = view.findViewById(R.id.type);
            state = view.findViewById(R.id.state);
            progress = view.findViewById(R.id.prog);
            telButton = view.findViewById(R.id.tel_btn);
            grabButton = view.findViewById(R.id.jiedan_btn);
            // 接单、拒绝按钮使用静态监听器
            acceptButton = view.findViewById(R.id.jiedan1_btn);
            rejectButton = view.findViewById(R.id.jujue);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptListener.onClick(v, (int) v.getTag());
                }
            });
            telButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    System.out.println(v.getTag());
                    callListener.onClick(v, (int) v.getTag());
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick (View v){
                rejectListener.onClick(v, (int) v.getTag());
            }
            });
        }
    }
    public OrderAdapter(JSONArray orders) {
        this.orders = orders;
    }
    // 拨打电话
    public interface CallClickListener {
        void onClick(View v, int position);
    }
    // 修改费用
    public interface EditClickListener {
        void onClick(View v, int position);
    }
    // 接单
    public interface AcceptClickListener {
        void onClick(View v, int position);
    }
    // 拒绝接单
    public interface RejectClickListener {
        void onClick(View v, int position);
    }
    /**
     * Writes a static field, so the new listener applies to every adapter, not just this one; the
     * accept and reject setters below do the same.
     */
    public void setCallListener(CallClickListener listener) {
        this.callListener = listener;
    }
    public void setEditListener(EditClickListener listener) {
        this.editListener = listener;
    }
    public void setAcceptListener(AcceptClickListener listener) {
        this.acceptListener = listener;
    }
    public void setRejectListener(RejectClickListener listener) {
        this.rejectListener = listener;
    }
    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own layout params are applied.
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderlist, parent, false);
        return new OrderViewHolder(holderView);
    }
    /**
     * Replaces the list outright and redraws every row, unlike appendOrders, which keeps the old
     * items.
     */
    public void setOrders(JSONArray orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        try {
            holder.name.setText(orders.getJSONObject(position).getString("name"));
            holder.address.setText("地址 : "+orders.getJSONObject(position).getString("address"));
            holder.telephone.setText("电话 : "+orders.getJSONObject(position).getString("telphone"));
            holder.type.setText(orders.getJSONObject(position).getString("type"));
            holder.state.setText(orders.getJSONObject(position).getString("state"));
            holder.deposit.setText("定金 : "+orders.getJSONObject(position).getString("pre_money")+"元");
            holder.orderId.setText(orders.getJSONObject(position).getString("id"));
            // Only state 待接单 shows and enables accept and reject and hides the fee button. Every
            // other state hides accept and reject and shows the fee button, labelled 修改费用 for 待收费用
            // and 设置费用 otherwise.
            if(orders.getJSONObject(position).getString("state").equals("待接单")){
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.rejectButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setEnabled(true);
                holder.rejectButton.setEnabled(true);
                holder.grabButton.setVisibility(View.GONE);
            }else {
                holder.acceptButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
                if(orders.getJSONObject(position).getString("state").equals("待收费用")){
                    holder.grabButton.setText("修改费用");
                    // Overwrites the state text set above to add the final amount. optString gives
                    // an empty amount instead of throwing when end_money is missing; end_money 200
                    // shows 待收费用：200元.
                    holder.state.setText(orders.getJSONObject(position).getString("state")+"："+orders.getJSONObject(position).optString("end_money")+"元");
                }else{
                    holder.grabButton.setText("设置费用");
                }
                holder.grabButton.setVisibility(View.VISIBLE);
            }
            //进度 项目
            String prog = orders.getJSONObject(position).getString("prog");
            // prog is a string holding a JSON array. Only element 0 is shown; an empty array
            // shows none.
            JSONArray array = new JSONArray(prog);
            // For prog holding one object whose detail_prog is X, the line reads 项目 : X. An
            // element without detail_prog throws and ends the bind.
            holder.progress.setText("项目 : "+(array.length()>0?array.getJSONObject(0).getString("detail_prog"):""));
            // The tag holds the position at bind time, and every click handler passes it on to its
            // listener; rebinding after notifyDataSetChanged writes the new position.
            holder.telButton.setTag(position);
          holder.grabButton.setTag(position);
            holder.acceptButton.setTag(position);
            holder.rejectButton.setTag(position);
            //修改金额
            holder.grabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editListener.onClick(v, (int) v.getTag());
                }
            });
            //拒绝接单
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectListener.onClick(v, (int) v.getTag());
                }
            });
        } catch (Exception e) {

            System.out.println("-----"+e);

        }
    }
    /**
     * Builds the new list as text: it joins the JSON of each existing object and then each new one
     * into one array literal and parses it, giving a new JSONArray with the old items first. With
     * existing [A,B] and new [C], it builds "A,B" + "," + "C" and parses "[A,B,C]"; two empty
     * arrays give "[]". Each element must be a JSONObject or the cast throws. On any failure the
     * method returns before orders is reassigned and without notifying.
     */
    public void appendOrders(JSONArray orders) {
        try {
            int size1 = this.orders.length();
            StringBuffer str = new StringBuffer();
            for (int i = 0; i < size1; i++) {
                JSONObject obj = (JSONObject) this.orders.get(i);
                if (i == size1 - 1) {
                    str.append(obj.toString());
                } else {
                    str.append(obj.toString()).append(",");
                }
            }
            int size2 = orders.length();
            // The separator is added only when both hold items.
            if (size1 > 0 && size2 > 0) {
                str.append(",");
            }
            for (int i = 0; i < size2; i++) {
                JSONObject obj = (JSONObject) orders.get(i);
                if (i == size2 - 1) {
                    str.append(obj.toString());
                } else {
                    str.append(obj.toString()).append(",");
                }
            }
            str.insert(0, "[").append("]");
            this.orders = new JSONArray(str.toString());
            notifyDataSetChanged();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Override
    public int getItemCount() {
        // orders must be non-null here, so the constructor needs an array, even an empty one.
        return orders.length();
    }
}
