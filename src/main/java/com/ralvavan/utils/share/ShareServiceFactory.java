package com.ralvavan.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intents that hand a share over to a service's application.
 */
public class ShareServiceFactory {

	public enum ShareServiceEnum {
		FACEBOOK("com.facebook.katana"), TWITTER(null), GMAIL(null);

		/** Application that receives the share, or null for any application of the kind. */
		final String _packageName;

		ShareServiceEnum(String packageName) {
			_packageName = packageName;
		}
	}

	/**
	 * A send intent for the service, or a chooser among all applications that can send when the
	 * service is null or its application is not installed. GMAIL offers the mail applications;
	 * TWITTER opens AFTwitterActivity with the text as its message.
	 */
	public static Intent createShareIntent(Context context, ShareServiceEnum service, String body, String subject,
			String link, Uri file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(file != null ? "image/*" : "text/plain");
		if (subject != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String text = body != null ? body : "";
		if (link != null)
			text = text.length() > 0 ? text + "\n" + link : link;
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (file != null) {
			intent.putExtra(Intent.EXTRA_STREAM, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		if (service == ShareServiceEnum.TWITTER) {
			// AFTwitterActivity signs in with the app's Twitter keys (extras apiKey, apiSecret,
			// callback). The app has none, a sign-in service: it closes on its missing-key path.
			return new Intent(context, AFTwitterActivity.class).putExtra("defaultMessage", text);
		} else if (service == ShareServiceEnum.GMAIL) {
			intent.setType("message/rfc822");
		} else if (service != null) {
			intent.setPackage(service._packageName);
			if (intent.resolveActivity(context.getPackageManager()) != null)
				return intent;
			intent.setPackage(null);
		}
		return Intent.createChooser(intent, subject);
	}
}
