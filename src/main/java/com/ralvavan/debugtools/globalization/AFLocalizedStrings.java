/*
 * Holds a small set of French and English strings for debug-tool messages and returns them by key.
 * The language is chosen once, from the default locale, when getInstance lazily creates the single
 * instance. getString then looks the key up in that language's map.
 */
package com.ralvavan.debugtools.globalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AFLocalizedStrings
{
	private Map<String, String> resourcesFR;
	private Map<String, String> resourcesEN;

	private String _currentLanguage;

	private static AFLocalizedStrings _instance;

	private AFLocalizedStrings()
	{
		// Any language other than French uses English; the choice is fixed for the life of the
		// instance, so a later locale change is not picked up.
		if (Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage()))
		{
			_currentLanguage = "FR";
		}
		else
		{
			_currentLanguage = "EN";
		}

		initialize();
	}

	public static synchronized AFLocalizedStrings getInstance()
	{
		if (_instance == null)
		{
			_instance = new AFLocalizedStrings();
		}

		return _instance;
	}

	private void initialize()
	{
		// FR
		resourcesFR = new HashMap<String, String>();

		resourcesFR.put("debugtools_mail_subject", "Rapport d'Erreur, -appName- Android");
		resourcesFR.put("debugtools_mail_header", "Une erreur est survenue lors de votre derni\u00E8re utilisation de -appName-, cliquez sur \'Envoyer\' pour nous permettre de corriger cette erreur.");

		// EN
		resourcesEN = new HashMap<String, String>();

		resourcesEN.put("debugtools_mail_subject", "Error Report, -appName- Android");
		resourcesEN.put("debugtools_mail_header", "An error occured in your last session with -appName-, please click \'Send\' to help us fixing this problem.");
	}

	public String getString(String id)
	{
		String value = "";

		if (_currentLanguage.equals("FR"))
		{
			// A key that is not in the map gives null.
			value = resourcesFR.get(id);
		}
		else
		{
			if (_currentLanguage.equals("EN"))
			{
				value = resourcesEN.get(id);
			}
		}

		return value;
	}
}
