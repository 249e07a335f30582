/*
 * Adapts a plain ILabelProvider to the tree-path form that the breadcrumb viewer casts its label
 * provider to. A crumb is labelled from its own element only, and the ancestors in its path play
 * no part.
 */
package com.quaterio.appfw.basemodel.ui.breadbrumb;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Labels a crumb's tree path with the text and image that the wrapped provider gives its last segment.
 */
public class NavTreePathLabelProvider
        extends
        BaseLabelProvider
        implements
        ITreePathLabelProvider {

    private final ILabelProvider labelProvider;

    public NavTreePathLabelProvider(ILabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    @Override
    public void updateLabel(ViewerLabel label, TreePath elementPath) {
        // An empty path has no last segment, so the wrapped provider is called with null.
        Object element = elementPath.getLastSegment();
        label.setText(labelProvider.getText(element));
        label.setImage(labelProvider.getImage(element));
    }

}
