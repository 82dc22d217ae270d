package PridaNex;

public interface PositionListener {
  public void notifyNamed (int level, String name);
  public void notifyCounted (long level, int xpathIndex);
}
