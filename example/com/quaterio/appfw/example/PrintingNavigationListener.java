/*
 * Implements the navigation listener by printing one line per event to standard output: either the
 * new path as element names joined by " > ", or the old and new reference ids.
 */
package com.quaterio.appfw.example;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.selection.NavigationListener;

import java.util.StringJoiner;

/**
 * Contributed by the example's plugin.xml: prints each navigation change to standard output.
 */
public class PrintingNavigationListener implements NavigationListener {

	public void navigationChanged(NavElement[] oldNavElementPath, NavElement[] newNavElementPath) {
		StringJoiner names = new StringJoiner(" > ");
		// A null new path prints an empty list of names, so the line is just "Navigation: ".
		if (newNavElementPath != null) {
			for (NavElement navElement : newNavElementPath) {
				names.add(navElement.getName());
			}
		}
		System.out.println("Navigation: " + names);
	}

	public void referenceIdChanged(String oldReferenceId, String newReferenceId) {
		System.out.println("Reference id: " + oldReferenceId + " -> " + newReferenceId);
	}

}
