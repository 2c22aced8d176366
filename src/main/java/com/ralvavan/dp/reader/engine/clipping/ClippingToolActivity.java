/*
 * Lets the user cut a region out of a picture of the reader and save or share it as an image.
 * start draws the reader into a bitmap and parks it, with the optional first frame, in static
 * fields. onCreate takes both once and clears them, and finishes cancelled when no fresh snapshot
 * is waiting. SelectionView fits the bitmap in the view, keeps the frame in view coordinates and
 * maps it back to bitmap pixels for onTakePicture, which crops the snapshot and writes the PNG the
 * share bar uses.
 */
package com.ralvavan.dp.reader.engine.clipping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Clipping tool: shows a snapshot of the reader, lets the user frame a part of it and saves or
 * shares that part as an image through the share bar. Started for result (request code 1); it
 * returns no action.
 */
public class ClippingToolActivity extends Activity implements ClippingMenuBarLayout.OnShareButtonListener {

    /**
     * Used only when the caller is an activity; any other context starts the tool in a new task,
     * with no result.
     */
    private static final int REQUEST_CODE = 1;

    /** Snapshot handed from {@link #start} to the activity. */
    private static Bitmap sSnapshot;
    /**
     * First frame in reader pixels, handed over like sSnapshot and cleared once it is read.
     */
    private static Rect sSelection;

    private Bitmap _snapshot;
    private SelectionView _selectionView;

    /**
     * Takes a snapshot of the reader and opens the tool on it.
     *
     * @param selection first frame, in reader pixels, or null for the middle of the reader
     */
    public static void start(Context context, ReaderView readerView, Rect selection) {
        // A view that has not been laid out has no size to snapshot, so the tool is not opened.
        if (readerView.getWidth() <= 0 || readerView.getHeight() <= 0)
            return;
        Bitmap snapshot = Bitmap.createBitmap(readerView.getWidth(), readerView.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view onto a canvas over the bitmap captures its current content at the
        // reader's own pixel size.
        readerView.draw(new Canvas(snapshot));
        sSnapshot = snapshot;
        sSelection = selection;
        Intent intent = new Intent(context, ClippingToolActivity.class);
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        else
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking and clearing the static snapshot together ties each snapshot to one activity
        // instance; an instance created later finds null and closes cancelled.
        _snapshot = sSnapshot;
        sSnapshot = null;
        if (_snapshot == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setTitle(R.string.afdpreaderengine_clipping_title);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        _selectionView = new SelectionView(this, _snapshot, sSelection);
        // Cleared after the view has taken the reference, the same one-use handover as the
        // snapshot.
        sSelection = null;
        root.addView(_selectionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(R.string.afdpreaderengine_clipping_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The bar scrolls where the screen is narrower than its buttons.
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setFillViewport(true);
        ClippingMenuBarLayout bar = ClippingMenuBarLayout.createDefaultMenuBar(this, this);
        bar.setGravity(Gravity.CENTER);
        scroll.addView(bar);
        // Zero width with weight 1 gives the scrolling bar all the width the cancel button leaves
        // free.
        buttons.addView(scroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(cancel);
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    /**
     * Writes the framed part of the snapshot as a PNG: a saved one in the application's pictures
     * folder, one to share in its cache folder. Called off the UI thread by the share bar.
     */
    @Override
    public File onTakePicture(DefaultButtonType buttonType) {
        // The frame is already clipped to the bitmap; if it is empty, createBitmap throws and the
        // catch below turns that into a null result.
        Rect frame = _selectionView.getSelectionInBitmap();
        // The save button writes to the application's external pictures folder, and every other
        // button writes to its external cache folder.
        File folder = buttonType == DefaultButtonType.TYPE_SAVE_FILE ? getExternalFilesDir(Environment.DIRECTORY_PICTURES) : getExternalCacheDir();
        // Each file is named after the current time in milliseconds, so successive clippings get
        // distinct names.
        File file = new File(folder, "clipping_" + System.currentTimeMillis() + ".png");
        try {
            Bitmap clip = Bitmap.createBitmap(_snapshot, frame.left, frame.top, frame.width(), frame.height());
            OutputStream out = new FileOutputStream(file);
            try {
                clip.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e("ClippingToolActivity", "Cannot write the clipping", e);
            file.delete();
            return null;
        }
        return file;
    }

    @Override
    public String getShareBody(DefaultButtonType buttonType) {
        return null;
    }

    @Override
    public String getShareURL(DefaultButtonType buttonType) {
        return null;
    }

    @Override
    public String getShareSubject(DefaultButtonType buttonType) {
        return getString(R.string.afdpreaderengine_clipping_title);
    }

    /**
     * The snapshot, fitted in the view, with a frame moved by dragging inside it or resized by
     * dragging its corners.
     */
    private static class SelectionView extends View {

        /**
         * Hit radius around a corner in view pixels, and also the smallest width and height a
         * resize may leave.
         */
        private static final float HANDLE = 48f;

        private final Bitmap _bitmap;
        private final Paint _dim = new Paint();
        private final Paint _border = new Paint();
        private final RectF _image = new RectF();
        private RectF _selection;
        private final Rect _initial;
        private float _lastX, _lastY;
        /**
         * Drag mode set on ACTION_DOWN: 0 ignores the drag, 1 moves the top-left corner, 2 moves
         * the bottom-right corner and 3 moves the whole frame.
         */
        private int _mode;

        SelectionView(Context context, Bitmap bitmap, Rect initial) {
            super(context);
            _bitmap = bitmap;
            _initial = initial;
            _dim.setColor(Color.argb(150, 0, 0, 0));
            _border.setColor(Color.WHITE);
            _border.setStyle(Paint.Style.STROKE);
            _border.setStrokeWidth(4f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit-inside scale, centred. Example: a 1000x500 bitmap in a 500x500 view scales by
            // 0.5 to 500x250, placed from y 125 to 375.
            float scale = Math.min(w / (float) _bitmap.getWidth(), h / (float) _bitmap.getHeight());
            float bw = _bitmap.getWidth() * scale;
            float bh = _bitmap.getHeight() * scale;
            _image.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            if (_initial != null) {
                // Maps the requested frame from bitmap to view coordinates, then clips it to the
                // image.
                _selection = new RectF(_image.left + _initial.left * scale, _image.top + _initial.top * scale, _image.left + _initial.right * scale, _image.top + _initial.bottom * scale);
                _selection.intersect(_image);
            } else {
                _selection = new RectF(_image);
                // The default frame is the middle half of the image in each direction, a quarter
                // inset from each side.
                _selection.inset(_image.width() / 4, _image.height() / 4);
            }
        }

        Rect getSelectionInBitmap() {
            // Inverse of the fit scale. Example: an image 500 wide for a 1000-pixel bitmap gives
            // 2, so a frame edge 50 view pixels right of the image's left is bitmap x 100; the
            // casts truncate.
            float scale = _bitmap.getWidth() / _image.width();
            Rect r = new Rect((int) ((_selection.left - _image.left) * scale), (int) ((_selection.top - _image.top) * scale), (int) ((_selection.right - _image.left) * scale),
                    (int) ((_selection.bottom - _image.top) * scale));
            r.intersect(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
            return r;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(_bitmap, null, _image, null);
            if (_selection == null)
                return;
            // Four strips dim everything outside the frame: above it, below it, then to its left
            // and right.
            canvas.drawRect(_image.left, _image.top, _image.right, _selection.top, _dim);
            canvas.drawRect(_image.left, _selection.bottom, _image.right, _image.bottom, _dim);
            canvas.drawRect(_image.left, _selection.top, _selection.left, _selection.bottom, _dim);
            canvas.drawRect(_selection.right, _selection.top, _image.right, _selection.bottom, _dim);
            canvas.drawRect(_selection, _border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the interior, so a touch near the top-left corner
                // resizes the frame rather than moving it.
                if (Math.abs(x - _selection.left) < HANDLE && Math.abs(y - _selection.top) < HANDLE)
                    _mode = 1;
                else if (Math.abs(x - _selection.right) < HANDLE && Math.abs(y - _selection.bottom) < HANDLE)
                    _mode = 2;
                else if (_selection.contains(x, y))
                    _mode = 3;
                else
                    _mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - _lastX;
                float dy = y - _lastY;
                if (_mode == 1) {
                    // Clamped so the left edge stays inside the image and at least HANDLE left of
                    // the right edge; the top edge follows the same rule against the bottom.
                    _selection.left = Math.max(_image.left, Math.min(_selection.left + dx, _selection.right - HANDLE));
                    _selection.top = Math.max(_image.top, Math.min(_selection.top + dy, _selection.bottom - HANDLE));
                } else if (_mode == 2) {
                    _selection.right = Math.min(_image.right, Math.max(_selection.right + dx, _selection.left + HANDLE));
                    _selection.bottom = Math.min(_image.bottom, Math.max(_selection.bottom + dy, _selection.top + HANDLE));
                } else if (_mode == 3) {
                    // The move is clamped so the frame stops at the image edges without changing
                    // size. Example: a frame 10 pixels from the image's left edge dragged by dx
                    // -30 moves by -10.
                    dx = Math.max(_image.left - _selection.left, Math.min(dx, _image.right - _selection.right));
                    dy = Math.max(_image.top - _selection.top, Math.min(dy, _image.bottom - _selection.bottom));
                    _selection.offset(dx, dy);
                }
                invalidate();
                break;
            default:
                break;
            }
            // The last position is recorded on every event, ACTION_DOWN included, so the first
            // move's delta is measured from the touch-down point.
            _lastX = x;
            _lastY = y;
            // Consuming every event keeps this view receiving the rest of the gesture.
            return true;
        }
    }
}
