package motive.java.lang;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message given by a key in a resource bundle, with a default text for when the bundle or the key
 * cannot be found. {0}, {1}... in the text are filled from the arguments.
 */
public class LocalizableMessage {

	private final String bundleName;
	private final String key;
	private final String defaultText;
	private final ClassLoader classLoader;
	private final Object[] arguments;

	public LocalizableMessage(String bundleName, String key, String defaultText) {
		this(bundleName, key, defaultText, LocalizableMessage.class.getClassLoader());
	}

	public LocalizableMessage(String bundleName, String key, String defaultText, ClassLoader classLoader,
			Object... arguments) {
		this.bundleName = bundleName;
		this.key = key;
		this.defaultText = defaultText;
		this.classLoader = classLoader;
		this.arguments = arguments;
	}

	/** The text in the default locale. */
	public String getMessage() {
		String text = defaultText;
		try {
			text = ResourceBundle.getBundle(bundleName, Locale.getDefault(), classLoader).getString(key);
		} catch (MissingResourceException e) {
			// the default text stands
		}
		return arguments.length == 0 ? text : MessageFormat.format(text, arguments);
	}
}
