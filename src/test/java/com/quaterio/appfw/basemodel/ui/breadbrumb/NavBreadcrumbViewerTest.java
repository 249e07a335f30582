/*
 * Drives a NavBreadcrumbViewer in a real shell through the shared NavigationSelectionProvider.
 * Each test starts with A1 selected, so the bar reads Root, A, A1. Each test then checks what a
 * selection change, a label click, a drop-down pick or disposal does to the bar and to the shared
 * selection. The provider and the model are shared, so every test sets its own starting selection
 * instead of relying on what an earlier test left.
 */
package com.quaterio.appfw.basemodel.ui.breadbrumb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.NavModelLoader;
import com.quaterio.appfw.basemodel.ui.selection.NavigationSelectionProvider;
import com.quaterio.appfw.example.NavigationHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NavBreadcrumbViewerTest {

	/**
	 * Static because the model is read once per class and shared by all tests.
	 */
	private static NavElement root;

	private static NavElement a;

	private Shell shell;

	private NavBreadcrumbViewer viewer;

	@BeforeClass
	public static void setUpHost() throws Exception {
		NavigationHost.setUp();
		root = NavModelLoader.INSTANCE.getRootElement();
		a = root.getChildren().get(0);
	}

	@Before
	public void openViewer() {
		// Set before the viewer exists, so the new viewer has to pick up the current selection
		// when it is built.
		NavigationSelectionProvider.INSTANCE.setSelection(a.getChildren().get(0));
		shell = new Shell(Display.getDefault());
		viewer = new NavBreadcrumbViewer(shell, SWT.NONE);
	}

	@After
	public void closeShell() {
		// Disposing the shell also disposes the viewer and any drop-down shell left open as its
		// child.
		shell.dispose();
	}

	@Test
	public void showsTheSelectionAndFollowsIt() {
		assertEquals(List.of("Root", "A", "A1"), crumbNames());

		NavigationSelectionProvider.INSTANCE.setSelection(root.getChildren().get(1));
		// Changing only the shared selection, with no call on the viewer, must rebuild the bar so
		// that it ends at B.
		assertEquals(List.of("Root", "B"), crumbNames());
	}

	@Test
	public void aClickOnACrumbSelectsItsElement() {
		// The label of the crumb at index 1, which is A. The event is sent directly instead of a
		// real click.
		crumbPart(1, Label.class).notifyListeners(SWT.MouseUp, new Event());

		assertArrayEquals(new NavElement[] { root, a }, NavigationSelectionProvider.INSTANCE.getSelection());
		assertEquals(List.of("Root", "A"), crumbNames());
	}

	@Test
	public void aPickInTheDropDownSelectsTheCrumbPathAndTheChild() {
		// The arrow of the first crumb, Root, whose drop down is expected to list Root's children
		// A, B and D.
		crumbPart(0, Button.class).notifyListeners(SWT.Selection, new Event());
		// The drop down is the only child shell of the test shell at this point.
		Shell dropDown = shell.getShells()[0];
		Tree tree = (Tree) dropDown.getChildren()[0];
		assertEquals(List.of("A", "B", "D"), Arrays.stream(tree.getItems()).map(TreeItem::getText).toList());

		TreeItem b = tree.getItem(1);
		// Sets the tree selection first, then sends the Selection event a real click would raise,
		// with item set to B.
		tree.setSelection(b);
		Event event = new Event();
		event.item = b;
		tree.notifyListeners(SWT.Selection, event);

		assertArrayEquals(new NavElement[] { root, root.getChildren().get(1) },
				NavigationSelectionProvider.INSTANCE.getSelection());
		// The pick must also have disposed the drop down.
		assertTrue(dropDown.isDisposed());
	}

	@Test
	public void aDisposedBarNoLongerFollowsTheSelection() {
		List<NavElement[]> inputs = new ArrayList<NavElement[]>();
		// An anonymous subclass that records every setInput call; its control is disposed right
		// after construction.
		new NavBreadcrumbViewer(shell, SWT.NONE) {
			@Override
			public void setInput(NavElement[] input) {
				inputs.add(input);
				super.setInput(input);
			}
		}.getControl().dispose();

		NavigationSelectionProvider.INSTANCE.setSelection(root.getChildren().get(1));
		// Only the single input set while the viewer was being built may be recorded; after
		// disposal, the selection change must not reach setInput.
		assertEquals(1, inputs.size());
	}

	private List<String> crumbNames() {
		// Each child of the viewer's control is a crumb composite whose first child is its label,
		// as BreadcrumbItem builds it.
		return Arrays.stream(((Composite) viewer.getControl()).getChildren())
				.map(crumb -> ((Label) ((Composite) crumb).getChildren()[0]).getText()).toList();
	}

	private <T extends Control> T crumbPart(int crumb, Class<T> type) {
		Control[] parts = ((Composite) ((Composite) viewer.getControl()).getChildren()[crumb]).getChildren();
		// Picks the first part of the given class in the crumb; get throws if the crumb has none.
		return type.cast(Arrays.stream(parts).filter(type::isInstance).findFirst().get());
	}

}
