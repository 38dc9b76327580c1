package text.collation;

public class CompareOptions {
	public CollationSpec m_group;
	public short m_sCompareType;
	
	/**
	 * Case is ignored unless a caller turns this off.
	 */
	public boolean m_bIgnoreCase = true;

    public CompareOptions() {
    }

    // Creates options for the collation group 'alias'.
	public CompareOptions(CollationSpec alias) {
		this();
	    m_group = alias;
	}

	public CollationSpec getGroup() {
	    return m_group;
	}
	
	/**
	 * Compare type 0, the default, compares values. setCompareIndex switches to type 1.
	 */
	public boolean isCompareValues() {
	    return (m_sCompareType == 0);
	}

	public void setCompareIndex() {
        m_sCompareType = 1;
	}
	
}
