package R;

/**
 * One conditional format of a sheet: its rules come with the formatting issue.
 */
public class ConditionalFormat {
}
