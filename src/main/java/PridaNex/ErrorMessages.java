package PridaNex;

/** Texts of the numbered errors. */
public class ErrorMessages {
  public static String getMessage(int code) {
    switch (code) {
      case 105:
        return "No input source";
      default:
        return "Error " + code;
    }
  }
}
