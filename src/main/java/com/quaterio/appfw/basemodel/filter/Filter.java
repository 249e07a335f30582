package com.quaterio.appfw.basemodel.filter;

import org.eclipse.emf.ecore.EObject;

/**
 * Decides whether the element holding it is shown.
 */
public interface Filter extends EObject {

	/**
	 * @return the attribute "valid", true unless set otherwise.
	 */
	boolean isValid();

}
