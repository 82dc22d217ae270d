package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class CacheEntryTest {
  static final byte[] ID = {1, 2, 3, 4};
  static final byte[] SECRET = {9, 9};

  @Test
  void storesAndAgesEntries() throws Exception {
    CacheEntry ticket = new CacheEntry(ID, SECRET);
    ticket.storeAll(ID, SECRET, new byte[] {7}, 3600, 500, new byte[] {1}, "as2.example.com", 772);
    assertTrue(ticket.isFresh());
    assertTrue(ticket.getAge() >= 500);
    assertTrue(ticket.hasExtras());
    assertTrue(ticket.matchesName("as2.example.com"));
    assertTrue(ticket.matchesHeader(new byte[] {1, 2, 3, 4}));
    assertFalse(ticket.matchesHeader(new byte[] {1, 2, 3, 5}));
    assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(ID)), ticket.getKeyHash());

    CacheEntry expired = new CacheEntry(ID, SECRET);
    expired.store(new byte[] {5}, ID, new byte[] {7}, 0, "as2.example.com"); // ticket with no lifetime left
    assertFalse(expired.isFresh());
    assertArrayEquals(ID, expired.getKey());
    assertArrayEquals(SECRET, expired.getValue());
    assertArrayEquals(new byte[] {5}, expired.getTags());
    assertTrue(new CacheEntry(ID, SECRET).isFresh()); // session id only: fresh for 10 hours
    assertFalse(new CacheEntry(new byte[0], SECRET).isFresh());
  }

  @Test
  void newerThanComparesCreationTimes() throws Exception {
    CacheEntry older = new CacheEntry(ID, SECRET);
    Thread.sleep(5);
    CacheEntry newer = new CacheEntry(ID, SECRET);
    assertTrue(newer.isNewerThan(older));
    assertFalse(older.isNewerThan(newer));
    assertTrue(older.isNewerThan(null));
  }
}
