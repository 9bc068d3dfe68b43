/*
 * Binds the activity's pageTv, mPdfContent and mTitleView fields by looking up their ids in a
 * source view, and clears those fields again on unbind.
 */
package com.zxy.studentapp.business.pdf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zxy.studentapp.R;
import com.zxy.studentapp.common.view.TitleView;

public class SimplePDFActivity_ViewBinding implements Unbinder {
  private SimplePDFActivity target;

  public SimplePDFActivity_ViewBinding(SimplePDFActivity target) {
    // With no source given, the lookup runs against the window's decor view, so the activity's
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SimplePDFActivity_ViewBinding(SimplePDFActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // field name is used in that error.
    target.pageTv = Utils.findRequiredViewAsType(source, R.id.page_tv, "field 'pageTv'", TextView.class);
    target.mPdfContent = Utils.findRequiredViewAsType(source, R.id.pdf_content, "field 'mPdfContent'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", TitleView.class);
  }

  @Override
  public void unbind() {
    SimplePDFActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageTv = null;
    target.mPdfContent = null;
    target.mTitleView = null;
  }
}
