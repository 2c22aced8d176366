package com.ralvavan.inappgeneric.model;

/**
 * Details of one store item, handed to AFInAppManager.ItemDataListener by the managers that support
 * item data (isItemDataSupported).
 */
public class ItemData {
}
