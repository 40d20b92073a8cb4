/*
 * Reuses the parent screen for the replies to one comment. The parent's onCreate calls these
 * overrides, so the replies load from GetNewsCommentChild with BookId and the COMMENT_ID extra and
 * are shown in a CommentAdapterSimple.
 */
package calrivo.hungkimminhcorp.comments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import calrivo.hungkimminhcorp.lib_retrofix.WebServicesRetrofix;

// The replies of one comment (COMMENT_ID), titled with its writer (COMMENT_USER)
public class CommentFacebookActivityChild extends CommentFacebookActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("COMMENT_USER"));
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new CommentAdapterSimple(listItems, this, bookId);
    }

    @Override
    protected String getUrl() {
        // COMMENT_ID is read as a long; when it is absent it is 0, which gives "...&CommentId=0".
        return WebServicesRetrofix.GetNewsCommentChild + "BookId=" + bookId + "&CommentId=" + getIntent().getLongExtra("COMMENT_ID", 0);
    }
}
