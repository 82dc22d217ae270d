package PridaNex;

public interface DataSink
{
  public void reportError (int errorCode, String errorMessage);
  public void reportWarning (int code, String message);
  public void reportInfo (int code, String message);

  public void handleFlags (String resultSetId, boolean[] flags);
  public void handleRecord (String resultSetId, String indexReference, String recordReference,  String containerReference, String nodeName, boolean endOfChildrenSignalled);
  public void handleBinary(byte[] header, String resultSetId, String indexReference, String recordReference, boolean[] nodes);
  public void handleText (String text);

  public void handleChunk (int streamDepth, long offset, int size, byte[] buffer);
}
