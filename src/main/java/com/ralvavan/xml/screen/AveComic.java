package com.ralvavan.xml.screen;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Class description AveComic
 * This class is used to retrieve all informations about an Ave comic, these
 * informations are global and independent of the device where the reading
 * occurs. Other classes are used to store screen informations, which are
 * dependent of each device.
 * 
 */
public class AveComic
{	

	private String _comicID;
	private String _comicTitle;
	private String _comicAuthors;
	private String _comicPublishingYear;
	private String _comicCollection;
	private String _comicCover;
	private String _comicOrientation;

	//Generic pages informations used to retrieve which pages, the user has the right to display
	private LinkedHashMap<String, AvePageReference> _pagesReference;

	//Display informations, one cinematic by device type.
	private Dictionary<String, AveCinematic> _cinematics;
	
	private Vector<AveDevice> _devices;

	public AveComic()
	{
		// Keeps references in insertion order. Adding an existing ID replaces the value but keeps
		// its original position.
		this._pagesReference = new LinkedHashMap<String, AvePageReference>();
		// Hashtable rejects null keys and values, so a null device type or cinematic throws
		// NullPointerException.
		this._cinematics = new Hashtable<String, AveCinematic>();
		
		this._devices = new Vector<AveDevice>();
	}

	public String getComicTitle()
	{
		return _comicTitle;
	}

	/**
	 * Returns the live map, so changes made by the caller change this comic.
	 */
	public LinkedHashMap<String, AvePageReference> getPagesReference()
	{
		return _pagesReference;
	}

	public void setComicID(String comicID){
		this._comicID = comicID;	
	}
	
	public void setComicTitle(String comicTitle){
		this._comicTitle = comicTitle;	
	}
	
	public void setComicAuthors(String comicAuthors){
		this._comicAuthors = comicAuthors;	
	}
	
	public void setComicPublishingYear(String comicPublishingYear){
		this._comicPublishingYear = comicPublishingYear;
	}
	
	public void setComicCollection(String comicCollection){
		this._comicCollection = comicCollection;
	}
	
	public void setComicOrientation(String comicOrientation){
		this._comicOrientation = comicOrientation;
	}
	
	public void setComicCover(String comicCover){
		this._comicCover = comicCover;
	}
	
	public void addPageReference(AvePageReference pageReference){
		// Keyed by page ID. A later reference with the same ID replaces the earlier one.
		this._pagesReference.put(pageReference.getPageID(), pageReference);
	}
	
	public AvePageReference getPageReference(String pageReferenceID){
		return this._pagesReference.get(pageReferenceID);
	}
	
	public void addDevice(AveDevice device){
		this._devices.add(device);
	}
	
	public void addCinematicForDevice(String typeDevice, AveCinematic cinematic){
		_cinematics.put(typeDevice, cinematic);
	}
	
	/**
	 * Returns null when no cinematic was added for this device type.
	 */
	public AveCinematic getCinematicByDevice(String typeDevice){
		return _cinematics.get(typeDevice);
	}
}
