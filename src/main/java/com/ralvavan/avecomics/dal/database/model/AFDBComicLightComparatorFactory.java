/*
 * Maps a sort choice to a new comparator over light comic records: title order, newest publishing
 * date first, or highest rating first. The enum's toString gives a fixed display label for each
 * choice. Each call builds a fresh comparator.
 */
package com.ralvavan.avecomics.dal.database.model;

import java.util.Comparator;

public class AFDBComicLightComparatorFactory {

	public static enum AFDBComicComparatorType {
		AFDBComicComparatorTypeTitle, AFDBComicLightComparatorTypePublish, AFDBComicLightComparatorTypeRating;

		@Override
		public String toString() {
			String comparatorName = "";

			switch (this) {
			case AFDBComicComparatorTypeTitle:
				comparatorName = "Titres";
				break;

			case AFDBComicLightComparatorTypePublish:
				comparatorName = "Publish";
				break;

			case AFDBComicLightComparatorTypeRating:
				comparatorName = "Evaluations";
				break;

			// Any other constant falls back to the title label, matching the factory's fallback.
			default:
				comparatorName = "Titres";
				break;
			}

			return comparatorName;
		}
	}

	/**
	 * Returns the comic comparator for the given comparator type
	 * 
	 * @param comparatorType
	 * @return
	 */
	public static Comparator<AFDBComicLight> getComicComparator(
			AFDBComicComparatorType comparatorType) {
		Comparator<AFDBComicLight> comparator = null;
		// Switching on a null type throws NullPointerException; unknown types get the title
		// comparator.
		switch (comparatorType) {
		case AFDBComicComparatorTypeTitle:
			comparator = new AFDBComicLightTitleComparator();
			break;

		case AFDBComicLightComparatorTypePublish:
			comparator = new AFDBComicLightPublishComparator();
			break;

		case AFDBComicLightComparatorTypeRating:
			comparator = new AFDBComicLightRatingComparator();
			break;

		default:
			comparator = new AFDBComicLightTitleComparator();
			break;
		}
		return comparator;
	}

}
