/*
 * Gives EMF.Edit viewers label and tree content for navigation elements. All three supported
 * provider types are answered by a single NavElementItemProvider per element. The default tree
 * behaviour of ItemProviderAdapter does the rest, and getText is the only override.
 */
package com.quaterio.appfw.basemodel.navigation.provider;

import com.quaterio.appfw.basemodel.navigation.NavElement;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

/**
 * Adapts navigation elements to the EMF.Edit item providers: an element's text is its name and its parent is its
 * container.
 */
public class NavigationItemProviderAdapterFactory extends AdapterFactoryImpl {

	@Override
	public boolean isFactoryForType(Object type) {
		return type == IItemLabelProvider.class || type == ITreeItemContentProvider.class
				|| type == IStructuredItemContentProvider.class;
	}

	@Override
	public Object adapt(Object object, Object type) {
		// Without this check, an unsupported type would reach the Notifier overload below, which
		// ignores the type it was asked for and would hand out the item provider anyway.
		return isFactoryForType(type) ? super.adapt(object, type) : null;
	}

	/**
	 * One item provider serves every type asked for, so it is looked up by this factory.
	 */
	@Override
	public Adapter adapt(Notifier target, Object type) {
		return super.adapt(target, this);
	}

	@Override
	protected Adapter createAdapter(Notifier target) {
		// Only NavElements get a provider; for any other notifier no adapter is created and adapt
		// returns null.
		return target instanceof NavElement ? new NavElementItemProvider(this) : null;
	}

	private static class NavElementItemProvider extends ItemProviderAdapter
			implements IItemLabelProvider, ITreeItemContentProvider {

		NavElementItemProvider(AdapterFactory adapterFactory) {
			super(adapterFactory);
		}

		@Override
		public String getText(Object object) {
			return ((NavElement) object).getName();
		}
	}

}
