/*
 * A list item view for one bookmark: it shows a preview image loaded from a file, a page label and
 * a delete button. updateModel binds an AnnotationItem and must run before the delete button is
 * pressed, because the click handler reads _model. A delete click first notifies the per-item
 * OnDeleteAnnotationItem callback, if one is set. It then broadcasts an
 * OnAnnotationOperationRequest through DispatchListenersManager carrying the item's annotation.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.adapter.AFItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class BookmarkItemView extends AFItem<AnnotationItem> {

    /*
        MODEL
     */
    private AnnotationItem _model = null;

    /*
        VIEW
    */
    private SimpleDraweeView _previewLeft;
    private TextView _textView;
    private ImageView _deleteButton;
    private View _root;

    /*
        LISTENERS
    */
    private OnDeleteAnnotationItem _deleteClickListener = null;

    public BookmarkItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so _root becomes the single
        // child of this item.
        _root = inflater.inflate(R.layout.afdpreader_bookmarks_item_view, this, false);
        addView(_root);

        _previewLeft = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_preview_left);
        _textView = (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        _deleteButton = (ImageView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_delete);

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local callback runs before the broadcast, so the owning list can react to
                // the item first.
                performDeleteAnnotationItem();

                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnAnnotationOperationRequest>(OnAnnotationOperationRequest.class) {
                    @Override
                    public void dispatch(OnAnnotationOperationRequest listener) {
                        // Every registered OnAnnotationOperationRequest listener receives the
                        // annotation of the item that is bound at click time.
                        listener.onDeleteAnnotation(_model.getAnnotation());
                    }
                });
            }
        });
    }

    /**
     * Only the primary color is applied, to both the label text and the delete icon tint.
     */
    public void setColors(@ColorInt int primaryColor, @ColorInt int accentColor){
        _textView.setTextColor(primaryColor);
        _deleteButton.setColorFilter(primaryColor);
    }



    /**
     * call the callback {@link OnDeleteAnnotationItem#onDelete(AnnotationItem)}.
     */
    private void performDeleteAnnotationItem() {
        // With no listener registered, a delete click only sends the broadcast.
        if (_deleteClickListener != null) {
            _deleteClickListener.onDelete(_model);
        }
    }

    /**
     * Add an {@link OnDeleteAnnotationItem} callback listener.
     *
     * @param deleteClickListener the listener
     */
    public void setOnDeleteButtonClickListener(OnDeleteAnnotationItem deleteClickListener) {
        _deleteClickListener = deleteClickListener;
    }

    @Override
    public void updateModel(AnnotationItem model) {
        _model = model;

        // The preview path is turned into a file URI, so it must name a local file.
        _previewLeft.setImageURI(Uri.fromFile(new File(_model.getPreviewPath())));
        // The label is the page string resource, a space and the page number; for example, page
        // number 12 gives the resource text followed by " 12".
        _textView.setText(
                getResources().getString(R.string.afdpreadermodel_menubar_label_page)
                + " "
                + model.getPageNumber());
    }

    /*
        LISTENERS
     */

    /**
     * Interface to listen to delete button click on an AnnotationItem
     */
    public interface OnDeleteAnnotationItem {
        /**
         * Called when delete button is clicked on an AnnotationItem
         *
         * @param annotationItem the item
         */
        void onDelete(AnnotationItem annotationItem);
    }

    /**
     * Received through DispatchListenersManager rather than set on each view, so one receiver
     * handles deletes from any bookmark item.
     */
    public interface OnAnnotationOperationRequest {
        void onDeleteAnnotation(IAnnotation annotation);
    }
}
