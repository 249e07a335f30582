/*
 * Builds the navigation metamodel once, through the single eINSTANCE: four EClasses with their
 * attributes and containment references. Each EClass is bound to its Java interface, which
 * NavigationFactory's objects implement. Order matters: MetaData must exist before Image names it
 * as its super type, and Filter before NavElement contains it. The factory is handed to the
 * EPackageImpl constructor, so objects read from a ".navigation" file are created by it and come
 * out typed.
 */
package com.quaterio.appfw.basemodel.navigation;

import com.quaterio.appfw.basemodel.Image;
import com.quaterio.appfw.basemodel.MetaData;
import com.quaterio.appfw.basemodel.filter.Filter;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The EPackage of the navigation model (NavElement, MetaData, Image and Filter), built in code. It registers itself
 * in the EPackage registry under {@link #eNS_URI} when first used.
 */
public class NavigationPackage extends EPackageImpl {

	/** The namespace of ".navigation" files. */
	public static final String eNS_URI = "http://www.quaterio.com/appfw/navigation";

	/**
	 * Loading the class builds the whole metamodel once; every user shares this instance.
	 */
	public static final NavigationPackage eINSTANCE = new NavigationPackage();

	private NavigationPackage() {
		super(eNS_URI, new NavigationFactory());
		setName("navigation");
		setNsPrefix("navigation");
		setNsURI(eNS_URI);

		EClass metaData = addClass("MetaData", MetaData.class);
		addAttribute(metaData, "id", EcorePackage.Literals.ESTRING, null);

		EClass image = addClass("Image", Image.class);
		// Image inherits id from MetaData, and because it is a MetaData it can sit in a
		// NavElement's metaData list.
		image.getESuperTypes().add(metaData);
		addAttribute(image, "url", EcorePackage.Literals.ESTRING, null);

		EClass filter = addClass("Filter", Filter.class);
		// With the default literal "true", an absent valid attribute in a file reads as true.
		addAttribute(filter, "valid", EcorePackage.Literals.EBOOLEAN, "true");

		EClass navElement = addClass("NavElement", NavElement.class);
		// These four string attributes have a null default, so an attribute missing from the file
		// reads as null.
		for (String name : new String[] { "id", "name", "description", "referenceId" }) {
			addAttribute(navElement, name, EcorePackage.Literals.ESTRING, null);
		}
		addAttribute(navElement, "enabled", EcorePackage.Literals.EBOOLEAN, "true");
		// An upper bound of 1 makes filter single-valued, so getFilter returns one object or null.
		// The -1 on the next two lines means unbounded, which gives ELists.
		addContainment(navElement, "filter", filter, 1);
		addContainment(navElement, "metaData", metaData, -1);
		// children has NavElement as its own type, which lets the model nest to any depth.
		addContainment(navElement, "children", navElement, -1);
	}

	/**
	 * Adds the class to this package before returning it, so the later calls can use it as a super
	 * type or as a reference type.
	 */
	private EClass addClass(String name, Class<?> instanceClass) {
		EClass eClass = ecoreFactory.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		getEClassifiers().add(eClass);
		return eClass;
	}

	private void addAttribute(EClass owner, String name, EClassifier type, String defaultValue) {
		EAttribute attribute = ecoreFactory.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		attribute.setDefaultValueLiteral(defaultValue);
		owner.getEStructuralFeatures().add(attribute);
	}

	/**
	 * A containment reference makes the owner the container of every value, so each element has
	 * exactly one parent and saved files nest the values inside their owner.
	 */
	private void addContainment(EClass owner, String name, EClass type, int upperBound) {
		EReference reference = ecoreFactory.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(true);
		reference.setUpperBound(upperBound);
		owner.getEStructuralFeatures().add(reference);
	}

}
