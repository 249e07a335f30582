/*
 * Builds a toolbar with one radio-style action per enabled, filter-valid direct child of the
 * navigation model's root, and keeps it in step with the model and the current navigation. The
 * constructor fills the toolbar, then hooks a content adapter on the model resource that rebuilds
 * it on any change, and a navigation listener that checks the action of the newly selected
 * element. The map from element to action is the shared state: each rebuild refills it and the
 * listener reads it. Dispose detaches both hooks.
 */
package com.quaterio.appfw.basemodel.ui.toolbar;

import com.quaterio.appfw.basemodel.filter.Filter;
import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.NavModelLoader;
import com.quaterio.appfw.basemodel.ui.exception.ModelLoadingException;
import com.quaterio.appfw.basemodel.ui.selection.NavigationAdapter;
import com.quaterio.appfw.basemodel.ui.selection.NavigationListener;
import com.quaterio.appfw.basemodel.ui.selection.NavigationSelectionProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * The AppFW navigation toolbar contribution item.
 */
public class NavToolbarContributionItem extends ToolBarContributionItem {
	protected final Logger LOGGER = Logger.getLogger(NavToolbarContributionItem.class.getName());

	/*
	 * Mapping between navigation element and the corresponding action
	 */
	private Map<NavElement, Action> map = new HashMap<NavElement, Action>();

	/**
	 * Being an EContentAdapter, calling super keeps it attached to contents added later, so
	 * changes anywhere in the model reach it.
	 */
	private Adapter changeAdapter = new EContentAdapter() {
		@Override
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);
			// dispose removes this adapter, which notifies it too; that is no change of the model
			if (notification.getEventType() == Notification.REMOVING_ADAPTER) {
				return;
			}

			// The rebuild is queued on the UI thread, because model notifications may arrive on
			// another thread and toolbar widgets may only be touched from the display thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						loadToolbarItems();
					} catch (ModelLoadingException e) {
						LOGGER.warning("Model could not be loaded for refresh");
					}
				}
			});
		}
	};

	// The resource that changeAdapter listens to and the listener for navigation changes, both removed on dispose
	private Resource modelResource;

	private NavigationListener navigationListener;

	public NavToolbarContributionItem(String id) throws ModelLoadingException {
		this(id, SWT.FLAT);

	}

	public NavToolbarContributionItem(String id, int style) throws ModelLoadingException {
		super(new ToolBarManager(style), id);

		// Fills the toolbar before the listeners are added, so the first navigation event already
		// finds the actions in the map.
		loadToolbarItems();

		// listen to model changes
		modelResource = NavModelLoader.INSTANCE.getRootElement().eResource();
		modelResource.eAdapters().add(changeAdapter);

		// register for navigation changes
		navigationListener = new NavigationAdapter() {

			@Override
			public void navigationChanged(NavElement[] oldNavElementPath, NavElement[] newNavElementPath) {
				for (Map.Entry<NavElement, Action> entry : NavToolbarContributionItem.this.map.entrySet()) {
					// Only the last element of the new path counts, and it is compared by
					// identity; for a path root then A, A's action is checked and all others
					// unchecked, while a deeper selection unchecks them all. The path is expected
					// to be non-empty.
					NavElement lastElement = newNavElementPath[newNavElementPath.length - 1];
					NavElement navElement = entry.getKey();
					Action action = entry.getValue();

					if (navElement == lastElement)
						action.setChecked(true);
					else
						action.setChecked(false);
				}
			}
		};
		NavigationSelectionProvider.INSTANCE.addNavigationListener(navigationListener);

	}

	@Override
	public void dispose() {
		// The model and the selection provider outlive this item, so it stops listening to them.
		modelResource.eAdapters().remove(changeAdapter);
		NavigationSelectionProvider.INSTANCE.removeNavigationListener(navigationListener);
		super.dispose();
	}

	protected void loadToolbarItems() throws ModelLoadingException {
		IToolBarManager toolbar = getToolBarManager();
		// Clears the old items first so a rebuild does not append a second copy of each action.
		toolbar.removeAll();
		NavElement rootNode = NavModelLoader.INSTANCE.getRootElement();
		if (rootNode != null)
			populateNavElements(rootNode, toolbar);
		else
			LOGGER.warning("Root navigation element must not be null");

		// Forces the toolbar widgets to reflect the removed and added items.
		toolbar.update(true);
	}

	/**
	 * Add the managed navigation elements.
	 * 
	 * @param navElement
	 *            Parent.
	 * @param toolbar
	 *            Toolbar.
	 */
	protected void populateNavElements(NavElement navElement, IToolBarManager toolbar) {
		// Cleared on each rebuild so the navigation listener never checks actions that are no
		// longer on the toolbar.
		map.clear();

		if (navElement != null) {
			EList<NavElement> childNavElements = navElement.getChildren();
			if (childNavElements != null && !childNavElements.isEmpty()) {
				for (NavElement childNavElement : childNavElements) {
					if (childNavElement != null) {
						// only process enabled children
						if (childNavElement.isEnabled()) {
							Filter filter = childNavElement.getFilter();
							if (filter != null) {
								// A child whose filter reports invalid is left off the toolbar and
								// out of the map.
								if (!filter.isValid()) {
									LOGGER.fine("Filter of child '" + childNavElement + "' is disabled");
									continue;
								}
							}

							CoolbarAction action = new CoolbarAction(childNavElement);
							ActionContributionItem item = new ActionContributionItem(action);
							// Shows the text label even when the action also has an icon.
							item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
							toolbar.add(item);

							map.put(childNavElement, action);
						} else {
							LOGGER.fine("Child '" + childNavElement.getId() + "' is disabled");
							continue;
						}
					} else {
						LOGGER.fine("Child must not be null");
					}
				}
			} else {
				LOGGER.warning("No children defined for the root navigation element");
			}
		} else {
			LOGGER.warning("Cannot populate toolbar if navigation element is null.");
		}
	}
}
