package PridaNex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date and time read from text (ISO dates and date-times, with or without offset, or UNIX seconds) and written
 * with a pattern; "zzz" in a pattern is the offset, +00:00.
 */
public class DateFormatter implements Cloneable {
  protected OffsetDateTime value;

  protected DateFormatter(OffsetDateTime value) {
    this.value = value;
  }

  public static DateValue now() {
    return new DateValue(OffsetDateTime.now(ZoneOffset.UTC).withNano(0));
  }

  public static DateValue parse(String text) throws ConnectorException {
    return parse(text, false, true);
  }

  public static DateValue parse(String text, boolean strict, boolean utc) throws ConnectorException {
    String s = text == null ? "" : text.trim();
    try {
      if (s.matches("\\d{9,}")) {
        return new DateValue(OffsetDateTime.ofInstant(java.time.Instant.ofEpochSecond(Long.parseLong(s)), ZoneOffset.UTC));
      }
      if (s.length() <= 10) {
        return new DateValue(LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC));
      }
      s = s.replace(' ', 'T');
      try {
        return new DateValue(OffsetDateTime.parse(s));
      } catch (DateTimeParseException e) {
        return new DateValue(LocalDateTime.parse(s).atOffset(ZoneOffset.UTC));
      }
    } catch (DateTimeParseException | NumberFormatException e) {
      throw ErrorFactory2.create(393217, ErrorCategory.SQL, "Failed parsing date value [{0}]", new Object[] {text});
    }
  }

  public static DateValue parseWithOptions(String text, boolean strict, boolean utc) throws ConnectorException {
    return parse(text, strict, utc);
  }

  public void addDays(int days) {
    value = value.plusDays(days);
  }

  public void shift(int days) {
    addDays(days);
  }

  /** Milliseconds since 1970. */
  public long getTime() {
    return value.toInstant().toEpochMilli();
  }

  public String format(String pattern) {
    return value.format(DateTimeFormatter.ofPattern(pattern.replace("zzz", "xxx")));
  }

  public String format(String pattern, boolean local) {
    return format(pattern);
  }

  public DateFormatter getDate() {
    return this;
  }

  @Override
  public Object clone() {
    return new DateValue(value);
  }

  @Override
  public String toString() {
    return format("yyyy-MM-dd'T'HH:mm:sszzz");
  }
}
