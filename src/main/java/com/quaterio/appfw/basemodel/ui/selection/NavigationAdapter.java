package com.quaterio.appfw.basemodel.ui.selection;

import com.quaterio.appfw.basemodel.navigation.NavElement;

/**
 * Subclass for the implementations of the listener interface {@link NavigationListener} so that only the necessary
 * methods need to be overwritten.
 */
public class NavigationAdapter implements NavigationListener {

	/**
	 * Both methods do nothing, so subclasses override only the notification they need.
	 */
	public void navigationChanged(NavElement[] oldNavElementPath, NavElement[] newNavElementPath) {
	}

	public void referenceIdChanged(String oldReferenceId, String newReferenceId) {
	}
}
