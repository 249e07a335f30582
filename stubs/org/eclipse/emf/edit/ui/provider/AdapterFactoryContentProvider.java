/*
 * Stand-in for EMF.Edit UI's AdapterFactoryContentProvider, which no registry serves here. It holds only the members
 * that this project calls and answers through the ITreeItemContentProvider that the adapter factory adapts an element
 * to.
 */
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class AdapterFactoryContentProvider implements ITreeContentProvider {

	protected AdapterFactory adapterFactory;

	public AdapterFactoryContentProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	@Override
	public Object[] getElements(Object object) {
		// Adapts to ITreeItemContentProvider here, where EMF adapts to
		// IStructuredItemContentProvider, so in this stub an element adapted only to that
		// interface gives an empty array.
		ITreeItemContentProvider provider = getProvider(object);
		return provider != null ? provider.getElements(object).toArray() : new Object[0];
	}

	@Override
	public Object[] getChildren(Object object) {
		ITreeItemContentProvider provider = getProvider(object);
		return provider != null ? provider.getChildren(object).toArray() : new Object[0];
	}

	@Override
	public boolean hasChildren(Object object) {
		ITreeItemContentProvider provider = getProvider(object);
		return provider != null && provider.hasChildren(object);
	}

	@Override
	public Object getParent(Object object) {
		ITreeItemContentProvider provider = getProvider(object);
		return provider != null ? provider.getParent(object) : null;
	}

	private ITreeItemContentProvider getProvider(Object object) {
		return (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
	}

}
