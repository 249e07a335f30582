package org.fenrabex.ui.breadcrumbs;

import org.eclipse.jface.viewers.ISelection;

/**
 * <p>
 * The site between the {@link BreadcrumbItem} and it's {@link IBreadcrumbDropDown}
 * </p>
 *
 */
public interface IBreadcrumbDropDownSite
{

    /**
     * <p>
     * Notify the breadcrumb viewer about a new selection
     * </p>
     * 
     * @param selection
     */
    public abstract void notifySelection ( ISelection selection );

    /**
     * <p>
     * Close the dropdown shell
     * </p>
     */
    public abstract void close ();

    /**
     * <p>
     * Update the size of the dropdown shell
     * </p>
     */
    public abstract void updateSize ();

}
