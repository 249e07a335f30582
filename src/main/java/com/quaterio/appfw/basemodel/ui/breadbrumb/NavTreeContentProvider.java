/*
 * Supplies the tree content for breadcrumb drop-downs from a navigation model: the viewer's input
 * element acts as an invisible root, so its enabled children become the top-level rows, and each
 * row expands to its own enabled children.
 */
package com.quaterio.appfw.basemodel.ui.breadbrumb;

import com.quaterio.appfw.basemodel.navigation.NavElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;

public class NavTreeContentProvider
        extends
        AdapterFactoryContentProvider {

    public NavTreeContentProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {

        if (parentElement != null) {
            List<NavElement> result = new ArrayList<NavElement>();
            // The argument must be a NavElement or the cast throws ClassCastException; disabled
            // children are dropped here.
            for (NavElement child : ((NavElement) parentElement).getChildren()) {
                // only add the children that are enabled
                if (child.isEnabled()) {
                    result.add(child);
                }
            }
            return result.toArray();
        }

        return new Object[0];
    }


    @Override
    public boolean hasChildren(Object element) {
        // Counts disabled children too, so this can be true while getChildren returns an empty
        // array.
        return element != null && !((NavElement) element).getChildren().isEmpty();
    }
}
