/*
 * Shows a two-level comment thread in a sectioned RecyclerView. Each top-level NewsCommentModel in
 * listItems is a section header, and the entries in its getChilds() list are the rows beneath it.
 * Tapping a header's reply text opens CommentFacebookActivityChild for that comment, and tapping
 * the like icon or its count sends a like or unlike POST. parseJson then writes the liked flag and
 * count back into listItems and redraws. The list passed to the constructor is held by reference,
 * so the caller and this adapter share it.
 */
package calrivo.hungkimminhcorp.comments;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.DrawableTypeRequest;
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

public class CommentAdapterSectionAsFacebook extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private List<NewsCommentModel> listItems;
    private Context context;
    private int width = 0, widthSmall = 0;
    private int bookId = 0;
    /**
     * Request headers are read once in the constructor and reused for every like request.
     */
    private final Map<String, String> headers;

    /**
     * Replaces the backing list without notifying, so the caller has to trigger a redraw
     * afterwards.
     */
    public void setListItems(ArrayList<NewsCommentModel> list) {
        this.listItems = list;
    }

    public void addListItems(ArrayList<NewsCommentModel> list) {
        listItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inserts at a section index, which must lie between 0 and the list size or List.add throws.
     * The full notifyDataSetChanged already covers the notifyItemChanged that follows it.
     */
    public void addItem(NewsCommentModel item, final int position) {
        if (item != null) {
            listItems.add(position, item);
            notifyDataSetChanged();
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the first section whose comment id equals the new item's; notifyDataSetChanged runs
     * even when no id matches.
     */
    public void updateItem(NewsCommentModel item) {
        if (item != null) {
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getCommentId() == item.getCommentId()) {
                    listItems.set(i, item);
                    notifyItemChanged(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Only the stored reply count changes; the children list, and so the number of rows under the
     * section, stays as it was.
     */
    public void updateItem(long commentId, int replyCount) {
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getCommentId() == commentId) {
                listItems.get(i).setReplyCount(replyCount);
                notifyItemChanged(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public CommentAdapterSectionAsFacebook(List<NewsCommentModel> listItems, Context context, int bookId) {
        this.listItems = listItems;
        this.context = context;
        this.bookId = bookId;
        headers = MyUtils.getHeader(context);
        width = context.getResources().getDimensionPixelOffset(R.dimen.avatar_size_medium);
        widthSmall = context.getResources().getDimensionPixelOffset(R.dimen.avatar_size_small);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(viewType == VIEW_TYPE_HEADER ? R.layout.activity_comment_row_1 : R.layout.activity_comment_row_1_child, parent, false);
        // The library's VIEW_TYPE_HEADER decides the layout and holder; every other view type gets
        // the child layout and MyViewHolderItem.
        return viewType == VIEW_TYPE_HEADER ? new MyViewHolderSection(v) : new MyViewHolderItem(v);
    }

    @Override
    public int getSectionCount() {
        return listItems.size();
    }

    /**
     * Rows per section come from the loaded children list, not from getReplyCount().
     */
    @Override
    public int getItemCount(int section) {
        return listItems.get(section).getChilds().size();
    }

    /**
     * Counts sections plus their reported reply counts, whether or not those replies are loaded
     * into getChilds(). For example, two comments with reply counts 3 and 0 give 2 + 3 = 5.
     */
    public int getItemParentAndChild() {
        int count = getSectionCount();
        for (int i = 0; i < getSectionCount(); i++) {
            count += listItems.get(i).getReplyCount();
        }
        return count;
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder header, final int position) {
        // For headers the position argument is the section index, so it indexes listItems
        // directly.
        final NewsCommentModel item = listItems.get(position);
        final MyViewHolderSection viewHolder = (MyViewHolderSection) header;
        if (!TextUtils.isEmpty(item.getCustomerAvatar())) {
            Glide.with(context).load(item.getCustomerAvatar())
                    .override(width, width).centerCrop()
                    .placeholder(R.drawable.icon_no_image)
                    .into(viewHolder.img1);
        } else {
            // Clearing the pending Glide load stops a recycled row from later receiving an earlier
            // comment's avatar over the placeholder.
            Glide.clear(viewHolder.img1);
            viewHolder.img1.setImageResource(R.drawable.icon_no_image);
        }
        viewHolder.txt1.setText(item.getCustomerName());
        viewHolder.txt2.setText(item.getMessage());
        // The create date string is converted to milliseconds and shown as a relative time.
        long createMs = MyUtils.getLongDate(item.getCreateDate());
        viewHolder.txt3.setText(MyUtils.getTimeAgo(createMs, context));
        viewHolder.txt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentFacebookActivityChild.class);
                intent.putExtra("BOOK_ID", bookId);
                intent.putExtra("COMMENT_ID", item.getCommentId());
                intent.putExtra("COMMENT_USER", item.getCustomerName());
                context.startActivity(intent);
            }
        });
        // With replies the label is the count, a space and the reply string; for example, 4
        // replies gives "4 " followed by that string. With none, only the string is shown.
        if (item.getReplyCount() > 0) {
            viewHolder.txt5.setText(item.getReplyCount() + " " + context.getString(R.string.reply));
        } else {
            viewHolder.txt5.setText(R.string.reply);
        }
        if (item.getLikeCount() > 0) {
            viewHolder.txt4.setText(item.getLikeCount() + " " + context.getString(R.string.like));
        } else {
            viewHolder.txt4.setText(R.string.like);
        }
        if (item.isLiked()) {
            viewHolder.imgLike.setImageResource(R.drawable.ic_like_fill);
        } else {
            viewHolder.imgLike.setImageResource(R.drawable.ic_like_outline);
        }
        viewHolder.txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the like count routes through the icon's click handler, so both use one
                // toggle path.
                viewHolder.imgLike.performClick();
            }
        });

        viewHolder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request asks for the opposite of the current liked state. Position is the
                // section index fixed at bind time, and parseJson later uses it to find the item.
                updateLike(!item.isLiked(), bookId, item.getCommentId(), position);
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int section, int relativePosition, int absolutePosition) {

        // Guards the children lookup; relativePosition indexes into this section's getChilds().
        if (listItems.get(section).getChilds().size() > 0) {
            final NewsCommentModel item = listItems.get(section).getChilds().get(relativePosition);
            final MyViewHolderItem holder = (MyViewHolderItem) baseHolder;
            if (!TextUtils.isEmpty(item.getCustomerAvatar())) {
                // Child avatars use the same medium size as headers, with no_media_small as the
                // placeholder.
                Glide.with(context).load(item.getCustomerAvatar())
                        .override(width, width).centerCrop()
                        .placeholder(R.drawable.no_media_small)
                        .into(holder.img1);
            } else {
                Glide.clear(holder.img1);
                holder.img1.setImageResource(R.drawable.no_media_small);
            }
            holder.txt1.setText(item.getCustomerName());
            holder.txt2.setText(item.getMessage());
        }
    }

    public class MyViewHolderSection extends RecyclerView.ViewHolder {

        ImageView img1;
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
        ImageView imgLike;
        TextView txt5;
        LinearLayout linear1, linear2, linear3;

        public MyViewHolderSection(View itemView) {
            super(itemView);
            // The view fields are assigned nowhere else in this class, so every bind method relies
            // on this call.
            ButterKnife.bind(this, itemView);
        }
    }

    public class MyViewHolderItem extends RecyclerView.ViewHolder {

        ImageView img1;
        TextView txt1;
        TextView txt2;

        public MyViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The URL is the base constant plus two query pairs; for example, bookId 7 and commentId 42
     * append "BookId=7&CommentId=42". Without a connection nothing is sent, and
     * MyUtils.showThongBao is called instead.
     */
    private void updateLike(final boolean isLike, int bookId, long commentId, final int position) {
        if (MyUtils.checkInternetConnection(context)) {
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
                            // The AndroidNetworking callback delivers the body as a string;
                            // network and HTTP errors go to MyUtils.controlError instead.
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
            // Keeps the text from the first "{" to the last "}". With no braces the substring
            // indices are invalid, and the StringIndexOutOfBoundsException is caught below.
            strR = strR.substring(strR.indexOf("{"), strR.lastIndexOf("}") + 1);
            strR = JsonEscape.unescapeJson(strR);
            JSONObject objResult = new JSONObject(strR);
            // ErrorMessage is read before ErrorCode is checked, so a reply without it fails with
            // JSONException and changes nothing.
            String strErrorMsg = objResult.getString("ErrorMessage");
            // ErrorCode 0 marks success, and Data carries the new like count. For example,
            // {"ErrorCode":0,"ErrorMessage":"","Data":5} after a like sets liked to true and the
            // count to 5. Any other code shows ErrorMessage as a toast.
            if (objResult.has("ErrorCode") && objResult.getInt("ErrorCode") == 0) {
                if (objResult.has("Data")) {
                    try {
                        int likeCount = objResult.getInt("Data");
                        // The bounds check covers a list that shrank while the request was in
                        // flight.
                        if (position < listItems.size()) {
                            listItems.get(position).setLiked(isLiked);
                            listItems.get(position).setLikeCount(likeCount);
                            // position is the section: its row stands after the earlier sections' replies
                            notifyDataSetChanged();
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
