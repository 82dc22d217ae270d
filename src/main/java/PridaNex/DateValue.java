package PridaNex;

import java.time.OffsetDateTime;

/** DateFormatter under the name the select handler uses; the values DateFormatter makes are of this class. */
public class DateValue extends DateFormatter {
  DateValue(OffsetDateTime value) {
    super(value);
  }
}
