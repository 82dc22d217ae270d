/*
 * Declares a readable resource that reports its length and position and can be opened as an
 * InputStream.
 */
package PridaNex;

import java.io.InputStream;

interface ResourceStream
{
	int read(byte[] buffer, int offset, int length);
	long getLength();
	long getPosition();
	InputStream openStream();
}
