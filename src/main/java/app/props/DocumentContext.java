package app.props;

import java.util.ArrayList;

import R.Workbook;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.ReadContext;
import text.collation.Registrant;

/**
 * The drawing group of a book: it knows the book's drawings, hands each drawing its range of
 * shape ids and locks through the book.
 */
public class DocumentContext implements Registrant, ImageRecordHolder
{
	/** Each drawing takes its shape ids from its own block of this many. */
	static final int ID_BLOCK = 1024;

	public final Workbook m_client;
	/** Set on the group of a book's header and footer pictures. */
	public boolean bHeaderFooter;
	public ImageTable m_imageTable = new ImageTable();
	public TextureCache m_cache = new TextureCache();
	private final ArrayList<ShapeContainer> m_drawings = new ArrayList<ShapeContainer>();
	private int m_nBlocks;
	/**
	 * One CopyContext, shared by every caller that copies without options.
	 */
	private final CopyContext m_nullCopyInfo = new CopyContext();

	public DocumentContext(Workbook book)
	{
		m_client = book;
	}

	public CollationSpec getGroup()
	{
		return m_client.getGroup();
	}

	public void getLock()
	{
		m_client.getLock();
	}

	public void releaseLock()
	{
		m_client.releaseLock();
	}

	public CopyContext getNullCopyInfo()
	{
		return m_nullCopyInfo;
	}

	public HandleFactory createHandleFactory(HandleFactory.Client client)
	{
		// Pre-increments, so the first drawing gets block 1 (ids from 1024) and the second block 2
		// (ids from 2048).
		return new HandleFactory(client, ++m_nBlocks * ID_BLOCK);
	}

	public HandleFactory loadHandleFactory(ShapeContainer client, int shid, ReadContext context)
	{
		// a drawing read from a file keeps the id block its first shape id lies in
		int block = Math.max(1, shid / ID_BLOCK);
		// Raises the count so that new drawings take blocks after every loaded one; for example
		// shid 3000 gives block 2, with ids from 2048.
		m_nBlocks = Math.max(m_nBlocks, block);
		return new HandleFactory(client, block * ID_BLOCK);
	}

	public ShapeId createShapeId(HandleFactory factory, int shid, ReadContext context) throws Exception
	{
		// Marks shid as used before the id is made; if that throws, no ShapeId is created.
		factory.use(shid);
		return new ShapeId(shid);
	}

	public void addDrawing(ShapeContainer drawing)
	{
		// Adding a drawing twice lists it twice; removeDrawing takes out one entry.
		m_drawings.add(drawing);
	}

	public boolean containsDrawing(ShapeContainer drawing)
	{
		return m_drawings.contains(drawing);
	}

	public void removeDrawing(ShapeContainer drawing)
	{
		m_drawings.remove(drawing);
	}

	/** Counts the changes of shape layout, so that a painter can tell when to lay shapes out again. */
	public int m_nLayoutVersion;

	public void invalidateLayout()
	{
		// Bumped before the views update, so a repaint sees the new version.
		m_nLayoutVersion++;
		// the views of the book show the change
		if (m_client != null)
			m_client.updateViews();
	}
}
