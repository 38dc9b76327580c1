/*
 * Writes a number in general form into a shared FormatBuffer, using a DigitWriter to produce the
 * digits. beginGeneral must run first: it stores the magnitude, writes any minus sign, sets
 * precision 11 and records where the number starts. finishGeneral then chooses a digit layout,
 * appends it and records where the number ends.
 */
package text.collation;

class GeneralFormatter {
  private final FormatBuffer buffer;
  private final DigitWriter digits;

  GeneralFormatter(FormatBuffer buffer, DigitWriter digits) {
    this.buffer = buffer;
    this.digits = digits;
  }

  /**
   * A minus sign is written for a negative value unless shortcut is 3 and atom is 0.0.
   */
  void beginGeneral(double dblNextValue, short shortcut, double atom) {
    buffer.m_nGeneralValue  = dblNextValue;
    if (buffer.m_nGeneralValue < 0){
      buffer.m_nGeneralValue  = -buffer.m_nGeneralValue;
      if(shortcut != 3 || atom != 0.0) buffer.append('-');
    }
    buffer.m_bIsGeneral = true;
    buffer.m_nGeneralPrecision = 11;
    buffer.m_nGeneralStart = buffer.length();
  }

  void finishGeneral(CollationElement e, boolean thaiDigits) {
    try {
      digits.doubleToDigits(buffer.m_nGeneralValue, 11, 11, 14, true, 0);
      if (digits.exponentDigits.length() != 0) {
        // Redo the conversion with fewer digits to leave room for the exponent.
        TextBuffer exponent = new TextBuffer();
        digits.writeExponent(exponent);
        // The exponent text plus two places is taken from the 11 available; for example, a
        // three-character exponent leaves j = 11 - 5 = 6 digits.
        int j = 11 - (2 + exponent.length());
        digits.doubleToDigits(buffer.m_nGeneralValue, 11, j, j, true, 0);
        digits.append(buffer, e);
      }
      else if ((((digits.integerDigits.length() != 0) ? digits.integerDigits.length() : 1) < 10 && (digits.fractionDigits.length() != 0))) {
        // A missing integer part counts as one place, and the retry passes 11 minus 1, or 11 minus
        // 2 when there are no integer digits.
        int nLast = digits.integerDigits.length() != 0 ? 1 : 2;
        digits.doubleToDigits(buffer.m_nGeneralValue, 11 - nLast, 11, 14, true, 0);
      digits.append(buffer, e);
      }
      else {
        if (digits.fractionDigits.length() != 0) {
          digits.doubleToDigits(buffer.m_nGeneralValue, 10, 11, 14, true, 0);
        }
        digits.append(buffer, e);
      }
      buffer.m_nGeneralEnd = buffer.length();
    }
    finally {
      // Runs even if the conversion throws, and shifts the digits to Thai digits starting at
      // U+0E50.
      if (thaiDigits) buffer.convertDigits(0, '\u0e50');
    }
  }

}
