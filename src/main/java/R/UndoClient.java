package R;

/**
 * Where the edits of a chart go to be undone: the undo history of its book.
 */
public interface UndoClient
{
}
