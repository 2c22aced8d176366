package com.ralvavan.playerscreen;

import static com.ralvavan.playeranime.AFAveComicReader.attr;
import static com.ralvavan.playeranime.AFAveComicReader.children;
import static com.ralvavan.playeranime.AFAveComicReader.number;
import static com.ralvavan.playeranime.AFAveComicReader.parse;
import static com.ralvavan.playeranime.AFAveComicReader.rect;

import com.ralvavan.xml.screen.AveCinematic;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AveDevice;
import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AvePageReference;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the document of a screen comic folder (screen.xml) into the screen model. Element and
 * attribute names are those of the model: a comic holds its devices, its page references and one
 * cinematic per device type; a cinematic lists its pages, a page its scenes, a scene its shots.
 * Bounds are "left top right bottom".
 */
public class AveComicReader {

	public static final String COMIC_FILE = "screen.xml";

	// device types of the cinematics, in document order
	private final List<String> _cinematicTypes = new ArrayList<String>();

	public List<String> getCinematicTypes() {
		return _cinematicTypes;
	}

	/**
	 * @throws Exception when the file can't be read or isn't a comic document
	 */
	public AveComic read(File comicFile) throws Exception {
		Element root = parse(comicFile);
		AveComic comic = new AveComic();
		comic.setComicID(attr(root, "comicID"));
		comic.setComicTitle(attr(root, "comicTitle"));
		comic.setComicAuthors(attr(root, "comicAuthors"));
		comic.setComicPublishingYear(attr(root, "comicPublishingYear"));
		comic.setComicCollection(attr(root, "comicCollection"));
		comic.setComicCover(attr(root, "comicCover"));
		comic.setComicOrientation(attr(root, "comicOrientation"));

		for (Element e : children(root, "device")) {
			comic.addDevice(new AveDevice());
		}
		for (Element e : children(root, "pageReference")) {
			AvePageReference ref = new AvePageReference();
			ref.setPageID(required(e, "pageID"));
			ref.setName(attr(e, "name"));
			ref.setFileName(attr(e, "fileName"));
			ref.setThumbnail(attr(e, "thumbnail"));
			ref.setBackgroundColor(attr(e, "backgroundColor"));
			ref.setCensored(attr(e, "censored"));
			ref.setWidth(number(e, "width", 0));
			ref.setHeight(number(e, "height", 0));
			ref.setPosition((int) number(e, "position", 0));
			comic.addPageReference(ref);
		}
		for (Element e : children(root, "cinematic")) {
			AveCinematic cinematic = new AveCinematic();
			for (Element p : children(e, "page")) {
				cinematic.addPage(page(p));
			}
			String type = required(e, "type");
			comic.addCinematicForDevice(type, cinematic);
			_cinematicTypes.add(type);
		}
		return comic;
	}

	private static AvePage page(Element e) {
		AvePage page = new AvePage();
		page.setPageID(required(e, "pageID"));
		page.setWidth(number(e, "width", 0));
		page.setHeight(number(e, "height", 0));
		page.setPosition((int) number(e, "position", 0));
		page.setBackgroundColor(attr(e, "backgroundColor"));
		for (Element s : children(e, "scene")) {
			AveScene scene = new AveScene();
			scene.setSceneID(required(s, "sceneID"));
			scene.setType(attr(s, "type"));
			scene.setParentPageID(page.getPageID());
			scene.setBackgroundColor(attr(s, "backgroundColor"));
			scene.setBackgroundColorActive(attr(s, "backgroundColorActive"));
			if (s.hasAttribute("sceneBounds")) scene.setSceneBounds(rect(attr(s, "sceneBounds")));
			scene.setPosition((int) number(s, "position", 0));
			for (Element k : children(s, "shot")) {
				AveShot shot = new AveShot();
				shot.setShotID(required(k, "shotID"));
				shot.setType(attr(k, "type"));
				if (k.hasAttribute("shotBounds")) shot.setShotBounds(rect(attr(k, "shotBounds")));
				shot.setPosition((int) number(k, "position", 0));
				if (k.hasAttribute("align")) shot.setAlign((int) number(k, "align", 0));
				scene.addShot(shot);
			}
			page.addScene(scene);
		}
		return page;
	}

	/** The model looks pages, scenes and shots up by id, so these must have one. */
	private static String required(Element e, String name) {
		if (!e.hasAttribute(name)) throw new IllegalArgumentException(e.getTagName() + " without " + name);
		return e.getAttribute(name);
	}
}
