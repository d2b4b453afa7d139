package ixrotec.app.medicotantra.doctors;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
