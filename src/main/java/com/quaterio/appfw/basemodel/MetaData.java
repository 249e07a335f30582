/*
 * Base type of every metadata entry; Image extends it, and NavElement holds a list of these.
 */
package com.quaterio.appfw.basemodel;

import org.eclipse.emf.ecore.EObject;

/**
 * Additional data attached to a model element, told apart by its id.
 */
public interface MetaData extends EObject {

	String getId();

}
