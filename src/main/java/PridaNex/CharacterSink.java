package PridaNex;

/**
 * Receives characters to be written.
 * 
 */
public interface CharacterSink {
	/**
	 * The method which is to be called by the writer to write characters.
	 * @param cbuf				The buffer.
	 * @param off				The start point in the buffer.
	 * @param len				The number of characters that need writing.
	 * @throws Exception		Thrown when anything wrong happens.
	 */
	public void writeChars(char cbuf[], int off, int len)
			throws Exception;
}
