package pivot;

import java.util.Arrays;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import R.SheetController;
import R.Workbook;
import R.Workbook2;
import com.mirafen.CellException;

/**
 * One undoable change of a pivot range: begin keeps the placing, grouping and calculated items of
 * its fields, commit lays the table out again when the change moved fields, end hands the change
 * to the undo history of the book's window. Undo and redo put that state back and lay the table
 * out again.
 */
public class UndoBlock extends AbstractUndoableEdit
{
	private static final long serialVersionUID = 1L;
	private final transient PivotRange m_range;
	private final transient Object m_before;
	private transient Object m_after;

	/**
	 * The state is taken here, so the block must be made before the range changes; undo puts this
	 * state back.
	 */
	private UndoBlock(PivotRange range)
	{
		m_range = range;
		m_before = range.saveState();
	}

	public static UndoBlock begin(PivotRange range, Workbook book)
	{
		return new UndoBlock(range);
	}

	public static UndoBlock create(PivotRange range, Workbook book)
	{
		return begin(range, book);
	}

	/** A layout the range refuses takes the change back: the table stays as it was. */
	public void commit() throws CellException
	{
		try
		{
			m_range.updateIfChanged();
		}
		catch (CellException e)
		{
			// The state is put back before rethrowing, so a refused layout leaves the table as it
			// was and m_after stays unset.
			m_range.restoreState(m_before);
			throw e;
		}
		// This is the state that redo puts back.
		m_after = m_range.saveState();
	}

	public void update() throws CellException
	{
		commit();
	}

	public void end()
	{
		// a change that leaves what undo puts back as it was is no step
		if (m_after != null && Arrays.deepEquals(((List<?>) m_before).toArray(), ((List<?>) m_after).toArray()))
			return;
		Workbook book = m_range.getBook();
		// Only the first listener whose model is a Workbook2 is asked; the method returns after it
		// even when that one takes no undoable edits.
		for (int i = 0; i < book.getBookListenerCount(); i++)
			if (book.getBookListener(i).getBookModel() instanceof Workbook2)
			{
				SheetController c = ((Workbook2) book.getBookListener(i).getBookModel()).getSSController();
				if (c.wantsUndoableEdit())
					c.getUndoAdapter().addEdit(this);
				return;
			}
	}

	public void finish()
	{
		end();
	}

	@Override
	public void undo()
	{
		// The base throws first when the edit cannot be undone, before the range is touched.
		super.undo();
		try
		{
			m_range.restoreState(m_before);
		}
		catch (CellException e)
		{
			// undo cannot throw a checked exception, so the CellException goes along as the cause.
			throw (CannotUndoException) new CannotUndoException().initCause(e);
		}
	}

	@Override
	public void redo()
	{
		super.redo();
		try
		{
			m_range.restoreState(m_after);
		}
		catch (CellException e)
		{
			throw (CannotRedoException) new CannotRedoException().initCause(e);
		}
	}
}
