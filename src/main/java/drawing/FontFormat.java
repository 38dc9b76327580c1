package drawing;

import app.graphics.Font;

/**
 * The font part of a shape format, with a defined flag for each property.
 */
public abstract class FontFormat implements Font
{
}
