package PridaNex;

class TimeState
{
  public String  countdownFrom;
  public long    startTime, endTime, elapsed;
  public long    lastTime;

  public  byte[] buffer;
  public String  prefix;
  public String  suffix;
  public boolean enabled;
  public boolean dirty;

  public TimeState()
  {
    prefix   = "";
    suffix   = "";
    enabled  = false;
    dirty    = false;
    buffer   = new byte[8];
    // The buffer needs at least 7 bytes for roundUpDigits.
    load( new byte[]{ '6','4','4' } );  // default format
  }

  /**
   * Fills the working buffer from the given digits.
   *
   * @param time   The source digits
   */
  void load( byte[] time )
  {
    TimeDigits.fill(time, buffer);
  }

  /**
   * Sets the lowest bit of each non-zero digit at positions 4 to 6, e.g. 2 -> 3; zero stays zero.
   *
   */
  void roundUpDigits()
  {
    // Digits are ASCII. Odd digits stay as they are, for example 8 becomes 9 and 7 stays 7. Bytes
    // at or below '0' are untouched.
    if( (buffer[4]-'0') > 0 )
      buffer[4] = (byte)( '0' + ((buffer[4]-'0') | 1) );
    if( (buffer[5]-'0') > 0 )
      buffer[5] = (byte)( '0' + ((buffer[5]-'0') | 1) );
    if( (buffer[6]-'0') > 0 )
      buffer[6] = (byte)( '0' + ((buffer[6]-'0') | 1) );
  }

}
