package com.quaterio.appfw.basemodel.ui.selection;

import com.quaterio.appfw.basemodel.navigation.NavElement;

/**
 * Interface to yield notifications if the navigation selection changes.
 */
public interface NavigationListener {

	/**
	 * The navigation selection changed from the old value to the new value.
	 * 
	 * @param oldNavElementPath
	 *            the old nav element path, may be null
	 * @param newNavElementPath
	 *            the selected nav element path, may be null if null was selected
	 */
	void navigationChanged(NavElement[] oldNavElementPath, NavElement[] newNavElementPath);

	/**
	 * Method that allows to only listen to the reference id of a navigation element.
	 * 
	 * @param oldReferenceId
	 *            the old reference id
	 * @param newReferenceId
	 *            the new reference id
	 */
	void referenceIdChanged(String oldReferenceId, String newReferenceId);

}
