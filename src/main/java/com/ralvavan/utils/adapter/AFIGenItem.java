package com.ralvavan.utils.adapter;

/**
 * Item view bound to one model by the generic adapters. The adapters build it by reflection through
 * a (Context) constructor, then call updateModel for every position it shows.
 */
public interface AFIGenItem<T> {

	void updateModel(T model);
}
