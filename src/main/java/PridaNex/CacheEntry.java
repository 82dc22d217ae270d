/*
 * Holds one cached key/value pair of byte arrays together with its creation time, lifetime, tags,
 * validator and version. store and storeAll replace the metadata and restart the clock. isFresh
 * and getAge read that clock to decide whether the entry can still be used.
 */
package PridaNex;

public class CacheEntry
{
  private byte[] key;
  private byte[] value;
  private long createdAt;
  private String name;
  /**
   * Lifetime in seconds, consulted by isFresh only when a validator is present.
   */
  private long ttlSeconds = 0L;
  /**
   * Milliseconds added to getAge; an offset of 5000 makes a just-stored entry report an age of
   * about 5000.
   */
  private long ageOffset = 0L;
  private byte[] tags = ByteConstants.EMPTY;
  private byte[] validator = ByteConstants.EMPTY;
  private int version = 0;
  

  public CacheEntry(byte[] key, byte[] value)
  {
    this.key = key;
    this.value = value;
    this.createdAt = System.currentTimeMillis();
  }
  

  /**
   * Keeps the current value and resets the age offset and version to zero.
   */
  public void store(byte[] tags, byte[] key, byte[] validator, long ttlSeconds, String name)
  {
    storeAll(key, this.value, validator, ttlSeconds, 0L, tags, name, 0);
  }

  public void storeAll(byte[] key, byte[] value, byte[] validator, long ttlSeconds, long ageOffset, byte[] tags, String name, int version)
  {
    this.key = key;
    this.value = value;
    this.createdAt = System.currentTimeMillis();
    this.name = name;
    this.ttlSeconds = ttlSeconds;
    this.ageOffset = ageOffset;
    this.tags = tags;
    this.validator = validator;
    this.version = version;
  }
  
  public byte[] getKey() {
    return this.key;
  }
  
  public byte[] getValue() {
    return this.value;
  }
  
  public boolean hasExtras() {
    return (this.ageOffset > 0L) || (this.tags.length > 0);
  }
  
  public byte[] getValidator() {
    return this.validator;
  }
  
  public byte[] getTags() {
    return this.tags;
  }
  
  public long getAge() {
    return System.currentTimeMillis() - this.createdAt + this.ageOffset;
  }
  
  public int getVersion() {
    return this.version;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public boolean matchesName(String otherName) {
    if (otherName != null) {
      return otherName.equals(this.name);
    }
    return false;
  }
  
  public String getKeyHash() {
    return toEncodedString(this.key);
  }
  
  /**
   * With a validator, the entry is fresh for ttlSeconds, so 60 gives 60,000 ms. Without one, a
   * null or empty key is never fresh, and any other key stays fresh for 36,000,000 ms (ten hours).
   */
  public boolean isFresh() {
    if (this.validator.length > 0)
      return System.currentTimeMillis() < this.createdAt + this.ttlSeconds * 1000L;
    if ((this.key == null) || (this.key.length == 0)) {
      return false;
    }
    return System.currentTimeMillis() < this.createdAt + 36000000L;
  }
  
  public boolean isNewerThan(CacheEntry other) {
    if (other == null) return true;
    return this.createdAt > other.createdAt;
  }
  
  public static String toEncodedString(byte[] src)
  {
    return ByteUtils.encode(KeyHasher.hash(src, true));
  }
  
  /**
   * Compares byte by byte; the lengths must match first.
   */
  public boolean matchesHeader(byte[] header) {
    if (header.length != this.key.length) return false;
    for (int i = 0; i < header.length; i++) {
      if (header[i] != this.key[i]) return false;
    }
    return true;
  }
}
