package com.ralvavan.dp.reader.engine.navigation;

/**
 * Life-cycle state of a container.
 */
public enum ComponentStateType {
    Unloaded, Preloaded, Loading, Loaded, Started, Destroyed
}
