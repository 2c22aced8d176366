package com.ralvavan.dp.reader.engine;

/**
 * Dispatched (through DispatchListenersManager) to show, hide or toggle a glasspane feature.
 */
public interface OnGlasspaneChangeRequest {

    void requestFeatureVisibility(int feature, boolean visible, boolean animate, Object data);

    void requestToggleFeatureWithAnimation(int feature, Object data);
}
