/*
 * Supplies lazily built, shared AFDBCategory entries for the store and library category lists.
 * Each getter builds its entry on the first call and returns that same object afterwards. Every
 * entry carries a label, an optional icon, and three tags: a section ("AFStoreTab" or
 * "AFStoreLibraryTab"), a criterion, and sometimes a value. The price entries take their
 * thresholds from priceCategoryMatrix, using the row picked by the account's currency, and add the
 * matching currency symbol. Entries that set no tag value are the ones
 * StoreCategoriesFragment.updateUI treats as drill-down targets, because it only requests
 * sub-categories when getTagValue() is null.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.glLibrary.R;

public class StaticDBCategoryItems {

	/**
	 * Each field holds the single instance its getter creates; null means the getter has not run
	 * yet, so the next call builds and stores it.
	 */
	private static AFDBCategory _storeTitleItem;
	private static AFDBCategory _storeArtistItem;
	private static AFDBCategory _storeCategoryItem;
	private static AFDBCategory _storePublisherItem;
	private static AFDBCategory _storeCollectionItem;
	private static AFDBCategory _storePriceItem;
	private static AFDBCategory _storeLanguagesItem;
	
	/**
	 * Price band entries share the criterion "CategoriePrice" and differ only in the comparison
	 * stored as their tag value.
	 */
	private static AFDBCategory _storePriceFreeItem;
	private static AFDBCategory _storePriceLess1Item;
	private static AFDBCategory _storePriceLess3Item;
	private static AFDBCategory _storePriceLess5Item;
	private static AFDBCategory _storePriceMore5Item;
	private static AFDBCategory _storeComingSoonItem;
	
	/**
	 * Library entries reuse the store criteria and labels but are tagged with the section
	 * "AFStoreLibraryTab", so requests built from them go to the library data instead of the
	 * store.
	 */
	private static AFDBCategory _libTitleItem;
	private static AFDBCategory _libArtistItem;
	private static AFDBCategory _libCategoryItem;
	private static AFDBCategory _libPublisherItem;
	private static AFDBCategory _libCollectionItem;
	private static AFDBCategory _libLastReadItem;
	private static AFDBCategory _libDownloadDateItem;
	private static AFDBCategory _libRecentPurchaseItem;
	private static AFDBCategory _libArchiveItem;
	
	private static AFDBCategory _categorySeparatorItem;
	
	/**
	 * The Context is used only to read the label resource on the first call. Later calls ignore it
	 * and return the cached object, so the label keeps the text resolved at first build.
	 */
	public static AFDBCategory getStoreTitleItem(Context context){		
		if(_storeTitleItem == null){
			_storeTitleItem = new AFDBCategory(context.getResources().getString(R.string.tablet_title), R.drawable.tablet_ic_category_title);
			_storeTitleItem.setTagSection("AFStoreTab");
			_storeTitleItem.setTagCriterion("CategorieTitle");
			// A non-null value such as "All" makes the fragment's updateUI skip this entry,
			// because it only drills into entries whose value is null.
			_storeTitleItem.setTagValue("All");
		}
		
		return _storeTitleItem;
	}
	
	/**
	 * No tag value is set here, so in the fragment this entry passes the null-value check and
	 * opens a sub-list of artists.
	 */
	public static AFDBCategory getStoreArtistItem(Context context){
		if(_storeArtistItem == null){
			_storeArtistItem = new AFDBCategory(context.getResources().getString(R.string.tablet_artist), R.drawable.tablet_ic_category_artist);
			_storeArtistItem.setTagSection("AFStoreTab");
			_storeArtistItem.setTagCriterion("CategorieArtist");
		}
		
		return _storeArtistItem;
	}
	
	public static AFDBCategory getStoreCategoryItem(Context context){
		if(_storeCategoryItem == null){
			_storeCategoryItem = new AFDBCategory(context.getResources().getString(R.string.tablet_category), R.drawable.tablet_ic_category_category);
			_storeCategoryItem.setTagSection("AFStoreTab");
			_storeCategoryItem.setTagCriterion("CategorieKeyword");
		}
		
		return _storeCategoryItem;
	}
	
	public static AFDBCategory getStorePublisherItem(Context context){
		if(_storePublisherItem == null){
			_storePublisherItem = new AFDBCategory(context.getResources().getString(R.string.tablet_publisher), R.drawable.tablet_ic_category_publisher);
			_storePublisherItem.setTagSection("AFStoreTab");
			_storePublisherItem.setTagCriterion("CategoriePublisher");
		}
		
		return _storePublisherItem;
	}
	
	public static AFDBCategory getStoreCollectionItem(Context context){
		if(_storeCollectionItem == null){
			_storeCollectionItem = new AFDBCategory(context.getResources().getString(R.string.tablet_collection), R.drawable.tablet_ic_category_collection);
			_storeCollectionItem.setTagSection("AFStoreTab");
			_storeCollectionItem.setTagCriterion("CategorieCollection");
		}
		
		return _storeCollectionItem;
	}
	
	public static AFDBCategory getStorePriceItem(Context context){
		if(_storePriceItem == null){
			_storePriceItem = new AFDBCategory(context.getResources().getString(R.string.tablet_price), R.drawable.tablet_ic_category_price);
			_storePriceItem.setTagSection("AFStoreTab");
			_storePriceItem.setTagCriterion("CategoriePrice");
		}
		
		return _storePriceItem;
	}
	
	public static AFDBCategory getStoreLanguagesItem(Context context){
		if(_storeLanguagesItem == null){
			// The criterion carries a "Special" prefix, unlike the other store criteria; it
			// reaches LoadCategoriesThread unchanged.
			_storeLanguagesItem = new AFDBCategory(context.getResources().getString(R.string.tablet_prefs_languages), R.drawable.tablet_ic_category_language);
			_storeLanguagesItem.setTagSection("AFStoreTab");
			_storeLanguagesItem.setTagCriterion("SpecialCategoriePrefsLanguages");
		}
		
		return _storeLanguagesItem;
	}
	
	public static AFDBCategory getStorePriceFreeItem(Context context){
		if(_storePriceFreeItem == null){
			// Built with the label-only constructor, so, like the other price bands, this entry
			// gets no icon.
			_storePriceFreeItem = new AFDBCategory(context.getResources().getString(R.string.tablet_free));
			_storePriceFreeItem.setTagSection("AFStoreTab");
			_storePriceFreeItem.setTagCriterion("CategoriePrice");
			// The value is a comparison fragment, an operator and an amount, rather than a plain
			// key.
			_storePriceFreeItem.setTagValue("= 0");
		}
		
		return _storePriceFreeItem;
	}
	
	public static AFDBCategory getStorePriceLess1Item(Context context){
		if(_storePriceLess1Item == null){
			// Label and tag both use column 0 of the currency row. For GBP the row index is 1, so
			// the label ends in "1,00 £" and the tag value is "< 1,00".
			_storePriceLess1Item = new AFDBCategory(context.getResources().getString(R.string.tablet_paid_less_than) + " " + priceCategoryMatrix
					[getCurrentCurrencyIndex()][0] + " " + getCurrencySymbol());
			_storePriceLess1Item.setTagSection("AFStoreTab");
			_storePriceLess1Item.setTagCriterion("CategoriePrice");
			// The row index is looked up again for the tag. Both lookups return the same row
			// unless the account currency changes between them.
			_storePriceLess1Item.setTagValue("< " + priceCategoryMatrix[getCurrentCurrencyIndex()][0]);
		}
		
		return _storePriceLess1Item;
	}
	
	public static AFDBCategory getStorePriceLess3Item(Context context){
		if(_storePriceLess3Item == null){
			// Column 1 of the currency row. For EUR (row 0), the label ends in "3,00 €".
			_storePriceLess3Item = new AFDBCategory(context.getResources().getString(R.string.tablet_paid_less_than) + " " + priceCategoryMatrix
					[getCurrentCurrencyIndex()][1] + " " + getCurrencySymbol());
			_storePriceLess3Item.setTagSection("AFStoreTab");
			_storePriceLess3Item.setTagCriterion("CategoriePrice");
			_storePriceLess3Item.setTagValue("< " + priceCategoryMatrix[getCurrentCurrencyIndex()][1]);
		}
		
		return _storePriceLess3Item;
	}
	
	public static AFDBCategory getStorePriceLess5Item(Context context){
		if(_storePriceLess5Item == null){
			// Column 2 of the currency row. For GBP (row 1), the tag value is "< 4,00".
			_storePriceLess5Item = new AFDBCategory(context.getResources().getString(R.string.tablet_paid_less_than) + " " + priceCategoryMatrix
					[getCurrentCurrencyIndex()][2] + " " + getCurrencySymbol());
			_storePriceLess5Item.setTagSection("AFStoreTab");
			_storePriceLess5Item.setTagCriterion("CategoriePrice");
			_storePriceLess5Item.setTagValue("< " + priceCategoryMatrix[getCurrentCurrencyIndex()][2]);
		}
		return _storePriceLess5Item;
	}
	
	public static AFDBCategory getStorePriceMore5Item(Context context){
		if(_storePriceMore5Item == null){
			// Column 3 holds the same amount as column 2 in every row. This "more than" band
			// therefore starts at the upper bound of the previous band, and its tag uses ">"
			// instead of "<".
			_storePriceMore5Item = new AFDBCategory(context.getResources().getString(R.string.tablet_more_than) + " " + priceCategoryMatrix
					[getCurrentCurrencyIndex()][3] + " " + getCurrencySymbol());
			_storePriceMore5Item.setTagSection("AFStoreTab");
			_storePriceMore5Item.setTagCriterion("CategoriePrice");
			_storePriceMore5Item.setTagValue("> " + priceCategoryMatrix[getCurrentCurrencyIndex()][3]);
		}
		
		return _storePriceMore5Item;
	}
	
	public static AFDBCategory getStoreComingSoonItem(Context context){
		if(_storeComingSoonItem == null){
			_storeComingSoonItem = new AFDBCategory(context.getResources().getString(R.string.tablet_coming_soon), R.drawable.tablet_ic_category_comingsoon);
			_storeComingSoonItem.setTagSection("AFStoreTab");
			_storeComingSoonItem.setTagCriterion("CategorieComingSoon");
			// An empty string is non-null, so the fragment's updateUI will not drill into this
			// entry, unlike the entries that leave the value unset.
			_storeComingSoonItem.setTagValue("");
		}
		
		return _storeComingSoonItem;
	}
	
	public static AFDBCategory getLibTitleItem(Context context){
		if(_libTitleItem == null){
			_libTitleItem = new AFDBCategory(context.getResources().getString(R.string.tablet_title), R.drawable.tablet_ic_category_title);
			_libTitleItem.setTagSection("AFStoreLibraryTab");
			_libTitleItem.setTagCriterion("CategorieTitle");
			_libTitleItem.setTagValue("All");
		}
		
		return _libTitleItem;
	}
	
	public static AFDBCategory getLibArtistItem(Context context){
		if(_libArtistItem == null){
			_libArtistItem = new AFDBCategory(context.getResources().getString(R.string.tablet_artist), R.drawable.tablet_ic_category_artist);
			_libArtistItem.setTagSection("AFStoreLibraryTab");
			_libArtistItem.setTagCriterion("CategorieArtist");
		}
		
		return _libArtistItem;
	}
	
	public static AFDBCategory getLibCategoryItem(Context context){
		if(_libCategoryItem == null){
			_libCategoryItem = new AFDBCategory(context.getResources().getString(R.string.tablet_category), R.drawable.tablet_ic_category_category);
			_libCategoryItem.setTagSection("AFStoreLibraryTab");
			_libCategoryItem.setTagCriterion("CategorieKeyword");
		}
		
		return _libCategoryItem;
	}
	
	public static AFDBCategory getLibPublisherItem(Context context){
		if(_libPublisherItem == null){
			_libPublisherItem = new AFDBCategory(context.getResources().getString(R.string.tablet_publisher), R.drawable.tablet_ic_category_publisher);
			_libPublisherItem.setTagSection("AFStoreLibraryTab");
			_libPublisherItem.setTagCriterion("CategoriePublisher");
		}
		
		return _libPublisherItem;
	}
	
	public static AFDBCategory getLibCollectionItem(Context context){
		if(_libCollectionItem == null){
			_libCollectionItem = new AFDBCategory(context.getResources().getString(R.string.tablet_collection), R.drawable.tablet_ic_category_collection);
			_libCollectionItem.setTagSection("AFStoreLibraryTab");
			_libCollectionItem.setTagCriterion("CategorieCollection");
		}
		
		return _libCollectionItem;
	}
	
	public static AFDBCategory getLibLastReadItem(Context context){
		if(_libLastReadItem == null){
			_libLastReadItem = new AFDBCategory(context.getResources().getString(R.string.tablet_last_read), R.drawable.tablet_ic_category_last_read);
			_libLastReadItem.setTagSection("AFStoreLibraryTab");
			_libLastReadItem.setTagCriterion("CategorieLastRead");
			_libLastReadItem.setTagValue("10");
		}
		
		return _libLastReadItem;
	}
	
	public static AFDBCategory getLibDownloadDateItem(Context context){
		if(_libDownloadDateItem == null){
			_libDownloadDateItem = new AFDBCategory(context.getResources().getString(R.string.tablet_recent_download), R.drawable.tablet_ic_category_recent_download);
			_libDownloadDateItem.setTagSection("AFStoreLibraryTab");
			_libDownloadDateItem.setTagCriterion("CategorieRecentDownload");
			_libDownloadDateItem.setTagValue("20");
		}
		
		return _libDownloadDateItem;
	}
	
	public static AFDBCategory getLibRecentPurchaseItem(Context context){
		if(_libRecentPurchaseItem == null){
			_libRecentPurchaseItem = new AFDBCategory(context.getResources().getString(R.string.tablet_recent_purchase), R.drawable.tablet_ic_category_recent_purchase);
			_libRecentPurchaseItem.setTagSection("AFStoreLibraryTab");
			_libRecentPurchaseItem.setTagCriterion("CategorieRecentPurchase");
			_libRecentPurchaseItem.setTagValue("10");
		}
		
		return _libRecentPurchaseItem;
	}
	
	public static AFDBCategory getLibArchiveItem(Context context){
		if(_libArchiveItem == null){
			// The label is a fixed literal rather than a string resource, so the Context argument
			// is not used here.
			_libArchiveItem = new AFDBCategory("Comics Archive", R.drawable.tablet_ic_category_archive);
			_libArchiveItem.setTagSection("AFStoreLibraryTab");
			_libArchiveItem.setTagCriterion("CategorieArchive");
			_libArchiveItem.setTagValue("All");
		}
		
		return _libArchiveItem;
	}
	
	/**
	 * The separator has an empty label and icon id 0, and sets no section or criterion. Any code
	 * that reads its tags sees whatever AFDBCategory defaults to.
	 */
	public static AFDBCategory getSeparatorItem(Context context){
		if(_categorySeparatorItem == null){			
			// Like every other entry, one separator instance is shared by all callers; callers
			// that add it to a list more than once add the same object each time.
			_categorySeparatorItem = new AFDBCategory("", 0);
		}
		
		return _categorySeparatorItem;
	}
	
	/**
	 * Rows are indexed by the currency constants below. Columns feed the Less1, Less3, Less5 and
	 * More5 entries in that order. The amounts are strings with comma decimals, copied verbatim
	 * into both labels and tag values.
	 */
	private static final String[][] priceCategoryMatrix = {{"1,00", "3,00", "5,00", "5,00"},{"1,00", "3,00", "4,00", "4,00"},
	    							{"150", "350", "750", "750"},{"1,00", "3,00", "6,00", "6,00"}};
	
	
	
	private static final int currencyIndexEUR = 0;
	
	private static final int currencyIndexGBP = 1;
	
	private static final int currencyIndexUSD = 3;
	
	
	/**
	 * Reads the account currency on every call: USD gives "$", GBP gives "£", and any other value
	 * keeps the default "€".
	 */
	public static String getCurrencySymbol(){
		String currencySymbol = "€";
		if(AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.USD){
			currencySymbol = "$";
		}else if(AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.GBP){
			currencySymbol = "£";
		}
		return currencySymbol;
	}
	
	/**
	 * Starts from the USD row (3) and switches only for GBP (row 1) or EUR (row 0), so any other
	 * currency value uses row 3. Calling equals on the result of getCurrency() throws if it
	 * returns null.
	 */
	private static int getCurrentCurrencyIndex() {
		int index = currencyIndexUSD;
		if(AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.GBP))
			index = currencyIndexGBP;
		else if(AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.EUR))
			index = currencyIndexEUR;
		return index;
	}
	
}
