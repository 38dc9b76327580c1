package app.props;

/**
 * What the pictures of shapes belong to (the drawing group of a book, with its picture table).
 */
public interface ImageRecordHolder
{
}
