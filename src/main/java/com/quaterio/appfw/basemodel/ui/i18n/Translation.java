/*
 * Supplies translated strings from a properties file found beside the navigation model file. The
 * constructor loads that file through initI18nFiles, and getString looks keys up in the result.
 * Under LOAD_ALWAYS, getString reloads the file before each lookup. A model loading error, a
 * missing file or a read error leaves an empty Properties, so lookups then return null.
 */
package com.quaterio.appfw.basemodel.ui.i18n;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.NavModelLoader;
import com.quaterio.appfw.basemodel.ui.exception.ModelLoadingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class Translation {

	private enum LoadingStyle {
		LOAD_ALWAYS, LOAD_ONCE
	}

	private static final Logger LOGGER = Logger.getLogger(Translation.class.getName());

	/**
	 * Created when the class initialises, so the first file load happens at that moment.
	 */
	public static Translation INSTANCE = new Translation();

	private Properties i18nProps;

	/**
	 * With LOAD_ONCE, the properties loaded by the constructor are reused for every lookup.
	 */
	private LoadingStyle loadingStyle = LoadingStyle.LOAD_ONCE;

	protected Translation() {
		i18nProps = initI18nFiles();
	}

	public void setLoadingStyle(LoadingStyle loadingStyle) {
		this.loadingStyle = loadingStyle;
	}

	public String getString(String key) {

		if (loadingStyle == LoadingStyle.LOAD_ALWAYS) {
			i18nProps = initI18nFiles();
		}

		if (key != null) {
			// Returns null when the key is absent or no file was loaded.
			return i18nProps.getProperty(key);
		}

		// A null key yields an empty string rather than null.
		return "";
	}

	/**
	 * Loads the properties file lying next to the navigation model file, preferring the variant for the default
	 * locale's language.
	 */
	public Properties initI18nFiles() {

		String suffix = ".properties";
		Properties translationProperties = new Properties();
		try {
			NavElement root = NavModelLoader.INSTANCE.getRootElement();
			Resource r = root.eResource();
			if (r != null) {
				URI uri = r.getURI();
				if (uri != null && uri.isFile()) {
					String str = uri.toFileString();
					if (str != null) {
						// An index of 0 means no usable model path, and no file is read.
						int index = 0;

						// the file name is cut right after the last "BRP"
						if (str.endsWith(".navigation") && str.contains("BRP")) {
							// Example: for "/m/appBRP.navigation", index points just past "BRP",
							// so the language variant tried is "/m/appBRP_en.properties" when the
							// default language is "en".
							index = str.lastIndexOf("BRP") + 3;
						}
						if (index > 0) {
							str = str.substring(0, index) + "_" + Locale.getDefault().getLanguage() + suffix;
							File propertiesFile = new File(str);
							// If no language-specific file exists, falls back to the file name
							// without the language suffix, for example "/m/appBRP.properties".
							if (!propertiesFile.exists()) {
								str = str.substring(0, index) + suffix;
								propertiesFile = new File(str);
							}

							if (propertiesFile.exists()) {
								FileInputStream fiStream = null;
								try {
									fiStream = new FileInputStream(propertiesFile);
									translationProperties.load(fiStream);
								} catch (FileNotFoundException e1) {
									LOGGER.log(Level.FINE,
											"Exception while reading i18n file " + propertiesFile.getName(), e1);
								} catch (IOException e) {
									LOGGER.log(Level.FINE,
											"Exception while reading i18n file " + propertiesFile.getName(), e);
								} finally {
									// The stream is closed in finally so that it is released even
									// when load throws.
									if (fiStream != null) {
										try {
											fiStream.close();
										} catch (IOException e) {
											LOGGER.log(Level.FINE,
													"Exception while reading i18n file " + propertiesFile.getName(), e);
										}
									}
								}
							}
						}
					}
				}

			}
		} catch (ModelLoadingException e) {
			// Only model loading errors reach here; read errors are logged at FINE inside the
			// inner block.
			LOGGER.log(Level.WARNING, "Exception while initializing I18n file", e);
		}
		return translationProperties;
	}

}
