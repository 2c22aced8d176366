/*
 * Singleton that writes missing preview image files on one low-priority background thread. render
 * queues every page of each article's best layout and starts the worker if none runs, and
 * changeCurrentPage moves a queued page to the front. The worker polls and renders pages until the
 * queue is empty or releaseInstance marks it released. _queue is the lock for the queue, and the
 * engine's monitor guards _worker.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes the missing page previews of a document in the background: each page shown by a PDF
 * background is rendered to the file its preview path names. The current page goes first.
 */
public class RenderPreviewsEngine {

    /**
     * Pixel width of every preview; the height follows the PDF page's aspect ratio.
     */
    private static final int PREVIEW_WIDTH = 1024;

    private static RenderPreviewsEngine _instance;

    private final LinkedList<Page> _queue = new LinkedList<Page>();
    private Thread _worker;
    /**
     * Volatile so the worker sees a release made on another thread; it is read before each page
     * and each preview file.
     */
    private volatile boolean _released;

    public static synchronized RenderPreviewsEngine getInstance() {
        if (_instance == null) {
            _instance = new RenderPreviewsEngine();
        }
        return _instance;
    }

    public static synchronized void releaseInstance() {
        // Clears pending pages and forgets the singleton, so the next getInstance builds a fresh
        // engine; the old worker exits at its next check of _released.
        if (_instance != null) {
            _instance._released = true;
            synchronized (_instance._queue) {
                _instance._queue.clear();
                _instance._queue.notifyAll();
            }
            _instance = null;
        }
    }

    /**
     * Queues the pages of the layout that suits the device.
     */
    public void render(Context context, AVEDocument document) {
        List<Page> pages = new ArrayList<Page>();
        for (Article article : document.getArticles()) {
            // Articles without the chosen layout add nothing. Calling render again queues the
            // pages again, and the second pass skips the files that now exist.
            Layout layout = article.getLayout(document.getBestLayout(context));
            if (layout != null)
                pages.addAll(layout.getPages());
        }
        synchronized (_queue) {
            _queue.addAll(pages);
            _queue.notifyAll();
        }
        startWorker();
    }

    /**
     * Renders this page before the others.
     */
    public void changeCurrentPage(Page page) {
        synchronized (_queue) {
            // Only a page still queued is moved, matched by equals and removed at its first
            // occurrence; a page not in the queue is not added.
            if (_queue.remove(page))
                _queue.addFirst(page);
        }
    }

    private synchronized void startWorker() {
        if (_worker != null)
            return;
        _worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!_released) {
                    Page page;
                    synchronized (_queue) {
                        page = _queue.poll();
                    }
                    // Exit handshake: the recheck runs under both locks, and startWorker holds the
                    // engine lock while testing _worker. So pages added after the empty poll are
                    // either seen here (continue) or added after _worker is null, when startWorker
                    // starts a new thread.
                    if (page == null) {
                        synchronized (RenderPreviewsEngine.this) {
                            synchronized (_queue) {
                                if (_queue.isEmpty()) {
                                    _worker = null;
                                    return;
                                }
                            }
                        }
                        continue;
                    }
                    renderPage(page);
                }
                // Reached only after a release.
                synchronized (RenderPreviewsEngine.this) {
                    _worker = null;
                }
            }
        }, "RenderPreviewsEngine");
        _worker.setPriority(Thread.MIN_PRIORITY);
        _worker.start();
    }

    /**
     * The n-th PDF background of the page fills its n-th preview file, when that file is missing.
     */
    private void renderPage(Page page) {
        if (TextUtils.isEmpty(page.getPreviewFilePath()))
            return;
        // Paths are separated by ';' and paired by position with the PDF backgrounds only.
        // Example: backgrounds [image, PDF page 3, PDF page 4] with "a.jpg;b.jpg" render page 3 to
        // a.jpg and page 4 to b.jpg.
        String[] previews = page.getPreviewFilePath().split(";");
        int n = 0;
        for (LayoutElementDescription description : page.getBackgroundElements()) {
            if (!(description instanceof LEBackgroundPDFDescription))
                continue;
            if (n >= previews.length)
                break;
            // n advances even for skipped files, so the later PDF backgrounds stay paired with
            // their paths.
            File out = new File(previews[n++]);
            if (out.exists() || _released)
                continue;
            LEBackgroundPDFDescription pdf = (LEBackgroundPDFDescription) description;
            try {
                Bitmap bitmap;
                // The PDF library is one shared instance; holding its monitor keeps other threads
                // from opening another file between open, GetPageSize and getPageBitmap.
                synchronized (PdfContainerNewLib.getInstance()) {
                    PdfContainerNewLib.getInstance().open(pdf.getFileSource().getAbsoluteFilePath());
                    Constants.Size size = PdfContainerNewLib.getInstance().GetPageSize(pdf.getPageIndex());
                    // Skips this preview; the lock is released when control leaves the block, and
                    // n has already advanced.
                    if (size == null || size.width <= 0 || size.height <= 0)
                        continue;
                    int w = PREVIEW_WIDTH;
                    // Example: a 600×800 page gives h = (int)(1024 × 800 / 600) = 1365.
                    int h = (int) (PREVIEW_WIDTH * size.height / size.width);
                    bitmap = PdfContainerNewLib.getInstance().getPageBitmap(pdf.getPageIndex(), 0, 0, w, h);
                }
                if (bitmap != null) {
                    OutputStream os = new FileOutputStream(out);
                    try {
                        // JPEG at quality 85, closed in the finally block even when compress
                        // throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
                    } finally {
                        os.close();
                    }
                }
            } catch (Exception e) {
                Log.w("RenderPreviewsEngine", "No preview for " + out, e);
                // Deleting a partly written file lets a later run retry, instead of the exists()
                // test skipping it.
                out.delete();
            }
        }
    }
}
