package com.ralvavan.mvc;

import android.widget.BaseAdapter;

/**
 * Presenter of a model-view-presenter triple: it holds the model {@code M} and the view {@code V}.
 */
public interface IPresenter<M, V> {

	void setAdapter(BaseAdapter adapter);

	M getModel();

	V getView();

	void setModel(M model);

	void setView(V view);
}
