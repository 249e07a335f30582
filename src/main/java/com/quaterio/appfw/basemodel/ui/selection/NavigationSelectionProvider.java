package com.quaterio.appfw.basemodel.ui.selection;

import com.quaterio.appfw.basemodel.navigation.NavElement;
import com.quaterio.appfw.basemodel.ui.NavModelLoader;
import com.quaterio.appfw.basemodel.ui.exception.ModelLoadingException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.viewers.TreePath;

/**
 * The navigation selection provider. Only this singleton should be used to access the current selection of the
 * navigation.
 */
public class NavigationSelectionProvider {

	/** Singleton instance. */
	public static final NavigationSelectionProvider INSTANCE = new NavigationSelectionProvider();

	/** Logger instance of {@link NavigationSelectionProvider}. */
	protected static final Logger LOGGER = Logger.getLogger(NavigationSelectionProvider.class.getName());

	/**
	 * List of registered listeners. Listeners are notified when the selection changes.
	 */
	protected List<NavigationListener> listeners = new ArrayList<NavigationListener>();

	/** The current selection. */
	protected NavElement[] currentSelection;

	/**
	 * Default constructor for {@link NavigationSelectionProvider}.
	 */
	public NavigationSelectionProvider() {
		// The selection starts as a one-element path holding only the root. It stays null if the
		// model fails to load.
		NavElement rootElement;
		try {
			rootElement = NavModelLoader.INSTANCE.getRootElement();
			currentSelection = new NavElement[] { rootElement };
		} catch (ModelLoadingException e) {
			LOGGER.log(Level.SEVERE, "Exception during navigation model loading", e);
		}
	}

	/**
	 * Adds a listener that is notified on changes of the selection and the reference id.
	 * 
	 * @param listener
	 *            the listener to be added.
	 */
	public void addNavigationListener(NavigationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns the selected navigation elements.
	 * 
	 * @return the selections, null if the navigation model could not be loaded.
	 */
	public NavElement[] getSelection() {
		return currentSelection;
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener to be removed.
	 */
	public void removeNavigationListener(NavigationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sets the selected navigation elements.
	 * 
	 * @param navigationElementPath
	 *            the selected elements. Never null.
	 */
	public void setSelection(NavElement[] navigationElementPath) {
		// The old path is kept so listeners receive both the old and the new path.
		NavElement[] tmpPath = this.currentSelection;
		this.currentSelection = navigationElementPath;

		// Listeners are iterated over a copy. A listener may add or remove listeners during
		// notification without a ConcurrentModificationException.
		NavigationListener[] tmpListener = listeners.toArray(new NavigationListener[listeners.size()]);
		for (int i = 0; i < tmpListener.length; i++) {
			NavigationListener l = tmpListener[i];
			notify(l, tmpPath, navigationElementPath);
		}

		// Extension-point listeners are notified after the programmatically added ones.
		notifyListenersRegisteredViaExtensionPoint(tmpPath, navigationElementPath);
	}

	/**
	 * Sets the selection calculated from a tree path.
	 * 
	 * @param path
	 *            a tree path, each segment must be a navigation element. Never null.
	 * @throws org.eclipse.core.runtime.AssertionFailedException
	 *             if a segment of path is not a navigation element.
	 */
	public void setSelection(TreePath path) {
		NavElement[] navElementPath = new NavElement[path.getSegmentCount()];
		for (int i = 0; i < navElementPath.length; i++) {
			Object o = path.getSegment(i);
			Assert.isTrue(o instanceof NavElement);
			navElementPath[i] = (NavElement) o;
		}
		setSelection(navElementPath);
	}

	/**
	 * Sets the selection of the navigation providers to a selection that represents the given navigation element. This
	 * method contacts all navigation listeners and informs them of the new selection. navigationElement must be part of
	 * the selected model.
	 * 
	 * @param navigationElement
	 *            the selected element. Never null.
	 */
	public void setSelection(NavElement navigationElement) {
		// The path is built root first by walking up the parents. For example, root > A > B gives
		// [root, A, B].
		LinkedList<NavElement> selection = new LinkedList<NavElement>();
		selection.add(navigationElement);
		NavElement el = navigationElement.getParent();
		while (el != null) {
			selection.addFirst(el);
			el = el.getParent();
		}
		setSelection(selection.toArray(new NavElement[selection.size()]));
	}

	/**
	 * Finds a NavElement in the navigation model with the given id.
	 * 
	 * @param navElementId
	 *            the id to find
	 * @return the found NavElement, null if none was found.
	 */
	public NavElement findNavElementById(String navElementId) {
		NavElement rootElement;
		try {
			rootElement = NavModelLoader.INSTANCE.getRootElement();
			return findNavElementById(navElementId, rootElement);
		} catch (ModelLoadingException e) {
			LOGGER.log(Level.WARNING, "Exception", e);
			return null;
		}
	}

	/**
	 * Finds a NavElement in the navigation model with the given id.
	 * 
	 * @param navElementId
	 *            the id to find
	 * @param currentNavElement
	 *            the current NavElement which is searched recursively
	 * @return the found NavElement, null if none was found.
	 */
	public NavElement findNavElementById(String navElementId, NavElement currentNavElement) {

		if (navElementId == null || currentNavElement == null) {
			return null;
		}

		// The search is depth-first with the current element checked before its children, so with
		// duplicate ids the first match in that order wins.
		if (navElementId.equals(currentNavElement.getId())) {
			return currentNavElement;
		} else {
			for (NavElement child : currentNavElement.getChildren()) {
				NavElement foundNavElement = findNavElementById(navElementId, child);

				if (foundNavElement != null) {
					return foundNavElement;
				}
			}
			return null;
		}
	}

	/**
	 * Sets the current selection to the parent of the selected element, or keeps the element if it has no parent.
	 */
	public void setSelectionToParent() {
		// For [root, A, B] this selects A, which rebuilds the path [root, A]. A one-element path
		// selects itself again, and no listener is notified because the path is equal.
		NavElement[] selection = getSelection();
		int selectionLength = selection.length;
		if (selectionLength > 1) {
			setSelection(selection[selectionLength - 2]);
		} else {
			setSelection(selection[selectionLength - 1]);
		}
	}

	/**
	 * Notifies the listeners which are registered via extension point.
	 * 
	 * @param tmpPath
	 *            the path of the old selection
	 * @param navigationElementPath
	 *            the path of the current selection.
	 */
	private void notifyListenersRegisteredViaExtensionPoint(NavElement[] tmpPath, NavElement[] navigationElementPath) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] extensionElements = registry.getConfigurationElementsFor(NavigationExtensionPoint.ID);
		for (IConfigurationElement extensionElement : extensionElements) {
			try {
				String extensionName = extensionElement.getName();
				if (NavigationExtensionPoint.LISTENER_ID.equals(extensionName)) {
					LOGGER.finest("Notifying the listener with the name '" + extensionElement.getName());
					// A new listener instance is created from the "class" attribute on every
					// selection change, so these listeners keep no state between notifications.
					Object instance = extensionElement.createExecutableExtension("class");
					if (instance instanceof NavigationListener) {
						NavigationListener listener = (NavigationListener) instance;
						notify(listener, tmpPath, navigationElementPath);

					}
				}
			} catch (CoreException e) {
				LOGGER.log(Level.WARNING, "Exception during notification of navigation listener", e);
			}
		}
	}

	/**
	 * Notifies the navigationListener with the current selection. The notification runs in a safe runnable.
	 * 
	 * @param navigationListener
	 *            the current navigation listener, which is notified, Never null.
	 * @param oldSelection
	 *            the old selection, the notification is only sent if the newSelection is unequal to the
	 *            oldSelection, may be null.
	 * @param newSelection
	 *            the new selection, may be null.
	 */
	private void notify(final NavigationListener navigationListener, final NavElement[] oldSelection,
	        final NavElement[] newSelection) {
		// Paths are compared element by element with equals. Two null paths count as equal, so no
		// notification is sent.
		if (!isEqual(oldSelection, newSelection)) {
			ISafeRunnable r = new ISafeRunnable() {
				public void handleException(Throwable exception) {
					LOGGER.log(Level.WARNING, "Exception during navigation notification", exception);
				}

				public void run() throws Exception {
					navigationListener.navigationChanged(oldSelection, newSelection);

					String oldReferenceId = null;
					if (oldSelection != null && oldSelection.length > 0) {
						// The reference id comes from the last, deepest element of the path. It is
						// null for a null or empty path.
						oldReferenceId = oldSelection[oldSelection.length - 1].getReferenceId();
					}

					String newReferenceId = null;
					if (newSelection != null && newSelection.length > 0) {
						newReferenceId = newSelection[newSelection.length - 1].getReferenceId();
					}
					// If navigationChanged throws, this call is skipped for that listener.
					navigationListener.referenceIdChanged(oldReferenceId, newReferenceId);
				}
			};
			// A listener's exception is logged by handleException and does not stop the remaining
			// listeners from being notified.
			SafeRunner.run(r);
		} else {
			LOGGER.finer("Selection does not change. No notification sent.");
		}
	}

	/**
	 * Return true, if the oldSelection is equal to the newSelection.
	 * 
	 * @param oldSelection
	 *            the old selection
	 * @param newSelection
	 *            the new selection
	 * @return true, if the oldSelection is equal to the newSelection.
	 */
	public boolean isEqual(final NavElement[] oldSelection, final NavElement[] newSelection) {
		return Arrays.equals(oldSelection, newSelection);
	}

}
