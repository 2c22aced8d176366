package com.ralvavan.dp.reader.reflow;

/**
 * Menu of the reflowed text; the glasspane hosts it through {@link BarManager}.
 */
public class ReflowButtonMenuBar {

    /**
     * What the reflow needs from the bars of the reader.
     */
    public interface BarManager {

        int getMenuBarHeight();

        void setReaderUIVisibility(boolean readerUIVisible);
    }
}
