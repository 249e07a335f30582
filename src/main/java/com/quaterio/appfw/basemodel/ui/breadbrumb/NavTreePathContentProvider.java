package com.quaterio.appfw.basemodel.ui.breadbrumb;

import com.quaterio.appfw.basemodel.navigation.NavElement;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows the stored NavElement[] as a single chain: a tree path with n segments has exactly one
 * child, input[n].
 */
public class NavTreePathContentProvider
        implements
        ITreePathContentProvider {

    // the navigation element path to be displayed in the breadcrumb is stored in
    // this variable
    private NavElement[] input;

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        Assert.isTrue(newInput == null || newInput instanceof NavElement[]);
        this.input = (NavElement[]) newInput;
    }

    @Override
    public void dispose() {
    }

    /**
     * True even for the last crumb; getChildren returns an empty array there.
     */
    @Override
    public boolean hasChildren(TreePath path) {
        // each segment of the treepath could have children, so always return
        // true
        return true;
    }

    /**
     * Parents are not computed; always returns an empty array.
     */
    @Override
    public TreePath[] getParents(Object element) {
        return new TreePath[0];
    }

    @SuppressWarnings("null")
    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement == null || !(inputElement instanceof NavElement[])) {
            return new Object[0];
        }
        // The root crumb is input[0]; the remaining crumbs come from getChildren.
        return new Object[] { ((NavElement[]) inputElement)[0] };
    }

    @Override
    public Object[] getChildren(TreePath parentPath) {

        int segmentCount = parentPath.getSegmentCount();

        // Example: for input [root, A, B], path [root] yields A, [root, A] yields B, and [root, A,
        // B] yields nothing. Relies on inputChanged having set input first.
        if (segmentCount >= input.length || segmentCount < 0) {
            return new Object[0];
        }

        return new Object[] { input[segmentCount] };
    }

}
