/*
 * A StructuredViewer with no SWT items of its own: the container composite stands for the input,
 * and each BreadcrumbItem's composite stands for its element. Every refresh, including one caused
 * by a new input, disposes all crumbs and rebuilds the row from the input down, always following
 * the first child. At most one crumb is selected, and it is held in selectedItem. A crumb click
 * selects that crumb's element, while a drop-down pick passes the drop down's own selection to the
 * listeners unchanged. Subclasses supply only the drop-down content.
 */
package org.fenrabex.ui.breadcrumbs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * <p>
 * A viewer that shows a path as a row of {@link BreadcrumbItem}s
 * </p>
 * <p>
 * The content provider must be an {@link ITreePathContentProvider}: the first crumb is the first element of the input,
 * each next crumb the first child of the path so far. The label provider must be an {@link ITreePathLabelProvider}.
 * </p>
 */
public abstract class BreadcrumbViewer extends StructuredViewer
{
    private final Composite container;

    /**
     * Crumbs in path order, with index 0 the first element of the input. The list is rebuilt on
     * refresh and never edited in place.
     */
    private final List<BreadcrumbItem> items = new ArrayList<BreadcrumbItem> ();

    /**
     * Null when nothing is selected. It is cleared on every refresh because the crumbs it could
     * point to are disposed.
     */
    private BreadcrumbItem selectedItem;

    public BreadcrumbViewer ( final Composite parent, final int style )
    {
        this.container = new Composite ( parent, style );
        final RowLayout layout = new RowLayout ( SWT.HORIZONTAL );
        layout.center = true;
        this.container.setLayout ( layout );
        // Lets StructuredViewer attach its dispose handling to the container, which is also the
        // control that getControl returns.
        hookControl ( this.container );
    }

    /**
     * <p>
     * Create the content of the drop down shell of a crumb
     * </p>
     * 
     * @param parent
     *            the drop down shell
     * @param site
     *            the site to notify about a selection, close the shell or update its size
     * @param path
     *            the path up to and including the crumb
     * @return the created control
     */
    protected abstract Control createDropDown ( Composite parent, IBreadcrumbDropDownSite site, TreePath path );

    @Override
    public Control getControl ()
    {
        return this.container;
    }

    @Override
    protected void inputChanged ( final Object input, final Object oldInput )
    {
        refresh ();
    }

    /**
     * <p>
     * Build the crumbs anew from the content provider
     * </p>
     */
    @Override
    protected void internalRefresh ( final Object element )
    {
        // All crumbs are disposed whatever element was passed, so refreshing a single element
        // still rebuilds the whole row.
        for ( final BreadcrumbItem item : this.items )
        {
            item.dispose ();
        }
        this.items.clear ();
        this.selectedItem = null;

        final ITreePathContentProvider contentProvider = (ITreePathContentProvider)getContentProvider ();
        // With no content provider, the row stays empty.
        Object[] children = contentProvider == null ? new Object[0] : contentProvider.getElements ( getInput () );
        TreePath path = TreePath.EMPTY;
        // For example, take input elements [R], R's children [A, B], A's children [A1], and none
        // below A1. The walk makes the paths R, R/A and R/A/A1, then stops, giving three crumbs.
        // The loop ends only at a path that has no children, so the chain of first children must
        // be finite.
        while ( children.length > 0 )
        {
            path = path.createChildPath ( children[0] );
            this.items.add ( new BreadcrumbItem ( this, this.container, path ) );
            // Children are asked for by full path, not by element, which is why a tree-path
            // content provider is required.
            children = contentProvider.getChildren ( path );
        }
        // Lays out the container's parent and all its descendants, because the row's preferred
        // size changes with the number of crumbs.
        this.container.getParent ().layout ( true, true );
    }

    @Override
    protected Widget doFindInputItem ( final Object element )
    {
        // The container is the widget for the input. equals uses the viewer's comparer when one is
        // set.
        return equals ( element, getRoot () ) ? this.container : null;
    }

    @Override
    protected Widget doFindItem ( final Object element )
    {
        final BreadcrumbItem item = findCrumb ( element );
        return item == null ? null : item.getControl ();
    }

    private BreadcrumbItem findCrumb ( final Object element )
    {
        for ( final BreadcrumbItem item : this.items )
        {
            // The first match wins, so an element that appears twice in the path always maps to
            // the crumb nearer the start.
            if ( equals ( element, item.getPath ().getLastSegment () ) )
            {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void doUpdateItem ( final Widget widget, final Object element, final boolean fullMap )
    {
        for ( final BreadcrumbItem item : this.items )
        {
            // Matches by widget identity against the crumb composite that doFindItem hands out.
            if ( item.getControl () == widget )
            {
                item.update ();
            }
        }
    }

    @Override
    protected List<?> getSelectionFromWidget ()
    {
        if ( this.selectedItem == null )
        {
            return Collections.emptyList ();
        }
        // The selection is the crumb's element alone, not its path.
        return Collections.singletonList ( this.selectedItem.getPath ().getLastSegment () );
    }

    @SuppressWarnings ( "rawtypes" )
    @Override
    protected void setSelectionToWidget ( final List list, final boolean reveal )
    {
        // Only the first element of the list counts. An element not shown as a crumb clears the
        // selection, and the reveal flag has no effect.
        this.selectedItem = list == null || list.isEmpty () ? null : findCrumb ( list.get ( 0 ) );
    }

    /**
     * <p>
     * Every crumb is always shown, so there is nothing to reveal
     * </p>
     */
    @Override
    public void reveal ( final Object element )
    {
    }

    /**
     * <p>
     * Make the element of the crumb the selection and notify the selection listeners
     * </p>
     */
    void select ( final BreadcrumbItem item )
    {
        this.selectedItem = item;
        // getSelection reads selectedItem back through getSelectionFromWidget, so the listeners
        // see the clicked crumb's element.
        updateSelection ( getSelection () );
    }

    /**
     * <p>
     * Notify the selection listeners about a selection made in a drop down
     * </p>
     */
    void notifySelection ( final ISelection selection )
    {
        // The selection is passed on unchanged and selectedItem is left as it was, so getSelection
        // can differ from what the listeners were just told.
        updateSelection ( selection );
    }
}
