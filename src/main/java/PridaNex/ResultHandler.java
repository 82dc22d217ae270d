/*
 * Callback interface that receives records, strings, numbers, flags and status values, one method
 * for each kind of item, together with finish, reset, current and close. Most methods may throw
 * Exception; onRecord, onTyped, onQuad, reset, current and close declare no checked exceptions.
 */
package PridaNex;

public interface ResultHandler {
  void onRecord(RecordData record);

  void finish() throws Exception;

  void reset();

  void onTriple(String first, String second, String third) throws Exception;

  void onPair(String name, String value) throws Exception;

  void onObject(String name, Object value) throws Exception;

  void onNamedInt(String name, String value, int number) throws Exception;

  void onTyped(String name, TypedValue value);

  void onQuad(int code, String first, String second, String third);

  void onIndex(int index) throws Exception;

  void onCount(int count) throws Exception;

  void onOffset(int offset) throws Exception;

  void onSize(int size) throws Exception;

  void onFlag(boolean flag) throws Exception;

  void onStatus(Logger3 status) throws Exception;

  void onAttribute(String name, String value) throws Exception;

  Row current();

  void close();
}
