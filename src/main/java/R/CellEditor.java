/*
 * Keeps one cell's edit content in an EditorState and moves it between whichever text component is
 * active: the main bridge, the in-cell text area, or another component. switchComponent drives the
 * handoff. It first pulls the outgoing component's content into the state with
 * refreshFromComponent, then pushes the state into the incoming one with applyEditorState and
 * registers the sheet view as its listener. attachInCellTextArea creates the in-cell text area
 * lazily through the sheet model's view factory, and releaseInCellTextArea drops it. Editing
 * counts as active only while the editing flag is set and a component is active.
 */
package R;

import incell.InCellTextArea;
import editing.TextComponentBridge;
import app.graphics.CellFont;
import app.graphics.RichTextRuns;
import app.graphics.EditorState;
import text.collation.TextBuffer;
import ui.EditableCell;

class CellEditor implements EditHost, EditableCell {

  private boolean editing;
  TextComponentBridge textComponent;
  private TextComponentBridge activeComponent;
  private SheetView sheetView;
  private EditorState editorState;
  private InCellTextArea inCellTextArea;
  /**
   * Set on the first switch away from an active component and not cleared here; once set,
   * isActiveMainComponent answers from it instead of from the current component.
   */
  private TextComponentBridge previousComponent = null;
  /**
   * switchComponent clears this just before it refreshes the state from the outgoing component.
   */
  boolean needsRefresh;
  boolean formulaEdit;
  int horizontalAlignment;
  int verticalAlignment;
  private SheetView.SelectionState selectionState;

  CellEditor(SheetView sv) {
    sheetView = sv;
    editorState = new EditorState();
    selectionState = sheetView.getSelectionState();
  }

  TextComponentBridge getActiveComponent() {
    return activeComponent;
  }

  void setActiveComponent(TextComponentBridge component) {
    activeComponent = component;
  }

  public InCellTextArea getMFTextArea() {
    return getInCellTextArea();
  }

  public boolean isCellEdit() {
    return true;
  }

  public void requestFocus() {
    if (isEditing()) {
      activeComponent.requestFocus();
    }
  }

  public boolean usesFontFormat() {
    return isEditing() && !isFormulaEdit();
  }

  public void rightClick(int x, int y) {
  }

  void setEditing(boolean tf) {
    editing = tf;
  }

  SheetModel getSheetModel() {
    return sheetView.sheetModel;
  }

  boolean isEditing() {
    // Both conditions are needed: setEditing(true) alone makes requestFocus and usesFontFormat do
    // nothing until a component has been switched in.
    return editing && activeComponent != null;
  }

  boolean isActiveEditorComponent() {
    return isEditing() &&
        (activeComponent == textComponent || activeComponent == inCellTextArea);
  }

  boolean isFormulaEdit() {
    // The formula test looks only at the first character of the active editor's text, so "=A1"
    // counts as a formula edit while " =A1" does not.
    return isActiveEditorComponent() && activeComponent.charAt(0) == '=';
  }

  boolean isActiveMainComponent() {
    // After any switch, this reports on the component that was active before the latest switch,
    // not on the one active now.
    return previousComponent != null ?
        previousComponent == textComponent :
        activeComponent != null && activeComponent == textComponent;
  }

  // returns false if the active component has not changed
  boolean switchComponent(TextComponentBridge component) {

    // The in-cell area's native widget is mapped to its wrapper, so both count as the same
    // component and switching between them changes nothing.
    if (inCellTextArea != null && 
        component == inCellTextArea.getNativeTextArea()) {
      component = inCellTextArea;
    }

    if (component == activeComponent) {
      return false;
    }
    // The outgoing component's content is saved into the state before the incoming one is filled
    // from it, so text typed in one shows up in the other.
    if (activeComponent != null) {
      previousComponent = activeComponent;
      needsRefresh = false;
      refreshFromComponent();
    }

    activeComponent = component;
    // Passing null clears the active component and still reports a change; isEditing then returns
    // false.
    if (component != null) {
      applyEditorState(component);
      component.addListener(sheetView);
    }
    return true;
  }

  InCellTextArea getInCellTextArea() {
    return inCellTextArea;
  }

  InCellTextArea resolveInCellTextArea(InCellTextArea mfta, int orient) {

    if (mfta == null) {
      // The model's adapter must be a ViewFactory, or this cast throws ClassCastException.
      ViewFactory vf = (ViewFactory) getSheetModel().getAdapter();
      mfta = vf.createInCellTextArea(sheetView.getSSView(), this, orient, false);
    }
    return mfta;
  }

  InCellTextArea attachInCellTextArea(TextComponentBridge tc, int orient) {

    // Only the first call creates and wires the area; later calls return the existing one and
    // ignore tc and orient, so a bridge passed afterward is not synced.
    if (inCellTextArea == null) {
      inCellTextArea = resolveInCellTextArea(null, orient);
      inCellTextArea.setWantsMouseEvents(false);
      inCellTextArea.addListener(sheetView);
      if (tc != null) {
        inCellTextArea.addSync(tc);
        tc.addListener(sheetView);
      }
    }

    return inCellTextArea;
  }

  void releaseInCellTextArea() {

    // Listeners are removed before the reference is dropped, so the released area stops notifying
    // the sheet view; a later attach builds a new one.
    if (inCellTextArea != null) {
      inCellTextArea.removeListener(sheetView);
      inCellTextArea.removeAllListeners(); 
      inCellTextArea = null;
    }
  }

  public String toString() {
    return super.toString();
  }

  void resetEditor(CellFont font) {
    setEditorText("");
    setEditorFont(font);
    setEditorHorizontalAlignment(1);
    setEditorWordWrap(true);
  }

  void setEditorText(String text) {
    editorState.setText(text);
  }

  void setEditorFont(CellFont font) {
    editorState.setFont(font);
  }

  void setEditorRuns(RichTextRuns runs) {
    // A null argument leaves the runs already in the state unchanged.
    if (runs != null) {
      editorState.setRuns(runs);
    }
  }

  void setEditorHorizontalAlignment(int halign) {
    editorState.setHorizontalAlignment(halign);
  }

  void setEditorVerticalAlignment(int valign) {
    editorState.setVerticalAlignment(valign);
  }

  void setEditorWordWrap(boolean wrapText) {
    editorState.setWordWrap(wrapText);
  }

  void applyEditorState(TextComponentBridge component) {

    // An in-cell area receives the whole state, including font, runs, alignment and wrap, while
    // any other component receives only the text.
    if (component instanceof InCellTextArea) {
      ((InCellTextArea)component).set(editorState);
    }
    else {
      component.setCheckedText(editorState.getText());
    }
    
    // Filling the main component also refreshes the in-cell area so that the two stay in step.
    if (component == textComponent && inCellTextArea != null) {
      inCellTextArea.set(editorState);
    }
  }

  void selectRange(int beg, int end) {
    activeComponent.select(beg, end);
  }

  // Synchronizes edit buffer content with activeComponent text.
  void refreshFromComponent() {

    // An absent or hidden component is skipped, and the state keeps its previous content.
    if (activeComponent == null || !activeComponent.isShowing()) {
      return;
    }
    // When an in-cell area exists it is read as the source even while the main component is
    // active, so its runs and formatting are captured along with the text.
    if (activeComponent == textComponent) {
      // If there is no InCellTextArea, the text component is the text source.
      if (inCellTextArea == null) {
        editorState.setText(textComponent.getText());
      }
      // otherwise the inCellTextArea is treated as the source.
      else {
        inCellTextArea.get(editorState);
      }
    }
    else if (activeComponent == inCellTextArea) {
      inCellTextArea.get(editorState);
    }
    else if (activeComponent instanceof InCellTextArea) {
      ((InCellTextArea)activeComponent).get(editorState);
    }
    else {
      editorState.setText(textComponent.getText());
    }
  }

  RichTextRuns getEditorRuns() { 
    return editorState.getRuns();
  }
  
  text.collation.TextBuffer getEditorCharBuffer() {
    return editorState.getCharBuffer();
  }

  public static String getEditorText(TextComponentBridge tc) {
    return tc.getText();
  }

  boolean hasPendingChanges() {

    if (activeComponent == null || !activeComponent.isShowing()) {
      return false;
    }
    // Text is compared first, through the char buffer's equals against the component's string.
    // Runs are checked only when an in-cell area exists to supply them.
    if (!getEditorCharBuffer().equals(getEditorText(activeComponent))) {
      return true;
    }
    if (inCellTextArea == null) {
      return false;
    }
    return !getEditorRuns().equals(inCellTextArea.getRuns());
  }

  SheetView.SelectionState getSelectionState() {
    return selectionState;
  }
}
