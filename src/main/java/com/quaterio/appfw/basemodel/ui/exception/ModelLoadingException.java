/*
 * Checked exception that carries only a message and is caught around calls that fetch the
 * navigation model root.
 */
package com.quaterio.appfw.basemodel.ui.exception;

public class ModelLoadingException extends Exception {

	public ModelLoadingException(String message) {
	    super(message);
    }

}
