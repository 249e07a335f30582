package com.quaterio.appfw.basemodel.ui.toolbar;

import com.quaterio.appfw.basemodel.Image;
import com.quaterio.appfw.basemodel.MetaData;
import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.i18n.Translation;
import com.quaterio.appfw.basemodel.ui.selection.NavigationSelectionProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Radio-style toolbar action for one navigation element. Running it publishes that element as the
 * current navigation selection.
 */
public class CoolbarAction extends Action {
	protected final Logger LOGGER = Logger.getLogger(CoolbarAction.class.getName());

	protected NavElement navElement;

	public CoolbarAction(NavElement navElement) {
		// The label starts empty and is filled only from the element's name, so a null name leaves
		// it blank.
		super("", Action.AS_RADIO_BUTTON);

		this.navElement = navElement;

		String name = navElement.getName();
		if (name == null) {
			LOGGER.warning("Name of the navigation element not defined");
		} else {
			// A name without a translation is shown unchanged. The description below follows the
			// same rule.
			String i18nName = Translation.INSTANCE.getString(name);
			if (i18nName != null)
				setText(i18nName);
			else
				setText(name);
		}

		String description = navElement.getDescription();
		if (description == null) {
			LOGGER.warning("Description of the navigation element not defined");
		} else {
			String i18nDesc = Translation.INSTANCE.getString(description);
			if (i18nDesc != null)
				setToolTipText(i18nDesc);
			else
				setToolTipText(description);
		}

		// try to determine the image for this action
		style(navElement);
	}

	/**
	 * An image whose id is "active" (in any case) becomes the checked icon, and any other image
	 * the unchecked one. A later image of the same kind replaces an earlier one.
	 */
	protected void style(NavElement navElement) {
		EList<MetaData> metaData = navElement.getMetaData();
		ImageDescriptor activeImage = null;
		ImageDescriptor inactiveImage = null;
		for (MetaData md : metaData) {
			if (md == null)
				continue;

			if ((md instanceof Image)) {
				Image image = (Image) md;
				String imageUrlString = image.getUrl();

				// currently we only support URLs - no file ids
				if (imageUrlString == null) {
					LOGGER.fine("Icon URL for coolbar action invalid: " + imageUrlString);
					continue;
				}
				// A malformed URL drops only that image. The scan goes on with the rest.
				try {
					ImageDescriptor img = ImageDescriptor.createFromURL(new URL(imageUrlString));
					if (img != null) {
						if ("active".equalsIgnoreCase(md.getId())) // icon
																	// definition
																	// for
																	// active
						{
							activeImage = img;
						} else // icon definition for inactive state
						{
							inactiveImage = img;
						}
					} else {
						LOGGER.fine("Icon URL for coolbar action invalid: " + imageUrlString);
					}
				} catch (MalformedURLException e) {
					// for now nothing to do here
					e.printStackTrace();
				}
			}
		}

		if (activeImage == null && inactiveImage == null) {
			// no icon defined at all
			LOGGER.finer("No icons defined");
		} else {
			// The active icon is set first and then overwritten by the inactive one when both
			// exist. The listener below switches them on every check-state change.
			if (activeImage != null) {
				/*
				 * This early bind call sets the default icon, which might
				 * override the setting below which is in fact the wrong one.
				 * But more important at the end here we have an icon, which may
				 * be a good (better) choice, than no icon at all in case there
				 * is only one defined (what should always be the case).
				 */
				setImageDescriptor(activeImage);

				/*
				 * we use the check-state to determine icon to be used
				 */
				final ImageDescriptor activeImg = activeImage;
				final ImageDescriptor inactiveImg = inactiveImage;

				// This listener is registered only when an active icon exists. Without one, the
				// icon never follows the check state.
				addPropertyChangeListener(new IPropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent event) {
						// events for changed check state
						if (IAction.CHECKED.equals(event.getProperty())) {
							if (Boolean.TRUE.equals(event.getNewValue())) {
								setImageDescriptor(activeImg);
							} else {
								setImageDescriptor(inactiveImg);
							}
						}
					}
				});
			}
			// This runs last, so an action with both icons starts with the inactive one, matching
			// its initial unchecked state.
			if (inactiveImage != null) {
				/*
				 * At the end here we have an icon, which may be a good
				 * (better!!) choice, than no icon at all in case there is only
				 * one defined (what should always be the case).
				 */
				setImageDescriptor(inactiveImage);
			}
		}
	}

	@Override
	public void run() {
		// The check state is updated afterwards by the toolbar's navigation listener, not here.
		LOGGER.finest("Action for navigation element '" + navElement.getId() + "' activated");

		// notify selection provider
		NavigationSelectionProvider.INSTANCE.setSelection(navElement);
	}

}
