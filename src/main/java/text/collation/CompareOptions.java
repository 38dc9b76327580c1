/*
 * Holds settings for a collation comparison: the collation group, a compare type where 0 means
 * compare values and 1 compare index, and case-insensitivity, which is on by default.
 */
package text.collation;

public class CompareOptions {
	public CollationSpec m_group;
	public short m_sCompareType;
	
	public boolean m_bIgnoreCase = true;

    public CompareOptions() {
    }

    // Creates options for the given collation group.
	public CompareOptions(CollationSpec group) {
		this();
	    m_group = group;
	}

	public CollationSpec getGroup() {
	    return m_group;
	}
	
	public boolean isCompareValues() {
	    return (m_sCompareType == 0);
	}

	public void setCompareIndex() {
        m_sCompareType = 1;
	}
	
}
