package R;

/**
 * The public model over a book and its view.
 */
public interface SpreadsheetModel {
}
