/*
 * Lets a proxy return its implementation and report which interface it serves.
 */
package PridaNex;

public interface ProxyAware
{
	public <T> T getImpl();

	public boolean isProxyFor(Class<?> intf);
}
