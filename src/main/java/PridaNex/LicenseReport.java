/*
 * Builds a small JSON license status report from LicenseChecker.check, which fills one-element
 * arrays as out-parameters with the license type, amortize and trial flags, and days remaining. An
 * inactive or failed check yields only the active field; an active one adds a license type and,
 * when known, an expiration date.
 */
package PridaNex;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LicenseReport {
    public static String getLicenseJson() {
        int[] aDays = new int[] { -1 };
        String[] aLicenseType = new String[] { "" };
        boolean[] aIsAmortize = new boolean[] { false };
        boolean[] aIsTrial = new boolean[] { false };
        boolean active = false;
        // Any exception from the check is swallowed and leaves active false, so only the active
        // field is written.
        try {
            active = LicenseChecker.check(aLicenseType, aIsAmortize, aIsTrial, aDays);
        } catch (Exception ignored) {
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{\n");

        if (active) {
            String licenseType = null;
            LocalDate expirationDate = null;

            // Remaining days become a calendar date relative to today; for example 30 remaining
            // days gives today plus 30.
            if (aDays[0] > 0) {
                // Calculate the actual date from the remaining days
                expirationDate = LocalDate.now().plusDays(aDays[0]);
            }

            if (aIsTrial[0]) {
                licenseType = "Trial";
                // Trial licenses get a date even at zero or negative days, which lands on today or
                // earlier.
                if (aDays[0] <= 0) {
                    expirationDate = LocalDate.now().plusDays(aDays[0]);
                }
            } else if (StringUtils.areEqual(aLicenseType[0], "ENTERPRISE", true)) {
                licenseType = "Enterprise";
            } else if (StringUtils.areEqual(aLicenseType[0], "DEVELOPER", true)) {
                licenseType = "Developer";
            } else {
                licenseType = "Standard";
            }

            sb.append("  \"active\": ").append(active).append(",\n");
            if (expirationDate != null) {
                // The trailing comma is required because license_type is always written next.
                sb.append("  \"expiration_date\": \"")
                        .append(expirationDate.format(DateTimeFormatter.ISO_LOCAL_DATE))
                        .append("\",\n");
            }
            sb.append("  \"license_type\": \"").append(licenseType).append("\"\n");
        } else {
            sb.append("  \"active\": ").append(active).append("\n");
        }

        sb.append("}");
        return sb.toString();
    }
}
