/*
 * Builds an edit form by reflection over the object in sRef, one label and one input per editable
 * field. Fields come from its class and each superclass up to Object. onCreate pairs each field
 * with its input view, and apply reads them back in the same order, converting the text with
 * parse. The values are written into the object, then sRefresher runs and the screen closes.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen editing the fields of an object in place: texts, numbers, booleans and enum
 * constants (by name). The object is put in {@link #sRef} before the screen starts; "Apply" writes
 * the values back and runs {@link #sRefresher}, so the caller redraws what shows the object.
 */
public class ModelEditor extends Activity {

	/**
	 * Shared through statics, so it must be set before the activity starts; a null value gives a
	 * form with only the Apply button.
	 */
	public static Object sRef;
	public static Runnable sRefresher;

	/**
	 * Kept index for index with _editors: entry i of one list belongs with entry i of the other,
	 * which apply relies on.
	 */
	private final List<Field> _fields = new ArrayList<Field>();
	private final List<View> _editors = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		if (sRef != null) {
			// Subclass fields are listed before inherited ones; Object's own fields are never
			// reached.
			for (Class<?> type = sRef.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || !isEditable(field.getType()))
						continue;
					// Required for reading and writing private fields; without it field.get and
					// field.set throw IllegalAccessException.
					field.setAccessible(true);
					View editor = createEditor(field);
					if (editor == null)
						continue;
					TextView label = new TextView(this);
					label.setText(field.getName() + " (" + field.getType().getSimpleName() + ")");
					form.addView(label);
					form.addView(editor);
					_fields.add(field);
					_editors.add(editor);
				}
			}
		}
		Button apply = new Button(this);
		apply.setText("Apply");
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		form.addView(apply);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(form);
		setContentView(scrollView);
	}

	private static boolean isEditable(Class<?> type) {
		return type.isPrimitive() || type == String.class || type.isEnum() || Number.class.isAssignableFrom(type) || type == Boolean.class;
	}

	private View createEditor(Field field) {
		Object value;
		try {
			value = field.get(sRef);
		} catch (IllegalAccessException e) {
			return null;
		}
		Class<?> type = field.getType();
		if (type == boolean.class || type == Boolean.class) {
			CheckBox checkBox = new CheckBox(this);
			checkBox.setChecked(Boolean.TRUE.equals(value));
			return checkBox;
		}
		EditText editText = new EditText(this);
		// Enums are shown by constant name, so parse can turn the name back with Enum.valueOf; a
		// null value shows as empty text.
		editText.setText(value == null ? "" : type.isEnum() ? ((Enum<?>) value).name() : String.valueOf(value));
		// A char field keeps a plain text keyboard, since any character can be typed into it.
		if (type != String.class && !type.isEnum() && type != char.class)
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		return editText;
	}

	private void apply() {
		for (int i = 0; i < _fields.size(); i++) {
			Field field = _fields.get(i);
			try {
				// On the first failing field the loop stops. Fields before it already hold their
				// new values, the refresher does not run and the screen stays open.
				field.set(sRef, parse(field.getType(), _editors.get(i)));
			} catch (Exception e) {
				Toast.makeText(this, field.getName() + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (sRefresher != null)
			sRefresher.run();
		finish();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object parse(Class<?> type, View editor) {
		if (editor instanceof CheckBox)
			return ((CheckBox) editor).isChecked();
		String text = ((EditText) editor).getText().toString().trim();
		if (type == String.class)
			return text;
		// Empty text gives 0 for a primitive and null for a boxed type or enum. For a char field,
		// parse(char, "0") gives the character '0'.
		if (text.length() == 0)
			return type.isPrimitive() ? parse(type, "0") : null;
		if (type.isEnum())
			return Enum.valueOf((Class<? extends Enum>) type, text);
		return parse(type, text);
	}

	private static Object parse(Class<?> type, String text) {
		if (type == int.class || type == Integer.class)
			return Integer.decode(text);
		if (type == long.class || type == Long.class)
			return Long.decode(text);
		if (type == float.class || type == Float.class)
			return Float.valueOf(text);
		if (type == double.class || type == Double.class)
			return Double.valueOf(text);
		if (type == short.class || type == Short.class)
			return Short.decode(text);
		if (type == byte.class || type == Byte.class)
			return Byte.decode(text);
		// Only the first character is kept: "abc" gives 'a'.
		if (type == char.class || type == Character.class)
			return text.charAt(0);
		// Reached for Number types other than the boxed primitives. These still pass isEditable,
		// so the error appears as a toast in apply.
		throw new IllegalArgumentException("Not editable: " + type.getSimpleName());
	}
}
