package app.props;

import text.collation.CopyContext;
import text.collation.Registrant;

/**
 * Hands out the shape ids of one drawing, counting up from the drawing's first id.
 */
public class HandleFactory implements Registrant
{
	/**
	 * The drawing that the ids belong to.
	 */
	public interface Client
	{
	}

	final Client m_client;
	private int m_nLast;

	public HandleFactory(Client client, int firstId)
	{
		m_client = client;
		// m_nLast is the last id handed out, so the first newHandle returns firstId.
		m_nLast = firstId - 1;
	}

	/** An id read from a file is taken: new ids come after it. */
	public void use(int id)
	{
		// Ids read out of order never move m_nLast back, so every new id is above every id read.
		m_nLast = Math.max(m_nLast, id);
	}

	public ShapeId newHandle()
	{
		return new ShapeId(++m_nLast);
	}

	/** The ids of a copy of the drawing: the copy keeps its shapes' ids and counts on from the same last id. */
	public Object makeDstCopyForClient(Client client, CopyContext context)
	{
		// The copy's first new id is one past this factory's last, so the copy never repeats an id
		// of its source.
		return new HandleFactory(client, m_nLast + 1);
	}
}
