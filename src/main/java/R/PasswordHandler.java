package R;

import com.mirafen.CellException;

/**
 * Supplies the password of an encrypted document when the built-in one does not open it.
 */
public interface PasswordHandler
{
	/**
	 * Asks for the password of the named document (empty when it has no name) and submits it to
	 * pw. Leaving pw without a password gives up.
	 */
	void requestPassword(String name, Password pw) throws CellException;

	/**
	 * The check of one document's password: submitPassword verifies a password and keeps it when
	 * it is right.
	 */
	public static abstract class Password
	{
		private String m_strPassword;

		/** Keeps the password if verify accepts it, else throws verify's exception. */
		public void submitPassword(String strPassword) throws CellException
		{
			// verify runs before the store, so when it throws the password kept before stays and
			// getPassword never returns a rejected one.
			verify(strPassword);
			m_strPassword = strPassword;
		}

		/** The accepted password, or null while none has been accepted. */
		public String getPassword()
		{
			return m_strPassword;
		}

		/** Throws when the password does not open the document. */
		abstract void verify(String strPassword) throws CellException;

		/** The password does not match the document's verifier. */
		public static class InvalidPassword extends CellException
		{
			public InvalidPassword()
			{
				super((short)64, "Invalid password.");
			}
		}
	}
}
