package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The all-pages grid: one cell per page (or spread) of the document. A tap on a cell ends the
 * screen with the cell's article and page as result.
 *
 * The document is handed in with
 * {@code ActivityExtraReference.getInstance().putExtras(MatriceViewActivity.class, document)}.
 */
public class MatriceViewActivity extends Activity {

    public static final String EXTRA_ARTICLE = "article";
    public static final String EXTRA_PAGE = "page";

    /**
     * Height of a cell in pixels (its thumbnail gets this minus the label row).
     */
    public static int WIDTH_GRID_ITEM = 200;

    /**
     * Colours of the cells; -1 as stroke colour means no stroke.
     */
    public static class ViewDescription {
        public int getItemTextColor() {
            return Color.WHITE;
        }

        public int getItemTextStrokeColor() {
            return Color.LTGRAY;
        }

        public int getItemStrokeColor() {
            return -1;
        }
    }

    /**
     * Model of one cell.
     */
    public static class PageView {
        public Page _page;
        public boolean _isRightToLeft;
        public AVEDocument _doc;
        public ViewDescription _viewDesc;

        public PageView(Page page, boolean isRightToLeft, AVEDocument doc, ViewDescription viewDesc) {
            _page = page;
            _isRightToLeft = isRightToLeft;
            _doc = doc;
            _viewDesc = viewDesc;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Object[] extras = ActivityExtraReference.getInstance().getExtras(MatriceViewActivity.class);
        if (extras == null || extras.length < 1 || !(extras[0] instanceof AVEDocument)) {
            finish();
            return;
        }
        AVEDocument doc = (AVEDocument) extras[0];

        WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(200);

        ViewDescription viewDesc = new ViewDescription();
        final List<PageView> pages = new ArrayList<PageView>();
        for (int article = 0; article < doc.getArticles().size(); article++) {
            int count = doc.getArticle(article).getNbrTotalScreen();
            for (int page = 0; page < count; page++) {
                Page model = doc.getPage(this, article, page);
                if (model != null) {
                    pages.add(new PageView(model, doc.isRightToLeftMode(), doc, viewDesc));
                }
            }
        }

        GridView grid = new GridView(this);
        grid.setBackgroundColor(0xFF202020);
        grid.setColumnWidth(Pixels.convertDipsToPixels(150));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The grid is mirrored for right-to-left documents; each cell mirrors itself back.
        if (doc.isRightToLeftMode()) {
            grid.setRotationY(180f);
        }
        grid.setAdapter(new AFGenAdapter<PageView>(this, pages, MatricePageGridItem.class));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Page page = pages.get(position)._page;
                MatricePageGridItem.SELECTED_ITEM = page.getIndex();
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_ARTICLE, page.getArticleIndex())
                        .putExtra(EXTRA_PAGE, page.getIndexInArticle()));
                finish();
            }
        });
        setContentView(grid);
    }
}
