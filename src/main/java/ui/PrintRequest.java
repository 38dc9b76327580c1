package ui;

/**
 * What a print or preview job is asked to print.
 */
public interface PrintRequest
{
}
