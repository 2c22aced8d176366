/*
 * Maps each description class to the element class that shows it and builds that element by
 * reflection through its public constructor taking a Context. A lazily created singleton holds two
 * insertion-ordered maps: _types is filled once in the constructor, and _constructors caches the
 * constructor found for each exact description class. getLayoutElement() reaches create() through
 * getInstance(). create() resolves and caches the constructor, instantiates the element and hands
 * it the description. After releaseInstance(), the next call rebuilds both maps from scratch.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.animatedslider.LEAnimatedSlider;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDrop;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.physicslight.LEPhysicsLight;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.synopsis.LESynopsis;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the layout element that shows a description. The constructors are looked up once and
 * kept until releaseInstance().
 */
public class LayoutElementFactory {

	private static final String TAG = "LayoutElementFactory";

	private static LayoutElementFactory sInstance;

	/**
	 * Order matters here. create() walks these entries in insertion order and takes the first key
	 * that the description's class is assignable to. A description class matching two keys
	 * therefore gets the element of the earlier entry.
	 */
	private final Map<Class<?>, Class<?>> _types = new LinkedHashMap<Class<?>, Class<?>>();
	/**
	 * Keyed by the concrete runtime class rather than the registered key, so each subclass goes
	 * through _types once and is then found directly. Only successful lookups are stored, so a
	 * class with no match is searched again on every call.
	 */
	private final Map<Class<?>, Constructor<?>> _constructors = new LinkedHashMap<Class<?>, Constructor<?>>();

	private LayoutElementFactory() {
		_types.put(LETextDescription.class, LEText.class);
		_types.put(LEQuizzDescription.class, LEQuizz.class);
		_types.put(LEElementQuizzDescription.class, LEElementQuizz.class);
		_types.put(LESynopsisDescription.class, LESynopsis.class);
		_types.put(LEAnimatedSliderDescription.class, LEAnimatedSlider.class);
		_types.put(LEImageComparatorDescription.class, LEImageComparator.class);
		_types.put(LEMultipleDragDropDescription.class, LEMultipleDragDrop.class);
		_types.put(LEPhysicsLightDescription.class, LEPhysicsLight.class);
		_types.put(LEPDFDescription.class, LEBackgroundPDF.class);
		_types.put(LEImageDescription.class, LEImage.class);
	}

	/**
	 * Synchronized on the class, as releaseInstance() is, so a release cannot interleave with the
	 * null check and the creation.
	 */
	private static synchronized LayoutElementFactory getInstance() {
		if (sInstance == null) {
			sInstance = new LayoutElementFactory();
		}
		return sInstance;
	}

	/**
	 * Clearing the reference does not stop a caller that already holds the old instance; it
	 * finishes on that one. The next getInstance() builds a fresh instance with an empty
	 * constructor cache.
	 */
	public static synchronized void releaseInstance() {
		sInstance = null;
	}

	/**
	 * @return the element for the description, or null when no element shows this kind of
	 *         description
	 */
	public static LayoutElement<?> getLayoutElement(LayoutElementDescription description, Context context) {
		return getInstance().create(description, context);
	}

	/**
	 * Synchronized on the instance because _constructors is a plain LinkedHashMap that this method
	 * both reads and writes.
	 */
	private synchronized LayoutElement<?> create(LayoutElementDescription description, Context context) {
		if (description == null) {
			return null;
		}
		Class<?> descriptionClass = description.getClass();
		Constructor<?> constructor = _constructors.get(descriptionClass);
		if (constructor == null) {
			for (Map.Entry<Class<?>, Class<?>> type : _types.entrySet()) {
				// The key matches when it is the description's class itself or one of its
				// superclasses or interfaces. For example, a subclass of LEImageDescription hits
				// the LEImageDescription entry and gets an LEImage.
				if (type.getKey().isAssignableFrom(descriptionClass)) {
					try {
						constructor = type.getValue().getConstructor(Context.class);
					} catch (NoSuchMethodException e) {
						Log.e(TAG, "No (Context) constructor in " + type.getValue(), e);
					}
					// The loop stops at the first match even when that element class lacks a
					// (Context) constructor. constructor then stays null and the later entries are
					// not tried.
					break;
				}
			}
			if (constructor == null) {
				Log.w(TAG, "No layout element for " + descriptionClass.getName());
				return null;
			}
			_constructors.put(descriptionClass, constructor);
		}
		try {
			// A constructor that throws surfaces as InvocationTargetException, and a class that is
			// not a LayoutElement throws ClassCastException here. Both land in the catch below and
			// yield null.
			LayoutElement<?> layoutElement = (LayoutElement<?>) constructor.newInstance(context);
			// The description arrives only after construction, so an element's constructor cannot
			// rely on it.
			layoutElement.setLayoutElementDescription(description);
			return layoutElement;
		} catch (Exception e) {
			Log.e(TAG, "Cannot create the element of " + description.getID(), e);
			return null;
		}
	}
}
