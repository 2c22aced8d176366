/*
 * Maps a tab tag to its menu item index by exact string comparison. Any unknown tag gets 1, the
 * same index as the featured tab. A null tag throws.
 */
package com.ralvavan.avecomics.dal;

public class AFTagManager {
    public static int getMenuItemIndexForTab(String tag_tab){
        int result = 1;
        if (tag_tab.contentEquals("AFStoreFeaturedTab"))
            result = 1;
        else if (tag_tab.contentEquals("AFStoreLibraryTab"))
            result = 0;
        else if (tag_tab.contentEquals("AFStoreTab"))
            result = 3;
        else if (tag_tab.contentEquals("AFStoreTop20Tab"))
            result = 2;
        else if (tag_tab.contentEquals("AFSettingsTab"))
            result = 4;


        return result;
    }
}
