package org.fenrabex.ui.breadcrumbs;

import org.eclipse.osgi.util.NLS;

public class BreadcrumbMessages extends NLS
{
    private static final String BUNDLE_NAME = BreadcrumbMessages.class.getName ();

    /**
     * Fills the public static String fields from the bundle named after this class when it first
     * loads.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages ( BUNDLE_NAME, BreadcrumbMessages.class );
    }

    private BreadcrumbMessages ()
    {
    }

    /**
     * Tool tip for the item drop down button
     */
    public static String BreadcrumbItemDropDown_showDropDownMenu_action_toolTip;
}
