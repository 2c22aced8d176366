package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Finds the page views of the reader and their display contexts.
 */
public interface ContextHelper {

	View getViewById(String id);

	View getViewAt(Point pos);

	boolean isViewPDFAt(Point pos);

	DisplayContext getContextFor(Point pos);

	DisplayContext getContextFor(View view);

	Context getApplicationContext();

	AppCompatActivity getActivity();
}
