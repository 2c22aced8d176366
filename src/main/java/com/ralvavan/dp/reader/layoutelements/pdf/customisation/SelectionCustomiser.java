/*
 * Handles a finished text selection. It remembers the annotation being customised and offers copy,
 * note and delete in a dialog, reporting each outcome to the listener. save() stores the
 * remembered annotation only while the mode is set; onEndSelection() and delete clear that state.
 * Only one dialog is kept, and a new one dismisses the old.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.data.FoxitAnnotationProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

/**
 * Offers what can be done with a finished selection (copy, note, delete) in a small dialog, and
 * saves the selection as an annotation when it ends.
 */
public class SelectionCustomiser {

	/** Event (through DispatchListenersManager): write a note on the annotation. */
	public interface OnCreateNoteRequest {
		/**
		 * Listeners receive the annotation after it has been saved.
		 */
		boolean onCreateNote(IAnnotation annotation);
	}

	public enum Mode {
		CUSTOMISING
	}

	private final SelectionCustomisationListener _listener;
	private final ContextHelper _contextHelper;
	private final PDFTextHelper _helper;
	private final FoxitAnnotationProvider _provider;
	private final AnnotationEnhancer _enhancer = new AnnotationEnhancer();
	/**
	 * _customizing and _mode are set together and cleared together; save() needs both.
	 */
	private PDFTextAnnotation _customizing;
	private Mode _mode;
	private AlertDialog _dialog;

	public SelectionCustomiser(SelectionCustomisationListener listener, ContextHelper contextHelper,
			PDFTextHelper helper, FoxitAnnotationProvider provider) {
		_listener = listener;
		_contextHelper = contextHelper;
		_helper = helper;
		_provider = provider;
	}

	public AnnotationEnhancer getAnnotationEnhncer() {
		return _enhancer;
	}

	public PDFTextAnnotation getCustomzingAnnotation() {
		return _customizing;
	}

	public Mode getMode() {
		return _mode;
	}

	/**
	 * Annotations that are not text annotations are ignored.
	 */
	public void onCustomiseSelection(final Annotation annotation) {
		if (!(annotation instanceof PDFTextAnnotation)) {
			return;
		}
		// State is set before the activity check, so save() can still store the annotation when no
		// dialog can be shown.
		_customizing = (PDFTextAnnotation) annotation;
		_mode = Mode.CUSTOMISING;
		Activity activity = _contextHelper.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final Context context = activity;
		// The order of these entries fixes the indices handled in onAction: 0 copies, 1 writes a
		// note, and any other index deletes.
		String[] actions = { context.getString(R.string.afdpreader_selection_copy),
				context.getString(R.string.afdpreader_selection_note),
				context.getString(R.string.afdpreader_selection_delete) };
		// An earlier dialog is dismissed first, so only one is ever showing.
		dismissDialog();
		_dialog = new AlertDialog.Builder(context).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onAction(context, annotation, which);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling with back or an outside tap only reports closed; nothing is saved.
				_listener.closed(annotation);
			}
		}).create();
		_dialog.show();
	}

	private void onAction(Context context, final Annotation annotation, int which) {
		switch (which) {
		case 0:
			// Copying needs an excerpt; closed is reported either way.
			if (annotation instanceof PDFTextAnnotation && ((PDFTextAnnotation) annotation).getExcerpt() != null) {
				_helper.copyToClipboard(context, ((PDFTextAnnotation) annotation).getExcerpt());
				_listener.copied();
			}
			_listener.closed(annotation);
			break;
		case 1:
			// The annotation is saved before the note request goes out, so the note is attached to
			// a stored annotation.
			save();
			DispatchListenersManager.getInstance().perform(
					new DispatchEvent<OnCreateNoteRequest>(OnCreateNoteRequest.class) {
						@Override
						public void dispatch(OnCreateNoteRequest listener) {
							listener.onCreateNote(annotation);
						}
					});
			_listener.closed(annotation);
			break;
		default:
			// Clearing the mode and the annotation after deleting makes a later save() do nothing.
			_provider.delete(annotation);
			_mode = null;
			_customizing = null;
			_listener.deleted(annotation);
			break;
		}
	}

	/** Stores the annotation being customised. */
	public void save() {
		if (_customizing != null && _mode != null) {
			_provider.save(_customizing);
			_listener.saved(_customizing, Boolean.TRUE);
		}
	}

	public void onEndSelection() {
		dismissDialog();
		_customizing = null;
		_mode = null;
	}

	private void dismissDialog() {
		if (_dialog != null && _dialog.isShowing()) {
			_dialog.dismiss();
		}
		// The reference is dropped even when the dialog was not showing.
		_dialog = null;
	}
}
