/*
 * Fills the plain comment holder's six view fields from the row view, among them linear4 as a
 * LinearLayout and imgLike as an ImageView. It fails through findRequiredViewAsType, with the
 * field named in the error, when an id is missing or the view has another type. Unlike the section
 * binding, it binds no txt3 or txt5.
 */
package calrivo.hungkimminhcorp.comments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

public class CommentAdapterSimple$MyViewHolder_ViewBinding implements Unbinder {
  private CommentAdapterSimple.MyViewHolder target;

  @UiThread
  public CommentAdapterSimple$MyViewHolder_ViewBinding(CommentAdapterSimple.MyViewHolder target, View source) {
    this.target = target;

    target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", TextView.class);
    target.txt4 = Utils.findRequiredViewAsType(source, R.id.txt4, "field 'txt4'", TextView.class);
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.imgLike, "field 'imgLike'", ImageView.class);
    target.linear4 = Utils.findRequiredViewAsType(source, R.id.linear4, "field 'linear4'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentAdapterSimple.MyViewHolder target = this.target;
    // A second unbind() finds target null and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img1 = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt4 = null;
    target.imgLike = null;
    target.linear4 = null;
  }
}
