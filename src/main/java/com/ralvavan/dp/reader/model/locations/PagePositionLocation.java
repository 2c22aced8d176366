package com.ralvavan.dp.reader.model.locations;

/**
 * <p>
 * Describes a location represented with page positions.<br/>
 * Gives the current section number (article), then the spread number and then the page number.
 * </p>
 */
public class PagePositionLocation extends ReaderLocation
{
    private static final long	serialVersionUID	= 1L;
    /**
     * Holds the raw string last passed to setLocation. The number setters do not update it, so it
     * can differ from getPath().
     */
    private String				location;
    private boolean 		    _isSectionEnabled = true;

    //Properties
    private int					_numSection;					// article number
    private int					_numSpread;						// spread number
    private int					_numPage;						// page number

    /**
     * Constructor.
     * 
     * @param locationType
     *            The location type.
     */
    public PagePositionLocation(int locationType)
    {
        super(locationType);
    }

    /**
     * Constructor.
     * 
     * @param articleNumber
     *            The article number.
     * @param spreadNumber
     *            The spread number.
     * @param pageNumber
     *            The page number.
     */
    public PagePositionLocation(int articleNumber, int spreadNumber, int pageNumber)
    {
        // This constructor always uses LOCATION_TYPE_PAGE_POSITION and leaves the section flag on.
        super(LOCATION_TYPE_PAGE_POSITION);
        _numSection = articleNumber;
        _numSpread = spreadNumber;
        _numPage = pageNumber;
    }

    /**
     * Constructor.
     * 
     * @param locationType
     *            The location type.
     * @param isSectionEnabled
     *            Whether the section is enabled.
     */
    public PagePositionLocation(int locationType, boolean isSectionEnabled)
    {
        super(locationType);
        _isSectionEnabled = isSectionEnabled;
    }

    /**
     * Parses "section/spread/page", e.g. "3/1/2" gives section 3, spread 1, page 2. Missing
     * trailing parts keep their previous values, parts past the third are ignored, and null
     * changes nothing.
     */
    @Override
    public void setLocation(String location)
    {
        // Override this setter to set easily the properties of the PagePositionLocation class
        if (location != null)
        {
            // The raw string is stored before parsing. If a later part is not numeric,
            // NumberFormatException is thrown, but this string and any fields parsed before it
            // stay set.
            this.location = location;
        	
            // Element separation
            String[] locParams = location.split("/");

            if (locParams.length > 0)
            {
                _numSection = Integer.parseInt(locParams[0]);
            }
            if (locParams.length > 1)
            {
                _numSpread = Integer.parseInt(locParams[1]);
            }
            if (locParams.length > 2)
            {
                _numPage = Integer.parseInt(locParams[2]);
            }
        }
    }

    @Override
    public String getLocation()
    {
        return getPath();
    }

    /**
     * Returns the article number.
     * 
     * @return The article number.
     */
    public int getNumSection()
    {
        return _numSection;
    }

    /**
     * Sets the article number.
     * 
     * @param numSection
     *            The article number.
     */
    public void setNumSection(int numSection)
    {
        _numSection = numSection;
    }

    /**
     * Returns the spread number.
     * 
     * @return The spread number.
     */
    public int getNumSpread()
    {
        return _numSpread;
    }

    /**
     * Sets the spread number.
     * 
     * @param spreadNumber
     *            The spread number.
     */
    public void setNumSpread(int spreadNumber)
    {
        _numSpread = spreadNumber;
    }

    /**
     * Returns the page number.
     * 
     * @return The page number.
     */
    public int getNumPage()
    {
        return _numPage;
    }

    /**
     * Sets the page number.
     * 
     * @param pageNumber
     *            The page number.
     */
    public void setNumPage(int pageNumber)
    {
        _numPage = pageNumber;
    }

    /**
     * Computes the location's content path.
     * 
     * @return The path.
     */
    public String getPath()
    {
        // Built from the fields, not from the stored string. Section 3, spread 1, page 2 gives
        // "3/1/2".
        return String.format("%d/%d/%d", _numSection, _numSpread, _numPage);
    }

    @Override
    public String toString()
    {
        return "PagePositionLocation [numSection=" + _numSection + ", numSpread=" + _numSpread + ", numPage="
                + _numPage + "]";
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o != null && o instanceof PagePositionLocation)
        {
            PagePositionLocation other = (PagePositionLocation)o;
            // Only the three numbers are compared. Location type, section flag and the stored
            // string do not count.
            if(_numSection == other._numSection && _numPage == other._numPage && _numSpread == other._numSpread)
                result = true;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        return 31 * (31 * _numSection + _numSpread) + _numPage;
    }

    @Override
    public PagePositionLocation clone()
    {
        // The copy always gets LOCATION_TYPE_PAGE_POSITION, the section flag on and no stored
        // string, whatever this instance had.
        return new PagePositionLocation(_numSection, _numSpread, _numPage);
    }

    public boolean isSectionEnabled() {
        return _isSectionEnabled;
    }

    public void isSectionEnabled(boolean _isSectionEnabled) {
        this._isSectionEnabled = _isSectionEnabled;
    }

    public PagePositionLocation getInternalLocation() {
        // Uses the one converter shared by all locations. Its result must be a
        // PagePositionLocation or the cast throws ClassCastException. With no converter
        // registered, this same instance is returned.
        return _converter != null ? (PagePositionLocation) _converter.convert(this) : this;
    }
}
