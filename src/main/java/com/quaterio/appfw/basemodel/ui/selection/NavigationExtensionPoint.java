package com.quaterio.appfw.basemodel.ui.selection;

/**
 * Names matched against the extension registry when notifying registered navigation listeners.
 */
public class NavigationExtensionPoint {

	/** ID of the extension point for navigation listeners. */
	public static final String ID = "com.quaterio.appfw.navigation";

	/** ID of the model of the extension point for navigation listeners. */
	public static final String MODEL_ID = "model";

	/** ID of the listener for the navigation extension point. */
	public static final String LISTENER_ID = "listener";

}
