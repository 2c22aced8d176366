/*
 * Stand-in for GreenDroid's greendroid.widget.QuickAction (the project uses a modified fork that
 * no registry serves). Written from its callers (the phone and tablet AFProductLayout): an icon,
 * a title and a tag, shown as one entry of a QuickActionWidget.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class QuickAction {

	public final Drawable mDrawable;
	public final CharSequence mTitle;
	private Object mTag;

	public QuickAction(Context ctx, Drawable drawable, int titleId) {
		mDrawable = drawable;
		mTitle = ctx.getResources().getString(titleId);
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}
}
