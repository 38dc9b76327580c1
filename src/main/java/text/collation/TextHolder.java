package text.collation;

import app.graphics.RichText;

/**
 * An object that holds a rich text, such as the textbox of a shape.
 */
public interface TextHolder
{
	public RichText getMFText();

	public String getText();

	public void setText(String text);
}
