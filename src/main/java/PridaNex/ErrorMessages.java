package PridaNex;

/** Texts of the numbered errors. */
public class ErrorMessages {
  public static String getMessage(int code) {
    switch (code) {
      case 105:
        return "No input source";
      case 113:
        return "The packet holds no encrypted data.";
      case 123:
        return "Failed to encrypt the data.";
      case 130:
        return "Failed to decrypt the data.";
      default:
        return "Error " + code + ".";
    }
  }
}
