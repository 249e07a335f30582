/*
 * Tests NavModelLoader against the files of the workspace named by the osgi.instance.area system
 * property. withWorkspace switches that property to a temporary folder for one load and then
 * restores it. The host is set up once per class, so the XMI factory, the navigation package and
 * the extension registry exist before any load. The cases cover reading the checked-in
 * testBRP.navigation, failing on an empty file or a root of the wrong class, listing only
 * navigation files, reading an AES-encrypted copy only when the loader has the same key, and
 * finding a root with id home in an empty workspace.
 */
package com.quaterio.appfw.basemodel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaterio.appfw.basemodel.Image;
import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.exception.ModelLoadingException;
import com.quaterio.appfw.example.NavigationHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.AESCipherImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NavModelLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setUpHost() throws Exception {
		NavigationHost.setUp();
	}

	@Test
	public void loadsTheRootFromTheWorkspaceFile() throws Exception {
		// Uses whatever workspace osgi.instance.area names when the test starts. The expected ids,
		// url and flags describe that file's content.
		NavElement root = new NavModelLoader().getRootElement();

		assertEquals("root", root.getId());
		assertNull(root.getParent());
		NavElement a = root.getChildren().get(0);
		assertEquals(root, a.getParent());
		// The first metaData entry is cast to Image, so the file must store that entry with the
		// Image type.
		assertEquals("file:/icons/active.png", ((Image) a.getMetaData().get(0)).getUrl());
		// Checks both values of enabled, whose default when unset is true.
		assertFalse(a.getChildren().get(1).isEnabled());
		assertTrue(a.getChildren().get(0).isEnabled());
		// The fourth top-level child must carry a Filter whose valid is false; if getFilter
		// returned null, this line would throw.
		assertFalse(root.getChildren().get(3).getFilter().isValid());
	}

	@Test
	public void emptyFileOrRootOfAnotherTypeFails() throws Exception {
		File empty = folder.newFolder("empty");
		// A zero-byte file with a navigation name, so it holds no root object at all.
		new File(empty, "emptyBRP.navigation").createNewFile();
		assertLoadFails(new NavModelLoader(), empty);

		File filterRoot = folder.newFolder("filter");
		// Valid XMI in the navigation namespace whose root is a Filter rather than a NavElement;
		// the load must still fail.
		Files.writeString(new File(filterRoot, "filterBRP.navigation").toPath(),
				"<navigation:Filter xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
						+ " xmlns:navigation=\"http://www.quaterio.com/appfw/navigation\"/>");
		assertLoadFails(new NavModelLoader(), filterRoot);
	}

	@Test
	public void listsOnlyNavigationFiles() {
		List<File> files = new NavModelLoader().getAllNavigationFiles();

		// The expected list has exactly one name, so any other file in the workspace must be left
		// out of it.
		assertEquals(Collections.singletonList("testBRP.navigation"), files.stream().map(File::getName).toList());
	}

	@Test
	public void loadsAModelSavedWithTheSameKey() throws Exception {
		// Loads the checked-in file with a fresh resource set, outside the loader, in order to
		// write an encrypted copy of it.
		Resource plain = new ResourceSetImpl().getResource(URI.createFileURI(
				new File("src/test/resources/workspace/testBRP.navigation").getAbsolutePath()), true);
		File encrypted = folder.newFolder("encrypted");
		// Changing the URI only redirects the save; the content stays that of testBRP.
		plain.setURI(URI.createFileURI(new File(encrypted, "secretBRP.navigation").getAbsolutePath()));
		// OPTION_CIPHER makes the save encrypt the written bytes with this cipher.
		plain.save(Collections.singletonMap(Resource.OPTION_CIPHER, new AESCipherImpl("key")));

		// A loader with no key set must fail to load the encrypted copy.
		assertLoadFails(new NavModelLoader(), encrypted);

		NavModelLoader loader = new NavModelLoader();
		loader.setEncryptionKey("key");
		// The load runs while the property points at the encrypted folder, so the root id checked
		// next comes from the encrypted copy, whose content matches testBRP.
		withWorkspace(encrypted, loader::loadModel);
		assertEquals("root", loader.getRootElement().getId());
	}

	@Test
	public void loadsTheWorkspaceModelOfTheExtensionWhenTheWorkspaceHasNone() throws Exception {
		NavModelLoader loader = new NavModelLoader();
		// The temporary root folder has nothing in it, and the expected root id home differs from
		// the root of the checked-in workspace file.
		withWorkspace(folder.getRoot(), loader::loadModel);

		assertEquals("home", loader.getRootElement().getId());
	}

	/**
	 * An action with no arguments that may throw ModelLoadingException, which Runnable does not
	 * allow, so loader::loadModel fits it.
	 */
	private interface Load {
		void run() throws ModelLoadingException;
	}

	private static void withWorkspace(File workspace, Load load) throws ModelLoadingException {
		String instanceArea = System.getProperty("osgi.instance.area");
		// File.toURI gives a file: URI, which ends in a slash for an existing folder.
		System.setProperty("osgi.instance.area", workspace.toURI().toString());
		try {
			load.run();
		} finally {
			// Restored even when the load throws. setProperty rejects null, so the property must
			// already be set when a test starts.
			System.setProperty("osgi.instance.area", instanceArea);
		}
	}

	private static void assertLoadFails(NavModelLoader loader, File workspace) {
		try {
			withWorkspace(workspace, loader::loadModel);
			// Reached only if the load returned normally. fail throws an AssertionError, which the
			// catch below does not take, so the test fails.
			fail("ModelLoadingException expected");
		} catch (ModelLoadingException expected) {
		}
	}

}
