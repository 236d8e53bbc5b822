package fi.caltetra.tools;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources resolve in a chosen locale. Every screen's attachBaseContext
 * passes its base context through MyApplication.updateAppLang, which calls wrap.
 */
public class ContextWrapper {

	/**
	 * The configuration is copied, so the given context keeps its own locale. The JVM default
	 * locale is left as it is, so code reading Locale.getDefault() still follows the device.
	 */
	public static Context wrap(Context context, Locale newLocale) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(newLocale);
		return context.createConfigurationContext(configuration);
	}
}
