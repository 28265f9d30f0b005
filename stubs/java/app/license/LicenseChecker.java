package app.license;

/**
 * Stand-in for the vendor's licence service, which this repository lacks. It always refuses:
 * no key exists, nothing registers, and every product stays in the unregistered state "alert1",
 * which the program reads as "output limited to four filled fields". The names and the serial
 * number are empty.
 */
public class LicenseChecker {

    private static final String UNREGISTERED = "alert1";

    public static String getUserName() {
        return "";
    }

    public static String getCompanyName() {
        return "";
    }

    public static String getLicensee() {
        return "";
    }

    public static String getSerialNumber() {
        return "";
    }

    public static String getLicenseEntry(int product) {
        return UNREGISTERED;
    }

    public static String getStatus(int product) {
        return UNREGISTERED;
    }

    /**
     * A registration is always refused.
     */
    public static boolean register(String name, String company, String serialNumber, int product) {
        return false;
    }
}
