/*
 * Holds one comment as Gson fills it from the server's Data array. The field names match the JSON
 * keys, so renaming a field stops it from being filled. The like count, the liked state and the
 * reply count have setters so they can be changed in place; the other fields are read-only.
 */
package calrivo.hungkimminhcorp.comments;

import java.util.ArrayList;

public class NewsCommentModel {
    private long CommentId;
    private String CustomerName;
    private String CustomerAvatar;
    private String Message;
    private String CreateDate;
    private int LikeCount;
    private boolean IsLiked;
    private int ReplyCount;
    // its replies
    private ArrayList<NewsCommentModel> Childs = new ArrayList<>();

    public long getCommentId() {
        return CommentId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getCustomerAvatar() {
        return CustomerAvatar;
    }

    public String getMessage() {
        return Message;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public int getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(int likeCount) {
        LikeCount = likeCount;
    }

    public boolean isLiked() {
        return IsLiked;
    }

    public void setLiked(boolean liked) {
        IsLiked = liked;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int replyCount) {
        ReplyCount = replyCount;
    }

    /**
     * Returns the list itself, so changes made through it change this comment.
     */
    public ArrayList<NewsCommentModel> getChilds() {
        return Childs;
    }
}
