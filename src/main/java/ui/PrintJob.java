package ui;

/**
 * A print job that the host runs for a print request.
 */
public abstract class PrintJob
{
}
