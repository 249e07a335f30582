/*
 * Declares the typed accessors of the NavElement EClass. NavigationFactory creates the
 * implementing objects, and each getter reads the feature of the same name. Filter, metaData and
 * children are containment features, so getParent follows the container link.
 */
package com.quaterio.appfw.basemodel.navigation;

import com.quaterio.appfw.basemodel.MetaData;
import com.quaterio.appfw.basemodel.filter.Filter;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A node of the navigation model. The root of a ".navigation" file is a NavElement, and its children nest below it.
 */
public interface NavElement extends EObject {

	String getId();

	String getName();

	String getDescription();

	String getReferenceId();

	/**
	 * @return the attribute "enabled", true unless set otherwise.
	 */
	boolean isEnabled();

	/**
	 * @return the contained filter, null if there is none.
	 */
	Filter getFilter();

	EList<MetaData> getMetaData();

	EList<NavElement> getChildren();

	/**
	 * @return the element whose children hold this one, null for the root.
	 */
	NavElement getParent();

}
