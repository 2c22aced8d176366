package com.ralvavan.dp.reader.model.annotations;

/**
 * Kinds of annotation; the value is what the store and the index keep.
 */
public enum AnnotationTypeEnum {
	BOOKMARK(0), NOTE(1);

	private final int _value;

	AnnotationTypeEnum(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

	/**
	 * @return the type with this value, or null.
	 */
	public static AnnotationTypeEnum fromValue(int value) {
		for (AnnotationTypeEnum type : values()) {
			if (type._value == value)
				return type;
		}
		return null;
	}
}
