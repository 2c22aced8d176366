/*
 * Parses the file with the platform DOM builder, then copies the root's attributes into a new
 * comic and walks the tree top-down with small element helpers. Every page reference is added
 * before any cinematic is read, because each cinematic page takes its size and background from the
 * reference with the same id. Shots are built in two steps: shot reads the attributes shared by
 * all kinds, then the scene loop wraps that base shot into a text or image shot when the tag asks
 * for it. A malformed number, rectangle or size ends the whole read with an exception instead of
 * being skipped.
 */
package com.ralvavan.playeranime;

import android.graphics.RectF;

import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveImageShot;
import com.ralvavan.xml.zave.AFAvePage;
import com.ralvavan.xml.zave.AFAvePageReference;
import com.ralvavan.xml.zave.AFAveScene;
import com.ralvavan.xml.zave.AFAveSceneShot;
import com.ralvavan.xml.zave.AFAveTextShot;
import com.ralvavan.xml.zave.Size;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the document of an animated comic folder (anime.xml) into the zave model. Element and
 * attribute names are those of the model: a comic holds its page references and one cinematic per
 * device id; a cinematic lists its pages, a page its scenes, a scene its shots. Rectangles are
 * "left top right bottom" in 0..1 units of their parent, sizes "width height".
 */
public class AFAveComicReader {

	public static final String COMIC_FILE = "anime.xml";

	/**
	 * @throws Exception when the file can't be read or isn't a comic document
	 */
	public static AFAveComic read(File comicFile) throws Exception {
		// Fails before any model is built when the root isn't a comic element.
		Element root = parse(comicFile);
		// A missing root attribute becomes a null field, since attr never passes on the DOM's
		// empty string.
		AFAveComic comic = new AFAveComic(attr(root, "ave-version"));
		comic.comicXMLPath = comicFile.getPath();
		comic.setComicId(attr(root, "Comic_ID"));
		comic.AFAveComicBookTitle = attr(root, "Title");
		comic.AFAveComicBookAuthors = attr(root, "Authors");
		comic.AFAveComicBookPublisher = attr(root, "Publisher");
		comic.AFAveComicBookOrientation = attr(root, "Orientation");
		comic.AFAveComicBookCover = attr(root, "Cover");

		for (Element e : children(root, "pageReference")) {
			AFAvePageReference ref = new AFAvePageReference(attr(e, "pageId"), attr(e, "pageName"),
					attr(e, "fileName"), size(attr(e, "pageSize")));
			if (e.hasAttribute("backgroundColor")) ref.setBackgroundColor(attr(e, "backgroundColor"));
			comic.addPage(ref);
		}
		for (Element e : children(root, "cinematic")) {
			AFAveCinematic cinematic = new AFAveCinematic();
			for (Element p : children(e, "page")) {
				cinematic.addPage(page(comic, p));
			}
			comic.addCinematic(cinematic, attr(e, "deviceID"));
		}
		return comic;
	}

	private static AFAvePage page(AFAveComic comic, Element e) {
		AFAvePage page = new AFAvePage(attr(e, "pageId"));
		// A page whose id has no reference keeps the size and background AFAvePage starts with.
		AFAvePageReference ref = comic.pageWithId(page.getPageId());
		if (ref != null) {
			page.setSize(ref.getPageSize());
			page.setBackgroundColor(ref.getBackgroundColor());
		}
		for (Element s : children(e, "scene")) {
			AFAveScene scene = new AFAveScene(attr(s, "sceneId"));
			scene.setSceneRect(rect(attr(s, "sceneRect")));
			scene.setFileName(attr(s, "fileName"));
			if (s.hasAttribute("backgroundColor")) scene.setBackgroundColor(attr(s, "backgroundColor"));
			// All child elements are taken at once so plain, text and image shots stay in document
			// order within the scene, e.g. shot, textShot, shot is added in that order.
			for (Element k : children(s, null)) {
				if (!"shot".equals(k.getTagName()) && !"textShot".equals(k.getTagName())
						&& !"imageShot".equals(k.getTagName())) continue;
				AFAveSceneShot shot = shot(k);
				if ("textShot".equals(k.getTagName())) {
					// Built from the base shot and the element's own backgroundColor, which is
					// null when absent.
					AFAveTextShot text = new AFAveTextShot(shot, attr(k, "backgroundColor"));
					text.setText(attr(k, "text"));
					shot = text;
				} else if ("imageShot".equals(k.getTagName())) {
					shot = new AFAveImageShot(shot, attr(k, "imagePath"),
							(int) number(k, "width", 0), (int) number(k, "height", 0));
				} else if (!"shot".equals(k.getTagName())) {
					continue;
				}
				scene.addShot(shot);
			}
			page.addScene(scene);
		}
		return page;
	}

	private static AFAveSceneShot shot(Element e) {
		AFAveSceneShot shot = new AFAveSceneShot();
		shot.setShotRect(rect(attr(e, "shotRect")));
		// Each default is the field's value in a fresh shot, so a missing attribute leaves the
		// model default in place.
		shot.waitTime = number(e, "waitTime", shot.waitTime);
		shot.moveTime = number(e, "moveTime", shot.moveTime);
		shot.zoomTime = number(e, "zoomTime", shot.zoomTime);
		shot.moveEasing = (int) number(e, "moveEasing", shot.moveEasing);
		shot.zoomEasing = (int) number(e, "zoomEasing", shot.zoomEasing);
		shot.transitionType = (int) number(e, "transitionType", shot.transitionType);
		shot.setAlignment((int) number(e, "alignment", shot.getAlignment()));
		return shot;
	}

	/** The root element of a comic document; errors are thrown, not printed. */
	public static Element parse(File comicFile) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so only
		// malformed XML stops the parse.
		builder.setErrorHandler(new DefaultHandler());
		Element root = builder.parse(comicFile).getDocumentElement();
		if (!"comic".equals(root.getTagName())) {
			throw new IllegalArgumentException("not a comic document: " + root.getTagName());
		}
		return root;
	}

	/** The attribute's value, or null when the element hasn't got it. */
	public static String attr(Element e, String name) {
		// hasAttribute is needed because getAttribute returns an empty string for a missing
		// attribute.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public static float number(Element e, String name, float defaultValue) {
		// Surrounding spaces are trimmed; other text, e.g. "2s", throws NumberFormatException from
		// Float.parseFloat.
		return e.hasAttribute(name) ? Float.parseFloat(e.getAttribute(name).trim()) : defaultValue;
	}

	static float[] numbers(String value, int count) {
		if (value == null) throw new IllegalArgumentException("missing value");
		// Trimming first keeps a leading space from making an empty first part; e.g. "0, 0.5 1 1"
		// gives four parts.
		String[] parts = value.trim().split("[\\s,]+");
		// The count must match exactly, so "0 0 1" is rejected as a rectangle.
		if (parts.length != count) throw new IllegalArgumentException("expected " + count + " numbers: " + value);
		float[] result = new float[count];
		for (int i = 0; i < count; i++) result[i] = Float.parseFloat(parts[i]);
		return result;
	}

	public static RectF rect(String value) {
		float[] r = numbers(value, 4);
		// The four numbers are left, top, right, bottom, not a width and height.
		return new RectF(r[0], r[1], r[2], r[3]);
	}

	static Size size(String value) {
		float[] s = numbers(value, 2);
		return new Size(s[0], s[1]);
	}

	/** The child elements with a tag name (any name for null), in document order. */
	public static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		// Only direct children are visited, unlike getElementsByTagName; text and comment nodes
		// are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
				result.add((Element) n);
			}
		}
		return result;
	}
}
