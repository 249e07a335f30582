/*
 * Does the one-time setup that lets the library run as a plain Java program. It maps the
 * "navigation" file extension to the XMI resource factory and puts the navigation package into the
 * global EPackage registry. It then builds an extension registry from two plugin.xml classpath
 * resources and makes it the default registry. setUp is synchronized and guarded by started, so
 * repeated calls from the example and from each test class do the work only once.
 */
package com.quaterio.appfw.example;

import com.quaterio.appfw.basemodel.navigation.NavigationPackage;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * The part that an Eclipse application plays for the library, done by hand outside Eclipse: ".navigation" files are
 * read as XMI, the navigation EPackage is registered, and a standalone extension registry holds the library's
 * plugin.xml and the example's. The example and the tests share it.
 */
public final class NavigationHost {

	/**
	 * This is set only after every step of setUp has succeeded, so if a step throws, the next call
	 * starts over from the beginning.
	 */
	private static boolean started;

	private NavigationHost() {
	}

	public static synchronized void setUp() throws IOException, CoreException {
		if (started) {
			return;
		}
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("navigation", new XMIResourceFactoryImpl());
		EPackage.Registry.INSTANCE.put(NavigationPackage.eNS_URI, NavigationPackage.eINSTANCE);

		// One object serves as both the master and the user token. addContribution must be given
		// the same object, so contribute receives it as a parameter.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		contribute(registry, "com.quaterio.appfw", "/plugin.xml", token);
		contribute(registry, "com.quaterio.appfw.example", "/example/plugin.xml", token);
		// The default provider is installed only after both contributions are added, so any later
		// lookup of the default registry sees both plugin.xml files. A default provider can be set
		// only once, which is another reason for the started guard.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		started = true;
	}

	private static void contribute(IExtensionRegistry registry, String contributor, String pluginXml, Object token)
			throws IOException {
		// The path starts with a slash, so it is resolved from the classpath root. The stream is
		// closed after the registry has read it.
		try (InputStream in = NavigationHost.class.getResourceAsStream(pluginXml)) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, pluginXml, null,
					token);
		}
	}

}
