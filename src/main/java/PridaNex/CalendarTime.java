package PridaNex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The local date and time at creation, formatted with SimpleDateFormat patterns. */
public class CalendarTime {
  private final Date time = new Date();

  public String format(String pattern) {
    return new SimpleDateFormat(pattern).format(time);
  }

  // The local zone's offset as xsd:dateTime writes it: "Z" or "+hh:mm".
  public String getZoneSuffix() {
    int minutes = TimeZone.getDefault().getOffset(time.getTime()) / 60000;
    if (minutes == 0)
      return "Z";
    return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
  }
}
