/*
 * Binds a list of search suggestions into the row layout and holder that PoiAdapter defines. Each
 * row gets the key as its name, city plus district as its address, an empty distance, and the
 * point's coordinates as text. Taps go to the one listener given to setListener, which is called
 * without a null check, so it must be set before any row can be tapped.
 */
package app.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.galbebex.myapplication.R;

import java.util.List;

/**
 * The search suggestions, in the same row as PoiAdapter. A tap on a row reports the row, which
 * holds the name, longitude and latitude texts.
 */
public class PoiAdapter2 extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {
    public List<SuggestionResult.SuggestionInfo> suggestions;
    public PoiItemClickListener listener;

    public interface PoiItemClickListener {
        void onItemClick(View view, int position);
    }

    public PoiAdapter2(List<SuggestionResult.SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public void setListener(PoiItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PoiAdapter.PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poilist, parent, false);
        return new PoiAdapter.PoiViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(final PoiAdapter.PoiViewHolder holder, int position) {
        SuggestionResult.SuggestionInfo info = suggestions.get(position);
        holder.name.setText(info.key);
        holder.address.setText(info.city + info.district);
        // A suggestion carries no distance, so the field is set empty rather than left with the
        // inflated or recycled text.
        holder.distance.setText("");
        // info.pt is read without a null check, so every suggestion passed in must have a point.
        holder.longitude.setText(String.valueOf(info.pt.longitude));
        holder.latitude.setText(String.valueOf(info.pt.latitude));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so a row that has moved
                // since it was bound reports its current index. While a change is pending this can
                // be RecyclerView.NO_POSITION, which is -1.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }
}
