package R;

/**
 * The dropdown list that the view factory opens under a combo box view (app.swing.ComboPopup in
 * the Swing window).
 */
public interface ComboBoxPopup
{
}
