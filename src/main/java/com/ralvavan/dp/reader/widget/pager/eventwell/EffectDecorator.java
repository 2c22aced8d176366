package com.ralvavan.dp.reader.widget.pager.eventwell;

/**
 * Effects a pager applies to the drag of its cells.
 */
public class EffectDecorator {

    public enum EffectType {
        /** The cells follow the finger past the first and last cell, with resistance, and spring back. */
        ELLASTIC
    }

    /** Share of the finger move applied past an edge. */
    public static final float ELASTIC_RESISTANCE = 0.3f;
}
