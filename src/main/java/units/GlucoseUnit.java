package units;

/**
 * The unit glucose values are shown in; readings are stored in mg/dL.
 */
public enum GlucoseUnit {
    MG_PER_DECILITER(1.0),
    MMOL_PER_LITER(1.0 / 18.0);

    private final double factor;

    GlucoseUnit(double factor) {
        this.factor = factor;
    }

    public double fromMgdl(int mgdl) {
        return mgdl * factor;
    }
}
