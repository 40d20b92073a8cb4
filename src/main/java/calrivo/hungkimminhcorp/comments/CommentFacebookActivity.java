/*
 * Shows a book's comments in a RecyclerView filled by one POST to the server. onCreate reads
 * BOOK_ID, builds the adapter through createAdapter() and then calls loadComments(). That call
 * posts to getUrl() with the CustomerId header, cuts the reply down to its JSON object, and on
 * ErrorCode 0 appends the Data list to listItems and refreshes the adapter. Subclasses swap the
 * adapter and the URL by overriding those two methods, while the fetch, the parsing and the list
 * stay shared.
 */
package calrivo.hungkimminhcorp.comments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.lib_retrofix.WebServicesRetrofix;

// A book's comments (BOOK_ID), each with its replies under it
public class CommentFacebookActivity extends AppCompatActivity {
    protected int bookId;
    /**
     * Handed to the adapter by reference, so rows appear by adding to this list and then calling
     * notifyDataSetChanged().
     */
    protected ArrayList<NewsCommentModel> listItems = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_facebook);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // bookId must be read before createAdapter(), because both adapters take it in their
        // constructor; with no BOOK_ID extra it is 0.
        bookId = getIntent().getIntExtra("BOOK_ID", 0);
        adapter = createAdapter();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadComments();
    }

    protected RecyclerView.Adapter createAdapter() {
        CommentAdapterSectionAsFacebook adapter = new CommentAdapterSectionAsFacebook(listItems, this, bookId);
        // a comment without replies shows too
        adapter.shouldShowHeadersForEmptySections(true);
        return adapter;
    }

    protected String getUrl() {
        return WebServicesRetrofix.GetNewsComment + "BookId=" + bookId;
    }

    private void loadComments() {
        if (MyUtils.checkInternetConnection(this)) {
            AndroidNetworking.post(getUrl()).addHeaders(MyUtils.getHeader(this)).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Keeps the text from the first '{' to the last '}' inclusive, dropping
                        // anything around the object, and unescapes JSON escapes before parsing.
                        // With no '{' the substring starts at -1 and throws
                        // StringIndexOutOfBoundsException, which is caught below.
                        JSONObject object = new JSONObject(JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)));
                        // A nonzero ErrorCode shows the server's ErrorMessage as a toast and
                        // leaves the list as it was.
                        if (object.getInt("ErrorCode") == 0) {
                            List<NewsCommentModel> list = new Gson().fromJson(object.getString("Data"), new TypeToken<List<NewsCommentModel>>() {
                            }.getType());
                            listItems.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            MyUtils.showToast(CommentFacebookActivity.this, object.getString("ErrorMessage"));
                        }
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    MyUtils.controlError(CommentFacebookActivity.this, anError);
                }
            });
        } else {
            MyUtils.showThongBao(this);
        }
    }
}
