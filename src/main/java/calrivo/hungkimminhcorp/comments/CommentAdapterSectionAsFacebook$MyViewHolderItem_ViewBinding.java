/*
 * Fills the item holder's img1, txt1 and txt2 from the row view by id. findRequiredViewAsType
 * throws when a view is missing or has the wrong type, and the quoted text names the field in that
 * error. unbind() nulls the same fields and drops the holder, so a second call throws
 * IllegalStateException because target is already null.
 */
package calrivo.hungkimminhcorp.comments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

public class CommentAdapterSectionAsFacebook$MyViewHolderItem_ViewBinding implements Unbinder {
  private CommentAdapterSectionAsFacebook.MyViewHolderItem target;

  @UiThread
  public CommentAdapterSectionAsFacebook$MyViewHolderItem_ViewBinding(CommentAdapterSectionAsFacebook.MyViewHolderItem target, View source) {
    this.target = target;

    target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentAdapterSectionAsFacebook.MyViewHolderItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img1 = null;
    target.txt1 = null;
    target.txt2 = null;
  }
}
