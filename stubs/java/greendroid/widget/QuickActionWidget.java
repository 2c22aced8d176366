/*
 * Stand-in for GreenDroid's greendroid.widget.QuickActionWidget (the project uses a modified fork
 * that no registry serves). Written from its callers (the phone and tablet AFProductLayout): a
 * popup holding a list of QuickActions, shown next to an anchor view; a click on an enabled action
 * calls the listener with the widget, the action and its position, then closes the popup.
 */
package greendroid.widget;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, QuickAction quickAction, int position);
	}

	private final Context mContext;
	private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	/** Greyed-out positions; they outlive clearAllQuickActions, as callers grey a position before rebuilding the set. */
	private final SparseBooleanArray mDisabled = new SparseBooleanArray();
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	public Context getContext() {
		return mContext;
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	public void addQuickAction(QuickAction action) {
		if (action != null) {
			mQuickActions.add(action);
		}
	}

	public void clearAllQuickActions() {
		mQuickActions.clear();
	}

	/** Greys out (or enables again) the action at the position; a disabled action does not call back. */
	public void setEnableAtPos(boolean enabled, int position) {
		mDisabled.put(position, !enabled);
	}

	protected List<QuickAction> getQuickActions() {
		return mQuickActions;
	}

	protected boolean isEnabledAt(int position) {
		return !mDisabled.get(position);
	}

	/** Called by the subclass when the entry at the position is clicked. */
	protected void onQuickActionClicked(int position) {
		if (isEnabledAt(position)) {
			if (mListener != null) {
				mListener.onQuickActionClicked(this, mQuickActions.get(position), position);
			}
			dismiss();
		}
	}

	/** Builds the entries and shows the popup beside the anchor. */
	public abstract void show(View anchor);
}
