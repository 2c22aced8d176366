/*
 * Loads and caches the part list of an item folder. getParts reads the serialized ".zavePartList"
 * file. If that file is absent, it parses documentInfo.proj, or documentInfo.xml as a fallback,
 * and saveParts writes the result so later calls read the serialized copy. saveParts never
 * overwrites an existing list.
 */
package com.ralvavan.utils.zave;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZavePartPersistor {

	/**
	 * Returns null when the node has no attributes or lacks the named one.
	 */
	private static String attributeValue(Node node, String name) {
		if (node.getAttributes() != null) {
			Node attribute = node.getAttributes().getNamedItem(name);
			if (attribute != null) {
				return attribute.getNodeValue();
			}
		}
		return null;
	}

	private static List<ZavePart> parsePartsDocInfo(String path) {
		List<ZavePart> parts = null;
		File folderGlobalFile = new File(path);
		if (folderGlobalFile.exists()) {
			// The .proj document takes precedence over the .xml one when both exist.
			String projPath = path + "/documentInfo.proj";
			String zavePath = path + "/documentInfo.xml";
			File extractedFile = new File(projPath);

			if (!extractedFile.exists()) {
				extractedFile = new File(zavePath);
				if (!extractedFile.exists()) {
					// Returns null when neither document exists.
					return parts;
				}
			}

			parts = new ArrayList<ZavePart>();
			InputStream in = null;
			try {
				in = new FileInputStream(extractedFile);
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs from the document
				try {
					f.setFeature("http://xml.org/sax/features/external-general-entities", false);
					f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException e) {
					// Parser does not support these features
				}
				f.setExpandEntityReferences(false);
				DocumentBuilder b = f.newDocumentBuilder();
				Element rootNodes = b.parse(in).getDocumentElement();

				// Only the first "resources" element is read; each child with at least two
				// attributes becomes a part named by its "path" attribute.
				NodeList resourcesNode = rootNodes.getElementsByTagName("resources");

				if (resourcesNode != null && resourcesNode.getLength() > 0) {
					Node sourcesNode = rootNodes.getElementsByTagName("resources").item(0);
					NodeList sources = sourcesNode.getChildNodes();

					if (sources != null && sources.getLength() > 0) {
						Node node;
						int nbTasks = sources.getLength();
						for (int i = 0; i < nbTasks; i++) {
							node = sources.item(i);
							// Text nodes and other nodes without attributes are skipped.
							if (node.hasAttributes() && node.getAttributes().getLength() >= 2) {
								ZavePart p = new ZavePart();
								p.setId(attributeValue(node, "id"));
								p.setPartName(attributeValue(node, "path"));
								parts.add(p);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure yields an empty list, which saveParts does not write, so the
				// next call parses again.
				parts = new ArrayList<ZavePart>();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			ZavePartPersistor.saveParts(path, parts);
		}
		return parts;
	}

	/**
	 * Save a {@link List} of {@link ZavePart} into a serialized file
	 * 
	 * @param path
	 *            The location to be persisted
	 * @param parts
	 *            The list of parts
	 */
	public static void saveParts(String path, List<ZavePart> parts) {
		// A null or empty list, or an already existing file, leaves the disk unchanged.
		if (parts != null && parts.size() > 0) {
			String zavePartList = path + File.separator + ".zavePartList";
			File zavePartFile = new File(zavePartList);
			if (!zavePartFile.exists()) {
				ObjectOutputStream oos = null;
				FileOutputStream fos = null;
				try {
					zavePartFile.createNewFile();
					fos = new FileOutputStream(zavePartList);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(parts);
				} catch (IOException e) {
					e.printStackTrace();
					IOUtils.closeQuietly(oos);
					IOUtils.closeQuietly(fos);
					// Removes the partly written file so a later save can try again; closing twice
					// is harmless with closeQuietly.
					zavePartFile.delete();
				} finally {
					IOUtils.closeQuietly(oos);
					IOUtils.closeQuietly(fos);
				}
			}
		}
	}

	/**
	 * Reconstruct a list of {@link ZavePart} from the serialized file
	 * 
	 * @param path
	 *            The location
	 * @return The {@link List}
	 */
	@SuppressWarnings("unchecked")
	public static List<ZavePart> getParts(String path) {
		List<ZavePart> parts = null;
		String zavePartList = path + File.separator + ".zavePartList";
		File zavePartListFile = new File(zavePartList);
		if (zavePartListFile.exists()) {
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(zavePartList);
				ois = new ObjectInputStream(fis);
				// A read error or a class error leaves the result null; this path does not fall
				// back to parsing the document.
				parts = (List<ZavePart>) ois.readObject();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(ois);
				IOUtils.closeQuietly(fis);
			}
		} else {
			// Parsing also saves the list, so this branch runs only until a non-empty list has
			// been cached.
			parts = parsePartsDocInfo(path);
		}
		return parts;
	}

}
