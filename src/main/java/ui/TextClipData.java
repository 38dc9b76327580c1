package ui;

/**
 * Text on the clipboard.
 */
public interface TextClipData
{
	String getText();
}
