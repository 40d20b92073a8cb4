/*
 * Lists comments as flat rows in a RecyclerView, reusing the header row layout with its fourth
 * linear block hidden. Each row shows avatar, name, message and like count. Tapping the like icon
 * or the count sends a like or unlike POST, and parseJson writes the returned count and liked flag
 * into listItems and redraws only that row. The list passed to the constructor is held by
 * reference, and the add and replace methods change it in place.
 */
package calrivo.hungkimminhcorp.comments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.lib_retrofix.WebServicesRetrofix;

public class CommentAdapterSimple extends RecyclerView.Adapter<CommentAdapterSimple.MyViewHolder> {
    private List<NewsCommentModel> listItems;
    private Context context;
    private int width = 0;
    private int bookId = 0;
    private final Map<String, String> headers;

    /**
     * Swaps the backing list without any notify call, so the caller must refresh the view.
     */
    public void setListItems(ArrayList<NewsCommentModel> list) {
        this.listItems = list;
    }

    public void addListItems(ArrayList<NewsCommentModel> list) {
        // The size before the append is the first inserted index. For example, 10 items plus 5 new
        // ones notify positions 10 to 14, so existing rows are not rebound.
        int mSize = listItems.size();
        listItems.addAll(list);
        notifyItemRangeInserted(mSize, list.size());
    }

    public void replaceItem(NewsCommentModel item, final int position) {
        // Only in-range positions are replaced; an out-of-range one is ignored without any notice.
        if (item != null && position < listItems.size()) {
            try {
                listItems.set(position, item);
                notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addItem(NewsCommentModel item, final int position) {
        // Position may equal the size, which appends at the end; larger values are ignored.
        if (item != null && position <= listItems.size()) {
            try {
                listItems.add(position, item);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends at the end and redraws every row.
     */
    public void addItem(NewsCommentModel item) {
        listItems.add(item);
        notifyDataSetChanged();
    }

    public CommentAdapterSimple(List<NewsCommentModel> listItems, Context context, int bookId) {
        this.listItems = listItems;
        this.context = context;
        // width has to be set here before any holder is created, because MyViewHolder sizes the
        // avatar from it.
        width = context.getResources().getDimensionPixelOffset(R.dimen.avatar_size_medium);
        this.headers = MyUtils.getHeader(context);
        this.bookId = bookId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_comment_row_1, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final NewsCommentModel item = listItems.get(position);
        // Set to GONE on every bind, so recycled rows never show that block.
        holder.linear4.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.getCustomerAvatar())) {
            Glide.with(context).load(item.getCustomerAvatar())
                    .centerCrop()
                    .override(width, width)
                    .placeholder(R.drawable.icon_no_image)
                    .into(holder.img1);
        } else {
            // Clearing the Glide target cancels any pending load, so a recycled row does not later
            // get another comment's avatar.
            Glide.clear(holder.img1);
            holder.img1.setImageResource(R.drawable.icon_no_image);
        }
        holder.txt1.setText(item.getCustomerName());
        holder.txt2.setText(item.getMessage());
        // A count of 3 shows "3 " plus the like string; zero or less shows the string alone.
        if (item.getLikeCount() > 0) {
            holder.txt4.setText(item.getLikeCount() + " " + context.getString(R.string.like));
        } else {
            holder.txt4.setText(R.string.like);
        }
        if (item.isLiked()) {
            holder.imgLike.setImageResource(R.drawable.ic_like_fill);
        } else {
            holder.imgLike.setImageResource(R.drawable.ic_like_outline);
        }

        holder.txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.imgLike.performClick();
            }
        });
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the opposite of the liked flag captured at bind time; position is the
                // adapter position that parseJson later redraws.
                updateLike(!item.isLiked(), bookId, item.getCommentId(), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img1;
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4; // like
        ImageView imgLike;
        TextView txt5;
        LinearLayout linear1, linear2, linear3, linear4;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The image view is forced to a square of the medium avatar size, matching the Glide
            // override in onBindViewHolder.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            img1.setLayoutParams(params);
            img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    private void updateLike(final boolean isLike, int bookId, long commentId, final int position) {
        if (MyUtils.checkInternetConnection(context)) {
            // Like and unlike differ only in the base URL constant; both append BookId and
            // CommentId as query pairs.
            String url = isLike ? WebServicesRetrofix.LikeNewsComment
                    + "BookId=" + bookId + "&CommentId=" + commentId :
                    WebServicesRetrofix.UnlikeNewsComment
                            + "BookId=" + bookId + "&CommentId=" + commentId;
            AndroidNetworking.post(url)
                    .addHeaders(headers)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            parseJson(response, isLike, position);
                        }

                        @Override
                        public void onError(ANError anError) {
                            MyUtils.controlError(context, anError);
                        }
                    });
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void parseJson(String strR, boolean isLiked, int position) {
        try {
            // Trims anything outside the outermost braces; a body with no braces throws
            // StringIndexOutOfBoundsException, which is caught below.
            strR = strR.substring(strR.indexOf("{"), strR.lastIndexOf("}") + 1);
            strR = JsonEscape.unescapeJson(strR);
            JSONObject objResult = new JSONObject(strR);
            // A missing ErrorMessage throws here and skips the update, even when the call
            // succeeded.
            String strErrorMsg = objResult.getString("ErrorMessage");
            // Success requires ErrorCode 0, and Data then holds the new like count. For example,
            // {"ErrorCode":0,"ErrorMessage":"","Data":2} marks the row liked with count 2. Other
            // codes show ErrorMessage as a toast.
            if (objResult.has("ErrorCode") && objResult.getInt("ErrorCode") == 0) {
                if (objResult.has("Data")) {
                    try {
                        int likeCount = objResult.getInt("Data");
                        // Guards against a list that shrank while the request was running. Here
                        // position is a direct adapter index, so only that row is notified.
                        if (position < listItems.size()) {
                            listItems.get(position).setLiked(isLiked);
                            listItems.get(position).setLikeCount(likeCount);
                            notifyItemChanged(position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MyUtils.showToast(context, strErrorMsg);
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
