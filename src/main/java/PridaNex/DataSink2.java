/*
 * Declares a sink with four write overloads: two take an id with names, and two take key/value
 * text with either a metadata string or raw bytes.
 */
package PridaNex;

public interface DataSink2 {

  void write(int messageId, String messageType);

  void write(int structId, String structName, String entryType);

  void write(String key, String value, String contentType, String metadata);

  void write(String key, String value, String contentType, byte[] rawData);
}
