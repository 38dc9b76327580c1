package com.mirafen;

import java.util.EventObject;

/**
 * Base of the events that tell of a change made through a View; the View is the source.
 */
public class ModifiedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The view becomes the event source; EventObject throws IllegalArgumentException on a null
	 * view.
	 */
	public ModifiedEvent(View view) {
		super(view);
	}
}
