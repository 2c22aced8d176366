package com.ralvavan.dp.reader.annotations;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the annotations.
 */
public class AnnotationsUtils {

    /**
     * @return the description of the page shown by the reader, stored with an annotation: document
     *         title, page caption, preview path and reference (JSON)
     */
    public static String createMetadata(ReaderView readerView) {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("documentTitle", readerView.getAVEDocument().getDocTitle());
            metadata.put("reference", readerView.getCurrentPageReference());
            LayoutContainer container = readerView.getCurrentLayoutContainer();
            Page page = container != null ? container.getPageModel() : null;
            if (page != null) {
                metadata.put("pageName", SpreadHelper.getPageCaptionForDisplay(page, container.getCurrentPageIndexInSpread()));
                metadata.put("previewPath", page.getPreviewFilePath());
            }
        } catch (JSONException e) {
            // only string values are put
        }
        return metadata.toString();
    }
}
