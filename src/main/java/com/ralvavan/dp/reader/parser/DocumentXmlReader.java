package com.ralvavan.dp.reader.parser;

import android.graphics.Color;
import android.util.Xml;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.ILEElementQuizDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LECheckboxDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LEDropDownDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a document file into model objects. An element is one object: each attribute sets the
 * field of the same name (with the "_" prefix), each child element fills the field named by its tag
 * (a list field takes the tag in the singular: &lt;page&gt; adds to _pages), and the attribute
 * "class" picks a subclass from the model packages. Text content sets the field _content.
 * Quiz answers (&lt;checkbox&gt; / &lt;dropDown&gt; in a question) are read key by key.
 */
class DocumentXmlReader
{
	private static final String[] MODEL_PACKAGES = {
			"com.ralvavan.dp.reader.model.",
			"com.ralvavan.dp.reader.model.layoutelements.",
			"com.ralvavan.dp.reader.model.layoutelements.map.",
			"com.ralvavan.dp.reader.model.actions.",
			"com.ralvavan.dp.reader.model.gui."
	};

	private final String _documentPath;

	DocumentXmlReader(String documentPath)
	{
		_documentPath = documentPath;
	}

	/**
	 * Binds the root element (whatever its name) to the given object.
	 */
	<T> T read(InputStream in, T root) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		parser.nextTag();
		bind(parser, root);
		return root;
	}

	private void bind(XmlPullParser parser, Object target) throws Exception
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			String name = parser.getAttributeName(i);
			if ("class".equals(name))
				continue;
			Field field = field(parser, target.getClass(), name);
			field.set(target, convert(parser, parser.getAttributeValue(i), field.getType(), field.getGenericType()));
		}
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = next(parser)) != XmlPullParser.END_TAG)
		{
			if (event == XmlPullParser.START_TAG)
				child(parser, target);
			else if (event == XmlPullParser.TEXT)
				text.append(parser.getText());
		}
		if (text.toString().trim().length() > 0)
			field(parser, target.getClass(), "content").set(target, text.toString().trim());
	}

	private void child(XmlPullParser parser, Object parent) throws Exception
	{
		String tag = parser.getName();
		if (parent instanceof LEElementQuizzDescription && ("checkbox".equals(tag) || "dropDown".equals(tag)))
		{
			((LEElementQuizzDescription) parent).setLEElementQuiz(readQuiz(parser));
			return;
		}
		Field field = findField(parent.getClass(), tag);
		if (field == null)
			field = field(parser, parent.getClass(), tag + "s");
		if (List.class.isAssignableFrom(field.getType()))
		{
			Type itemType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) field.get(parent);
			list.add(readValue(parser, parent, (Class<?>) itemType, itemType));
		}
		else
		{
			field.set(parent, readValue(parser, parent, field.getType(), field.getGenericType()));
		}
	}

	private Object readValue(XmlPullParser parser, Object parent, Class<?> type, Type genericType) throws Exception
	{
		if (isText(type))
			return convert(parser, parser.nextText().trim(), type, genericType);
		Object value = newInstance(parser, subclass(parser, type), parent);
		bind(parser, value);
		return value;
	}

	private ILEElementQuizDescription readQuiz(XmlPullParser parser) throws Exception
	{
		String typeId = parser.getAttributeValue(null, "typeId");
		ILEElementQuizDescription quiz = "checkbox".equals(parser.getName()) ? new LECheckboxDescription(typeId) : new LEDropDownDescription(typeId);
		int event;
		while ((event = next(parser)) != XmlPullParser.END_TAG)
		{
			if (event != XmlPullParser.START_TAG)
				continue;
			if ("value".equals(parser.getName()))
			{
				String key = parser.getAttributeValue(null, "key");
				String value = parser.getAttributeValue(null, "value");
				quiz.updateValue(key, "path".equals(key) ? _documentPath + File.separator + value : value);
				parser.nextTag();
			}
			else if ("answer".equals(parser.getName()))
			{
				boolean correct = Constants.parseBoolean(parser.getAttributeValue(null, "correct"));
				String score = parser.getAttributeValue(null, "score");
				quiz.addAnswer(parser.nextText().trim(), correct);
				if (score != null)
					quiz.updateValue("score", score);
			}
			else
			{
				throw new XmlPullParserException("unknown quiz element <" + parser.getName() + ">", parser, null);
			}
		}
		return quiz;
	}

	private static int next(XmlPullParser parser) throws Exception
	{
		int event = parser.next();
		if (event == XmlPullParser.END_DOCUMENT)
			throw new XmlPullParserException("unexpected end of the document", parser, null);
		return event;
	}

	private static boolean isText(Class<?> type)
	{
		return type == String.class || type == FileSource.class || type.isPrimitive() || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type.isEnum() || type == Constants.Rect.class || type == Constants.Size.class
				|| type == Constants.Point.class || ReaderLocation.class.isAssignableFrom(type);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private Object convert(XmlPullParser parser, String value, Class<?> type, Type genericType) throws XmlPullParserException
	{
		try
		{
			if (type == String.class)
				return value;
			if (type == int.class || type == Integer.class)
				return value.startsWith("#") ? Color.parseColor(Constants.RGBAtoARGB(value)) : Integer.parseInt(value);
			if (type == long.class || type == Long.class)
				return Long.parseLong(value);
			if (type == float.class || type == Float.class)
				return Float.parseFloat(value);
			if (type == double.class || type == Double.class)
				return Double.parseDouble(value);
			if (type == boolean.class || type == Boolean.class)
				return Constants.parseBoolean(value);
			if (type.isEnum())
				return Enum.valueOf((Class<Enum>) type, value);
			if (type == FileSource.class)
				return new FileSource(_documentPath, value);
			if (type == Constants.Rect.class)
			{
				double[] n = numbers(value, 4);
				return new Constants.Rect(n[0], n[1], n[2], n[3]);
			}
			if (type == Constants.Size.class)
			{
				double[] n = numbers(value, 2);
				return new Constants.Size(n[0], n[1]);
			}
			if (type == Constants.Point.class)
			{
				double[] n = numbers(value, 2);
				return new Constants.Point(n[0], n[1]);
			}
			if (ReaderLocation.class.isAssignableFrom(type))
			{
				ReaderLocation location = ReaderLocation.decode(value);
				if (location == null)
				{
					location = ReaderLocation.createReaderLocation(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
					location.setLocation(value);
				}
				return location;
			}
			if (List.class.isAssignableFrom(type))
			{
				Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
				List<Object> list = new ArrayList<Object>();
				for (String item : value.split(";"))
				{
					if (item.trim().length() > 0)
						list.add(convert(parser, item.trim(), itemType, itemType));
				}
				return list;
			}
		}
		catch (XmlPullParserException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw new XmlPullParserException("bad value \"" + value + "\" for " + type.getSimpleName(), parser, e);
		}
		throw new XmlPullParserException("no text form for " + type.getName(), parser, null);
	}

	private static double[] numbers(String value, int count)
	{
		String[] parts = value.split(",");
		if (parts.length != count)
			throw new IllegalArgumentException(count + " numbers expected");
		double[] n = new double[count];
		for (int i = 0; i < count; i++)
			n[i] = Double.parseDouble(parts[i].trim());
		return n;
	}

	private static Field findField(Class<?> type, String name)
	{
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
		{
			try
			{
				Field field = c.getDeclaredField("_" + name);
				if (Modifier.isStatic(field.getModifiers()))
					return null;
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		return null;
	}

	private static Field field(XmlPullParser parser, Class<?> type, String name) throws XmlPullParserException
	{
		Field field = findField(type, name);
		if (field == null)
			throw new XmlPullParserException("\"" + name + "\" is not a property of " + type.getSimpleName(), parser, null);
		return field;
	}

	private static Class<?> subclass(XmlPullParser parser, Class<?> declared) throws XmlPullParserException
	{
		String name = parser.getAttributeValue(null, "class");
		if (name == null)
			return declared;
		for (String pkg : MODEL_PACKAGES)
		{
			try
			{
				Class<?> c = Class.forName(pkg + name);
				if (!declared.isAssignableFrom(c))
					throw new XmlPullParserException("class \"" + name + "\" is not a " + declared.getSimpleName(), parser, null);
				return c;
			}
			catch (ClassNotFoundException e)
			{
				// try the next package
			}
		}
		throw new XmlPullParserException("unknown class \"" + name + "\"", parser, null);
	}

	private static Object newInstance(XmlPullParser parser, Class<?> type, Object parent) throws Exception
	{
		if (type.isMemberClass() && !Modifier.isStatic(type.getModifiers()))
		{
			Constructor<?> ctor = type.getDeclaredConstructor(type.getEnclosingClass());
			ctor.setAccessible(true);
			return ctor.newInstance(parent);
		}
		if (Modifier.isAbstract(type.getModifiers()) || type.isInterface())
			throw new XmlPullParserException("<" + parser.getName() + "> needs a class attribute", parser, null);
		Constructor<?> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}
}
