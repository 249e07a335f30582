/*
 * Stand-in for EMF.Edit UI's AdapterFactoryLabelProvider, which no registry serves here. It holds only the members
 * that this project calls and answers through the IItemLabelProvider that the adapter factory adapts an element to.
 */
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Does not override getImage, so images come from LabelProvider as null, unlike EMF, which asks
 * the item label provider.
 */
public class AdapterFactoryLabelProvider extends LabelProvider {

	protected AdapterFactory adapterFactory;

	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	/**
	 * The text of the element's item label provider, else the element's toString().
	 */
	@Override
	public String getText(Object object) {
		IItemLabelProvider itemLabelProvider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		return itemLabelProvider != null ? itemLabelProvider.getText(object) : object == null ? "" : object.toString();
	}

}
