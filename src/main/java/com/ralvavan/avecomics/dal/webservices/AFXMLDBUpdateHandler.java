/*
 * Applies a catalogue update, received as XML, to the local store database as a SAX parser walks
 * the document, reading only element attributes. The p_l root element opens the adapter and begins
 * a transaction in startElement, and its end tag ends the transaction and closes the adapter, so
 * the statements issued in between run inside that one transaction. Section elements (ls, ks, es,
 * as, cls, cs, ccs, avs, ps, ss and others) set _currentAction. Child elements become
 * delete-then-insert or update statements, built as SQL strings through sqlText and sqlNumber. Ave
 * versions are the one record spread over several elements: an a start tag creates _currentAve,
 * its ad children fill it, and the a end tag writes it. Afterwards the caller reads getLastUpdate
 * and the success flag.
 */
package com.ralvavan.avecomics.dal.webservices;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDBAdapter;
import com.ralvavan.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AFXMLDBUpdateHandler extends DefaultHandler {
	
	/**
	 * Runs every statement, but it is opened and put in a transaction only when p_l starts, so the
	 * data elements are expected to sit inside p_l.
	 */
	private AFStoreDBAdapter DBmanager;
	/**
	 * Starts false and changes only through setParsedWithSuccess; parsing itself never sets it.
	 */
	private boolean _isParsedWithSuccess;
	private String _lastUpdate;
	/**
	 * Holds the section being parsed. A section start tag sets it and no end tag resets it. It
	 * tells shared element names apart: a is an artist under as but an ave version under avs, and
	 * c is a comic under cs but a cover under ccs.
	 */
	private String _currentAction = "none";
	/**
	 * Maps each cover's h attribute to its u attribute, for c elements read while the comic covers
	 * section is current.
	 */
	private Dictionary <String, String> storageCoverURLs = new Hashtable <String, String>();

	/**
	 * The ave version being assembled. It is non-null only between an a start tag in the ave
	 * versions section and that tag's end, so ad elements outside that span are ignored.
	 */
	private Ave _currentAve;
	
	/**
	 * Plain holder for one ave row; each field stays null until a matching attribute or ad element
	 * sets it.
	 */
	private class Ave{
		public Ave(){
			
		}
		
		public String id;
		public String previewID;
		public String previewVersion;
		public String version;
		public String length;
		public String comicID;
		public String ipadAveID;
		public String screenAveID;
		public String previewScreenID;
		
	}

	/**
	 * Only stores the adapter; the database is opened later, when p_l starts.
	 */
	public AFXMLDBUpdateHandler(AFStoreDBAdapter DBAdapter){
		this.DBmanager = DBAdapter;
		this._isParsedWithSuccess = false;
	}
	
	
	
	/**
	 * Permet d'encoder une chaine en un boolean comme du PHP
	 */
	public boolean parseBoolean (String val){
		// Exact, case-sensitive match: "true", "t" and "1" give true, while "True", "yes" or "0"
		// give false.
		return 	val.equals("true") || 
				val.equals("t") || 
				val.equals("1");
	}

	/**
	 * Double les apostrophes d'une valeur placee entre quotes dans une requete
	 */
	private static String sqlText(String value) {
		// Only doubles single quotes, so the caller must add the surrounding quotes: O'Neil
		// becomes O''Neil and is stored as O'Neil. A null yields the word null, which inside the
		// caller's quotes is stored as the text null, not as SQL NULL.
		return value == null ? "null" : value.replace("'", "''");
	}

	/**
	 * Valeur numerique telle quelle, sinon chaine entre quotes
	 */
	private static String sqlNumber(String value) {
		// Returned without quotes, so it is an SQL NULL.
		if (value == null) return "null";
		try {
			// BigDecimal serves only as a number check. "42" and "1e3" are returned bare, while
			// "12a" fails and comes back as '12a', quoted and escaped as in sqlText.
			new BigDecimal(value);
			return value;
		} catch (NumberFormatException e) {
			return "'" + sqlText(value) + "'";
		}
	}

	private Calendar date;
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		// The p_l root starts the run. It keeps the raw date for getLastUpdate and converts the
		// date with AFAccountManager.stringToDate into milliseconds for the calendar. It then
		// opens the adapter and begins the transaction that the p_l end tag closes.
		if (localName.equalsIgnoreCase("p_l")){
			this._lastUpdate = atts.getValue("date");
			this.date = Calendar.getInstance();
			this.date.setTimeInMillis(AFAccountManager.stringToDate(atts
							.getValue("date")));
			this.DBmanager.open();
			this.DBmanager.beginTransaction();
		}

		// Each section check has a single-statement body, so the element test after it is not
		// nested inside it; the l handler runs for every l element, whatever _currentAction holds.
		if (localName.equalsIgnoreCase("ls"))
			this._currentAction = "parsing languages";
			
			if (localName.equalsIgnoreCase("l")){
				// Deleting the id first means a language that is sent again replaces its row
				// instead of adding a second one; the tables below follow the same
				// delete-then-insert pattern.
				this.DBmanager.exec("DELETE FROM language WHERE _id=" + sqlNumber(atts.getValue("i")) + " ");
				this.DBmanager.exec("INSERT INTO language (_id, name, shortName, urlIcon) values("+
						sqlNumber(atts.getValue("i"))+",'"+sqlText(atts.getValue("n"))+"','"+sqlText(atts.getValue("c"))+"','"+sqlText(atts.getValue("p"))+"');"); 
			}
		
		
		if (localName.equalsIgnoreCase("ks"))
			this._currentAction = "parsing keywords";
			
			// Recreates the keyword row and its word for the language in l; words for other
			// languages under the same keyword id stay in keywordLanguageRel.
			if (localName.equalsIgnoreCase("k")){
				this.DBmanager.exec("DELETE FROM keyword WHERE _id="+sqlNumber(atts.getValue("i")));
				this.DBmanager.exec("INSERT INTO keyword (_id) values(" + sqlNumber(atts.getValue("i")) + ");");
				
				this.DBmanager.exec("DELETE FROM keywordLanguageRel WHERE _keywordID="+
						sqlNumber(atts.getValue("i"))+" AND languageID='"+sqlText(atts.getValue("l"))+"'");
				
				this.DBmanager.exec("INSERT INTO keywordLanguageRel (_keywordID, word, languageID)" +
						" values(" +
						sqlNumber(atts.getValue("i"))+
						",'"+
						atts.getValue("w").replace("'", "''")+
						"','"+
						sqlText(atts.getValue("l"))+
						"');");				
		}
			
			
		if (localName.equalsIgnoreCase("es"))
			this._currentAction = "parsing editors";

		if (localName.equalsIgnoreCase("e")){
			// These publisher fields are escaped by hand; an absent one stays null and is
			// concatenated as the text null between the quotes.
			String name = atts.getValue("n"); 
			if (name != null) name = name.replace("'", "''");
			String presentation = atts.getValue("w");
			if (presentation != null) presentation = presentation.replace("'", "''");
			String website = atts.getValue("u"); 
			if (website != null) website = website.replace("'", "''");
			this.DBmanager.exec("DELETE FROM publisher WHERE _id=" + sqlNumber(atts.getValue("i")) + " ");	
			this.DBmanager.exec("INSERT INTO publisher (_id, name, presentation, website, urlimage) values(" +
					sqlNumber(atts.getValue("i")) + ",'" +
					name + "','" +
					presentation + "','" + 
					website + "','" + 
					sqlText(atts.getValue("p")) + "');" );
			}


		if (localName.equalsIgnoreCase("as"))
			this._currentAction = "parsing authors";

		if (localName.equalsIgnoreCase("a")){
			// Checking both the section and the n attribute keeps a elements from other sections,
			// such as ave versions, out of the artist table.
			if (this._currentAction.equals("parsing authors") && atts.getValue("n") != null){
				String bio = atts.getValue("d");
				if (bio != null) bio = bio.replace("'", "''");
				String web = atts.getValue("w");
				if (web != null) web = web.replace("'", "''");
				
				this.DBmanager.exec("DELETE FROM artist WHERE _id=" + sqlNumber(atts.getValue("i")) + " ");	
				this.DBmanager.exec("INSERT INTO artist (_id, biography, name, website)" +
				" values(" +
				sqlNumber(atts.getValue("i"))+
				",'"+
				bio+
				"','"+
				atts.getValue("n").replace("'", "''")+
				"','"+
				web+
				"');");
			}
		}

		if (localName.equalsIgnoreCase("cls"))
			this._currentAction = "parsing collections";

		if (localName.equalsIgnoreCase("cl")){
			// Cover height and width default to "0", so sqlNumber writes 0 rather than NULL when
			// they are missing.
			String height = atts.getValue("h");
			if (height == null) height = "0";
			String width = atts.getValue("w");
			if (width == null) width = "0";
			this.DBmanager.exec("DELETE FROM collection WHERE _id="+sqlNumber(atts.getValue("i")));
			this.DBmanager.exec(
					"INSERT INTO collection (_id, coverID, coverHeight, coverWidth, title)" +
					" values(" +
					sqlNumber(atts.getValue("i"))+
					",'"+
					sqlText(atts.getValue("c"))+
					"',"+
					sqlNumber(height)+
					","+
					sqlNumber(width)+
					", '"+
					atts.getValue("n").replace("'", "''")+
					"');");
		}

		if (localName.equalsIgnoreCase("cs"))
			this._currentAction = "parsing comics";
			
			if (localName.equalsIgnoreCase("c")){
				// The section check is needed because c is also the cover element of the ccs
				// section; without it, cover elements would be written to the comic table too.
				if (this._currentAction.equalsIgnoreCase("parsing comics")){
					// Track numbers and page count default to "0", so these columns get 0 when the
					// attribute is absent.
					String collectionTrack  = "0";
					if (atts.getValue("clt") != null)
						collectionTrack = atts.getValue("clt");
					String comicTrack = "0";
					if (atts.getValue("ct") != null)
						comicTrack = atts.getValue("ct");
					String nbPage = "0";
					if (atts.getValue("np") != null)
						nbPage = atts.getValue("np");
					String sum = atts.getValue("s");
					if (sum != null) sum = sum.replace("'", "''");
					String copyright = atts.getValue("cc");
					if (copyright != null) copyright = copyright.replace("'", "''");
					String title = atts.getValue("t");
					String simpleTitle = "";
					// simpleTitle is the title passed through
					// StringUtils.specCharRemoveFromShortString and lowercased. With no t
					// attribute, both title and simpleTitle are stored as empty strings rather
					// than null.
					if (title != null) {
						simpleTitle = StringUtils.specCharRemoveFromShortString(atts.getValue("t")).toLowerCase();
					} else {
						title = "";
					}
					
					this.DBmanager.exec("DELETE FROM comic WHERE _id=" + sqlNumber(atts.getValue("i")) + " ");	
					// The p attribute fills both pagesPreviewsID and pageMediaId.
					this.DBmanager.exec(
							"INSERT INTO comic (_id, collectionTrack, comicTrack, nbPages, " +
							"pagesPreviewsID, publicationDate, summary, title, collectionID, followComicID, languageId, publisherID," +
							" copyright, pageMediaId, simpleTitle)" +
							" values(" +
							sqlNumber(atts.getValue("i"))+
							","+
							sqlNumber(collectionTrack)+
							","+
							sqlNumber(comicTrack)+
							", "+
							sqlNumber(nbPage)+
							", '"+
							sqlText(atts.getValue("p"))+
							"'"+
							", '"+
							sqlText(atts.getValue("pd"))+
							"', '"+
							sum+
							"', '"+
							title.replace("'", "''")+
							"', '"+
							sqlText(atts.getValue("cl"))+
							"'"+
							", '"+
							sqlText(atts.getValue("f"))+
							"', '"+
							sqlText(atts.getValue("l"))+
							"', '"+
							sqlText(atts.getValue("e"))+
							"', '"+
							copyright+
							"' , '"+
							sqlText(atts.getValue("p"))+
							"', '"+
							sqlText(simpleTitle)+
							"');");
				}
			}
		

		if (localName.equalsIgnoreCase("acs"))
			this._currentAction = "parsing authors for comic";
		
			// An ac element lists semicolon-separated artist ids for comic c: colorists in ac,
			// drawers in ad and scenarists in as. Each list is optional and each id gets its own
			// row. For example, ad="4;9" gives the two comicDrawerRel rows (c,4) and (c,9); a
			// trailing separator adds no row, because String.split drops trailing empty strings.
			if (localName.equalsIgnoreCase("ac")){
				if (atts.getValue("ac") != null){
				String[] artistsColor = atts.getValue("ac").split(";");
				
					for (int i = 0; i < artistsColor.length; i++){
						this.DBmanager.exec("DELETE FROM comicColoristRel WHERE comicID=" + sqlNumber(atts.getValue("c")) + " AND artistID="+sqlNumber(artistsColor[i])+" ");	
						this.DBmanager.exec("INSERT INTO comicColoristRel (comicID, artistID) " +
								"values(" +
								sqlNumber(atts.getValue("c"))+","+
								"'"+sqlText(artistsColor[i])+"');");
					}
				}

				if (atts.getValue("ad") != null){
					String[] artistsDrawer = atts.getValue("ad").split(";");
					for (int i = 0; i < artistsDrawer.length; i++){
						this.DBmanager.exec("DELETE FROM comicDrawerRel WHERE comicID=" + sqlNumber(atts.getValue("c")) + " AND artistID="+sqlNumber(artistsDrawer[i])+" ");	
						this.DBmanager.exec("INSERT INTO comicDrawerRel (comicID, artistID) " +
								"values('" +
								sqlText(atts.getValue("c"))+"'" +
								",'"+sqlText(artistsDrawer[i])+"');");
					}
				}
				
				if (atts.getValue("as") != null){
					String[] artistsScenar = atts.getValue("as").split(";");
					for (int i = 0; i < artistsScenar.length; i++){
						this.DBmanager.exec("DELETE FROM comicScenaristRel WHERE comicID='" + sqlText(atts.getValue("c")) + "' AND artistID="+sqlNumber(artistsScenar[i])+" ");	
						this.DBmanager.exec("INSERT INTO comicScenaristRel (comicID, artistID)" +
								" values(" +
								sqlNumber(atts.getValue("c"))+
								","+
								sqlNumber(artistsScenar[i])+
								");");
					}
				}
			}
		
		
		if (localName.equalsIgnoreCase("kcs"))
			this._currentAction = "parsing keywords for comic";
			
			if (localName.equalsIgnoreCase("kc")){
				// Same per-id pattern for keywords: k="3;7" links keywords 3 and 7 to comic c.
				String[] tmpKeywords = atts.getValue("k").split(";");
				for (int i = 0; i < tmpKeywords.length; i++){
					this.DBmanager.exec("DELETE FROM comicKeywordRel WHERE comicID=" + sqlNumber(atts.getValue("c")) + " AND keywordID="+sqlNumber(tmpKeywords[i])+" ");	
					this.DBmanager.exec("INSERT INTO comicKeywordRel (comicID, keywordID) values(" +
							sqlNumber(atts.getValue("c"))+
							","+
							sqlNumber(tmpKeywords[i])+");");
				}
		}

		if (localName.equalsIgnoreCase("gcs"))
			this._currentAction = "parsing gender for comic";
			
			if (localName.equalsIgnoreCase("gc")){
				// Genre ids from g go into comicCategoryRel, in its keywordID column.
				String[] tmpKeywords = atts.getValue("g").split(";");
				for (int i = 0; i < tmpKeywords.length; i++){
					this.DBmanager.exec("DELETE FROM comicCategoryRel WHERE comicID=" + sqlNumber(atts.getValue("c")) + " AND keywordID="+sqlNumber(tmpKeywords[i])+" ");	
					this.DBmanager.exec("INSERT INTO comicCategoryRel (comicID, keywordID) values(" +
							sqlNumber(atts.getValue("c"))+
							", "+
							sqlNumber(tmpKeywords[i])+
							");");
				}
		}

		if (localName.equalsIgnoreCase("ccs"))
			this._currentAction = "parsing comic covers";
			
			if (localName.equalsIgnoreCase("c") &&
				this._currentAction.equals("parsing comic covers")){
				
				// If two covers share an h, the later one's u is kept, because put replaces the
				// earlier value.
				storageCoverURLs.put(atts.getValue("h"), atts.getValue("u"));
			}

		if (localName.equalsIgnoreCase("ocs"))
			this._currentAction = "parsing comic rating";
			
			// Runs only when both the comic id c and the rating r are present. It is an UPDATE, so
			// a comic with no row yet gets nothing.
			if (localName.equalsIgnoreCase("oc") && atts.getValue("c") != null && atts.getValue("r") != null){
				this.DBmanager.exec("UPDATE comic set rating="+sqlNumber(atts.getValue("r"))+" WHERE _id="+sqlNumber(atts.getValue("c"))+";");
			}

		if (localName.equalsIgnoreCase("avs"))
			this._currentAction = "parsing ave versions";
				
				if (localName.equalsIgnoreCase("a") &&
					this._currentAction.equals("parsing ave versions")){
					
					// Length defaults to "0". The row itself is written in endElement when this a
					// element closes, after its ad children have been read.
					String length = "0";
					if (atts.getValue("l") != null)
						length = atts.getValue("l");

					
					this._currentAve = new Ave();
					this._currentAve.id = atts.getValue("i");
					this._currentAve.previewID = atts.getValue("pi");
					this._currentAve.previewVersion = atts.getValue("vpi");
					this._currentAve.version = atts.getValue("vi");
					this._currentAve.length = length;
					this._currentAve.comicID = atts.getValue("c");
				}

				if (localName.equalsIgnoreCase("ad") &&
						this._currentAction.equals("parsing ave versions") &&
						this._currentAve != null){

					// A d value of 22 fills screenAveID and previewScreenID. Any other value goes
					// to ipadAveID, so when there are several such ad elements, the last one's f
					// is kept.
					if (atts.getValue("d").equals("22")){
						this._currentAve.screenAveID = atts.getValue("f");
						this._currentAve.previewScreenID = atts.getValue("p");
					}
					else{
						//Si le format de dispo n'est pas le screen, je stocke en ipadAveID (attention c'est pas seulement pour l'ipad)
						this._currentAve.ipadAveID = atts.getValue("f");
					}
				}
			

		if (localName.equalsIgnoreCase("ps"))
			this._currentAction = "parsing products";
			
			if (localName.equalsIgnoreCase("p")){
				// Begin and end dates default to 0 when absent or empty; otherwise they are the
				// millisecond values returned by AFAccountManager.stringToDate.
				Long bDate = (long) 0;
				String beginDate = atts.getValue("bd");
				if (beginDate != null &&
					!beginDate.equals("")){
					bDate = AFAccountManager.stringToDate(beginDate);
				}
				Long eDate = (long) 0;
				String endDate = atts.getValue("ed");
				if (endDate != null &&
					!endDate.equals("")){
					eDate = AFAccountManager.stringToDate(endDate);
				}

				
				this.DBmanager.exec("DELETE FROM product WHERE _id=" + sqlNumber(atts.getValue("i")) + " ");	
				// beginDate is written as a bare number and endDate in quotes. published stores
				// parseBoolean's result as the text true or false. storeID comes from
				// AFAppUtils.getAppIDForReleaseType(), and skuAndroid is set later by s elements
				// of the ss section.
				this.DBmanager.exec("INSERT INTO product (_id, " +
						"beginDate, " +
						"endDate, " +
						"priceE ," +
						" priceG, " +
						"priceJ, " +
						"pricePt, " +
						"priceU, " +
						"published, ageRating, storeID, skuAndroid) values(" +
						sqlNumber(atts.getValue("i"))+
						", "+
						bDate+
						", '"+
						eDate+
						"', '"+
						sqlText(atts.getValue("e"))+
						"' , '"+
						sqlText(atts.getValue("g"))+
						"', '"+
						sqlText(atts.getValue("j"))+
						"', '"+
						sqlText(atts.getValue("pt"))+
						"', '"+
						sqlText(atts.getValue("u"))+
						"', '"+
						parseBoolean(atts.getValue("p"))+
						"' , "+
						sqlNumber(atts.getValue("r"))+
						" , "+
						AFAppUtils.getAppIDForReleaseType()+
						" , " +
						"\"\" );");

				// A product whose k is BA and which has an o attribute is also linked directly to
				// comic o, on top of any links from the cps section.
				if (atts.getValue("k") != null &&
						atts.getValue("k").equals("BA") &&
						atts.getValue("o") != null){
					
					this.DBmanager.exec("DELETE FROM comicProductRel WHERE comicID=" + sqlNumber(atts.getValue("o")) + " AND productID="+sqlNumber(atts.getValue("i"))+" ");	
					this.DBmanager.exec("INSERT INTO comicProductRel (productID, comicID) values(" +
							sqlNumber(atts.getValue("i"))+
							", "+
							sqlNumber(atts.getValue("o"))+
							");");
					
				}
			}
				


		if (localName.equalsIgnoreCase("ss"))
			this._currentAction = "parsing skus by products";
			
			if (localName.equalsIgnoreCase("s") &&
					this._currentAction.equals("parsing skus by products")){
				String productID = atts.getValue("p");
				String sku = atts.getValue("s");
				
				boolean published = false;
				
				try {
					// Only a t that parses to 2 publishes the sku. t="2" updates the product;
					// t="1", a missing t, or t="x" (whose parse exception is logged) leaves
					// skuAndroid unchanged.
					if (atts.getValue("t") != null && Integer.parseInt(atts.getValue("t")) == 2){
						published = true;
					}
					else{
						published = false;
					}
				} catch (Exception e) {
					Log.i("sku", e.toString());
				}
				
				
				if (published && productID != null && sku != null){
					this.DBmanager.exec("UPDATE product set skuAndroid='"+sqlText(sku)+"' WHERE _id="+sqlNumber(productID)+" ");
				}
			}
			
		if (localName.equalsIgnoreCase("sps"))
			this._currentAction = "parsing sales by products";

			if (localName.equalsIgnoreCase("sp")){
				// Stores the sale's mws attribute as the product's percent.
				this.DBmanager.exec(
						"UPDATE product set percent='" +
						sqlText(atts.getValue("mws"))+
						"' WHERE _id=" +
						sqlNumber(atts.getValue("p"))+" ");
			}

		if (localName.equalsIgnoreCase("cps"))
			this._currentAction = "parsing comic/product relation";

			if (localName.equalsIgnoreCase("cp")){
				// Each comic id in c is linked to product i: c="5;8" with i="20" gives the rows
				// (20,5) and (20,8).
				String[] content = atts.getValue("c").split(";");
				for (int i = 0; i < content.length; i++){
					this.DBmanager.exec("DELETE FROM comicProductRel WHERE comicID=" + sqlNumber(content[i]) + " AND productID="+sqlNumber(atts.getValue("i"))+" ");	
					this.DBmanager.exec("INSERT INTO comicProductRel (productID, comicID) values(" +
							sqlNumber(atts.getValue("i"))+
							", "+
							sqlNumber(content[i])+
							");");
				}
		}
	}
	
	/**
	 * Only attributes are read, so element text is discarded.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Closing an ave version writes the assembled row. The section check and the non-null
		// _currentAve keep other a end tags, such as authors', from reaching this branch.
		if (localName.equalsIgnoreCase("a") &&
				this._currentAction.equals("parsing ave versions") &&
				this._currentAve != null){
			
			//Valeurs par defaut si les identifiants sont absents
			if (this._currentAve.screenAveID == null ||
					this._currentAve.screenAveID.equals("")){
				// Using 0 keeps the delete keys from being NULL, since a WHERE clause comparing
				// with NULL matches no row and would leave the old row in place.
				this._currentAve.screenAveID = "0";
			}
			if (this._currentAve.id == null ||
					this._currentAve.id.equals("")){
				this._currentAve.id = "0";
			}
			//Fin du control d'erreur de parsing

			this.DBmanager.exec("DELETE FROM ave WHERE _id=" + sqlNumber(this._currentAve.id) + " AND screenAveID=" + sqlNumber(this._currentAve.screenAveID));
			// The row is keyed on the pair (_id, screenAveID), so one ave id can keep several
			// rows, one for each screen id.
			this.DBmanager.exec("INSERT INTO ave (_id, " +
					"previewID, " +
					"previewVersion, " +
					"version, " +
					"zaveLength, " +
					"comicID, " +
					"screenAveID, " +
					"ipadAveID, " +
					"previewScreenID) values("+
					sqlNumber(this._currentAve.id)+", '" +
					sqlText(this._currentAve.previewID)+"', '" +
					sqlText(this._currentAve.previewVersion)+"', '" +
					sqlText(this._currentAve.version)+"' , " +
					sqlNumber(this._currentAve.length)+", '" +
					sqlText(this._currentAve.comicID)+"', '" +
					sqlText(this._currentAve.screenAveID)+"', '" +
					sqlText(this._currentAve.ipadAveID)+"', '" +
					sqlText(this._currentAve.previewScreenID) +
					"');");
			
			// The comic gets this ave's ids only when c was present. These are plain UPDATEs, so
			// the comic row must already exist from the cs section.
			if (this._currentAve.comicID != null){
			
				this.DBmanager.exec("UPDATE comic set aveID="+sqlNumber(this._currentAve.id)+" WHERE _id="+sqlNumber(this._currentAve.comicID)+";");
				this.DBmanager.exec("UPDATE comic set screenAveID="+sqlNumber(this._currentAve.screenAveID)+" WHERE _id="+sqlNumber(this._currentAve.comicID)+";");
			}
			
			// Cleared so that ad elements after this point are ignored until the next ave version
			// starts.
			this._currentAve = null;
		}
		else if (localName.equalsIgnoreCase("p_l")){
			// Pairs with the open and beginTransaction at the p_l start tag. An SQLiteException is
			// only logged, so parsing still finishes normally.
			try{
				this.DBmanager.endTransaction();
				this.DBmanager.close();
			}
			catch(SQLiteException e){
				Log.w("storeDataHandler", " try to end Transaction, "+e.toString());
			}
		}
	}
	
	/**
	 * Permet de determiner si le parsing de la xml c'est bien passe.
	 * Ainsi que sur cet information je peux indiquer si le service du web service de reussir ou pas.
	 */
	public void setParsedWithSuccess(boolean isParsedWithSuccess) {
		_isParsedWithSuccess = isParsedWithSuccess;
	}
	/**
	 * Returns whatever setParsedWithSuccess last stored, or false if it was never called.
	 */
	public boolean isParsedWithSuccess() {
		return _isParsedWithSuccess;
	}
	
	/**
	 * Retourne la date de derniere mise a jour des produits pour ce device
	 */
	public String getLastUpdate() {
		// The p_l date attribute exactly as received, or null if p_l never appeared or had no
		// date.
		return _lastUpdate;
	}

}
