package glucose;

/**
 * Glucose formatter held by the chart screens; no members are used yet.
 */
public class GlucoseFormatter {
}
