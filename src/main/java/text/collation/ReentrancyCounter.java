package text.collation;

// Counts nested begin()/end() calls so that re-entrant calls can be detected.
public class ReentrancyCounter {
    private int m_nDepth = 0;
   
    public void begin() {
    	m_nDepth += 1;
    }
    
    public void end() {
    	assert (m_nDepth>0);
    	m_nDepth -= 1;
    }
    
    public boolean isSet() {
    	return (m_nDepth > 0);
    }
}
