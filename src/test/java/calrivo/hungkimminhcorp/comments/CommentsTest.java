/*
 * Drives CommentFacebookActivity and its reply screen against the stub ApiServer loaded with
 * comments.json, with customer 7 signed in. Book 1's comments and their replies show in one list,
 * likes toggle both the count and the icon, and the reply link opens the child screen. A rebound
 * row gets its avatar reset, and a like that fails or is refused leaves the row as it was. The
 * subclass @Before runs after the base class's startServer, so the server is already up.
 */
package calrivo.hungkimminhcorp.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.ServerTestBase;
import calrivo.hungkimminhcorp.utils.Utilities;
import stubs.ApiServer;

public class CommentsTest extends ServerTestBase {

    @Before
    public void logIn() {
        // The screens read the signed-in id from Utilities preferences, so it must be stored
        // before any activity is built.
        new Utilities(RuntimeEnvironment.getApplication()).setCustomerID("7");
    }

    /**
     * Waits until the adapter holds the expected number of rows, since comments load on another
     * thread. It then measures and lays out at a fixed 480×2000, because RecyclerView only creates
     * view holders during layout and findViewHolderForAdapterPosition returns null until then.
     */
    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Throws NullPointerException if the row has not been laid out, which is why callers go
        // through list or likeAndWait first.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void likeAndWait(RecyclerView list, int row, String shown) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgLike).performClick();
        // Lays out again inside the wait, because a row that changed after the server answered is
        // only rebound on the next layout.
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return shown.equals(text(list, row, R.id.txt4));
        });
    }

    private static int icon(RecyclerView list, int row) {
        ImageView like = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgLike);
        // getCreatedFromResId tells which drawable resource the icon was loaded from, so the
        // filled and outline states can be told apart.
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookCommentsShowWithRepliesAndLikesChangeCountAndIcon() {
        // BOOK_ID 1 selects that book's comments in comments.json.
        Activity activity = Robolectric.buildActivity(CommentFacebookActivity.class, new Intent().putExtra("BOOK_ID", 1)).setup().get();
        // Four rows: two top-level comments, with the first one's two replies listed right after
        // it.
        RecyclerView list = list(activity, 4);
        assertEquals("Lan", text(list, 0, R.id.txt1));
        // A count is shown in front of the word, while a count of zero shows the bare word, as row
        // 3 does.
        assertEquals("2 Like", text(list, 0, R.id.txt4));
        assertEquals("2 Reply", text(list, 0, R.id.txt5));
        // The date is relative to the current time, so only its wording is checked.
        assertTrue(text(list, 0, R.id.txt3).endsWith(" days ago"));
        assertEquals("Minh", text(list, 1, R.id.txt1));
        assertEquals("Me too.", text(list, 2, R.id.txt2));
        assertEquals("Tuan", text(list, 3, R.id.txt1));
        assertEquals("Like", text(list, 3, R.id.txt4));
        assertEquals("Reply", text(list, 3, R.id.txt5));

        // the second comment stands below the first one's replies
        likeAndWait(list, 3, "1 Like");
        // Liking a comment with no likes gives "1 Like" and the filled icon, and liking again
        // undoes both.
        assertEquals(R.drawable.ic_like_fill, icon(list, 3));
        likeAndWait(list, 3, "Like");
        assertEquals(R.drawable.ic_like_outline, icon(list, 3));
    }

    @Test
    public void replyLinkOpensTheCommentsRepliesWhichCanBeLiked() throws Exception {
        Activity activity = Robolectric.buildActivity(CommentFacebookActivity.class, new Intent().putExtra("BOOK_ID", 1)).setup().get();
        // txt5 is the "Reply" text, and clicking it opens the comment's replies.
        list(activity, 4).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt5).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentFacebookActivityChild.class.getName(), intent.getComponent().getClassName());

        Activity child = Robolectric.buildActivity(CommentFacebookActivityChild.class, intent).setup().get();
        // The reply screen's title is the author of the parent comment.
        assertEquals("Lan", child.getTitle().toString());
        RecyclerView replies = list(child, 2);
        assertEquals("Minh", text(replies, 0, R.id.txt1));
        // The reply row hides linear4, the part that a top-level comment row shows.
        assertEquals(View.GONE, replies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear4).getVisibility());
        assertEquals("1 Like", text(replies, 1, R.id.txt4));
        // This reply already had one like, so a like from this customer makes two.
        likeAndWait(replies, 1, "2 Like");
        assertEquals(R.drawable.ic_like_fill, icon(replies, 1));

        // a row that showed someone's avatar, bound again to a reply whose writer has none
        RecyclerView.ViewHolder row = replies.findViewHolderForAdapterPosition(0);
        ImageView avatar = row.itemView.findViewById(R.id.img1);
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        // Rebinding row 0 must set the avatar to icon_no_image and not keep the red drawable left
        // in the reused view.
        replies.getAdapter().bindViewHolder(row, 0);
        assertEquals(R.drawable.icon_no_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Puts a spy in the stub server's place that answers a body that is not JSON, so the next
        // like fails.
        answerWith("Bad gateway");
        row.itemView.findViewById(R.id.imgLike).performClick();
        // The failure changes nothing on screen, so settle waits for the request and runs the
        // looper for a while instead of waiting on a condition.
        settle();
        // The failed like must not leave a raised count behind.
        assertEquals("Like", text(replies, 0, R.id.txt4));
    }

    @Test
    public void refusedLikeShowsTheServersMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(CommentFacebookActivity.class, new Intent().putExtra("BOOK_ID", 1)).setup().get();
        RecyclerView list = list(activity, 4);
        // the server no longer knows the comment
        server.stop();
        Path empty = Files.createTempFile("comments", ".json");
        Files.writeString(empty, "[]");
        // Restarts the stub with an empty comment list, so the server no longer finds the comment.
        server = new ApiServer(empty);
        // txt4, the like count text, also triggers a like, not just the icon.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txt4).performClick();
        // The toast shows the server's message word for word.
        waitFor(() -> "Unknown comment".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Like", text(list, 3, R.id.txt4));
    }
}
