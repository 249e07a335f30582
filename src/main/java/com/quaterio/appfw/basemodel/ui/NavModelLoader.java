package com.quaterio.appfw.basemodel.ui;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.exception.ModelLoadingException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.AESCipherImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.osgi.framework.Bundle;

/**
 * Loads the navigation model from a navigation configuration file found in
 * the workspace directory or defined by an extension of the extension point
 * "com.quaterio.appfw.navigation".
 */
public class NavModelLoader {

    // LOGGER
    protected static final Logger LOGGER = Logger.getLogger(NavModelLoader.class.getName());

    // Instance
    public static final NavModelLoader INSTANCE = new NavModelLoader();

    // Workspace path prefix
    protected static String PATH_PREFIX_WORKSPACE = "platform:/workspace/";

    /**
     * Serializes loadModel so that only one load at a time reads the file and assigns rootElement.
     */
    private Object modelLoadingLock = new Object();

    // Root element
    private NavElement rootElement;

    // Encryption key
    private String encryptionKey;

    /**
     * Returns the root element of the navigation model. If the model has not
     * been loaded yet, it is loaded first.
     *
     * @return the root navigation element.
     * @throws ModelLoadingException
     *             in the case that the problem occurs during loading of the
     *             model.
     */
    public NavElement getRootElement() throws ModelLoadingException {
        // Loads on first request only. Once rootElement is set, later calls return the same
        // element; only an explicit loadModel call replaces it.
        if (rootElement == null) {
            loadModel();
        }
        return rootElement;
    }

    /**
     * Loads the model from the navigation configuration file returned by
     * {@link #getNavigationConfigurationUrl()}.
     *
     * @throws ModelLoadingException
     *             in the case that the problem occurs during loading of the
     *             model.
     */
    public void loadModel() throws ModelLoadingException {
        LOGGER.finest("Waiting for model loading lock");
        // Each caller that gets here loads again. The lock only makes loads run one after another;
        // it does not skip a load that has already finished.
        synchronized (modelLoadingLock) {
            LOGGER.finest("Gained model loading lock");

            LOGGER.finer("Start loading the model");

            // Define the file containing the navigation model
            URL navigationFileUrl = getNavigationConfigurationUrl();

            if (navigationFileUrl == null) { // file not found
                throw new ModelLoadingException("Navigation configuration file cannot be found");
            }

            // A fresh resource set per load, so nothing from an earlier load is reused. The cipher
            // option below is set on this set only.
            ResourceSet resourceSet = new ResourceSetImpl();

            // create resource and connects it with the resource set
            final Resource resource = loadResource(navigationFileUrl, resourceSet);

            if (resource == null) { // cannot be loaded
                throw new ModelLoadingException("Navigation configuration file could not be loaded from the given file: "
                        + navigationFileUrl);
            }

            // The content of the resource should contain the root node of the
            // navigation model
            EList<EObject> contents = resource.getContents();
            // Empty contents means the resource loaded but held no objects.
            if (contents == null || contents.size() <= 0) { // configuration
                                                            // file is empty?
                throw new ModelLoadingException("Navigation configuration file is empty.");
            }

            // Only the first top-level object is taken as the root; any further top-level objects
            // are ignored.
            EObject eObject = contents.get(0);
            if (eObject == null) { // content no longer valid?
                throw new ModelLoadingException("Root navigation element has not been found.");
            }

            if (!(eObject instanceof NavElement)) { // eObject is not a
                                                    // NavElement
                throw new ModelLoadingException("Root navigation element has incorrect type: "
                        + eObject.eClass().getName());
            }

            // Assigned only after every check has passed. If any check throws, the previous value,
            // possibly null, stays in place.
            rootElement = (NavElement) eObject;
        }
    }

    /**
     * Tries to find the navigation configuration files in the workspace
     * directory. If no directory can be found or no file can be is found an
     * empty list is returned.
     * 
     * @return a list of files ending with '.navigation' from the workspace
     *         directory. If not files can be found an empty list is returned.
     */
    public List<File> getAllNavigationFiles() {

        List<File> navigationFiles = new ArrayList<File>();

        LOGGER.finer("Trying to find a navigation file in the working directory");

        // The instance area is a URL string, not a file path, so it is rewritten below before File
        // can use it.
        String eclipseLocation = System.getProperty("osgi.instance.area");
        LOGGER.finest("OSGI instance area (osgi.instance.area) is: " + eclipseLocation);

        File workingDir = null;

        // Example: on Windows "file:/C:/ws/" becomes "C:/ws/"; elsewhere "file:/home/u/ws/"
        // becomes "/home/u/ws/".
        if (eclipseLocation != null) {

            // On windows the path starts with 'file:/' but the File class can
            // not handle that so need to remove the part.
            // On unix systems the replace will be performed but it will also
            // work
            if (System.getProperty("os.name").startsWith("Windows")) {
                // replace file:// by nothing (Windows)
                workingDir = new File(eclipseLocation.replaceAll("file://", "").replace("file:/", ""));
            } else {
                // replace file:// by / (Unix)
                workingDir = new File(eclipseLocation.replaceAll("file://", "/").replace("file:/", "/"));
            }

            LOGGER.finest("Current working directory is: " + workingDir);

            // Only a readable directory is listed. Otherwise the empty list is returned.
            if (workingDir != null && workingDir.canRead()) {

                File[] files = workingDir.listFiles();
                for (File file : files) {

                    if (file == null || !file.canRead()) {
                        continue;
                    }

                    String fileName = file.getName();
                    // The match is a case-sensitive suffix test: "a.navigation" matches, but
                    // "a.NAVIGATION" and "a.navigation.bak" do not.
                    if (fileName == null || !fileName.endsWith(".navigation")) {
                        continue;
                    }

                    navigationFiles.add(file);
                }

                return navigationFiles;
            } else {
                LOGGER.fine("Working directory cannot be read. Cannot load navigation file.");
            }

        } else {
            LOGGER.fine("OSGI instance area undefined. Cannot load navigation file.");
        }

        return navigationFiles;
    }

    /**
     * Tries to find the navigation configuration file. If the file is not found
     * then the NavModelLoader checks if an extension point with the id
     * "com.quaterio.appfw.navigation" is installed. If the extension is found then
     * the extension is retrieved and used.
     * @return the URL of the navigation configuration file. From the retrieved
     *         URL the navigation model is loaded. If the file cannot be found
     *         null is returned.
     */
    public URL getNavigationConfigurationUrl() {

        // try to load the navigation configuration file placed in the working
        // directory
        LOGGER.finer("Trying to find a navigation file in the working directory");

        // Derives the working directory exactly as getAllNavigationFiles does; the two must be
        // kept in step.
        String eclipseLocation = System.getProperty("osgi.instance.area");
        LOGGER.finest("OSGI instance area (osgi.instance.area) is: " + eclipseLocation);

        File workingDir = null;

        if (eclipseLocation != null) {

            // On windows the path starts with 'file:/' but the File class can
            // not handle that so need to remove the part.
            // On unix systems the replace will be performed but it will also
            // work
            if (System.getProperty("os.name").startsWith("Windows")) {
                // replace file:// by nothing (Windows)
                workingDir = new File(eclipseLocation.replaceAll("file://", "").replace("file:/", ""));
            } else {
                // replace file:// by / (Unix)
                workingDir = new File(eclipseLocation.replaceAll("file://", "/").replace("file:/", "/"));
            }

            LOGGER.finest("Current working directory is: " + workingDir);

            if (workingDir != null && workingDir.canRead()) {

                File[] files = workingDir.listFiles();
                // The first readable ".navigation" file in listing order wins. File.listFiles
                // guarantees no order, so if there are several such files, which one is used is
                // not fixed.
                for (File file : files) {

                    if (file == null || !file.canRead()) {
                        continue;
                    }

                    String fileName = file.getName();
                    if (fileName == null || !fileName.endsWith(".navigation")) {
                        continue;
                    }

                    // Returning here makes a workspace file take precedence over every extension.
                    // A URL failure only logs and moves on to the next file.
                    try {
                        return file.toURL();
                    } catch (MalformedURLException e) {
                        LOGGER.log(Level.FINE,
                                "Exception while generating the URL for the file '" + file.getAbsolutePath() + "'", e);
                    }
                }

            } else {
                LOGGER.fine("Working directory cannot be read. Cannot load navigation file.");
            }

        } else {
            LOGGER.fine("OSGI instance area undefined. Cannot load navigation file.");
        }

        // No navigation configuration file found in the working directory. Now
        // search for the URL of the file in the extension defined in the
        // extension point navigation.model
        LOGGER.finer("Trying to retrieve the URL defined in the extension point com.quaterio.appfw.navigation");

        // Reached only when no usable workspace file was found.
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements = registry
                .getConfigurationElementsFor("com.quaterio.appfw.navigation");

        // Elements are tried in registry order. The first one that yields a URL ends the search;
        // failures log and fall through to the next element.
        for (IConfigurationElement configurationElement : configurationElements) {
            // Only "model" elements carry the file location; other element names under this
            // extension point are skipped.
            if (!("model".equals(configurationElement.getName()))) { // no
                                                                     // model
                                                                     // definition
                continue;
            }

            LOGGER.finest("Extension for extension point com.quaterio.appfw.navigation.model found");

            Object attribute = configurationElement.getAttribute("file");
            // The instanceof test already rules out null.
            if (attribute != null && attribute instanceof String) { // contains
                                                                    // String?
                String navigationFileLocation = (String) attribute;
                // Check if the model file is residing in workspace
                if (navigationFileLocation.startsWith(PATH_PREFIX_WORKSPACE)) {

                    // Example: "platform:/workspace/nav/x.navigation" becomes "nav/x.navigation".
                    // It is resolved against the process's current directory, not the instance
                    // area.
                    navigationFileLocation = navigationFileLocation.substring(PATH_PREFIX_WORKSPACE.length());
                    String navigationDir = new File("").getAbsolutePath();
                    File navigationFile = new File(navigationDir + "/" + navigationFileLocation);
                    try {
                        return navigationFile.toURI().toURL();
                    } catch (MalformedURLException e) {
                        LOGGER.finest("Navigation configuration file not found at: "
                                + navigationFile.getAbsolutePath());
                    }
                    // A workspace-prefixed location ends the search even when the URL fails, so
                    // later extensions are not consulted.
                    return null;
                }

                // Any other location is a path inside the bundle that contributed the extension,
                // looked up with Bundle.getEntry.
                IContributor contributor = configurationElement.getContributor();// bundle
                                                                                 // defined
                                                                                 // the
                                                                                 // extension
                if (contributor != null) {
                    String bundleName = contributor.getName();
                    Bundle bundle = Platform.getBundle(bundleName);
                    if (bundle != null) {

                        URL fileURL = bundle.getEntry(navigationFileLocation);
                        if (fileURL != null) {
                            LOGGER.finest("Found the following URL defined in the extension point: " + fileURL);
                            return fileURL;
                        } else { // navigation file not found
                            LOGGER.warning("Navigation configuration file not found at '" + navigationFileLocation
                                    + "' in bundle '" + bundleName + "'");
                        }

                    } else { // bundle not found
                        LOGGER.warning("Bundle (" + bundleName
                                + "), which defines the navigation model, cannot be found");
                    }
                } else { // contributor not found
                    LOGGER.warning("Contributor of the extension for com.quaterio.appfw.navigation not defined");
                }

            } else { // file attribute undefined or invalid
                LOGGER.warning("'file' attribute of extension for com.quaterio.appfw.navigation.model does not define a valid String");
            }
        }

        // Reached whenever no element produced a URL, including when extensions were present.
        LOGGER.warning("No extension for com.quaterio.appfw.navigation found");

        return null;
    }

    /**
     * Tries to load the resource from the given URL.
     *
     * @param url
     *            the URL which should point to a navigation configuration file.
     * @param resourceSet
     *            the resource set which is used for the loading of the
     *            resources.
     * @return the loaded resource. If by some reasons it is not possible to
     *         load the resource then null is returned.
     */
    protected Resource loadResource(URL url, ResourceSet resourceSet) {
        try {
            // Converts bundle-internal URLs into native file: or jar: URLs that the resource set
            // can open.
            URL resolvedUrl = FileLocator.resolve(url);
            // Rebuilding from protocol and path percent-encodes illegal characters and drops any
            // host or query. Example: "file:/C:/my ws/a.navigation" becomes
            // "file:/C:/my%20ws/a.navigation".
            URI resolvedUri = new URI(resolvedUrl.getProtocol(), resolvedUrl.getPath(), null);
            String normalizedUrlString = resolvedUri.toString();
            if (normalizedUrlString != null) {
                // note: requires that the ResourceFactoryRegistry contains an
                // entry for the file extension. Otherwise an exception is
                // thrown.
                org.eclipse.emf.common.util.URI uri = org.eclipse.emf.common.util.URI.createURI(normalizedUrlString);
                if (uri != null) {
                    // Decryption applies only if a key was set before this load. The key must
                    // therefore be set before the first getRootElement call triggers loading.
                    if (encryptionKey != null) {
                        try {
                            resourceSet.getLoadOptions().put(Resource.OPTION_CIPHER,
                                    new AESCipherImpl(encryptionKey));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    // With demand-loading on, a failure here surfaces as a WrappedException, which
                    // is caught below.
                    Resource resource = resourceSet.getResource(uri, true);

                    Map<String, String> props = new HashMap<String, String>();
                    props.put("ENCODING", "UTF-8");
                    resource.load(props);
                    return resource;
                } else { // cannot be converted to URI
                    LOGGER.warning("Invalid URL of the navigation file (cannot be converted to URI): " + url);
                }
            } else { // invalid url
                LOGGER.warning("Invalid URL of the navigation file: " + url);
            }
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Navigation configuration file cannot be loaded", e);
        } catch (WrappedException e) {
            LOGGER.log(Level.WARNING, "Navigation configuration file cannot be loaded", e);
        } catch (URISyntaxException e) {
            LOGGER.log(Level.WARNING, "Navigation configuration file cannot be loaded", e);
        }

        // Every failure path ends here, and loadModel reports the null as a ModelLoadingException.
        return null;
    }

    /**
     * Sets the encryption key.
     *
     * @param key
     *            the encryption key.
     */
    public void setEncryptionKey(String key) {
        // Takes effect only on the next loadModel; a model that is already loaded is not reloaded.
        encryptionKey = key;
    }

}
