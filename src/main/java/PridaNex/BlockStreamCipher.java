package PridaNex;

/**
 * Block cipher that runs XteaEngine over each buffered block with four key words and a
 * configurable round count.
 */
class BlockStreamCipher extends BlockCipher {
	/**
	 * The key words used to encrypt the blocks.
	 */
	private int[] roundKeys;
	/**
	 * The number of rounds to use.
	 */
	private int rounds;

	BlockStreamCipher(byte[] keyData, byte[] iv, int mode, int blockSize, int roundCount,
			int padding) {
		super(iv, 8,8,mode,blockSize,padding);
		roundKeys = new int[4];
		XteaEngine.loadKey(keyData, roundKeys);
		this.rounds = roundCount;
		this.canEncrypt = true;
		this.canDecrypt = true;
	}

	/**
	 * Encrypt the block held in the buffer.
	 */
	@Override
	protected void processBlocks() throws Exception {
		// Only encryption is ever applied to the buffer, for both directions.
		XteaEngine.encryptBlock(buffer, roundKeys, rounds);
	}
	

}
