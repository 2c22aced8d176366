/*
 * Supplies the fixed category entries shown in the store and library tabs. Each is one shared
 * AFDBCategory, created on first request and kept in a static field. Every entry carries a section
 * tag naming its tab and a criterion tag, and some also carry a value tag. The price entries build
 * their label and value from a threshold matrix row and a symbol, both chosen by the current user
 * account's currency, so they keep whatever currency was active on their first call.
 * getSeparatorItem gives an empty-title entry, which AFCategoryItem draws as a thin spacer.
 */
package com.ralvavan.avecomics.phone.store.categories;

import android.content.Context;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.glLibrary.R;

public class AFStaticDBCategoryItems
{
	// StoreTab

	private static AFDBCategory _storeTitleItem = null;
	private static AFDBCategory _storeArtistItem = null;
	private static AFDBCategory _storeCategoryItem = null;
	private static AFDBCategory _storePublisherItem = null;
	private static AFDBCategory _storeCollectionItem = null;
	private static AFDBCategory _storePriceItem = null;
	private static AFDBCategory _storeLanguagesItem = null;

	/**
	 * These are the sub-entries of the price criterion. They share the CategoriePrice criterion of
	 * _storePriceItem and differ only in label and value tag.
	 */
	private static AFDBCategory _storePriceFreeItem = null;
	private static AFDBCategory _storePriceLess1Item = null;
	private static AFDBCategory _storePriceLess3Item = null;
	private static AFDBCategory _storePriceLess5Item = null;
	private static AFDBCategory _storePriceMore5Item = null;

	private static AFDBCategory _storeComingSoonItem = null;

	// LibraryTab

	private static AFDBCategory _libTitleItem = null;
	/**
	 * These are the library counterparts. Where a criterion matches a store entry, they differ
	 * from it only in the AFStoreLibraryTab section tag.
	 */
	private static AFDBCategory _libArtistItem = null;
	private static AFDBCategory _libCategoryItem = null;
	private static AFDBCategory _libPublisherItem = null;
	private static AFDBCategory _libCollectionItem = null;
	private static AFDBCategory _libLastReadItem = null;
	private static AFDBCategory _libDownloadDateItem = null;
	private static AFDBCategory _libArchiveItem = null;

	// Simple Separator

	private static AFDBCategory _categorySeparatorItem = null;

	// Price thresholds; the row is chosen by getCurrentCurrencyIndex()
	private static final String[][] priceCategoryMatrix =
	{
		{ "1,00", "3,00", "5,00", "5,00" },
		{ "1,00", "3,00", "4,00", "4,00" },
		{ "150", "350", "750", "750" },
		{ "1,00", "3,00", "6,00", "6,00" } };

    // STORE TABS

    public static AFDBCategory getStoreTitleItem(Context context)
	{
		// Lazy creation: the context is read only on the first call, to resolve the label string,
		// and is ignored afterwards. Every caller gets the same object, so any change made to it
		// is seen by all of them.
		if (_storeTitleItem == null)
		{
			_storeTitleItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_title),
					R.drawable.avecomics_phone_ic_category_title);
			_storeTitleItem.setTagSection("AFStoreTab");
			_storeTitleItem.setTagCriterion("CategorieTitle");
			// The artist, category, publisher, collection, price and languages entries leave the
			// value tag unset, unlike this one.
			_storeTitleItem.setTagValue("All");
		}
		return _storeTitleItem;
	}

	public static AFDBCategory getStoreArtistItem(Context context)
	{
		if (_storeArtistItem == null)
		{
			_storeArtistItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_artist),
					R.drawable.avecomics_phone_ic_category_artist);
			_storeArtistItem.setTagSection("AFStoreTab");
			_storeArtistItem.setTagCriterion("CategorieArtist");
		}
		return _storeArtistItem;
	}

	public static AFDBCategory getStoreCategoryItem(Context context)
	{
		if (_storeCategoryItem == null)
		{
			_storeCategoryItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_category),
					R.drawable.avecomics_phone_ic_category_category);
			_storeCategoryItem.setTagSection("AFStoreTab");
			_storeCategoryItem.setTagCriterion("CategorieKeyword");
		}
		return _storeCategoryItem;
	}

	public static AFDBCategory getStorePublisherItem(Context context)
	{
		if (_storePublisherItem == null)
		{
			_storePublisherItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_publisher),
					R.drawable.avecomics_phone_ic_category_publisher);
			_storePublisherItem.setTagSection("AFStoreTab");
			_storePublisherItem.setTagCriterion("CategoriePublisher");
		}
		return _storePublisherItem;
	}

	public static AFDBCategory getStoreCollectionItem(Context context)
	{
		if (_storeCollectionItem == null)
		{
			_storeCollectionItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_collection),
					R.drawable.avecomics_phone_ic_category_collection);
			_storeCollectionItem.setTagSection("AFStoreTab");
			_storeCollectionItem.setTagCriterion("CategorieCollection");
		}
		return _storeCollectionItem;
	}

    /**
     * This top-level price entry and the five price sub-entries all use the CategoriePrice
     * criterion. This one has no value tag, while each sub-entry sets a comparison such as = 0 or
     * < followed by a threshold.
     */
    public static AFDBCategory getStorePriceItem(Context context)
	{
		if (_storePriceItem == null)
		{
			_storePriceItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_price),
					R.drawable.avecomics_phone_ic_category_price);
			_storePriceItem.setTagSection("AFStoreTab");
			_storePriceItem.setTagCriterion("CategoriePrice");
		}
		return _storePriceItem;
	}

    public static AFDBCategory getStoreLanguagesItem(Context context)
	{
		if (_storeLanguagesItem == null)
		{
			_storeLanguagesItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_prefs_languages),
					R.drawable.avecomics_phone_ic_category_language);
			_storeLanguagesItem.setTagSection("AFStoreTab");
			_storeLanguagesItem.setTagCriterion("SpecialCategoriePrefsLanguages");
		}
		return _storeLanguagesItem;
	}

	public static AFDBCategory getStorePriceFreeItem(Context context)
	{
		if (_storePriceFreeItem == null)
		{
			// Built with the single-argument constructor, so no icon resource is passed, unlike
			// the top-level entries.
			_storePriceFreeItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_free));
			_storePriceFreeItem.setTagSection("AFStoreTab");
			_storePriceFreeItem.setTagCriterion("CategoriePrice");
			_storePriceFreeItem.setTagValue("= 0");
		}
		return _storePriceFreeItem;
	}

	public static AFDBCategory getStorePriceLess1Item(Context context)
	{
		if (_storePriceLess1Item == null)
		{
			// The label joins the localized prefix, the threshold from column 0 of the currency
			// row and the currency symbol with spaces. Worked example for EUR: the index is 0, so
			// the label is the paid_less_than string, then 1,00, then the symbol from
			// getCurrencySymbol, and the value tag is < 1,00.
			_storePriceLess1Item = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_paid_less_than) + " "
					+ priceCategoryMatrix[getCurrentCurrencyIndex()][0] + " " + getCurrencySymbol());
			_storePriceLess1Item.setTagSection("AFStoreTab");
			_storePriceLess1Item.setTagCriterion("CategoriePrice");
			// The value tag repeats the threshold text exactly, decimal comma included.
			_storePriceLess1Item.setTagValue("< " + priceCategoryMatrix[getCurrentCurrencyIndex()][0]);
		}
		return _storePriceLess1Item;
	}

	public static AFDBCategory getStorePriceLess3Item(Context context)
	{
		if (_storePriceLess3Item == null)
		{
			_storePriceLess3Item = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_paid_less_than) + " "
					+ priceCategoryMatrix[getCurrentCurrencyIndex()][1] + " " + getCurrencySymbol());
			_storePriceLess3Item.setTagSection("AFStoreTab");
			_storePriceLess3Item.setTagCriterion("CategoriePrice");
			_storePriceLess3Item.setTagValue("< " + priceCategoryMatrix[getCurrentCurrencyIndex()][1]);
		}
		return _storePriceLess3Item;
	}

	public static AFDBCategory getStorePriceLess5Item(Context context)
	{
		if (_storePriceLess5Item == null)
		{
			// Column 2 depends on the currency: 5,00 for EUR (row 0), 4,00 for GBP (row 1) and
			// 6,00 for the default row 3.
			_storePriceLess5Item = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_paid_less_than) + " "
					+ priceCategoryMatrix[getCurrentCurrencyIndex()][2] + " " + getCurrencySymbol());
			_storePriceLess5Item.setTagSection("AFStoreTab");
			_storePriceLess5Item.setTagCriterion("CategoriePrice");
			_storePriceLess5Item.setTagValue("< " + priceCategoryMatrix[getCurrentCurrencyIndex()][2]);
		}
		return _storePriceLess5Item;
	}

	public static AFDBCategory getStorePriceMore5Item(Context context)
	{
		if (_storePriceMore5Item == null)
		{
			// Uses column 3, the more_than prefix and a > value tag. Column 3 equals column 2 in
			// every row, so for EUR the two top buckets are < 5,00 and > 5,00.
			_storePriceMore5Item = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_more_than) + " "
					+ priceCategoryMatrix[getCurrentCurrencyIndex()][3] + " " + getCurrencySymbol());
			_storePriceMore5Item.setTagSection("AFStoreTab");
			_storePriceMore5Item.setTagCriterion("CategoriePrice");
			_storePriceMore5Item.setTagValue("> " + priceCategoryMatrix[getCurrentCurrencyIndex()][3]);
		}
		return _storePriceMore5Item;
	}

	public static AFDBCategory getStoreComingSoonItem(Context context)
	{
		if (_storeComingSoonItem == null)
		{
			_storeComingSoonItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_coming_soon),
					R.drawable.avecomics_phone_ic_category_comingsoon);
			_storeComingSoonItem.setTagSection("AFStoreTab");
			_storeComingSoonItem.setTagCriterion("CategorieComingSoon");
			_storeComingSoonItem.setTagValue("");
		}
		return _storeComingSoonItem;
	}

    // LIBRARY TAB

    public static AFDBCategory getLibTitleItem(Context context)
	{
		if (_libTitleItem == null)
		{
			_libTitleItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_title),
					R.drawable.avecomics_phone_ic_category_title);
			// Same label, icon, criterion and All value as getStoreTitleItem, but a separate
			// object tagged with the library section.
			_libTitleItem.setTagSection("AFStoreLibraryTab");
			_libTitleItem.setTagCriterion("CategorieTitle");
			_libTitleItem.setTagValue("All");
		}
		return _libTitleItem;
	}

	public static AFDBCategory getLibArtistItem(Context context)
	{

		if (_libArtistItem == null)
		{
			_libArtistItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_artist),
					R.drawable.avecomics_phone_ic_category_artist);
			_libArtistItem.setTagSection("AFStoreLibraryTab");
			_libArtistItem.setTagCriterion("CategorieArtist");
		}
		return _libArtistItem;
	}

	public static AFDBCategory getLibCategoryItem(Context context)
	{
		if (_libCategoryItem == null)
		{
			_libCategoryItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_category),
					R.drawable.avecomics_phone_ic_category_category);
			_libCategoryItem.setTagSection("AFStoreLibraryTab");
			_libCategoryItem.setTagCriterion("CategorieKeyword");
		}
		return _libCategoryItem;
	}

	public static AFDBCategory getLibPublisherItem(Context context)
	{
		if (_libPublisherItem == null)
		{
			_libPublisherItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_publisher),
					R.drawable.avecomics_phone_ic_category_publisher);
			_libPublisherItem.setTagSection("AFStoreLibraryTab");
			_libPublisherItem.setTagCriterion("CategoriePublisher");
		}
		return _libPublisherItem;
	}

	public static AFDBCategory getLibCollectionItem(Context context)
	{
		if (_libCollectionItem == null)
		{
			_libCollectionItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_collection),
					R.drawable.avecomics_phone_ic_category_collection);
			_libCollectionItem.setTagSection("AFStoreLibraryTab");
			_libCollectionItem.setTagCriterion("CategorieCollection");
		}
		return _libCollectionItem;
	}

	public static AFDBCategory getLibLastReadItem(Context context)
	{
		if (_libLastReadItem == null)
		{
			_libLastReadItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_last_read),
					R.drawable.avecomics_phone_ic_category_last_read);
			_libLastReadItem.setTagSection("AFStoreLibraryTab");
			_libLastReadItem.setTagCriterion("CategorieLastRead");
			// The value tag is the string 10, not a number; getLibDownloadDateItem stores 20 the
			// same way.
			_libLastReadItem.setTagValue("10");
		}
		return _libLastReadItem;
	}

	public static AFDBCategory getLibDownloadDateItem(Context context)
	{
		if (_libDownloadDateItem == null)
		{
			_libDownloadDateItem = new AFDBCategory(context.getResources().getString(R.string.avecomics_phone_recent_download),
					R.drawable.avecomics_phone_ic_category_recent_download);
			_libDownloadDateItem.setTagSection("AFStoreLibraryTab");
			_libDownloadDateItem.setTagCriterion("CategorieRecentDownload");
			_libDownloadDateItem.setTagValue("20");
		}
		return _libDownloadDateItem;
	}

	public static AFDBCategory getLibArchiveItem(Context context)
	{
		if (_libArchiveItem == null)
		{
			// The label is a literal rather than a string resource, so it is not localized and the
			// context is not used at all.
			_libArchiveItem = new AFDBCategory("Comics Archive", R.drawable.avecomics_phone_ic_category_archive);
			_libArchiveItem.setTagSection("AFStoreLibraryTab");
			_libArchiveItem.setTagCriterion("CategorieArchive");
			_libArchiveItem.setTagValue("All");
		}
		return _libArchiveItem;
	}

	public static AFDBCategory getSeparatorItem(Context context)
	{
		if (_categorySeparatorItem == null)
		{
			// Empty title with icon resource 0 and no tags set. AFCategoryItem.updateModel hides
			// every child view for an empty title, so this icon is never seen.
			_categorySeparatorItem = new AFDBCategory("", 0);
		}
		return _categorySeparatorItem;
	}

	// UTILS

	public static String getCurrencySymbol()
	{
		// Default symbol, kept for EUR and for any currency that is neither USD nor GBP.
		String currencySymbol = "\u20ac";

		if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.USD)
		{
			currencySymbol = "$";
		} else if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.GBP)
		{
			currencySymbol = "\u00a3";
		}

		return currencySymbol;
	}

	/**
	 * Picks the priceCategoryMatrix row: 1 for GBP, 0 for EUR and 3 for any other currency, USD
	 * included.
	 */
	private static int getCurrentCurrencyIndex()
	{
		int currentCurrencyIndex = 3; // default, used for USD

		// equals is called on the account's currency, so that currency must be non-null here.
		if (AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.GBP))
		{
			currentCurrencyIndex = 1; // 1 is GBP
		} else if (AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.EUR))
		{
			currentCurrencyIndex = 0; // 0 is EUR
		}

		return currentCurrencyIndex;
	}
}
