package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogWriterTest {
  @TempDir
  Path dir;

  List<String> lines(String name) throws Exception {
    return Files.readAllLines(dir.resolve(name));
  }

  @Test
  void writesLinesInOrderWithTimestampAndLevel() throws Exception {
    LogWriter log = new LogWriter("main", dir.resolve("app.log").toString(), 1);
    for (int i = 0; i < 100; i++) {
      log.log(i % 3, "line " + i);
    }
    log.logMessage(2, "\r\n{0} rows from {1}", new String[] {"3", "Lists"}, true);
    log.logMessage(1, "raw", null, false);
    log.awaitWriter();
    List<String> lines = lines("app.log");
    assertEquals(103, lines.size());
    for (int i = 0; i < 100; i++) {
      assertTrue(lines.get(i).matches("\\d{4}-\\d\\d-\\d\\dT[\\d:]{8}\\.\\d{3}[+-]\\d{4}\t" + i % 3 + "\tline " + i), lines.get(i));
    }
    assertEquals("", lines.get(100));
    assertTrue(lines.get(101).endsWith("\t2\t3 rows from Lists"));
    assertEquals("raw", lines.get(102));
  }

  @Test
  void typesWithoutTimestampAndListenerOnly() throws Exception {
    LogWriter plain = new LogWriter("p", dir.resolve("plain.log").toString(), 4);
    plain.setPrefix("[p] ");
    plain.log(1, "one");
    plain.log(2, "two");
    plain.flush();
    assertEquals(List.of("[p] one", "[p] two"), lines("plain.log"));
    LogWriter listenerOnly = new LogWriter("l", dir.resolve("none.log").toString(), 3);
    List<String> heard = new ArrayList<>();
    listenerOnly.setListener((msg, level) -> heard.add(msg));
    listenerOnly.log(1, "heard");
    listenerOnly.awaitWriter();
    assertEquals(List.of("heard"), heard);
    assertFalse(new File(dir.toFile(), "none.log").exists());
  }

  @Test
  void rollsTheFileBeforeItPassesMaxBytes() throws Exception {
    String file = dir.resolve("roll.log").toString();
    LogWriter rolling = new LogWriter("r", file, 1);
    rolling.setMaxBytes(26);
    rolling.setFileCount(2);
    for (int i = 0; i < 5; i++) {
      rolling.logMessage(1, "0123456789-" + i, null, false);
    }
    rolling.awaitWriter();
    assertEquals(List.of("0123456789-4"), lines("roll.log"));
    assertEquals(List.of("0123456789-2", "0123456789-3"), lines("roll.log.1"));
    assertEquals(List.of("0123456789-0", "0123456789-1"), lines("roll.log.2"));
    assertFalse(new File(file + ".3").exists());
  }

  interface Settings extends LogSettings {
  }

  @Test
  void callbackLogDropsEntriesPastTheQueueLimit() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    List<String> got = new ArrayList<>();
    Settings settings = (level, msg) -> {
      try {
        release.await();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      got.add(level + ":" + msg);
    };
    LogWriter log = new LogWriter("c", "CUSTOM://app", 5);
    log.setSettings(settings);
    for (int i = 0; i < 25006; i++) {
      log.logMessage(1, "m" + i, null, false);
      if (i == 0) {
        Thread.sleep(100);  // the writer thread takes m0 and waits in the callback
      }
    }
    release.countDown();
    log.flush();
    log.logMessage(2, "after", null, false);
    log.awaitWriter();
    assertEquals(25003, got.size());
    assertEquals("1:m25000", got.get(25000));
    assertEquals("2:Dropped 5 messages due to exceeding the maximum log messages size.", got.get(25001).replaceFirst("^2:.*\t2\t", "2:"));
    assertEquals("2:after", got.get(25002));
  }
}
