/*
 * Scans the text in m_chars with a cursor m_nNext, matching against a parallel array m_weights of
 * per-character weights from a WeightTable chosen by a CollationSpec. An init call sets the text
 * and calls rebuildWeights, which fills the weights from the end back to the cursor; restart and
 * checkWeights fill any prefix that was skipped. The clip methods then consume tokens, strings,
 * integers, hex, doubles and blanks. On success they advance the cursor and leave the result in
 * m_nInt, m_nShort, m_nDouble, m_nCount or m_nFound; on failure most of them put the cursor back.
 * Parsers that use the same table can share one weight array through rebuildWeights or copy.
 */
package text.collation;

import numeric.DoubleMath;

public class WeightParser
{
  /**
   * The text being parsed; only indices below m_nLength count as text, and the array may be shared
   * with a TextBuffer or with another parser.
   */
  public char[] m_chars;
  public WeightTable m_wt;
  /**
   * Runs parallel to m_chars; rebuildWeights puts a 0 at index m_nLength, and that 0 ends the
   * digit loops that test for '0' to '9'.
   */
  public short[] m_weights;
  public int m_nNext;
  public int m_nCount;
  /**
   * The start of the last successful clipString or clipToken match, which unclipToken returns to.
   */
  public int m_nFound;
  /**
   * The lowest index whose weight is filled; weights are valid only from here up to m_nLength.
   */
  public int m_nStartWeight;
  public int m_nLength;
  public short m_nShort;
  public int m_nInt;
  public double m_nDouble;
  public boolean m_bFoundThousands;
  public boolean m_bFoundDecimal;
  public boolean m_bFoundExponent;
  public WeightParser m_next;

  // charsReusable: m_chars was allocated by init(String) and may be refilled.
  // usesOwnWeights: m_weights is this parser's own buffer (ownWeights).
  boolean charsReusable, usesOwnWeights;
  /**
   * Allocated by rebuildWeights with 32 spare slots; clear and rebuildWeights return to it after
   * borrowing another parser's array.
   */
  short[] ownWeights;

  public final void advance() {
    m_nNext++;
  }
  public final boolean atEnd() {
    return m_nNext >= m_nLength;
  }
  public final void backup() {
    m_nNext--;
  }

  /**
   * Fills weights from m_nStartWeight down to the cursor after the cursor has moved back. Scanning
   * backwards, characters below 'a' are stored as their own code; at the first character at or
   * above 'a', that character and everything before it go through the weight table.
   */
  public final void checkWeights() {
    char ch;
    while (m_nStartWeight > m_nNext) {
      if ((ch = m_chars[--m_nStartWeight]) >= 'a') {
        ++m_nStartWeight;
        fillParseWeights();
        return;
      }
      m_weights[m_nStartWeight] = (short)ch;
    }
  }

  // Fills the parse weights from m_nStartWeight down to m_nNext.
  protected final void fillParseWeights() {
    while (m_nStartWeight > m_nNext) {
      m_nStartWeight--;
      m_weights[m_nStartWeight] = m_wt.getParseWeight(m_chars[m_nStartWeight]);
    }
  }

  /**
   * Drops the text but keeps ownWeights for reuse, and gives up any borrowed weight array.
   */
  public final void clear() {
    m_chars = null;
    m_nStartWeight = m_nNext = 0;
    m_nLength = 0;
    charsReusable = false;
    if (!usesOwnWeights) {
      m_weights = ownWeights;
      usesOwnWeights = true;
    }
  }

  public final boolean clipChar(CollationElement elm) {
    if (m_weights[m_nNext] == elm.m_nWeight) {
      m_nNext++;
      return true;
    }
    return false;
  }

  public final boolean clipChar(short nweight) {
    if (m_weights[m_nNext] == nweight) {
      m_nNext++;
      return true;
    }
    return false;
  }

  /**
   * Reads m_weights without bounds checks, so the cursor must lie within the array.
   */
  public final boolean clipDigits() {
    if (m_wt.isDigit(m_weights[m_nNext])) {
      while (m_wt.isDigit(m_weights[++m_nNext]))
        ;
      return true;
    }
    return false;
  }

  // Base32 value of each weight from '2' to 'Z'; -1 where the character is not a base32 digit.
  static final long[] base32Values = { 26, 27, 28, 29, 30, 31, -1, -1, -1, -1, -1,
      -1, -1, -1, -1, 0, 1, 2, 3, 4, 5, 6, 7,
      8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
      19, 20, 21, 22, 23, 24, 25 };

  /**
   * Each base32 character shifts in five bits, at most 14 weights are read, and the run must end
   * in '='. For example, "B=" gives bits 1, the smallest positive double. A weight outside '2' to
   * 'Z', a non-base32 weight, or a missing '=' puts the cursor back.
   */
  public final boolean clipBase32EncodedDouble() {
    int oldNext = m_nNext;
    int lastLoop = m_nNext + 14;
    long bits = 0;
    // Decode base32 characters into the bits of a double until the terminating '='.
    while (m_nNext < lastLoop) {
      short nWeight = m_weights[m_nNext++];
      long nCharVal;
      if((nWeight < '2') || (nWeight > 'Z')) break;
      nCharVal = base32Values[nWeight - '2'];
      // Once more than 12 characters are read, the high bits are shifted out of the long.
      if(nCharVal >= 0) bits = (bits << 5) | nCharVal;
      else if((nWeight == '=') && (m_nNext > oldNext)) {
        m_nDouble = Double.longBitsToDouble(bits);
        return true;
      } else break;
    }
    m_nNext = oldNext;
    return false;
  }

  /**
   * Passing '0' as the thousands separator turns off grouping, because the main loop tests for a
   * digit before it tests for the thousands separator.
   */
  public final boolean clipDouble(CollationElement decimal) {
    return clipDouble((short) '0', decimal.m_nWeight);
  }
  public final boolean clipDouble(CollationElement thousands,
                                  CollationElement decimal) {
    return clipDouble(thousands.m_nWeight, decimal.m_nWeight);
  }
  public final boolean clipDouble(short decimal) {
    return clipDouble((short) '0', decimal);
  }
  public final boolean clipDouble(short thousands, short decimal) {
    return clipDouble(thousands, decimal, false);
  }

  // Parse a decimal from one of the possible formats: 4.123E+3 or -.1475 or .1475
  // The thousands and decimal separators are given as weights.
  public final boolean clipDouble(short thousands, short decimal,
                                  boolean letterMayFollow) {
    int nDigits = 0;
    int nExponent = 0;
    m_bFoundExponent = m_bFoundDecimal = m_bFoundThousands = false;
    short nWeight;
    char ch;

    // Every failure path restores oldNext, so the cursor moves only when a whole number is
    // accepted.
    int oldNext = m_nNext;
    nWeight = m_weights[m_nNext];

    // Spaces, tabs and ideographic spaces are skipped only when the first weight is not a digit,
    // and they are read from m_chars rather than from the weights.
    if((nWeight > '9') || (nWeight < '0')){
      while(true){
        ch = getChar(m_nNext);
        if((ch == ' ') || (ch == '\t') || (ch == 12288))m_nNext++;
        else break;
      }
      nWeight = m_weights[m_nNext];
    }

    boolean bNeg = nWeight == '-';
    if(bNeg || (nWeight == '+'))
      nWeight = m_weights[++m_nNext];
    // A number may start with the decimal separator only if a digit follows it, as in ".5".
    if (!((nWeight <= '9') && (nWeight >= '0')) &&
        !((nWeight == decimal) && m_wt.isDigit(m_weights[m_nNext+1]))) {
      m_nNext = oldNext;
      return false;
    }
    long mantissa = 0;
    // Skip leading zeros.
    while (nWeight == '0') {
      nWeight = m_weights[++m_nNext];
    }
    if ((nWeight <= '9') && (nWeight >= '0')) {
      nDigits++;
      mantissa = nWeight - '0';
      while (true) {
        nWeight = m_weights[++m_nNext];
        if ((nWeight <= '9') && (nWeight >= '0')) {
          nDigits++;
          // Digits beyond the 16th only scale the exponent.
          if(nDigits < 17) mantissa = (mantissa * 10 + (nWeight - '0'));
          else nExponent++;
        } else if (nWeight == thousands) {
          // We found a thousands separator.
          if(m_bFoundThousands) {
            // A further separator must follow the previous one after three digits.
            if ((m_nNext < (oldNext + 4)) ||
                (m_weights[m_nNext - 4] != thousands))
              break;
          }
          else {
            // The first separator must not be at the beginning and must follow a digit.
            if (m_nNext <= oldNext ||
                (!m_wt.isDigit(m_weights[m_nNext - 1])))
              break;
          }
          // Every separator needs three digits right after it. With ',' as the separator,
          // "1,234,567" is grouped, while "1,23" stops at the comma and yields 1.
          if (!m_wt.isDigit(m_weights[m_nNext + 1]) ||
              !m_wt.isDigit(m_weights[m_nNext + 2]) ||
              !m_wt.isDigit(m_weights[m_nNext + 3]))
              break;
          m_bFoundThousands = true;
        } else
          break;
      }
    }
    // Trailing zeros are trimmed first, so they do not use up the digit limit or lower the
    // exponent.
    if (nWeight == decimal) {
      m_bFoundDecimal = true;
      int numStart = m_nNext + 1;
      // Find the end of the entire number sequence.
      while (true) {
        nWeight = m_weights[++m_nNext];
        if ((nWeight <= '9') && (nWeight >= '0'))
          continue;
        break;
      }
      int numEnd = m_nNext - 1;
      // Remove trailing non-significant zeros.
      while ((numEnd >= numStart) && (m_weights[numEnd] == '0'))
        --numEnd;
      // Keep parsing the significant digits.
      while (numStart <= numEnd && nDigits < 17) {
        nWeight = m_weights[numStart++];
        if (nWeight == '0') {
          // A zero after the decimal is only significant
          // if it follows a previous digit.
          if (nDigits != 0) {
            mantissa = mantissa * 10;
            nDigits++;
          }
        } else {
          mantissa = mantissa*10+(nWeight-'0');
          nDigits++;
        }
        // Each fraction digit that is read lowers the exponent by one, so "0.0015" gives mantissa
        // 15 and nExponent -4.
        nExponent--;
      }
    }
    // 'E' introduces an exponent, e.g. 4.86638E+03
    if ((nWeight = m_weights[m_nNext]) == 'E') {
      m_bFoundExponent = true;
      nWeight = m_weights[++m_nNext];
      boolean bNegE = nWeight == '-';
      if(bNegE || (nWeight == '+'))
             nWeight = m_weights[++m_nNext];

      if (!((nWeight <= '9') && (nWeight >= '0'))) {
        m_nNext = oldNext;
        return false;
      }
      int ne = nWeight - '0';
      while (true) {
        nWeight = m_weights[++m_nNext];
        if ((nWeight <= '9') && (nWeight >= '0'))
          ne = (ne * 10 + (nWeight - '0'));
        else
          break;
      }
      if (bNegE)
        ne = -ne;
      nExponent += ne;
    }
    // The number is refused when a letter follows (unless letterMayFollow is set), or a second
    // decimal separator, a weight equal to '!', ':' or '_', or a combining character. For example,
    // "1.5.2" is refused when '.' is the decimal separator.
    if (m_wt.isLetter(nWeight) && !letterMayFollow) {
      m_nNext = oldNext;
      return false;
    }
    if (nWeight == decimal) {
      m_nNext = oldNext;
      return false;
    }
    if (nWeight == '!') {
      m_nNext = oldNext;
      return false;
    }
    if (nWeight == ':') {
      m_nNext = oldNext;
      return false;
    }
    if (nWeight == '_') {
      m_nNext = oldNext;
      return false;
    }
    if (m_wt.isCombiningChar(nWeight)) {
      m_nNext = oldNext;
      return false;
    }

    // Combine the mantissa with the decimal exponent.
    m_nDouble = (bNeg) ? DoubleMath.pow10(-mantissa, nExponent) :
                         DoubleMath.pow10(mantissa, nExponent);
    if(!DoubleMath.isValidNumber(m_nDouble)) {
      m_nNext = oldNext;
      return false;
    }
    return true;
  }

  // Parses nCount hex digits; a negative nCount parses as many as there are.
  protected final boolean clipHexDigits(int nCount) {
    // Only '0' to '9' and upper-case 'A' to 'F' count as hex digits; for example, "1F" with nCount
    // 2 gives 31. More than eight digits overflow m_nInt.
    boolean isMinus = nCount < 0;
    nCount = isMinus ? Integer.MAX_VALUE : nCount;

    int begin = m_nNext;
    m_nInt = 0;
    short chunk = 0;
    int i;
    for (i = 0; (isMinus || (i < nCount)); ++i) {
      chunk = m_weights[m_nNext++];
      if ((chunk <= '9') && (chunk >= '0'))
        m_nInt = m_nInt * 16 + (chunk - '0');
      else if ((chunk <= 'F') && (chunk >= 'A'))
        m_nInt = m_nInt * 16 + (chunk - 'A' + 10);
      else
        break;
    }
    // A fixed count needs exactly nCount digits, while an open count needs at least one.
    boolean done = isMinus ? (i > 0) : (i == nCount);
    if (done) {
      // The loop has already moved past the first non-hex weight, so step back onto it.
      if(isMinus) m_nNext--;
      return true;
    } else {
      m_nNext = begin;
      return false;
    }
  }

  // Parses the rest of the hex digits at the current position.
  public final boolean clipHex() {
    return clipHexDigits(-1);
  }

  // Clips an int only if it lies within minimum..maximum.
  public final boolean clipInt(final int minimum, final int maximum) {
    final int oldNext = m_nNext;
    // Example: "15" with the range 1 to 12 is refused and the cursor is put back.
    if (clipInt()) {
      if (m_nInt >= minimum && m_nInt <= maximum)
        return true;
    }
    m_nNext = oldNext;
    return false;
  }

  /**
   * Fails on a 0 weight, such as the one at m_nLength, and on a sign with no digit after it.
   * "-42x" leaves m_nInt at -42 with the cursor on 'x'.
   */
  public final boolean clipInt() {
    final int oldNext = m_nNext;
    short nWeight = m_weights[m_nNext++];
    if (nWeight != 0) {
      boolean minus = nWeight == '-';
      // skip the sign and fetch the first digit
      if (minus || nWeight == '+')
        nWeight = m_weights[m_nNext++];
      if (nWeight != 0 && m_wt.isDigit(nWeight)) {
        m_nInt = nWeight - '0';
        // Parse.
        while (m_wt.isDigit(nWeight = m_weights[m_nNext++])) {
          m_nInt = m_nInt * 10 + (nWeight - '0');
        }
        // The loop reads one weight past the last digit, so the cursor steps back onto it.
        --m_nNext;
        if (minus)
          m_nInt = -m_nInt;
        return true;
      }
    }
    m_nNext = oldNext;
    return false;
  }

  public final boolean clipIntWithoutSign(final int minimum, final int maximum) {
    final int oldNext = m_nNext;
    if (clipIntWithoutSign()) {
      if (m_nInt >= minimum && m_nInt <= maximum)
        return true;
    }
    m_nNext = oldNext;
    return false;
  }

  /**
   * Works like clipInt but has no sign handling.
   */
  public final boolean clipIntWithoutSign() {
    final int oldNext = m_nNext;
    short nWeight;
    if (m_wt.isDigit(nWeight = m_weights[m_nNext++])) {
      m_nInt = nWeight - '0';
      // Parse.
      while (m_wt.isDigit(nWeight = m_weights[m_nNext++])) {
        m_nInt = m_nInt * 10 + (nWeight - '0');
      }
      --m_nNext;
      return true;
    }
    else {
      m_nNext = oldNext;
      return false;
    }
  }

  /**
   * Example: "---x" with a '-' element sets m_nCount to 3 and leaves the cursor on 'x'.
   */
  public final boolean clipRepeatingChar(CollationElement elm) {
    int oldNext = m_nNext;
    while (m_weights[m_nNext] == elm.m_nWeight) {
      m_nNext++;
    }
    m_nCount = m_nNext - oldNext;
    return m_nCount > 0;
  }

  // Parses an unsigned number of at most four digits; returns -1 otherwise.
  public final short clipShortFast() {
    final int oldNext = m_nNext;
    short nWeight;

    nWeight = m_weights[m_nNext++];
    if (nWeight < '0' || nWeight > '9') {
      m_nNext = oldNext;
      return -1;
    }
    m_nShort = (short)(nWeight - '0');

    while ((nWeight = m_weights[m_nNext++]) >= '0' && nWeight <= '9') {
      m_nShort = (short)(m_nShort * 10 + (nWeight - '0'));
    }
    --m_nNext;

    // The length is checked after parsing, so "12345" is read and then undone, though m_nShort
    // keeps the discarded value. The four-digit limit keeps the value within short range.
    if (m_nNext - oldNext > 4) {
      m_nNext = oldNext;
      return -1;
    }
    return m_nShort;
  }

  /**
   * Tests characters rather than weights and stops at m_nLength.
   */
  public final void clipSpaces() {
    while (m_nNext < m_nLength &&
           (m_chars[m_nNext] == ' ' || m_chars[m_nNext] == 12288)) {
      m_nNext++;
    }
  }

  public final boolean clipString(WeightedString pattern) {
    return clipString(pattern.m_weights);
  }

  /**
   * Compares weights only and checks nothing after the match; an empty pattern, or one that runs
   * past m_nLength, fails.
   */
  public final boolean clipString(short[] pattern) {
    final int length = pattern.length;

    if (length == 0 || m_nNext + length > m_nLength)
        return false;
    for ( int i = 0, j = m_nNext; i < length; i++, j++) {
      if (pattern[i] != m_weights[j])
        return false;
    }
    m_nFound = m_nNext;
    m_nNext = m_nNext + length;
    return true;
  }

  public final boolean clipString(WeightedString pattern, int cutNext) {
    return clipString(pattern.m_weights, cutNext);
  }
  /**
   * Tries the match cutNext places from the cursor, clamped at 0, and restores the cursor on
   * failure; for example, cursor 1 with cutNext -2 tries at 0.
   */
  public final boolean clipString(short[] pattern, int cutNext) {
    if(m_nNext + cutNext < 0) cutNext = -m_nNext; // do not move before the start
    m_nNext += cutNext;
    if (clipString(pattern)) return true;
    m_nNext -= cutNext;
    return false;
  }

  /**
   * Token weights are computed from its characters with getParseWeight, and
   * getWeightFromOffset(length) is the weight just after the match, or 0 past the end.
   */
  public final boolean clipToken(String token) {
    int length = token.length();
    if(length == 0 || m_nNext + length > m_nLength)
      return false;

    // A token ending in a symbol must not be followed by another symbol.
    if (m_wt.isSymbol(getWeightFromOffset(length)) && (m_wt.isSymbol(m_wt.getParseWeight(token.charAt(length - 1)))))
      return false;

    for (int i = 0, j = m_nNext; i < length; i++, j++)
      if (m_wt.getParseWeight(token.charAt(i)) != m_weights[j])
        return false;

    m_nFound = m_nNext;
    m_nNext = m_nNext + length;
    return true;
  }

  public final boolean clipToken(WeightedString pattern) {
    return clipToken(pattern.m_weights);
  }

  public final boolean clipToken(short[] pattern) {
    int length = pattern.length;

    if(length==0 ||(m_nNext + length) > m_nLength)
      return false;

    // A token ending in a symbol must not be followed by another symbol.
    if (m_wt.isSymbol(getWeightFromOffset(length)) && (m_wt.isSymbol(pattern[length - 1])))
      return false;
    for (int i = 0, j = m_nNext; i < length; i++, j++)
      if (pattern[i] != m_weights[j])
        return false;
    m_nFound = m_nNext;
    m_nNext = m_nNext + length;
    return true;
  }

  public final boolean clipTokenBeforeDigits(WeightedString pattern) {
    return clipTokenBeforeDigits(pattern.m_weights);
  }
  public final boolean clipTokenBeforeDigits(short[] pattern)
  {
    short nToken;
    int length = pattern.length;

    if(length==0 ||(m_nNext + length) > m_nLength){
      return false;
    }

    // Uses the same boundary rule as clipToken, except that a following digit is allowed even when
    // the table counts it as a symbol.
    if (m_wt.isSymbol(nToken = getWeightFromOffset(length)) && !m_wt.isDigit(nToken) && (m_wt.isSymbol(pattern[length - 1])))
      return false;
    for (int i=0,j=m_nNext;i<length;i++, j++)
      if (pattern[i] != m_weights[j])
        return false;
    m_nFound = m_nNext;
    m_nNext = m_nNext + length;
    return true;
  }

  /**
   * Also skips tab, CR and LF, which clipSpaces does not.
   */
  public final void clipWhiteSpace() {
    while (m_nNext < m_nLength &&
           isWhiteSpace(m_chars[m_nNext])) {
             m_nNext++;
           }
  }

  /**
   * Shares rhs's arrays instead of copying them and keeps this parser's own m_wt. Clearing
   * usesOwnWeights makes clear, and rebuildWeights with another table, return to ownWeights.
   */
  public final void copy(WeightParser rhs) {
    m_chars = rhs.m_chars;
    m_nNext = rhs.m_nNext;
    m_nLength = rhs.m_nLength;
    m_weights = rhs.m_weights;
    m_nStartWeight = rhs.m_nStartWeight;
    usesOwnWeights = false;
    charsReusable = false;
  }

  /**
   * Both remainders must have the same length and are compared from the end. With the same table
   * the weights are compared directly; otherwise the pattern's characters are mapped through this
   * table. Two empty remainders are equal.
   */
  public final boolean equalsSafeIgnoreCase(WeightParser pattern) {
    int nLength = getNrCharsLeft();
    if(nLength != pattern.getNrCharsLeft()) return false;
    if(this.m_wt == pattern.m_wt){
      do{ nLength--; } while(nLength >= 0 &&
                     m_weights[m_nNext+nLength]==pattern.m_weights[pattern.m_nNext+nLength]);
    }
    else do{ nLength--; } while(nLength >= 0 &&
                        m_weights[m_nNext+nLength] == m_wt.getParseWeight(pattern.m_chars[pattern.m_nNext+nLength]));

    return nLength < 0;
  }

  public final boolean equalsToken(WeightedString pattern) {
    return equalsToken(pattern.m_weights);
  }

  // Matches only if the token is all that is left.
  public final boolean equalsToken(short[] pattern) {
    boolean ret = clipToken(pattern);
        if (ret) {
      // Anything left after the token undoes the match.
      if (m_nNext < m_nLength) {
        ret = false;
        unclipToken();
      }
    }
    return ret;
  }

  /**
   * Returns an absolute index, not an offset from the cursor, or -1.
   */
  public final int findChar(CollationElement elm) {
    for (int nLoop = m_nNext; nLoop < m_nLength; ++nLoop) {
      if (m_weights[nLoop] == elm.m_nWeight) {
        return nLoop;
      }
    }
    return -1;
  }

  public int findCharBeforeIndex(short nWeight, int nMax) {
    assert nMax <= m_nLength;
    // Searches from the cursor up to, but not including, nMax.
    for (int nLoop = m_nNext; nLoop < nMax; ++nLoop) {
      if (m_weights[nLoop] == nWeight) {
        return nLoop;
      }
    }
    return -1;
  }

  public final int findChar(short nWeight) {
    return findCharBeforeIndex(nWeight,m_nLength);
  }

  /**
   * Takes an absolute position, and an out-of-range position gives '\0' rather than an exception.
   */
  public final char getChar(int pos) {
          if(pos < 0 || pos >= m_nLength)
               return '\0';
          else return m_chars[pos];
  }

  public final char getCharFromOffset(int nOffset) {
    nOffset += m_nNext;
    if((nOffset < 0) || (nOffset >= m_nLength))
      return '\0';
    else return m_chars[nOffset];
  }

  // This one retrieves the next character
  // (Versus its weight which is done by getNextWeight())
  public final char getNextChar() {
    return (m_nNext >= m_nLength) ? '\0' : m_chars[m_nNext++];
  }

  public final char getNextCharWithoutAdvance() {
    return (m_nNext >= m_nLength) ? '\0' : m_chars[m_nNext];
  }

  public final short getNextWeight() {
    return (m_nNext >= m_nLength) ? (short) 0 : m_weights[m_nNext++];
  }

  public final short getNextWeightWithoutAdvance() {
    return (m_nNext >= m_nLength) ? (short) 0 : m_weights[m_nNext];
  }

  public final int getNrCharsLeft() {
    return (m_nLength - m_nNext);
  }

  /**
   * from and to are absolute indices into m_chars.
   */
  public final String getString(int from, int to) {
    return new String(m_chars, from, to - from);
  }

  public final short getWeightFromOffset(int nOffset) {
    nOffset += m_nNext;
    if((nOffset < 0) || (nOffset >= m_nLength))
      return (short) 0;
    else return m_weights[nOffset];
  }

  /**
   * Refills m_chars only if an earlier init(String) allocated it and it is long enough; m_chars
   * may then be longer than the text, with m_nLength marking the end.
   */
  public final void init(String rhs) {
    int nLength = rhs.length();
    if(charsReusable && (m_chars.length >= nLength)){
      m_nNext = 0;
      m_nLength = nLength;
      rhs.getChars(0, nLength, m_chars, 0);
    }
    else{
      init(rhs.toCharArray(), 0, rhs.length());
      charsReusable = true;
    }
    rebuildWeights(null);
  }

  /**
   * Uses rhs.m_chars without copying it, so the array is not marked reusable.
   */
  public WeightParser init(TextBuffer rhs) {
    charsReusable = false;
    m_chars = rhs.m_chars;
    m_nNext = 0;
    m_nLength = rhs.m_nLength;
    rebuildWeights(null);
    return this;
  }

  /**
   * nTo is an end index, not a length; weights are filled only from nFrom up, and restart fills
   * the rest.
   */
  public final void init(char[] rhs, int nFrom, int nTo) {
    charsReusable = false;
    m_chars = rhs;
    m_nNext = nFrom;
    m_nLength = nTo;
    rebuildWeights(null);
  }

  public final void init(WeightedString rhs) {
    init(rhs.m_chars, 0, rhs.m_chars.length);
   }

  // Decide if a character is suitable to be part of a WeightedString.
  public static final boolean isCellChar(char ch) {
    return ! Character.isISOControl(ch);
  }

  // Decide if a character is a space character. For CJK also the ideographic space is tested.
  public static final boolean isSpace(char ch) {
    return (ch==' ' || ch==12288);
  }

  public static final boolean isWhiteSpace(char ch) {
    return (ch==' ' || ch=='\t' || ch=='\r' || ch=='\n' || ch==12288);
  }

  public final boolean isWhiteSpaceAtOffset(int offset) {
      if (m_nNext + offset >= m_nLength) return false;
      char ch= m_chars[m_nNext + offset];
      return (ch==' ' || ch=='\t' || ch=='\r' || ch=='\n' || ch==12288);
  }

  // Returns the first weight after the run of equal weights at the current position.
  public final short peekSecondWeightWithRepeat() {
    // Example: "aab" at 0 returns the weight of 'b', while "aaa" returns 0.
    int nNext = m_nNext;
    do{ nNext++; } while((nNext < m_nLength) && (m_weights[nNext] == m_weights[nNext - 1]));
    return (nNext >= m_nLength) ? (short) 0 : m_weights[nNext];
  }

  /**
   * Without rhs, or with a different table, writes into this parser's own array, sets the 0 end
   * marker and fills weights back to the cursor. With the same table it adopts rhs's array, fills
   * the positions below rhs.m_nStartWeight down to the cursor from this parser's characters, and
   * moves rhs.m_nStartWeight down to match, so both parsers share one partly filled array.
   */
  public final void rebuildWeights(WeightParser rhs) {
    if(rhs == null || m_wt != rhs.m_wt){
      if(!usesOwnWeights){
        m_weights = ownWeights;
        usesOwnWeights = true;
      }
      // The array must exceed m_nLength, because index m_nLength holds the 0 end marker.
      if(m_weights == null ||(m_weights.length <= m_nLength))
        ownWeights = m_weights = new short[m_nLength + 32];
      m_weights[m_nStartWeight = m_nLength] = 0;
      char ch;
      while (m_nStartWeight > m_nNext) {
        if ((ch = m_chars[--m_nStartWeight]) >= 'a') {
	  ++m_nStartWeight;
	  fillParseWeights();
	  return;
        }
        m_weights[m_nStartWeight] = (short)ch;
      }
    }
    else{
      usesOwnWeights = false;
      m_weights = rhs.m_weights;
      m_nStartWeight = rhs.m_nStartWeight;
      while (m_nStartWeight > m_nNext) {
        m_weights[--m_nStartWeight] = m_wt.getParseWeight(m_chars[m_nStartWeight]);
      }
      rhs.m_nStartWeight = m_nStartWeight;
    }
  }

/**
 * Rewinding to 0 can expose positions whose weights were never filled, so checkWeights fills them.
 */
public final void restart() {
  m_nNext = 0;
  checkWeights();
}

/**
 * Moves the cursor by nNum with no clamping; a negative value moves it back.
 */
public final void skip(final int nNum) {
  m_nNext += nNum;
}

  /**
   * The weight table comes from the spec, and no text is set until an init call.
   */
  public WeightParser(CollationSpec spec) {
    this.m_wt  = WeightTable.getWeightTable(spec);
  }

  public WeightParser(CollationSpec spec, TextBuffer rhs) {
    this.m_wt  = WeightTable.getWeightTable(spec);
    init(rhs);
  }

  @Override
  public String toString() {
    // Returns only the text from the cursor up to m_nLength.
    return new String(m_chars, m_nNext, m_nLength - m_nNext);
  }

  // Reverts the last clipToken/clipString to the start of its match.
  public final void unclipToken() {
    // Valid only after a successful match, since m_nFound is set only then.
    m_nNext = m_nFound;
  }
}
