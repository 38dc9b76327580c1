// started by H1
package app.graphics;

/**
 * The font runs of a rich text: which font each range of its chars is shown in.
 */
public class TextRuns {
}
