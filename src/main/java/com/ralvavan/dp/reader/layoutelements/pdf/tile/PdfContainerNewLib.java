/*
 * Wraps a native PDF library, reached through EMBJavaSupport, in one process-wide instance that
 * keeps a single document open at a time. It loads page and text-page handles lazily, renders
 * pages into Android bitmaps, converts coordinates between page and device space, and runs text
 * searches. open sets up decryption data, loads the document, sizes the page and text-page handle
 * arrays through CountPages, and notifies listeners before and after loading. Every page-level
 * call indexes those arrays, so a successful open must come first. The search methods share the
 * find handle, the current match rectangles and the search text as instance state.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.FoxitPDFTextHolder;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SegmentHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.errorException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.invalidLicenseException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.toBeContinuedException;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PdfContainerNewLib  {

    private static String TAG = "pdfContainer";
    /**
     * Shared single-thread executor handed out by getExecutor; no code in this class submits work
     * to it.
     */
    protected static final IExecutor _executor = new SingleThreadExecutor();

    /**
     * Stays true until close has run on an opened document, so finalize only closes when close has
     * not already done so.
     */
    private boolean cleanUpFlag = true;
    /**
     * Size in bytes of the fixed memory pool given to the native library by the constructor: 48 *
     * 1024 * 1024 = 50,331,648. resetMemory repeats the literal instead of reading this field, so
     * changing the field does not change resetMemory.
     */
    public static int INITIAL_MEMORY = 48 * 1024 * 1024;

    /**
     * Native file-reader handle from FSFileReadAlloc; 0 means none. It is released in close, or in
     * open when loading fails.
     */
    private int fileAccessHandle = 0;



    /**
     * Native document handle, 0 while no document is loaded; isValid and CountPages test it.
     */
    private int docHandle = 0;
    /**
     * One page handle per page index, 0 until InitPage loads that page. CountPages allocates it
     * with length pageCount, so any index outside 0..pageCount-1 throws.
     */
    protected int[] pageHandles;
    /**
     * Text-page handles parallel to pageHandles, filled one page at a time by initTextPage and
     * closed by close.
     */
    private int TextPageHandles[] = null;
    /**
     * Cached page count; 0 means not yet counted, which makes CountPages query the library and
     * reallocate both handle arrays.
     */
    protected int pageCount = 0;
    /**
     * Only written here, by InitPage, when it freshly loads a page.
     */
    protected int currentIndex = 0;
    private String pdfPath;
    private boolean pdfDocumentOpened = false;

    private boolean _pageInit = false;


    private int nFileRead = 0;
    private int nPDFDocHandler = 0;

    private String strFindWhat = "bos";
    /**
     * Handle of the open text search, 0 when none; CloseFindHandler closes it and resets it to 0.
     */
    private int nFindHandler = 0;
    private boolean bFindFirst = true;
    /**
     * Character index where the latest match starts; -1 before any search.
     */
    private int nCurFindIndex = -1;
    /**
     * Rectangle count of the latest match; rcFind holds those rectangles and getRects() returns
     * the array as is.
     */
    private int nFindRects = -1;
    private RectF[] rcFind = null;
    protected boolean _isInitialiazed = false;
    int numPage = -1;
    boolean save = true;

    /**
     * Listeners are notified in registration order by openning and loaded.
     */
    private List<PDFLoadingListener> _listeners;

    public static IExecutor getExecutor(){
        return _executor;
    }
    /**
     * Holder idiom: the JVM creates sInstance when PdfContainerHolder is first initialized, which
     * happens on the first getInstance call, and class initialization is serialized by the JVM.
     */
    private static class PdfContainerHolder {
        private static PdfContainerNewLib sInstance = new PdfContainerNewLib();
    }



    /**
     * Sets up the library in this order: memory pool, library init, unlock; resetMemory repeats
     * the same sequence. Exceptions are only printed, so construction completes even if unlocking
     * fails.
     */
    protected PdfContainerNewLib() {
        super();
        try {
            _listeners = new ArrayList<PdfContainerNewLib.PDFLoadingListener>();
            EMBJavaSupport.FSMemInitFixedMemory(INITIAL_MEMORY);
            EMBJavaSupport.FSInitLibrary(0);
            EMBJavaSupport.FSUnlock("YOUR_FOXIT_SERIAL",
                    "YOUR_FOXIT_UNLOCK_KEY");
        } catch (invalidLicenseException e) {
            e.printStackTrace();
        } catch (parameterException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies src into a library rectangle and converts that copy in place from page to device
     * space for the given viewport and rotation. Unlike convertRectFFromDeviceToPage it does not
     * load the page, so pageHandles[pageNumber] must already be loaded.
     */
    public synchronized com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport.RectangleF convertRectFFromPageToDevice(int pageNumber,int startX, int startY, int sizeX, int sizeY, int rotate, RectF src) {
        EMBJavaSupport.RectangleF rectangleF = EMBJavaSupport.RectangleF.fromRectF(src);
		EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageNumber], startX, startY, sizeX, sizeY, rotate, rectangleF);
        return rectangleF;
    }

	/**
	 * Loads the text page, copies the device-space Rect into a library rectangle, converts it to
	 * page space, then counts the text segments bounded by it. Returns -1 if any step throws.
	 */
	public synchronized int countSegment(Rect r, int pageNum,int x, int y, int size_x,int size_y, int rot) {
		int returnValue=-1;
		try {
		initTextPage(pageNum);
		EMBJavaSupport.Rectangle rectangle=new EMBJavaSupport.Rectangle();
		rectangle.left=r.left;
		rectangle.right=r.right;
		rectangle.bottom=r.bottom;
		rectangle.top=r.top;
		EMBJavaSupport.FPDFPageDeviceToPageRect(pageHandles[pageNum], x,
				y, size_x, size_y, rot,rectangle );
		returnValue=EMBJavaSupport.FPDFTextCountBoundedSegments(TextPageHandles[pageNum],rectangle);
		} catch (Exception e) {
			e.printStackTrace();
			} 
		return returnValue;
	}
	
	/**
	 * Returns the smallest x when pType equals "x"; any other value, including null, selects y.
	 * Points (3,5) and (1,7) give 1 for "x" and 5 for "y"; an empty array gives 0.
	 */
	private float getMin(PointF[] pointArray,String pType){
		// The first point seeds the result, so coordinates that are all negative or all above 0
		// are not skewed by the initial 0.
		boolean bFirstItem=true;
		float fValue=0;
		for(PointF point:pointArray){
			if(pType!=null && pType.equals("x")){
				if(bFirstItem || point.x<fValue){
					bFirstItem=false;
					fValue=point.x;
				}
			}
			else{
				if(bFirstItem || point.y<fValue){
					bFirstItem=false;
					fValue=point.y;
				}
			}
		}
		return fValue;
	}


	/**
	 * Mirror of getMin: points (3,5) and (1,7) give 3 for "x" and 7 for null or "y"; an empty
	 * array gives 0.
	 */
	private float getMax(PointF[] pointArray,String pType){
		boolean bFirstItem=true;
		float fValue=0;
		for(PointF point:pointArray){
			if(pType!=null && pType.equals("x")){
				if(bFirstItem || point.x>fValue){
					bFirstItem=false;
					fValue=point.x;
				}
			}
			else{
				if(bFirstItem || point.y>fValue){
					bFirstItem=false;
					fValue=point.y;
				}
			}
		}
		return fValue;
	}
	
	/**
	 * Fills a new Segment for segmentNumber from the page's text handle and returns null on any
	 * exception. It does not load the text page, so a call such as countSegment must have loaded
	 * it first.
	 */
	public synchronized SegmentHelper.Segment getSegment(int pageNumber,int segmentNumber){
		SegmentHelper.Segment segment=null;
		try {
			segment=new SegmentHelper.Segment();
			EMBJavaSupport.FPDFTextGetBoundedSegment(TextPageHandles[pageNumber], segmentNumber,segment);
		}catch (Exception e) {
			e.printStackTrace();
			segment=null;
			} 
		return segment;
	}
	
	/**
	 * Converts rect in place from device to page space. It first loads the page and its text page,
	 * so it can be called on a page that has not been used yet.
	 */
	public synchronized void convertRectFFromDeviceToPage(int pageNumber, int startX,
			int startY, int sizeX, int sizeY, int rotate, EMBJavaSupport.RectangleF rect) {
		initTextPage(pageNumber);
		EMBJavaSupport.FPDFPageDeviceToPageRectF(
				pageHandles[pageNumber], startX, startY, sizeX,
				sizeY, rotate,rect );
	}


    /**
     * Duplicates are detected with equals, so registering the same listener twice notifies it
     * once.
     */
    public synchronized void registerListener(PDFLoadingListener listener){
        if(!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(PDFLoadingListener listener){
        _listeners.remove(listener);
    }


    public static PdfContainerNewLib getInstance(){
        return PdfContainerNewLib.PdfContainerHolder.sInstance;
    }


    public synchronized boolean isPdfDocumentOpened(){
        return pdfDocumentOpened;
    }

    public synchronized String getPDFPath(){
        return pdfPath;
    }

    /**
     * Does nothing if the file does not exist, or if the same path is already open. A different
     * open document is closed first, and the whole sequence runs under this instance's lock.
     */
    public synchronized void open(String filePath){

        File f = new File(filePath);
        if(f.exists()) {
            if (pdfDocumentOpened && !TextUtils.isEmpty(pdfPath) && !pdfPath.equals(filePath)) {
                close();
            }

            if (!pdfDocumentOpened) {

                // pdfDocumentOpened is always false at this point, and pdfPath still holds its
                // previous value, which is null after a close.
                openning(pdfPath, filePath, pdfDocumentOpened);
                pdfPath = filePath;
                try {
                    // Decryption parameters are looked up by path and handed to the library before
                    // the file reader is created. A null buffer is replaced by an empty array so
                    // the native call never receives null.
                    byte[] bufferDecrypted = InputStreamFactory.getInstance().getPdfDecryptedData(pdfPath);
                    int decryptSize = InputStreamFactory.getInstance().getResultSizeDecryptedOf(pdfPath);
                    int cryptedSize = InputStreamFactory.getInstance().getSizeCryptedOf(pdfPath);
                    int offsetCrypted = InputStreamFactory.getInstance().getPdfOffsetCrypted(pdfPath);

                    try {
                    	if (bufferDecrypted == null) { 
                    		bufferDecrypted = new byte[0] ;
                    	}
                        EMBJavaSupport.FPDFInitPdfDecrypt(bufferDecrypted, offsetCrypted, cryptedSize, decryptSize);
                    } catch (parameterException e) {
                        e.printStackTrace();
                    }

                    fileAccessHandle = EMBJavaSupport.FSFileReadAlloc(pdfPath);
                } catch (memoryException e) {
                    e.printStackTrace();
                }

                // loading document
                try {
                    // Any exception from loading, counting pages or a listener releases the file
                    // reader and zeros both handles. The failure is only logged, so callers must
                    // check isPdfDocumentOpened or isValid afterwards.
                    docHandle = EMBJavaSupport.FPDFDocLoad(fileAccessHandle,"");
                    pdfDocumentOpened = true;
                    // The handle arrays are sized before onDocumentLoaded fires, so listeners can
                    // already request pages.
                    CountPages();
                    loaded(pdfPath);
                } catch (Exception e) {
                    EMBJavaSupport.FSFileReadRelease(fileAccessHandle);
                    docHandle = 0;
                    fileAccessHandle = 0;
                    postToLog(e.getMessage());
                }
            }
        }
    }


    /**
     * Iterates the live listener list, so a listener must not register or unregister another
     * listener from inside its callback.
     */
    private void loaded(String pdfPath) {

        for(PDFLoadingListener pll: _listeners){
            pll.onDocumentLoaded(pdfPath);
        }
    }

    private void openning(String pdfPath, String filePath, boolean pdfDocumentOpened) {

        for(PDFLoadingListener pll: _listeners){
            pll.onBeforeLoading(pdfPath, filePath, pdfDocumentOpened);
        }
    }


    public interface PDFLoadingListener{

        void onBeforeLoading(String previousFilePath,String currentFilePath,boolean pdfDocumentOpened);
        void onDocumentLoaded(String filePath);
    }

    /**
     * Loads the page handle only when the slot is 0, but restarts parsing on every call for any
     * loaded page. A failed load leaves the slot at 0 and skips parsing, and parse errors are only
     * logged.
     */
    protected synchronized void InitPage(int pageIndex) {
        if (pageHandles[pageIndex] == 0) {
            try {
                pageHandles[pageIndex] = EMBJavaSupport.FPDFPageLoad(docHandle, pageIndex);
                currentIndex = pageIndex;
            } catch (parameterException e) {
                e.printStackTrace();
            }
        }
        if (pageHandles[pageIndex] != 0) {
            try {
                EMBJavaSupport.FPDFPageStartParse(pageHandles[pageIndex], 0, 0);
            } catch (memoryException e) {
                postToLog(e.getMessage());
            } catch (parameterException e) {
                postToLog(e.getMessage());
            } catch (statusException e) {
                postToLog(e.getMessage());
            } catch (toBeContinuedException e) {
                postToLog(e.getMessage());
            }
        }
    }


    /**
     * Runs close when the object is collected, unless close has already cleared cleanUpFlag.
     */
    protected synchronized void finalize() {
        if (cleanUpFlag)
            close();

    }

    /**
     * Creates a native bitmap of the display size, fills it with 0 and renders the page at the
     * scaled size. Sizes are truncated, so a 612-unit width at 1.5 renders at 918. It returns the
     * native buffer, or null if creation fails.
     */
    private byte[] RenderPage(int pageIndex, int startX, int startY,
                              float xScaleFactor, float yScaleFactor, int pageWidth, int pageHeight, int displayWidth, int displayHeight) {
        byte[] bmpbuf = null;
        try {
            int dib;


            dib = EMBJavaSupport.FSBitmapCreate(displayWidth, displayHeight, 7,
                    null, 0);
            EMBJavaSupport.FSBitmapFillColor(dib, 0);
            EMBJavaSupport.FPDFRenderPageStart(dib, pageHandles[pageIndex],
                    startX, startY, (int) (pageWidth * xScaleFactor), (int) (pageHeight * yScaleFactor), 0,
                    130, null, 0);
            bmpbuf = EMBJavaSupport.FSBitmapGetBuffer(dib);

        } catch (memoryException e) {
            postToLog(e.getMessage());
        } catch (parameterException e) {
            postToLog(e.getMessage());
        } catch (errorException e) {
            e.printStackTrace();
        } catch (toBeContinuedException e) {
            e.printStackTrace();
        } catch (statusException e) {
            e.printStackTrace();
        }
        return bmpbuf;
    }

    /**
     * Renders straight into the Android bitmap; the scaled size is rounded, so 595 × 1.33 = 791.35
     * becomes 791. All native exceptions propagate to the caller.
     */
    private void RenderPage(Bitmap bm, int pageIndex, int startX, int startY, float xScaleFactor, float yScaleFactor, int pageWidth, int pageHeight, int displayWidth, int displayHeight,  int background)   throws memoryException, parameterException, errorException, toBeContinuedException, statusException{
        EMBJavaSupport.FPDFRenderPageStartWithBitmap(bm, pageHandles[pageIndex], startX, startY, Math.round(pageWidth * xScaleFactor), Math.round(pageHeight * yScaleFactor), 0,
                130, null, 0, background);
    }

    private void postToLog(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * Releases resources in reverse order of creation: find handle, text pages, pages, document,
     * then file reader. It is a no-op when nothing is open. Resetting pageCount to 0 makes the
     * next open reallocate both handle arrays.
     */
    public synchronized void close() {
        if (pdfDocumentOpened) {
            pageCount = 0;
            pdfPath = null;
            pdfDocumentOpened = false;
            _pageInit = false;

            CloseFindHandler();

            if (TextPageHandles != null) {
                for (int i = 0; i < TextPageHandles.length; i++) {
                    if (TextPageHandles[i] != 0) {
                        EMBJavaSupport.FPDFTextCloseTextPage(TextPageHandles[i]);
                        TextPageHandles[i] = 0;
                    }
                }
            }

            for (int i = 0; i < pageHandles.length; i++) {
                if (pageHandles[i] != 0) {
                    try {
                        EMBJavaSupport.FPDFPageClose(pageHandles[i]);
                        pageHandles[i] = 0;
                    } catch (parameterException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (fileAccessHandle != 0) {
                // The document is closed only while a file reader still exists; open zeros both
                // handles together when loading fails.
                if (docHandle != 0) {
                    try {
                        EMBJavaSupport.FPDFDocClose(docHandle);
                        docHandle = 0;
                    } catch (parameterException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (fileAccessHandle != 0) {
                EMBJavaSupport.FSFileReadRelease(fileAccessHandle);
                fileAccessHandle = 0;
            }
            cleanUpFlag = false;
        }
    }


    public synchronized  boolean isValid() {
        return ((fileAccessHandle != 0) && (docHandle != 0));
    }


    /**
     * Not synchronized itself; open calls it under the lock. On a 12-page document the first call
     * allocates two zero-filled arrays of 12 and later calls return the cached 12. With no
     * document it returns 0 and allocates nothing. If the native count throws, pageCount stays 0
     * and the arrays get length 0.
     */
    public int CountPages() {
        int pageCnt = 0;
        if (pageCount != 0) {
            pageCnt = pageCount;
        } else if (docHandle != 0) {
            try {
                pageCount = EMBJavaSupport.FPDFDocGetPageCount(docHandle);
            } catch (parameterException e) {
            	e.printStackTrace();
            } catch (memoryException e) {
            	e.printStackTrace();
            }
            pageHandles = new int[pageCount];
            TextPageHandles = new int[pageCount];
            pageCnt = pageCount;
        }
        return pageCnt;
    }


    /**
     * Loads the page on demand and returns its width and height in page units as reported by the
     * library.
     */
    public synchronized Constants.Size GetPageSize(int pageIndex) {
        if (pageHandles[pageIndex] == 0)
            InitPage(pageIndex);
        return new Constants.Size(EMBJavaSupport.FPDFPageGetSizeX(pageHandles[pageIndex]), EMBJavaSupport.FPDFPageGetSizeY(pageHandles[pageIndex]));
    }

    /**
     * Same as the overload below, with background 0.
     */
    public synchronized Bitmap getPageBitmap(Bitmap bm, int pageIndex, int startX, int startY, int displayWidth, int displayHeight, float xScaleFactor, float yScaleFactor) throws Exception {
        return getPageBitmap(bm,pageIndex,startX,startY,displayWidth,displayHeight,xScaleFactor,yScaleFactor,0);
    }


    /**
     * Creates an ARGB_8888 bitmap when bm is null. Returns null instead of rendering when the page
     * size is not positive, so callers must check for null. IllegalArgumentException is wrapped in
     * Exception, and the native exceptions from RenderPage propagate unchanged.
     */
    public synchronized Bitmap getPageBitmap(Bitmap bm, int pageIndex, int startX, int startY, int displayWidth, int displayHeight, float xScaleFactor, float yScaleFactor, int background) throws Exception {
        if (bm == null) {
            bm = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        }
        if (pageHandles[pageIndex] == 0)
            InitPage(pageIndex);
        try {
            Constants.Size sz = GetPageSize(pageIndex);
            if (sz.width > 0 && sz.height > 0) {
                RenderPage(bm, pageIndex, startX, startY, xScaleFactor, yScaleFactor, (int) sz.width, (int) sz.height, displayWidth, displayHeight, background);
            } else {
                bm = null;
            }
        } catch (IllegalArgumentException e) {
           throw new Exception(e);
        }
        return bm;
    }

    /**
     * Renders at scale 1 with the display size used as the page size and background 255. The real
     * page size only gates rendering. Unlike the overload above, a null bm is passed on unchanged.
     */
    public synchronized Bitmap getPageBitmap(Bitmap bm, int pageIndex, int startX, int startY, int displayWidth, int displayHeight) throws Exception {

        if (pageHandles[pageIndex] == 0)
            InitPage(pageIndex);
        try {
            Constants.Size sz = GetPageSize(pageIndex);
            if (sz.width > 0 && sz.height > 0) {
                RenderPage(bm, pageIndex, startX, startY, 1f, 1f, displayWidth, displayHeight, displayWidth, displayHeight,255);
            } else {
                bm = null;
            }
        } catch (IllegalArgumentException e) {
            throw new Exception(e);
        }
        return bm;
    }


    /**
     * Tears down the library and then its memory pool, and rebuilds them in the constructor's
     * order. Being static synchronized, it locks the class object, not the instance, so it is not
     * serialized with the instance methods.
     */
    public synchronized static void resetMemory() {
        //1- clear
        EMBJavaSupport.FSDestroyLibrary();
        EMBJavaSupport.FSMemDestroyMemory();
        // 2- init
        try {
            EMBJavaSupport.FSMemInitFixedMemory(48 * 1024 * 1024);
            EMBJavaSupport.FSInitLibrary(0);
            EMBJavaSupport.FSUnlock("YOUR_FOXIT_SERIAL",   "YOUR_FOXIT_UNLOCK_KEY");
        } catch (parameterException e) {
            e.printStackTrace();
        } catch (invalidLicenseException e) {
            e.printStackTrace();
        }
    }



    /**
     * Only clears the listener list; the instance and any document it holds stay open.
     */
    public static void releaseInstance(){
        if(PdfContainerHolder.sInstance!=null)
            PdfContainerHolder.sInstance._listeners.clear();
    }


    /**
     * Always renders into a freshly allocated w × h bitmap at scale 1 with background 0.
     */
    public synchronized Bitmap getPageBitmap(int pageIndexInPdf, int x, int y, int w, int h) throws Exception {

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        return getPageBitmap(bm, pageIndexInPdf, x, y, w, h, 1.0f, 1.0f);

    }


    /**
     * Goes through InitPage, so the page is parsed again on each call, then loads the text page
     * only once per index. Load exceptions are printed and leave the handle at 0.
     */
    public void initTextPage(int pageNumber) {
        InitPage(pageNumber);
        if (TextPageHandles == null) {
            TextPageHandles = new int[pageCount];
        }
        try {
            if ((TextPageHandles[pageNumber] == 0)) {
                TextPageHandles[pageNumber] = EMBJavaSupport.FPDFTextLoadPage(pageHandles[pageNumber]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when loading or counting throws.
     */
    public int getRectCount(int pageNumber, int startIndex, int length) {
        int returnValue = -1;
        try {
            initTextPage(pageNumber);
            returnValue = EMBJavaSupport.FPDFTextCountRects(TextPageHandles[pageNumber], startIndex, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns an empty string when the page has no characters or the count failed with -1.
     */
    public String getText(int pageNumber) {
        String returnValue = "";
        initTextPage(pageNumber);
        int charCount = getCharCount(pageNumber);
        if (charCount > 0)
            returnValue = EMBJavaSupport.FPDFTextGetText(TextPageHandles[pageNumber], 0, getCharCount(pageNumber));
        return returnValue;
    }

    /**
     * The holder is left untouched when the page has no characters or reading the code points
     * throws.
     */
    public void getTextInfo(int pageNumber, FoxitPDFTextHolder textholder) {
        initTextPage(pageNumber);
        if (getCharCount(pageNumber) > 0) {
            try {
                long[] unicodes = EMBJavaSupport.FPDFTextGetUnicodeArray(TextPageHandles[pageNumber]);
                textholder.setWholeText(unicodes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string if loading or extraction throws.
     */
    public String getText(int pageNumber, int startIndex, int length) {
        String returnValue = "";
        try {
            initTextPage(pageNumber);
            returnValue = EMBJavaSupport.FPDFTextGetText(TextPageHandles[pageNumber], startIndex, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    /**
     * Returns -1 when the count throws, which getText and getTextInfo treat as having no text.
     */
    public int getCharCount(int pageNumber) {
        int returnValue = -1;
        try {
            initTextPage(pageNumber);
            returnValue = EMBJavaSupport.FPDFTextCountChars(TextPageHandles[pageNumber]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns the rectangle in page space, or null on any exception; the exception is not logged.
     */
    public RectF getRect(int pageNum, int index) {
        RectF returnValue = null;

        try {
            initTextPage(pageNum);
            EMBJavaSupport.RectangleF result = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[pageNum], index);
            returnValue = new RectF(result.left, result.top, result.right, result.bottom);

        } catch (Exception e) {
        }
        return returnValue;
    }


    /**
     * Same lookup as above, converted in place to device space for the given viewport with
     * rotation 0. The library RectangleF is returned directly as a RectF.
     */
    public RectF getRect(int pageNum, int index, int startX, int startY, int sizeX, int sizeY) {
        EMBJavaSupport.RectangleF returnValue = null;
        try {
            initTextPage(pageNum);
            returnValue = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[pageNum], index);
            EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageNum], startX, startY, sizeX, sizeY, 0, returnValue);
        } catch (Exception e) {
            e.printStackTrace();
            returnValue = null;
        }
        return returnValue;
    }


    /**
     * Counts the rectangles covering characters index..index+length, then fetches rectangles by
     * position 0..count-1 and converts each to device space with rotation 0. Returns null when the
     * text page could not be loaded.
     */
    public RectF[] getRects(int pageNumber, int index, int length, int startX, int startY, int sizeX, int sizeY) {
        RectF[] rectFs = null;
        initTextPage(pageNumber);
        int rectHandler = TextPageHandles[pageNumber];
        if (rectHandler != 0) {
            int forCount = EMBJavaSupport.FPDFTextCountRects(rectHandler, index, length);
            rectFs = new RectF[forCount];
            EMBJavaSupport.RectangleF rect = null;
            for (int i = 0; i < forCount; i++) {
                rect = EMBJavaSupport.FPDFTextGetRect(rectHandler, i);
                EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageNumber], startX, startY, sizeX, sizeY, 0, rect);
                rectFs[i] = rect;
            }
        }

        return rectFs;

    }


    /**
     * Always resets bFindFirst. Returns 0 only when a handle existed and the native close reported
     * 0; otherwise it returns -1.
     */
    public synchronized int CloseFindHandler() {
        int returnValue = -1;
        bFindFirst = true;
        if (nFindHandler != 0) {
            int result = EMBJavaSupport.FPDFTextFindClose(nFindHandler);
            nFindHandler = 0;
            if (result == 0)
                returnValue = 0;
        }
        return returnValue;

    }

    /**
     * Text of the latest search; its length is used as the character count of every match, and it
     * is empty when findWhat is null or empty.
     */
    String _searchingText;

    /**
     * Collects the device-space rectangles of every match on one page. The viewport is the page's
     * own size at origin 0,0, so the results are in page-sized device units. Closing the find
     * handle at the end leaves nFindHandler at 0 and rcFind holding the last match's rectangles.
     */
    public synchronized List<RectF> searchAll(int pageIndex, String findWhat) {

        List<RectF> resultList = new ArrayList<>();
        initTextPage(pageIndex);

        _searchingText = TextUtils.isEmpty(findWhat) ? "" :findWhat;
        int rectHandler = TextPageHandles[pageIndex];
        if (rectHandler != 0) {
            nFindHandler = EMBJavaSupport.FPDFTextFindStart(rectHandler, findWhat, 4L, 0);
            if (nFindHandler != 0) {

                int result = 1;

                // FPDFTextFindNext returning 1 means another match is available; any other value
                // ends the loop.
                while (result == 1) {
                    nCurFindIndex = EMBJavaSupport.FPDFTextGetSchResultIndex(nFindHandler);
                    if (nCurFindIndex >= 0) {

                        int nCount = _searchingText.length();
                        // Rectangles for the match span: a 3-character search matched at index 40
                        // counts rectangles over characters 40..42.
                        nFindRects = EMBJavaSupport.FPDFTextCountRects(rectHandler, nCurFindIndex, nCount);
                        if (nFindRects > 0) {

                            rcFind = new RectF[nFindRects];
                            EMBJavaSupport.RectangleF rcFindTemp;

                            for (int i = 0; i < nFindRects; i++) {
                                rcFindTemp = EMBJavaSupport.FPDFTextGetRect(rectHandler, i);
                                EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageIndex], 0, 0, (int) GetPageSize(pageIndex).width, (int) GetPageSize(pageIndex).height, 0, rcFindTemp);
                                rcFind[i] = new RectF();
                                rcFind[i].left = rcFindTemp.left;
                                rcFind[i].top = rcFindTemp.top;
                                rcFind[i].right = rcFindTemp.right;
                                rcFind[i].bottom = rcFindTemp.bottom;
                            }

                            resultList.addAll(Arrays.asList(rcFind));

                        }
                    }
                    result = EMBJavaSupport.FPDFTextFindNext(nFindHandler);
                }
            }
        }
        CloseFindHandler();
        return resultList;
    }

    /**
     * Closes any earlier search before opening a new one on this page, then returns FindNext's
     * rectangle count, or 0 when the search could not start.
     */
    public synchronized int SearchStart(int pageIndex, String findWhat) {
        int returnValue = 0;
        initTextPage(pageIndex);

        _searchingText = TextUtils.isEmpty(findWhat) ? "" :findWhat;
        int rectHandler = TextPageHandles[pageIndex];
        if (rectHandler != 0) {
            CloseFindHandler();
            nFindHandler = EMBJavaSupport.FPDFTextFindStart(rectHandler, findWhat, 4L, 0);
            if (nFindHandler != 0) {
                bFindFirst = false;
                returnValue = FindNext(pageIndex);
            }
        }
        return returnValue;
    }

    /**
     * Advances the open search and stores the match's rectangles in rcFind in page space;
     * searchAll converts to device space, this method does not. Returns the rectangle count, or 0
     * with no open search or no further match.
     */
    public synchronized int FindNext(int pageIndex) {
        int returnValue = 0;
        initTextPage(pageIndex);
        int rectHandler = TextPageHandles[pageIndex];
        if (rectHandler != 0 && nFindHandler != 0) {
            EMBJavaSupport.FPDFTextFindNext(nFindHandler);
            EMBJavaSupport.FPDFTextGetText(rectHandler, 0, 100);
            nCurFindIndex = EMBJavaSupport.FPDFTextGetSchResultIndex(nFindHandler);
            if (nCurFindIndex >= 0) {
                int nCount = _searchingText.length();
                nFindRects = EMBJavaSupport.FPDFTextCountRects(rectHandler, nCurFindIndex, nCount);
                rcFind = new RectF[nFindRects];
                EMBJavaSupport.RectangleF rcFindTemp = null;
                for (int i = 0; i < nFindRects; i++) {
                    rcFindTemp = new EMBJavaSupport.RectangleF();
                    rcFindTemp = EMBJavaSupport.FPDFTextGetRect(rectHandler, i);
                    rcFind[i] = new RectF();
                    rcFind[i].left = rcFindTemp.left;
                    rcFind[i].top = rcFindTemp.top;
                    rcFind[i].right = rcFindTemp.right;
                    rcFind[i].bottom = rcFindTemp.bottom;
                }
                returnValue = nFindRects;
            }
        }
        return returnValue;
    }

    /**
     * Rectangles left by the latest FindNext or searchAll; null before any search. close does not
     * clear them.
     */
    public RectF[] getRects() {
        return rcFind;
    }


	/**
	 * Converts the point in place from device to page space with rotation 0. The page must already
	 * be loaded, and parameter errors are only logged.
	 */
	public void deviceToPagePointF(int pageNum, int startX, int startY,
			int sizeX, int sizeY, PointF point){
		try {
			EMBJavaSupport.PointF p=new EMBJavaSupport.PointF(point.x,point.y);
			EMBJavaSupport.FPDFPageDeviceToPagePointF(pageHandles[pageNum], startX, startY,sizeX, sizeY, 0, p);
			point.x=p.x;
			point.y=p.y;
		} catch (parameterException e) {
			postToLog(e.getMessage());
		}
	}


	/**
	 * Converts an integer point in place from page to device space with rotation 0; the page must
	 * already be loaded.
	 */
	public void pagePointToDevicePoint(int pageNum, int startX, int startY,
			int sizeX, int sizeY, Point point ){
		EMBJavaSupport.Point p=new EMBJavaSupport.Point(point.x,point.y);
		EMBJavaSupport.FPDFPagePageToDevicePoint(pageHandles[pageNum], startX, startY,sizeX, sizeY, 0, p);
		point.x=p.x;
		point.y=p.y;
	}

	/**
	 * Float version of pagePointToDevicePoint, with the same requirement that the page is already
	 * loaded.
	 */
	public void pagePointToDevicePointF(int pageNum, int startX, int startY,
			int sizeX, int sizeY, PointF point){
		EMBJavaSupport.PointF p=new EMBJavaSupport.PointF(point.x,point.y);
		EMBJavaSupport.FPDFPagePageToDevicePointF(pageHandles[pageNum], startX, startY,sizeX, sizeY, 0, p);
		point.x=p.x;
		point.y=p.y;
	}



    /**
     * Returns null for code 0. The cast keeps only the low 16 bits, so 0x1F600 would become
     * 0xF600.
     */
    private Character getCharAtIndex(int pageNum, int index){
        Character returnCharacter=null;
        long unicode=EMBJavaSupport.FPDFTextGetUnicode(TextPageHandles[pageNum], index);
        if (unicode==0)
        {
            return null;
        }
        returnCharacter=new Character((char) unicode);
        return returnCharacter;
    }

    /**
     * Return the charIndex at the given position on the text page, using a default tolerance of 15 horizontally
     * and 10 vertically to make the sensitive area around the position bigger
     *
     * @param pageNum
     * @param pointInPage
     * @return the charIndex
     */
    public int getCharIndex(int pageNum, PointF pointInPage) {
    	return getCharIndex(pageNum,pointInPage,15,10);
    }
    
    /**
     * pointInPage must be in page coordinates. The index returned by the library is passed through
     * unchanged.
     */
    public int getCharIndex(int pageNum, PointF pointInPage,int toleranceX, int toleranceY) {
        initTextPage(pageNum);

        int index =  EMBJavaSupport.FPDFTextGetCharIndexAtPos(TextPageHandles[pageNum],  pointInPage.x, pointInPage.y,toleranceX,toleranceY);

        return index;
    }


    /**
     * Reads the origin without loading the text page, so the page's text must already be loaded.
     * The library Point is returned directly as an android Point.
     */
    public Point getOrigin(int pageNum, int index){
        EMBJavaSupport.Point origin = new EMBJavaSupport.Point();
        EMBJavaSupport.FPDFTextGetCharOrigin(TextPageHandles[pageNum],index, origin);
        return origin;
    }

    /**
     * Loads the text page first, then fills a new rectangle with the character's box in page
     * space.
     */
    public EMBJavaSupport.RectangleF getCharBox(int pageNum, int index){
        EMBJavaSupport.RectangleF rectF=new EMBJavaSupport.RectangleF();
        initTextPage(pageNum);
        EMBJavaSupport.FPDFTextGetCharBoxF(TextPageHandles[pageNum],index, rectF);
        return rectF;
    }
}
