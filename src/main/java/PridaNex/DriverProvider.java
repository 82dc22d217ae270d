package PridaNex;

/** A provider of a database driver. */
public interface DriverProvider {
}
