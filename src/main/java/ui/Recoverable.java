package ui;

/**
 * Marks a part of the model whose state can be recovered after a failed edit.
 */
public interface Recoverable {
}
