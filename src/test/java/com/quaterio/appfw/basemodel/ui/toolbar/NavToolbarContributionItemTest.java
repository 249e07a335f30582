/*
 * Tests the navigation toolbar contribution item and CoolbarAction against the navigation model
 * that the host setup loads once for the class. The first test puts the item in a real SWT cool
 * bar on a shell and drives the shared NavigationSelectionProvider singleton. It then reads the
 * tool items that result. The second test checks an action's tooltip, its icon for each checked
 * state and the selection that running it leaves. Both tests read the same root and the same
 * provider singleton, so a change one test makes to either stays visible to the other unless it is
 * undone.
 */
package com.quaterio.appfw.basemodel.ui.toolbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.NavModelLoader;
import com.quaterio.appfw.basemodel.ui.selection.NavigationSelectionProvider;
import com.quaterio.appfw.example.NavigationHost;

import java.net.URL;

import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class NavToolbarContributionItemTest {

	private static NavElement root;

	private Shell shell;

	@BeforeClass
	public static void setUpHost() throws Exception {
		NavigationHost.setUp();
		// Fetched once and shared by every test, so a test that changes a child element must
		// restore it.
		root = NavModelLoader.INSTANCE.getRootElement();
	}

	@After
	public void closeShell() {
		// Only the first test creates a shell, and JUnit makes a fresh instance for each test, so
		// the field is null after the second test.
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void showsTheEnabledValidChildrenAndChecksTheSelectedOne() throws Exception {
		shell = new Shell(Display.getDefault());
		NavToolbarContributionItem item = new NavToolbarContributionItem("navigation");
		CoolBarManager coolBarManager = new CoolBarManager(SWT.FLAT);
		coolBarManager.add(item);
		coolBarManager.createControl(shell);
		ToolBarManager toolBarManager = (ToolBarManager) item.getToolBarManager();

		NavElement b = root.getChildren().get(1);
		// Root is selected first and b second, and after that only b's tool item is expected to be
		// checked.
		NavigationSelectionProvider.INSTANCE.setSelection(root);
		NavigationSelectionProvider.INSTANCE.setSelection(b);
		ToolItem[] toolItems = toolBarManager.getControl().getItems();
		assertEquals("Alpha", toolItems[0].getText());
		assertEquals("Bravo", toolItems[1].getText());
		assertEquals(2, toolItems.length);
		assertFalse(toolItems[0].getSelection());
		assertTrue(toolItems[1].getSelection());

		// Disables b through the EMF reflective feature named "enabled". The finally block turns
		// it back on so that the shared model stays whole.
		b.eSet(b.eClass().getEStructuralFeature("enabled"), false);
		try {
			// Drains pending SWT events so that any toolbar update queued by the change runs
			// before the items are counted, which drops the count from 2 to 1.
			while (Display.getDefault().readAndDispatch()) {
			}
			assertEquals(1, toolBarManager.getControl().getItemCount());
		} finally {
			b.eSet(b.eClass().getEStructuralFeature("enabled"), true);
		}
	}

	@Test
	public void actionTakesTooltipAndIconsFromItsElementAndSelectsIt() throws Exception {
		NavElement a = root.getChildren().get(0);
		CoolbarAction action = new CoolbarAction(a);
		// The action's descriptors are compared with assertEquals against these ones built from
		// URLs, so the match rests on descriptor equality.
		ImageDescriptor active = ImageDescriptor.createFromURL(new URL("file:/icons/active.png"));
		ImageDescriptor inactive = ImageDescriptor.createFromURL(new URL("file:/icons/inactive.png"));

		assertEquals("Alpha tip", action.getToolTipText());
		assertEquals(inactive, action.getImageDescriptor());
		// Checking the action swaps in the active icon, and unchecking it brings back the inactive
		// one.
		action.setChecked(true);
		assertEquals(active, action.getImageDescriptor());
		action.setChecked(false);
		assertEquals(inactive, action.getImageDescriptor());

		action.run();
		// Running the action for a leaves the selection as root followed by a.
		assertArrayEquals(new NavElement[] { root, a }, NavigationSelectionProvider.INSTANCE.getSelection());
	}

}
