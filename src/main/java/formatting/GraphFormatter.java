package formatting;

/**
 * Formatter held by the report screens; no members are used yet.
 */
public class GraphFormatter {
}
