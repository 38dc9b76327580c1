package app.graphics;

import graphics.TextLayout;

/**
 * Lays out text for the host it was made by.
 */
public interface TextLayoutFactory extends TextLayout
{
}
