package com.mirafen;

import java.awt.Component;

/**
 * A component that is never shown, used only to prepare images for drawing.
 */
public class ImagePreparer extends Component
{
	/**
	 * Fixed, so that a serialized instance still reads back after the class changes.
	 */
	public static final long serialVersionUID = 1L;
}
