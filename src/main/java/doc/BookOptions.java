package doc;

import R.PasswordHandler;

import com.mirafen.CellException;

/**
 * The options a book is read with. As the password handler of the reader it gives the open
 * password; without one an encrypted book is refused.
 */
public class BookOptions implements PasswordHandler
{
	private final String m_strOpenPassword;

	/** openPassword is the password of an encrypted book, or null for none. */
	public BookOptions(String openPassword)
	{
		// An empty string is kept and submitted as a password; only null means none.
		m_strOpenPassword = openPassword;
	}

	public String getOpenPassword()
	{
		return m_strOpenPassword;
	}

	/** Submits the open password (a wrong one throws); with none pw stays without a password. */
	@Override
	public void requestPassword(String name, Password pw) throws CellException
	{
		if (m_strOpenPassword != null)
			pw.submitPassword(m_strOpenPassword);
	}
}
