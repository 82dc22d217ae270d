package PridaNex;

/**
 * The product's licence check. The licence server and keys of the product cannot be had here, so the check
 * always refuses: no key, setting, date or server passes it.
 */
public class LicenseChecker {
  /** Fills the licence type, amortize, trial and days-left answers; true only for an active licence. */
  public static boolean check(String[] licenseType, boolean[] amortize, boolean[] trial, int[] days) {
    licenseType[0] = "";
    amortize[0] = false;
    trial[0] = false;
    days[0] = -1;
    return false;
  }
}
