/*
 * Starts the standalone host, then builds one SWT window with a cool bar holding the navigation
 * toolbar contribution above a breadcrumb bar, and runs the event loop until the window is closed.
 * setUp comes first so that the XMI factory, the navigation package and the default extension
 * registry are in place before any widget is created.
 */
package com.quaterio.appfw.example;

import com.quaterio.appfw.basemodel.ui.breadbrumb.NavBreadcrumbViewer;
import com.quaterio.appfw.basemodel.ui.toolbar.NavToolbarContributionItem;

import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a window with the navigation toolbar and the breadcrumb bar under it. The model is the ".navigation" file in
 * the folder of -Dosgi.instance.area, else the one that the example's plugin.xml names.
 */
public class NavigationExample {

	public static void main(String[] args) throws Exception {
		NavigationHost.setUp();

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("Navigation example");
		shell.setLayout(new GridLayout());

		CoolBarManager coolBarManager = new CoolBarManager(SWT.FLAT);
		coolBarManager.add(new NavToolbarContributionItem("navigation"));
		// Both bars fill the width and keep their natural height, and the grid layout stacks them
		// in the order they are created, so the toolbar is on top.
		coolBarManager.createControl(shell).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new NavBreadcrumbViewer(shell, SWT.NONE).getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		shell.setSize(600, 200);
		shell.open();
		// This is the usual SWT loop: it dispatches pending events, sleeps while none are queued,
		// and stops once closing the window has disposed the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

}
