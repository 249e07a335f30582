/*
 * Builds one crumb as a composite that holds a label and an arrow button in a vertically centered
 * row. A mouse-up on the label hands the crumb to the viewer's select. The arrow opens a tool
 * shell whose content the viewer builds through createDropDown. An anonymous site sends a pick in
 * that shell back to the viewer's notifySelection and lets the content close or resize the shell.
 * The item owns only its composite. The label is set in the constructor and again whenever update
 * is called.
 */
package org.fenrabex.ui.breadcrumbs;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * One crumb of the {@link BreadcrumbViewer}: a label that selects the crumb's element and a button that opens the drop
 * down of the crumb below it
 * </p>
 */
public class BreadcrumbItem
{
    private final BreadcrumbViewer viewer;

    /**
     * The path runs from the first crumb to this one. Its last segment is this crumb's element,
     * which the viewer's findCrumb compares against.
     */
    private final TreePath path;

    private final Composite control;

    private final Label label;

    public BreadcrumbItem ( final BreadcrumbViewer viewer, final Composite parent, final TreePath path )
    {
        this.viewer = viewer;
        this.path = path;

        this.control = new Composite ( parent, SWT.NONE );
        this.control.setData ( path.getLastSegment () );
        final RowLayout layout = new RowLayout ( SWT.HORIZONTAL );
        layout.center = true;
        this.control.setLayout ( layout );

        this.label = new Label ( this.control, SWT.NONE );
        // A mouse-up listener is used because a Label sends no selection events.
        this.label.addListener ( SWT.MouseUp, new Listener () {
            @Override
            public void handleEvent ( final Event event )
            {
                viewer.select ( BreadcrumbItem.this );
            }
        } );

        final Button dropDownButton = new Button ( this.control, SWT.ARROW | SWT.RIGHT );
        dropDownButton.setToolTipText ( BreadcrumbMessages.BreadcrumbItemDropDown_showDropDownMenu_action_toolTip );
        dropDownButton.addListener ( SWT.Selection, new Listener () {
            @Override
            public void handleEvent ( final Event event )
            {
                openDropDown ();
            }
        } );

        // Called last, once the label exists, so the crumb shows its text and image as soon as it
        // is built.
        update ();
    }

    public TreePath getPath ()
    {
        return this.path;
    }

    public Control getControl ()
    {
        return this.control;
    }

    /**
     * <p>
     * Take text and image from the label provider of the viewer
     * </p>
     */
    public void update ()
    {
        final ViewerLabel viewerLabel = new ViewerLabel ( "", null );
        ( (ITreePathLabelProvider)this.viewer.getLabelProvider () ).updateLabel ( viewerLabel, this.path );
        this.label.setText ( viewerLabel.getText () );
        this.label.setImage ( viewerLabel.getImage () );
    }

    public void dispose ()
    {
        this.control.dispose ();
    }

    /**
     * <p>
     * Open a shell below the crumb that holds the drop down of the viewer; it closes when it loses the focus
     * </p>
     */
    protected void openDropDown ()
    {
        // A new shell is made each time the arrow is pressed. It is a child of the crumb's own
        // shell, so it is disposed along with that shell at the latest.
        final Shell shell = new Shell ( this.control.getShell (), SWT.ON_TOP | SWT.TOOL );
        shell.setLayout ( new FillLayout () );
        final IBreadcrumbDropDownSite site = new IBreadcrumbDropDownSite () {
            @Override
            public void notifySelection ( final ISelection selection )
            {
                // A selection made in the drop down goes to the viewer's listeners; it does not
                // change which crumb is selected.
                BreadcrumbItem.this.viewer.notifySelection ( selection );
            }

            @Override
            public void close ()
            {
                shell.dispose ();
            }

            @Override
            public void updateSize ()
            {
                shell.pack ();
            }
        };
        // Deactivate fires when the focus moves to another window, so a click outside the drop
        // down disposes it.
        shell.addListener ( SWT.Deactivate, new Listener () {
            @Override
            public void handleEvent ( final Event event )
            {
                site.close ();
            }
        } );
        // The content is created before sizing so that the pack in updateSize measures it. The
        // content also receives the site and may call close or updateSize itself later.
        this.viewer.createDropDown ( shell, site, this.path );
        // Converts the crumb's local point (0, height) to display coordinates to place the shell
        // at the crumb's bottom-left corner. For example, a crumb 24 pixels high whose top-left is
        // at display (100, 50) puts the shell at (100, 74).
        shell.setLocation ( this.control.toDisplay ( 0, this.control.getSize ().y ) );
        site.updateSize ();
        // Opened last, so the shell appears already filled, sized and placed.
        shell.open ();
    }
}
