package text.collation;

// Counts nested begin()/end() calls so that re-entrant calls can be detected.
public class ReentrancyCounter {
    private int m_sCountStack = 0;
   
    public void begin() {
    	m_sCountStack += 1;
    }
    
    public void end() {
    	assert (m_sCountStack>0);
    	m_sCountStack -= 1;
    }
    
    public boolean isSet() {
    	return (m_sCountStack > 0);
    }
}
