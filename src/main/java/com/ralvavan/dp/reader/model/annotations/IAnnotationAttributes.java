/*
 * Defines the CQEngine attributes that annotations are indexed, queried and sorted by: type value,
 * id, path, title, and the article, spread and page numbers that PathPart reads from the path. A
 * SimpleAttribute is expected to return non-null values, so each non-nullable attribute maps a
 * missing value to -1 or an empty string.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.SimpleAttribute;
import com.googlecode.cqengine.attribute.SimpleNullableAttribute;

/**
 * Attributes the annotations are indexed, queried and sorted by. The article, spread and page
 * numbers come from the path "article/spread/page" (-1 when missing).
 */
public interface IAnnotationAttributes {
	Attribute<IAnnotation, Integer> ANNOTATION_TYPE = new SimpleAttribute<IAnnotation, Integer>("type") {
		@Override
		public Integer getValue(IAnnotation annotation) {
			return annotation.getType() != null ? annotation.getType().getValue() : -1;
		}
	};

	Attribute<IAnnotation, String> ANNOTATION_ID = new SimpleAttribute<IAnnotation, String>("id") {
		@Override
		public String getValue(IAnnotation annotation) {
			return annotation.getId() != null ? annotation.getId() : "";
		}
	};

	Attribute<IAnnotation, String> ANNOTATION_REFERENCE = new SimpleAttribute<IAnnotation, String>("reference") {
		@Override
		public String getValue(IAnnotation annotation) {
			return annotation.getPath() != null ? annotation.getPath() : "";
		}
	};

	/**
	 * Nullable attribute, so an annotation without a title is kept with no value rather than a
	 * default.
	 */
	Attribute<IAnnotation, String> ANNOTATION_TITLE = new SimpleNullableAttribute<IAnnotation, String>("title") {
		@Override
		public String getValue(IAnnotation annotation) {
			return annotation.getTitle();
		}
	};

	Attribute<IAnnotation, Integer> ANNOTATION_ARTICLE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("article") {
		@Override
		public Integer getValue(IAnnotation annotation) {
			return PathPart.get(annotation, 0);
		}
	};

	Attribute<IAnnotation, Integer> ANNOTATION_SPREAD_LOCATION = new SimpleAttribute<IAnnotation, Integer>("spread") {
		@Override
		public Integer getValue(IAnnotation annotation) {
			return PathPart.get(annotation, 1);
		}
	};

	Attribute<IAnnotation, Integer> ANNOTATION_PAGE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("page") {
		@Override
		public Integer getValue(IAnnotation annotation) {
			return PathPart.get(annotation, 2);
		}
	};

	class PathPart {
		static int get(IAnnotation annotation, int index) {
			String path = annotation.getPath();
			if (path != null) {
				// E.g. "3/1/0" gives article 3, spread 1, page 0; "3/x" gives spread -1 (not a
				// number) and page -1 (no third part).
				String[] parts = path.split("/");
				if (index < parts.length) {
					try {
						// Trimming lets " 3 / 1 " still parse.
						return Integer.parseInt(parts[index].trim());
					} catch (NumberFormatException e) {
						// not a number: -1
					}
				}
			}
			return -1;
		}
	}
}
