/*
 * Links AddUserInfoActivity's @BindView fields to the views with matching ids and clears them
 * again. The two-argument constructor looks up each id under the source view, and the one-argument
 * form uses the window's decor view as that source. A lookup fails with the named field when the
 * view is missing or has the wrong type. unbind sets every bound field back to null and may be
 * called only once.
 */
package calrivo.hungkimminhcorp.login;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

public class AddUserInfoActivity_ViewBinding implements Unbinder {
  private AddUserInfoActivity target;

  public AddUserInfoActivity_ViewBinding(AddUserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddUserInfoActivity_ViewBinding(AddUserInfoActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", EditText.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", EditText.class);
    target.txt3 = Utils.findRequiredViewAsType(source, R.id.txt3, "field 'txt3'", EditText.class);
    target.txt4 = Utils.findRequiredViewAsType(source, R.id.txt4, "field 'txt4'", EditText.class);
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.btn1, "field 'btn1'", AppCompatButton.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'txtDescription'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'img'", ImageView.class);
  }

  @Override
  public void unbind() {
    AddUserInfoActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt3 = null;
    target.txt4 = null;
    target.btn1 = null;
    target.txtDescription = null;
    target.img = null;
  }
}
