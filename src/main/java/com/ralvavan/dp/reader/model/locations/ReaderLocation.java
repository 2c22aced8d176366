package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * {@link ReaderLocation}
 * Describes a reader's location.
 */
public class ReaderLocation implements Serializable
{
    /**
     * Converter used to convert the location to other location type
     * @param <T> The location type handled by the converter.
     */
    public interface Converter<T>
    {
        public T convert (T location);
    }

    private static final long serialVersionUID = 1L;
    public static final int LOCATION_TYPE_PAGE_POSITION = 0;
    public static final int LOCATION_TYPE_ANCHOR = 1;
    public static final int LOCATION_TYPE_SCENE = 2;
    public static final int LOCATION_TYPE_ELEMENT = 3;
    public static final int LOCATION_TYPE_PAGE_POSITION_NO_SECTION = -1;

    public static final String ENCODE_PREFIX = "readerLocation://";
    public static final String ENCODE_DIV = "/";

    private int _locationType;
    /**
     * Static, so one converter serves every location. Registering replaces the previous one, and
     * null removes it.
     */
    protected static Converter<ReaderLocation> _converter;

    /**
     * Registers a converter.
     *
     * @param converter :
     *      The converter.
     */
    public static void registerInternalConverter(Converter<ReaderLocation> converter)
    {
        _converter = converter;
    }

    /**
     * Constructor.
     *
     * @param locationType :
     *      The location type.
     */
    public ReaderLocation(int locationType)
    {
        _locationType = locationType;
    }

    /**
     * A null type also ends in NumberFormatException, so it too yields the no-section page
     * position type.
     */
    public static ReaderLocation createReaderLocation(String locationType)
    {
        int neededType = -1;
        try
        {
            neededType = Integer.parseInt(locationType);
        }
        catch (NumberFormatException e)
        {
            // Unparsable types fall back to LOCATION_TYPE_PAGE_POSITION_NO_SECTION
        }

        return createReaderLocation(neededType);
    }

    /**
     * Never returns null. An unknown type gives a plain ReaderLocation, which ignores setLocation
     * and reports an empty location.
     */
    public static ReaderLocation createReaderLocation(int locationType)
    {
        ReaderLocation result = null;

        switch (locationType)
        {
            case LOCATION_TYPE_PAGE_POSITION_NO_SECTION:
                result = new PagePositionLocation(locationType, false);
                break;
            case LOCATION_TYPE_PAGE_POSITION:
                result = new PagePositionLocation(locationType);
                break;
            case LOCATION_TYPE_ANCHOR:
                result = new AnchorLocation(locationType);
                break;
            case LOCATION_TYPE_SCENE:
                result = new SceneLocation(locationType);
                break;
            case LOCATION_TYPE_ELEMENT:
                result = new ElementLocation(locationType);
                break;
            default:
                result = new ReaderLocation(locationType);
                break;
        }

        return result;
    }

    /**
     * Set location.
     *
     * @param location :
     *      The new location.
     */
    public void setLocation(String location)
    {
        // Override this method with LocationType-specific & ContentReader-specific
        // treatment of this location.
    }

    /**
     * Get location.
     *
     * @return The location.
     */
    public String getLocation()
    {
        // Override this method with LocationType-specific & ContentReader-specific
        // treatment of this location.
        return "";
    }

    /**
     * Returns the location's type (<code>PagePositionLocation</code>, <code>SceneLocation</code>, ...)
     * based on the ReaderLocation subclasses.
     *
     * @return The location type.
     */
    public int getLocationType()
    {
        return _locationType;
    }

    public String encode()
    {
        return ENCODE_PREFIX + _locationType + ENCODE_DIV + getLocation();
    }

    public static ReaderLocation decode(String encodedStr)
    {
        ReaderLocation rl = null;
        // Empty input or a string without the prefix returns null.
        if (!TextUtils.isEmpty(encodedStr) && encodedStr.startsWith(ENCODE_PREFIX))
        {
            int off = ENCODE_PREFIX.length();
            // The type ends at the first divider after the prefix. Everything after it, slashes
            // included, is the location.
            int end = encodedStr.indexOf(ENCODE_DIV, off);
            if (end > 0)
            {
                String typeStr = encodedStr.substring(off, end);
                rl = ReaderLocation.createReaderLocation(typeStr);
                if (rl != null)
                {
                    String loc = encodedStr.substring(end + 1);
                    // Subclass parsing may throw here, e.g. NumberFormatException from a page
                    // position, and it is not caught.
                    rl.setLocation(loc);
                }
            }
        }
        return rl;
    }
}
