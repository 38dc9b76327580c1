package app.graphics;

/**
 * The fonts of the runs of a text: how many there are, each one, and the run a char position lies in.
 */
public interface FontRuns
{
	public int getNumFonts();

	public CellFont getFont(int index);

	public int findFontForPos(int pos);
}
