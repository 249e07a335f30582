/*
 * Maps each EClass of the navigation package, by its name, to a small subclass of
 * DynamicEObjectImpl that also implements the matching typed interface. Values live in the dynamic
 * feature settings. Every getter looks its feature up by name on the object's own EClass, so the
 * strings used here must match the names NavigationPackage declares. Classes with other names fall
 * back to the generic object that EFactoryImpl makes.
 */
package com.quaterio.appfw.basemodel.navigation;

import com.quaterio.appfw.basemodel.Image;
import com.quaterio.appfw.basemodel.MetaData;
import com.quaterio.appfw.basemodel.filter.Filter;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the typed objects of the {@link NavigationPackage}. They keep their values in the features of their EClass.
 */
public class NavigationFactory extends EFactoryImpl {

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getName()) {
		case "NavElement":
			return new NavElementImpl(eClass);
		case "Image":
			return new ImageImpl(eClass);
		case "MetaData":
			return new MetaDataImpl(eClass);
		case "Filter":
			return new FilterImpl(eClass);
		default:
			// An object created here implements none of the typed interfaces, so casting it to
			// NavElement or MetaData fails.
			return super.create(eClass);
		}
	}

	private static class ModelObject extends DynamicEObjectImpl {

		ModelObject(EClass eClass) {
			super(eClass);
		}

		/**
		 * Looks the feature up by name on the object's EClass and returns its current value. For
		 * an attribute that was never set, eGet returns the declared default.
		 */
		protected Object get(String featureName) {
			return eGet(eClass().getEStructuralFeature(featureName));
		}
	}

	private static class MetaDataImpl extends ModelObject implements MetaData {

		MetaDataImpl(EClass eClass) {
			super(eClass);
		}

		public String getId() {
			return (String) get("id");
		}
	}

	/**
	 * Extends MetaDataImpl so that an Image also answers getId from the inherited id attribute.
	 */
	private static class ImageImpl extends MetaDataImpl implements Image {

		ImageImpl(EClass eClass) {
			super(eClass);
		}

		public String getUrl() {
			return (String) get("url");
		}
	}

	private static class FilterImpl extends ModelObject implements Filter {

		FilterImpl(EClass eClass) {
			super(eClass);
		}

		public boolean isValid() {
			// An unset valid attribute reads as its default literal "true", so the cast yields a
			// Boolean and the method returns true.
			return (Boolean) get("valid");
		}
	}

	/**
	 * Covers the unchecked EList casts in getMetaData and getChildren.
	 */
	@SuppressWarnings("unchecked")
	private static class NavElementImpl extends ModelObject implements NavElement {

		NavElementImpl(EClass eClass) {
			super(eClass);
		}

		public String getId() {
			return (String) get("id");
		}

		public String getName() {
			return (String) get("name");
		}

		public String getDescription() {
			return (String) get("description");
		}

		public String getReferenceId() {
			return (String) get("referenceId");
		}

		public boolean isEnabled() {
			// As with Filter.valid, an unset enabled attribute reads as true through the default
			// literal.
			return (Boolean) get("enabled");
		}

		public Filter getFilter() {
			return (Filter) get("filter");
		}

		public EList<MetaData> getMetaData() {
			return (EList<MetaData>) get("metaData");
		}

		public EList<NavElement> getChildren() {
			// The many-valued containment returns a live EList: adding an element to it moves that
			// element under this one and changes its getParent.
			return (EList<NavElement>) get("children");
		}

		public NavElement getParent() {
			// children is the only containment typed NavElement, so for a child the container is
			// the parent element, and for the root of a file, held by its resource, it is null.
			return (NavElement) eContainer();
		}
	}

}
