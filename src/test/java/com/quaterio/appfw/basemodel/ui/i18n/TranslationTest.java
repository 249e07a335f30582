/*
 * Checks that Translation takes an entry from the language file before the default one, and
 * returns null for a missing key.
 */
package com.quaterio.appfw.basemodel.ui.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaterio.appfw.example.NavigationHost;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class TranslationTest {

	@BeforeClass
	public static void setUpHost() throws Exception {
		NavigationHost.setUp();
	}

	@Test
	public void readsTheLanguageFileBeforeTheDefaultOne() {
		// the tests run in English, and there is no testBRP_en.properties
		assertEquals("Bravo", Translation.INSTANCE.getString("B"));
		assertNull(Translation.INSTANCE.getString("missing"));

		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMAN);
			// A new instance is built after switching to German, because the shared INSTANCE was
			// read under English. The finally block restores the locale for later tests.
			assertEquals("Bravo (de)", new Translation().getString("B"));
		} finally {
			Locale.setDefault(locale);
		}
	}

}
