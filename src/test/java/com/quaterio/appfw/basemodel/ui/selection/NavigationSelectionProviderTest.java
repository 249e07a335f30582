/*
 * Exercises the shared NavigationSelectionProvider over the model the loader reads. It covers
 * listener notification, selecting by element, by array or by tree path, moving to the parent, and
 * lookup by id. All tests use the same singleton and model, so each one first sets the selection
 * it needs.
 */
package com.quaterio.appfw.basemodel.ui.selection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.NavModelLoader;
import com.quaterio.appfw.example.NavigationHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.jface.viewers.TreePath;
import org.junit.BeforeClass;
import org.junit.Test;

public class NavigationSelectionProviderTest {

	private static NavigationSelectionProvider provider;

	private static NavElement root;

	@BeforeClass
	public static void setUpHost() throws Exception {
		NavigationHost.setUp();
		root = NavModelLoader.INSTANCE.getRootElement();
		provider = NavigationSelectionProvider.INSTANCE;
	}

	@Test
	public void selectingAnElementNotifiesAddedAndContributedListenersOnce() {
		NavElement a = root.getChildren().get(0);
		NavElement a1 = a.getChildren().get(0);
		// Starts from A so that the change to A1 goes from a path of length 2 to one of length 3.
		provider.setSelection(a);
		List<String> notices = new ArrayList<String>();
		NavigationListener listener = new NavigationListener() {
			public void navigationChanged(NavElement[] oldPath, NavElement[] newPath) {
				notices.add(oldPath.length + ">" + newPath.length);
			}

			public void referenceIdChanged(String oldReferenceId, String newReferenceId) {
				notices.add(oldReferenceId + ">" + newReferenceId);
			}
		};
		provider.addNavigationListener(listener);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output, with autoflush on, to check the lines that
		// PrintingNavigationListener prints.
		System.setOut(new PrintStream(printed, true));
		try {
			provider.setSelection(a1);
			// Selecting the same path again as an array must send nothing, which is why each
			// listener sees only one change.
			provider.setSelection(new NavElement[] { root, a, a1 });
		} finally {
			// Restored in the finally block so that a failure here leaves neither System.out
			// captured nor the listener attached for other tests.
			System.setOut(out);
			provider.removeNavigationListener(listener);
		}

		assertArrayEquals(new NavElement[] { root, a, a1 }, provider.getSelection());
		assertEquals(List.of("2>3", "ref.a>ref.a1"), notices);
		// %n makes the expected line ends match those that println writes on this platform.
		assertEquals(String.format("Navigation: Root > A > A1%nReference id: ref.a -> ref.a1%n"), printed.toString());
	}

	@Test
	public void selectsTheParentATreePathAndFindsById() {
		NavElement a = provider.findNavElementById("a");
		NavElement a1 = provider.findNavElementById("a1");
		assertEquals(root, a.getParent());
		assertNull(provider.findNavElementById("missing"));

		provider.setSelection(new TreePath(new Object[] { root, a, a1 }));
		// From Root/A/A1, selecting the parent drops the last segment.
		provider.setSelectionToParent();
		assertArrayEquals(new NavElement[] { root, a }, provider.getSelection());

		provider.setSelection(root);
		// Root has no parent, so the selection stays at the root.
		provider.setSelectionToParent();
		assertArrayEquals(new NavElement[] { root }, provider.getSelection());
	}

	@Test(expected = AssertionFailedException.class)
	public void aTreePathWithASegmentOfAnotherTypeIsRefused() {
		// The string segment is not a NavElement, so setSelection must throw
		// AssertionFailedException.
		provider.setSelection(new TreePath(new Object[] { root, "a" }));
	}

}
