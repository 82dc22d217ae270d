package PridaNex;

/** NTILE's state: the bucket (1..n) of the current row when rowCount rows are split into n groups. */
public class NtileState extends Node {
  public NtileState(long bucket) {
    setValue(bucket);
  }

  public void configure(long n, long rowCount, long rowNumber) {
    long size = rowCount / n;
    long rest = rowCount % n;
    long inBigger = rest * (size + 1); // the first `rest` buckets hold one row more
    setValue(rowNumber <= inBigger ? (rowNumber - 1) / (size + 1) + 1 : rest + (rowNumber - inBigger - 1) / size + 1);
  }
}
