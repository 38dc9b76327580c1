package pivot;

/**
 * The moves of a field inside its area.
 */
public final class MoveCommand
{
	private MoveCommand()
	{
	}

	/**
	 * Each move keeps the field in its own area; only its place there changes.
	 */
	public enum EMoveType
	{
		eToBeginning, eToPrevious, eToNext, eToEnd
	}
}
