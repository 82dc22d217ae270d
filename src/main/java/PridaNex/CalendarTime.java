package PridaNex;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

/** The local date and time at creation, formatted with date-time patterns. */
public class CalendarTime {
  private final OffsetDateTime time = OffsetDateTime.now();

  public String format(String pattern) {
    return DateTimeFormatter.ofPattern(pattern).format(time);
  }

  // The zone offset as xsd:dateTime writes it: "Z" or "+hh:mm".
  public String getZoneSuffix() {
    return time.getOffset().getId();
  }
}
