package com.quaterio.appfw.basemodel.ui.breadbrumb;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.navigation.provider.NavigationItemProviderAdapterFactory;
import com.quaterio.appfw.basemodel.ui.selection.NavigationAdapter;
import com.quaterio.appfw.basemodel.ui.selection.NavigationListener;
import com.quaterio.appfw.basemodel.ui.selection.NavigationSelectionProvider;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.fenrabex.ui.breadcrumbs.BreadcrumbViewer;
import org.fenrabex.ui.breadcrumbs.IBreadcrumbDropDownSite;

/**
 * Breadcrumb bar showing the current NavElement path from NavigationSelectionProvider. Clicks on
 * crumbs and choices in drop-downs are written back to that provider.
 */
public class NavBreadcrumbViewer
        extends
        BreadcrumbViewer {

    /**
     * The bar itself uses path-based providers: its input is a NavElement[] and each segment shows
     * one element.
     */
    private IBaseLabelProvider viewerLabelProvider = new NavTreePathLabelProvider(new AdapterFactoryLabelProvider(
            new NavigationItemProviderAdapterFactory()));
    private IContentProvider viewerContentProvider = new NavTreePathContentProvider();

    /**
     * Drop-downs use separate tree providers, each with its own adapter factory, listing the
     * children of the clicked crumb.
     */
    private IBaseLabelProvider dropDownLabelProvider = new AdapterFactoryLabelProvider(
            new NavigationItemProviderAdapterFactory());
    private IContentProvider dropDownContentProvider = new NavTreeContentProvider(new NavigationItemProviderAdapterFactory());

    /**
     * Listener which forwards selections made by clicking in the breadcrumb bar
     * into the {@link NavigationSelectionProvider}. Is stored because it has to
     * be removed from the breadcrumb widget on disposal.
     */
    protected ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {

        @Override
        public void selectionChanged(SelectionChangedEvent event) {

            ISelection selection = event.getSelection();
            // Only the first selected element is forwarded, as a single NavElement.
            if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
                Object element = ((IStructuredSelection) selection).getFirstElement();
                if (element != null && element instanceof NavElement) {
                    NavigationSelectionProvider.INSTANCE.setSelection((NavElement) element);
                }

            }

        }
    };

    public NavBreadcrumbViewer(Composite parent, int style) {
        // Field initializers run after super returns, so the default providers are in place when
        // they are read below.
        super(parent, style);

        // Assign a label and content provider for the Tree
        // label provider for the widget itself might be overwritten by
        // subclasses
        setViewerLabelProvider(getViewerLabelProvider());
        // content provider for the widget itself might me overwritten by
        // subclasses
        setViewerContentProvider(getViewerContentProvider());

        // add an selection listener to the breadcrumb so that we can
        // forward the selection to the global selection provider
        addSelectionChangedListener(selectionChangedListener);

        // remember to remove the listener on disposal
        parent.addDisposeListener(new DisposeListener() {

            // Tied to disposal of the parent composite, not of this viewer's own control.
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // remove selection change listener
                removeSelectionChangedListener(selectionChangedListener);

            }
        });

        // add NavigationListener so we don't miss out on global selections
        final NavigationListener navigationListener = new NavigationAdapter() {

            @Override
            public void navigationChanged(NavElement[] oldNavElementPath, NavElement[] newNavElementPath) {
                // A null path is ignored, so the bar keeps showing its last path.
                if (newNavElementPath != null) {
                    setInput(newNavElementPath);
                }
            }
        };
        NavigationSelectionProvider.INSTANCE.addNavigationListener(navigationListener);

        // the provider outlives the bar, so remove the listener again once the bar is disposed
        getControl().addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                NavigationSelectionProvider.INSTANCE.removeNavigationListener(navigationListener);
            }
        });

        // always set input so that it does not stay empty in case the selection
        // has not been changed yet
        setInput(NavigationSelectionProvider.INSTANCE.getSelection());

    }

    /**
     * Sets a new content provider which is used to provide the content for the
     * breadcrumb bar.
     * @param contentProvider
     *            the content provider.
     */
    public void setViewerContentProvider(IContentProvider contentProvider) {
        // Stored and applied at once, replacing the default provider for the bar.
        Assert.isNotNull(contentProvider, "Content provider for breadcrumb viewer must not be null");
        this.viewerContentProvider = contentProvider;
        setContentProvider(viewerContentProvider);
    }

    /**
     * The content provider of the widget itself.
     * @return the content provider for the {@link NavBreadcrumbViewer} which
     *         creates the breadcrumb bar
     */
    private IContentProvider getViewerContentProvider() {
        return viewerContentProvider;
    }

    /**
     * Sets a new label provider which is used to provide the labels for the
     * breadcrumb bar.
     * @param labelProvider
     *            the label provider.
     */
    public void setViewerLabelProvider(IBaseLabelProvider labelProvider) {
        Assert.isNotNull(labelProvider, "Label provider for drop down must not be null");
        this.viewerLabelProvider = labelProvider;
        setLabelProvider(viewerLabelProvider);
    }

    /**
     * The label provider of the widget itself.
     * @return the label provider for the {@link NavBreadcrumbViewer} which
     *         creates the breadcrumb bar
     */
    protected IBaseLabelProvider getViewerLabelProvider() {
        return viewerLabelProvider;
    }

    /**
     * @see BreadcrumbViewer#createDropDown(Composite, IBreadcrumbDropDownSite,
     *      TreePath)
     */
    @Override
    protected Control createDropDown(Composite parent, final IBreadcrumbDropDownSite site, final TreePath path) {

        // A new tree viewer is built each time a drop-down opens.
        final TreeViewer viewer = new TreeViewer(parent);

        viewer.setContentProvider(getDropDownContentProvider());
        viewer.setLabelProvider(getDropDownLabelProvider());

        // set input so that content can be loaded or the tree is pruned out to
        // the current selection
        if (path.getSegmentCount() > 0) {
            // The input is the last segment, i.e. the clicked crumb, and its children become the
            // drop-down items. With an empty path no input is set and the tree stays empty.
            viewer.setInput(path.getSegment(path.getSegmentCount() - 1));
        }

        // register a selection listener which returns the new complete tree
        // path as selection in the NavigationSelectionProvider
        final ISelectionChangedListener dropdownSelectionChangedListener = new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Here path is the crumb path up to and including the clicked crumb.
                dropDownSelectionChanged(site, path, event);

            }
        };
        viewer.addSelectionChangedListener(dropdownSelectionChangedListener);

        // remove the listener again or we will leak stuff
        parent.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                viewer.removeSelectionChangedListener(dropdownSelectionChangedListener);

            }
        });

        return viewer.getTree();
    }

    /**
     * This method is called when the selection inside a drop down is changed.
     * This selection should be forwarded into the
     * {@link NavigationSelectionProvider}.
     * @param site
     * @param event
     */
    protected void dropDownSelectionChanged(IBreadcrumbDropDownSite site, final TreePath path, final SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        if (selection != null && !selection.isEmpty() && selection instanceof TreeSelection) {
            TreePath[] paths = ((TreeSelection) selection).getPaths();
            if (paths != null && paths.length > 0) {
                TreePath selectedPath = paths[0];

                // The full selection is the crumb path followed by the path picked inside the
                // drop-down. Example: crumbs [root, A] plus picked [B, C] give [root, A, B, C].
                // Every segment must be a NavElement or the cast throws.
                NavElement[] navElementPath = new NavElement[path.getSegmentCount() + selectedPath.getSegmentCount()];
                for (int i = 0; i < path.getSegmentCount(); i++) {
                    navElementPath[i] = (NavElement) path.getSegment(i);
                }
                for (int i = 0; i < selectedPath.getSegmentCount(); i++) {
                    navElementPath[path.getSegmentCount() + i] = (NavElement) selectedPath.getSegment(i);
                }
                NavigationSelectionProvider.INSTANCE.setSelection(navElementPath);

            }
        }
        // The drop-down closes on every selection event, including empty ones.
        site.close();
    }

    /**
     * Sets a new content provider which is used to provide the content for the
     * drop down lists in the breadcrumb bar.
     * @param contentProvider
     *            the content provider.
     */
    public void setDropDownContentProvider(IContentProvider contentProvider) {
        Assert.isNotNull(contentProvider, "Content provider for drop down must not be null");
        // Read only when a drop-down is created, so the change affects drop-downs opened
        // afterwards.
        this.dropDownContentProvider = contentProvider;
    }

    /**
     * @return Returns the content provider for the {@link TreeViewer} which is
     *         used for the drop down lists in the breadcrumbs bar.
     */
    public IContentProvider getDropDownContentProvider() {
        return dropDownContentProvider;
    }

    /**
     * Sets a new label provider which is used to provide the labels in the drop
     * down lists of the breadcrumb bar.
     * @param labelProvider
     *            the label provider.
     */
    public void setDropDownLabelProvider(IBaseLabelProvider labelProvider) {
        Assert.isNotNull(labelProvider, "Label provider for drop down must not be null");
        // Read only when a drop-down is created, so the change affects drop-downs opened
        // afterwards.
        this.dropDownLabelProvider = labelProvider;
    }

    /**
     * @return Returns the label provider for the {@link TreeViewer} which is
     *         used for the drop down lists in the breadcrumbs bar.
     */
    public IBaseLabelProvider getDropDownLabelProvider() {
        return dropDownLabelProvider;
    }

    /**
     * Sets the input, which is the path of navigation elements shown in the
     * breadcrumb bar.
     * @param input
     *            the array of navigation elements.
     */
    public void setInput(NavElement[] input) {

        // Typed as NavElement[] because NavTreePathContentProvider asserts that input type.
        super.setInput(input);

    }
}
