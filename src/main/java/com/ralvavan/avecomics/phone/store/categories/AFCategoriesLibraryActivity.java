package com.ralvavan.avecomics.phone.store.categories;

/**
 * Class that controls the library categories screen.
 */
public class AFCategoriesLibraryActivity extends AFCategoriesActivity {
}
