package settings;

/**
 * Chart helper held by the glucose chart screen; no members are used yet.
 */
public class ChartHelper {
}
