package common;

/**
 * A result type carrying no value.
 */
public final class VoidResult {
}
