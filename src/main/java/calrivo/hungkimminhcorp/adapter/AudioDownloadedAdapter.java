/*
 * Shows a list of downloaded audio titles in a RecyclerView and reports taps, by adapter position,
 * to an optional listener. The constructor keeps the caller's list itself, not a copy. Because of
 * that, removeMore() and changes made elsewhere both alter what is shown, and after either the
 * caller must notify the adapter. When a row is bound, the one whose position equals
 * Cache.PosClickListPageAudioBook gets the accent color.
 */
package calrivo.hungkimminhcorp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.model.AudioDownloadModel;
import calrivo.hungkimminhcorp.utils.Cache;

public class AudioDownloadedAdapter extends RecyclerView.Adapter<AudioDownloadedAdapter.MyViewHolder> {
    private ArrayList<AudioDownloadModel> listItems;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public interface OnItemClickedListener {
        void onItemClick(Integer position);
    }

    public AudioDownloadedAdapter(ArrayList<AudioDownloadModel> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    // Drops the items whose file no longer exists
    public void removeMore() {
        // Walks backward so that a removal never shifts an index still to be checked; with three
        // items whose first and last files are gone, i=2 and i=0 are removed and one item is left.
        // It does not notify observers.
        for (int i = listItems.size() - 1; i >= 0; i--) {
            if (!new File(listItems.get(i).getAudioLink()).exists()) {
                listItems.remove(i);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_downloaded, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtTitle.setText(listItems.get(position).getTitle());
        // the audio that plays stands out
        holder.txtTitle.setTextColor(ContextCompat.getColor(context,
                position == Cache.PosClickListPageAudioBook ? R.color.colorAccent : R.color.textPrimary));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) {
                    // Reads the position at click time rather than the bound one, so it stays
                    // right after moves; it can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed.
                    onItemClickedListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }
}
