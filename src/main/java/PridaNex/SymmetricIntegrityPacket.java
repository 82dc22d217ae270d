/*
 * Builds, parses, encrypts and decrypts a symmetrically encrypted integrity-protected packet in
 * one of two formats, chosen by version. Version 1 encrypts a random prefix whose last two bytes
 * repeat the two before them, then the plaintext, then a 22-byte trailer holding a running digest.
 * Version 2 splits the plaintext into AEAD chunks whose key and nonce come from HKDF over a
 * 32-byte salt, and ends with a final tag over the total length. Whole-buffer callers use
 * encryptToBuffer, or decryptToStream followed by verifyIntegrity. Streaming goes through
 * processStream, flushBuffers and finishStream, which share the cipher, digest and chunk state the
 * init methods set up. initDecryption reads the version through getVersion, so the packet is
 * decoded before any decryption.
 */
package PridaNex;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

public class SymmetricIntegrityPacket
    extends BinaryStructure
{
    /**
     * 1 selects the prefix-and-digest format and 2 the chunked AEAD format; decode and
     * initEncryption set it.
     */
    private int				        version;
	private BitOutput encryptedData = new BitOutput();
	/**
	 * Cipher block size in bytes, from the algorithm's block bits divided by 8. Until the last
	 * call, version 1 processes only whole multiples of it.
	 */
	private int					blockSize;
	/**
	 * Direction set by the init methods; the streaming methods choose decryptChunks or
	 * encryptChunks from it.
	 */
	private boolean					decrypting;
	/**
	 * In version 1 one cipher runs across the whole message; in version 2 it is replaced for every
	 * chunk and for the final tag.
	 */
	private CipherEngine		cipher;
	/**
	 * Version 1 only: the random prefix still to be encrypted ahead of the data, or, after
	 * non-stream decryption setup, the plaintext decrypted with the head beyond the prefix.
	 */
	private BitOutput prefixBuffer = new BitOutput();
	/**
	 * Holds back the newest decrypted bytes so the last 22, which may be the digest trailer, stay
	 * out of the output until verification.
	 */
	private BitOutput trailerBuffer = new BitOutput();
	/**
	 * Staging area for raw stream bytes, twice the 131072-byte read size, so a version 1 leftover
	 * shorter than one block plus a full read still fit.
	 */
	private byte[]                  chunkBuffer = new byte[262144];
	private int                     chunkLength;
	private byte                    cipherAlgorithm;
	private byte                    aeadAlgorithm;
	private byte                    chunkSizeExponent;
	/**
	 * 32 random bytes in version 2, used as the HKDF salt and written after the three algorithm
	 * bytes.
	 */
	private BitOutput salt = new BitOutput();
	/**
	 * Version 2 key material from deriveKeys. The nonce's last 8 bytes serve as a big-endian chunk
	 * counter.
	 */
	private byte[]                  key;
	private byte[]                  nonce;
	/**
	 * One chunk of input: exactly a chunk when encrypting, a chunk plus its tag when decrypting.
	 */
	private byte[]                  plainChunk;
	/**
	 * Bytes now held in plainChunk. The count survives between calls, so a chunk can be filled
	 * across several stream batches.
	 */
	private int                     bufferedLength;
	/**
	 * Plaintext bytes processed so far; it goes into the final tag's associated data.
	 */
	private long                    totalProcessed;

	/**
	 * The algorithm ids and chunk exponent set here are defaults only; decode, or initEncryption
	 * with a nonzero AEAD id, replaces them.
	 */
	public SymmetricIntegrityPacket()
	{
		setPacketTag(18);

		version         = 1;
		decrypting      = false;
		blockSize       = 0;
		chunkLength     = 0;
		chunkSizeExponent = 6;
		bufferedLength  = 0;
		totalProcessed  = 0;
		cipherAlgorithm = 7;
		aeadAlgorithm   = 2;
	}

	public int getVersion()
	{
		ensureDecoded();

		return version;
	}

	/**
	 * Returns the encrypted data contained by the packet.
	 * @return the encrypted data
	 */
	public byte[] getEncryptedData()
	{
		ensureDecoded();

		return encryptedData.getBytes();
	}

	/**
	 * Returns the length of the encrypted data contained by the packet.
	 * @return the length of the encrypted data
	 */
	public int getEncryptedLength()
	{
		ensureDecoded();

		return encryptedData.length();
	}

	@Override
	public int getPacketTag()
	{
		return 1;
	}

	public void initDecryption(byte[] key, int keyOffset, int cipherAlgorithmId)
		throws DecodeException
	{
		try
		{
			decrypting = true;

			// Version 2 does no head check. It only prepares key material and the chunk buffer; a
			// cipher is made per chunk later.
			if (this.getVersion() == 2)
			{
				// Chunk size octets range from 0 to 16 (64 bytes up to 4 MiB chunks).
				if (chunkSizeExponent < 0 || chunkSizeExponent > 16)
				{
					throw new DecodeException(
						130,
						"Invalid AEAD chunk size.");
				}

				// Uses the salt read by decode, so the derived key and nonce match those of the
				// encrypting side.
				deriveKeys(key, cipherAlgorithm, aeadAlgorithm);

				// Prepare buffer (chunk size + tag size)
				plainChunk = new byte[(1 << (chunkSizeExponent + 6)) + ValueCodec.tagLength(aeadAlgorithm)];
				bufferedLength = 0;
				totalProcessed = 0;
				// Taken from the packet's own cipher id rather than from cipherAlgorithmId.
				blockSize = ValueCodec.blockBits(cipherAlgorithm) / 8;
				return;
			}

			blockSize = ValueCodec.blockBits(cipherAlgorithmId) / 8;

			// The cipher starts from an all-zero IV one block long, as in initEncryption.
			cipher = ValueCodec.createCipher(cipherAlgorithmId, key, new byte[blockSize], true, 4, 1);

			BitOutput decryptedHead = new BitOutput();

			// Prefix length is one block of random bytes plus two check bytes, e.g. 18 for a
			// 16-byte block.
			int length = blockSize + 2;

			// Two blocks are decrypted up front, enough to hold the prefix and reach into the
			// data.
			int headLength = blockSize * 2;

			byte[] encryptedHead = new byte[headLength];

			int headCount = 0;

			if (isStreamInput())
			{
				int count = readRaw(encryptedHead, encryptedHead.length);

				// One readRaw can return fewer bytes than asked for, so reading goes on while
				// input remains and each read adds bytes.
				if (count < encryptedHead.length && hasMoreInput())
				{
					headCount = count;

					byte[] moreBytes = new byte[encryptedHead.length];

					while (headCount < encryptedHead.length
						&& hasMoreInput()
						&& count > 0)
					{
						count = readRaw(moreBytes, encryptedHead.length - headCount);

						if (count <= 0)
						{
							break;
						}

						System.arraycopy(moreBytes, 0, encryptedHead,
										  headCount, count);

						headCount += count;
					}

					count = headCount;
				}

				headCount = Math.min(headLength, count);
			}
			else
			{
				// Non-stream input is copied from the stored encrypted data, at most two blocks of
				// it.
				headCount = Math.min(headLength, getEncryptedLength());

				System.arraycopy(getEncryptedData(), 0, encryptedHead, 0, headCount);
			}

			// Without the whole prefix, the check bytes cannot be compared.
			if (headCount < length)
			{
				throw new DecodeException(
					130,
					"Not enough data."
				);
			}

			decryptedHead.setBytes(cipher.process(encryptedHead, 0, headCount, false));

			// The last two prefix bytes must repeat the two before them, as initEncryption builds
			// them; with a 16-byte block, bytes 14 and 15 must equal bytes 16 and 17. A mismatch
			// is reported as an invalid key.
			if (decryptedHead.byteAt(length - 3) !=
				decryptedHead.byteAt(length - 1)
				||
				decryptedHead.byteAt(length - 4) !=
				decryptedHead.byteAt(length - 2))
			{
				throw new DecodeException(
					130,
					"The key is invalid."
				);
			}

			// The digest starts with the decrypted prefix, just as encryption hashes the prefix
			// first.
			mdcDigest = ValueCodec.createHash(2);

			mdcDigest.update(decryptedHead.getBytes(), 0, length);

			prefixBuffer.write(decryptedHead);

			// Only the plaintext beyond the prefix is kept; with 32 head bytes and an 18-byte
			// prefix, 14 bytes remain.
			prefixBuffer.removeFirst(length);

			// In stream mode these bytes go into trailerBuffer, so processStream releases them in
			// order with the rest.
			if (isStreamInput())
			{
				trailerBuffer.write(prefixBuffer);

				prefixBuffer.reset();
			}
		}
		catch (Exception e)
		{
			// Every failure, including the checks above, is rethrown wrapped with code 130.
			throw new DecodeException(e,
				130,
				ErrorMessages.getMessage(130)
			);
		}
	}

	public void decryptToStream(
		byte[] key, int keyOffset, int cipherAlgorithmId, ByteArrayUtils outputStream)
		throws DecodeException
	{
		try
		{
			initDecryption(key, keyOffset, cipherAlgorithmId);

			if (version == 1)
			{
				// Skips the bytes initDecryption already decrypted: the prefix plus the leftover
				// plaintext.
				int offset = prefixBuffer.length() + blockSize + 2;

				outputStream.write(prefixBuffer);

				// The same cipher continues past the head, this time with the final flag.
				outputStream.write(cipher.process(getEncryptedData(), offset, getEncryptedLength() - offset, true));

				// All but the last 22 bytes are hashed. Hashing starts at offset 0 of
				// outputStream, so any bytes it held before the call are included too.
				mdcDigest.update(outputStream.getBytes(), 0, outputStream.length() - 22);

				// The trailer is kept for verifyIntegrity, which must run after this, and is then
				// cut from the output.
				trailerBuffer.setBytes(outputStream.bytesFrom(outputStream.length() - 22), 22);

				outputStream.setLength(outputStream.length() - 22);

			}
			else
			{
				// Version 2 decrypts every chunk and checks the final tag in a single pass.
				outputStream.write(decryptChunks(getEncryptedData(), 0, getEncryptedLength(), true));
			}
		}
		catch (Exception e)
		{
			throw new DecodeException(e,
				130,
				ErrorMessages.getMessage(130)
			);
		}
	}

	public void initEncryption(byte[] key, int keyOffset, int cipherAlgorithmId, int aeadAlgorithmId, int chunkExponent)
	{
		// A nonzero AEAD id switches to version 2. With 0 the version is left as it is, which is 1
		// for a new packet.
		if (aeadAlgorithmId != 0)
		{
			this.version            = 2;
			this.cipherAlgorithm    = (byte)cipherAlgorithmId;
			this.aeadAlgorithm      = (byte)aeadAlgorithmId;
			this.chunkSizeExponent  = (byte)chunkExponent;
		}


		decrypting = false;

		blockSize = ValueCodec.blockBits(cipherAlgorithmId) / 8;

		if (this.version == 2) {

			// Fresh salt must exist before deriveKeys, since the HKDF depends on it.
			this.salt.reset();
			ValueCodec.randomBytes(this.salt, 32);

			try
			{
				deriveKeys(key, cipherAlgorithmId, aeadAlgorithmId);
			}
			catch (Exception ex)
			{
				throw new DecodeException(ex, 123, ErrorMessages.getMessage(123));
			}

			// Prepare buffer for one chunk
			plainChunk = new byte[(1 << (chunkExponent + 6) )];
			bufferedLength = 0;
			totalProcessed = 0;
			return;
		}

		// The version 1 prefix is blockSize random bytes plus two, the last two copying the two
		// before them so initDecryption can detect a wrong key.
		BitOutput randomPrefix = new BitOutput();

		ValueCodec.randomBytes(randomPrefix, blockSize + 2);

		randomPrefix.setByte(randomPrefix.length() - 1, randomPrefix.byteAt(randomPrefix.length() - 3));

		randomPrefix.setByte(randomPrefix.length() - 2, randomPrefix.byteAt(randomPrefix.length() - 4));

		prefixBuffer.write(randomPrefix);

		cipher = ValueCodec.createCipher(cipherAlgorithmId, key, new byte[blockSize], false, 4, 1);

		// The digest is created here and fed by encryptToBuffer or by the stream methods.
		mdcDigest = ValueCodec.createHash(2);
	}


	public void encryptToBuffer(byte[] key, int keyOffset, int cipherAlgorithmId, int aeadAlgorithmId, int chunkExponent, byte[] plain, int plainLength)
	{
		try
		{
			initEncryption(key, keyOffset, cipherAlgorithmId, aeadAlgorithmId, chunkExponent);

			if (version == 1)
			{
				// The digest covers the prefix, the plaintext and the 2-byte trailer header, in
				// the order they are encrypted.
				mdcDigest.update(prefixBuffer.getBytes(), 0, prefixBuffer.length());

				mdcDigest.update(plain, 0, plainLength);

				byte[] mdcHeader = new byte[2];

				mdcHeader[0] = -45;
				mdcHeader[1] = 20;

				mdcDigest.update(mdcHeader, 0, 2);

				// Layout before the single encryption call: prefix, plaintext, header, digest.
				ByteArrayUtils tempStream = new ByteArrayUtils();

				tempStream.write(prefixBuffer.getBytes(), prefixBuffer.length());

				tempStream.write(plain, plainLength);

				tempStream.write(mdcHeader, 2);

				tempStream.write(mdcDigest.digest());

				encryptedData.setBytes(cipher.process(tempStream.getBytes(), 0, tempStream.length(), true));
			}
			else
			{
				// The input is treated as the final batch, so the last chunk and the final tag are
				// written.
				encryptedData.setBytes(encryptChunks(plain, 0, plainLength, true));
			}
		}
		catch (Exception e)
		{
			throw new DecodeException(e,
				130,
				ErrorMessages.getMessage(130)
			);
		}
	}

	public void verifyIntegrity()
		throws DecodeException
	{
		boolean flag = false;

		// Version 2 integrity is checked by the AEAD tags during decryption instead.
		if (getVersion() == 2)
		{
			return;
		}

		// The trailer must be exactly 22 bytes: a 2-byte header followed by a 20-byte digest.
		if (trailerBuffer.length() != 22 ||
			trailerBuffer.byteAt(0) != 211 ||
			trailerBuffer.byteAt(1) != 20)
		{
			flag = true;
		}

		if (!flag)
		{
			try
			{
				// Hashes the 2 header bytes (22 - 20), completing the digest begun in
				// initDecryption.
				mdcDigest.update(trailerBuffer.getBytes(), 0, trailerBuffer.length() - 20);
			}
			catch (Exception e)
			{
				throw new DecodeException(e,
					130,
					ErrorMessages.getMessage(130)
				);
			}

			// Drops the header so only the stored 20-byte digest is compared with the computed
			// one.
			trailerBuffer.removeFirst(2);

			ByteArrayUtils tempStream
				= new ByteArrayUtils();

			tempStream.write(mdcDigest.digest());

			flag
				= !tempStream.contentEquals(
						trailerBuffer.getBytes(),
						trailerBuffer.length());
		}

		if (flag)
		{
			throw new DecodeException(
				123,
				"The decrypted data was modified."
			);
		}

		// Reached only when the check passes; the trailer is then cleared.
		trailerBuffer.reset();
	}

	@Override
	protected void encode(BitOutput outputStream)
		throws DecodeException
	{
		writeInt(outputStream, version, 1);

		// Stream output writes its data later, so only a buffered packet must already hold data.
		if (!isStreamOutput() && encryptedData.length() <= 0)
		{
			throw new DecodeException(
				113,
				ErrorMessages.getMessage(113)
			);
		}

		if (version == 1) {
			outputStream.write(encryptedData.getBytes(), encryptedData.length());

		} else if (version == 2) {

			// Version 2 header: cipher id, AEAD id and chunk exponent, one byte each, followed by
			// the salt.
			writeInt(outputStream, cipherAlgorithm, 1);
			writeInt(outputStream, aeadAlgorithm, 1);
			writeInt(outputStream, chunkSizeExponent, 1);

			outputStream.write(salt.getBytes(), salt.length());

			outputStream.write(encryptedData.getBytes(), encryptedData.length());
		}
	}

	@Override
	protected void decode()
		throws DecodeException
	{
		version = readInt(1);

		if (version == 1)
		{
			encryptedData.reset();
			readString(encryptedData,-1);
		}
		else if (version == 2)
		{
			if (isStreamInput())
			{
				// Read the algorithms, the chunk size and the salt.
				byte[] cache  = new byte[35];

				// 35 bytes are 3 algorithm bytes plus the 32-byte salt, read in one call; a short
				// read fails.
				int count = readRaw(cache, cache.length);

				if (count < cache.length)
				{
					throw new DecodeException(
						130,
						"Not enough data.");
				}

				cipherAlgorithm = cache[0];
				aeadAlgorithm   = cache[1];
				chunkSizeExponent = cache[2];
				salt.setBytes(Arrays.copyOfRange(cache, 3, 35));
				// Clear the data buffer.
				encryptedData.reset();

			}
			else
			{
				cipherAlgorithm = (byte)readInt(1);
				aeadAlgorithm   = (byte)readInt(1);
				chunkSizeExponent = (byte)readInt(1);

				salt.reset();
				readString(salt,32);

				encryptedData.reset();
				readString(encryptedData,-1);
			}

		}
		else
		{
			// Any version other than 1 or 2 is rejected with a message naming it.
			BitOutput message =
				new BitOutput();

			message.appendString(
				"Do not support version "
			);

			message.appendInt(version);

			message.appendString(
				" symmetrically encrypted integrity protected data packet."
			);

			throw new DecodeException(
				108,
				message.getString()
			);
		}
	}

	/**
	 * Running digest for version 1. An init method creates it, several calls update it, and
	 * digest() finishes it.
	 */
	MessageDigest    mdcDigest;


	/* ──────────────── OpenPGP V2 (AEAD) ──────────────── */

	private void deriveKeys(byte[] sessionKey, int cipherAlgo, int aeadAlgo) throws Exception
	{
		// The HKDF output holds the key followed by the nonce without its last 8 bytes; e.g. a
		// 16-byte key and a 12-byte nonce need 20 bytes.
		int ivSize  = ValueCodec.nonceLength(aeadAlgo);
		byte[] info = buildChunkHeader();
		int keyLen  = ValueCodec.keyBits(cipherAlgo) / 8;

		byte[] derived = ValueCodec.hkdf(
			3, info, salt.getBytes(), sessionKey, keyLen + ivSize - 8);

		// Split into data enc key and nonce
		key   = new byte[keyLen];
		System.arraycopy(derived, 0, key, 0, keyLen);

		nonce = new byte[ivSize];
		// Only ivSize - 8 bytes are copied; the last 8 stay zero and start the chunk counter.
		System.arraycopy(derived, keyLen, nonce, 0, ivSize - 8);
	}

	private byte[] encryptChunks(byte[] input, int offset, int inputLength, boolean isLast) throws Exception
	{
		ByteArrayUtils output = new ByteArrayUtils();
		int chunkSize   = 1 << (chunkSizeExponent + 6);
		int tagSize     = ValueCodec.tagLength(aeadAlgorithm);
		int inputPos    = 0;

		while (inputPos < inputLength)
		{
			// Each chunk gets a new AEAD cipher built from the current nonce, which already counts
			// earlier chunks, with the 5-byte header as associated data.
			if (bufferedLength == 0)
			{
				byte[] ad = buildChunkHeader();

				cipher = ValueCodec.createAeadCipher(
					cipherAlgorithm, aeadAlgorithm, key, nonce, ad, tagSize, false);
			}

			int inputRemaining = inputLength - inputPos;
			int roomInBuffer = chunkSize - bufferedLength;

			if (bufferedLength < chunkSize)
			{
				// Fills the chunk with as much input as fits.
				int toCopy = (roomInBuffer <= inputRemaining)
					? roomInBuffer : inputRemaining;
				System.arraycopy(input, offset + inputPos, plainChunk, bufferedLength, toCopy);
				bufferedLength += toCopy;
				inputPos       += toCopy;
				inputRemaining -= toCopy;
			}

			// On the last batch, a partial chunk is emitted once the input is used up; e.g. 100
			// bytes with 64-byte chunks give a 64-byte chunk and a 36-byte chunk.
			boolean lastChunk = isLast && inputRemaining < chunkSize;
			if (bufferedLength == chunkSize || lastChunk)
			{
				output.write(cipher.process(plainChunk, 0, bufferedLength, true));
				// Counts plaintext bytes for the final tag and advances the nonce counter.
				totalProcessed += bufferedLength;
				bufferedLength  = 0;
				incrementChunkCounter();
			}
		}

		// On the final batch, flush any buffered data and append the final tag.

		if (isLast)
		{
			if (bufferedLength > 0)
			{
				output.write(cipher.process(plainChunk, 0, bufferedLength, true));
				totalProcessed += bufferedLength;
				bufferedLength  = 0;
				incrementChunkCounter();
			}

			// The final tag always follows the last chunk.
			output.write(computeFinalTag());
		}

		// On a non-final batch, a partial chunk stays in plainChunk with its cipher until the next
		// call.
		return output.getBytes();
	}

	private byte[] decryptChunks(byte[] buffer, int offset, int inputLength, boolean isLast) throws Exception
	{
		ByteArrayUtils output = new ByteArrayUtils();
		int inputPos    = 0;
		// Here a chunk means ciphertext plus tag, as sized by initDecryption.
		int chunkSize   = plainChunk.length;
		int tagSize     = ValueCodec.tagLength(aeadAlgorithm);

		while (inputPos < inputLength)
		{
			if (bufferedLength == 0)
			{
				byte[] ad = buildChunkHeader();

				cipher = ValueCodec.createAeadCipher(
					cipherAlgorithm, aeadAlgorithm, key, nonce, ad, tagSize, true);
			}

			int r = inputLength - inputPos;

			if (bufferedLength < chunkSize)
			{
				int spaceLeft = chunkSize - bufferedLength;
				int toCopy = (spaceLeft <= r) ? spaceLeft : r;
				System.arraycopy(buffer, offset + inputPos, plainChunk, bufferedLength, toCopy);
				bufferedLength += toCopy;
				inputPos       += toCopy;
				r              -= toCopy;
			}

			// On the last batch, fewer input bytes left than a tag's length means the final tag
			// begins inside the buffer.
			boolean lastChunk = isLast && (bufferedLength <= chunkSize) && (r < tagSize);
			if (bufferedLength == chunkSize || lastChunk)
			{
				byte[] tag = new byte[tagSize];
				if (lastChunk)
				{
					// Splits the final tag between the end of the buffer and the remaining input.
					// With an 80-byte buffer, a 16-byte tag and 10 bytes left, the tag is buffered
					// bytes 74 to 79 plus those 10 bytes, and a 74-byte chunk is decrypted.
					int missing = tagSize - r;
					bufferedLength -= missing;
					System.arraycopy(plainChunk, bufferedLength, tag, 0, missing);
					System.arraycopy(buffer, offset + inputPos, tag, missing, r);
				}
				// Skipped when the buffer held only tag bytes, as when the data ends on a chunk
				// boundary.
				if (bufferedLength > 0)
				{
					byte[] dec = cipher.process(plainChunk, 0, bufferedLength, true);
					totalProcessed += dec.length;
					output.write(dec);
					bufferedLength = 0;
					incrementChunkCounter();
				}
				if (lastChunk)
				{
					// The final tag over the total plaintext length must match the one received.
					if (!Arrays.equals(computeFinalTag(), tag))
					{
						throw new DecodeException(
							130,
							"Invalid final AEAD authentication tag.");
					}
					// Stops here; input after the final tag is not read.
					break;
				}
			}
		}
		return output.getBytes();
	}

	private byte[] computeFinalTag() throws Exception
	{
		// The associated data is the 5-byte header plus totalProcessed as a big-endian long at
		// offset 5, 13 bytes in all. Encrypting no bytes yields just the tag, under the nonce
		// counted past every chunk.
		int tagSize = ValueCodec.tagLength(aeadAlgorithm);
		byte[] ada  = buildChunkHeader();
		byte[] ad = new byte[13];
		System.arraycopy(ada, 0, ad, 0, ada.length);
		ByteBuffer.wrap(ad).putLong(5, totalProcessed);
		cipher = ValueCodec.createAeadCipher(
			cipherAlgorithm, aeadAlgorithm, key, nonce, ad, tagSize, false);
		return cipher.process(ByteConstants.EMPTY, 0, 0, true);
	}

	private void incrementChunkCounter()
	{
		// Adds one to the big-endian long held in the nonce's last 8 bytes.
		int offset = nonce.length - 8;
		ByteBuffer.wrap(nonce).putLong(offset, ByteBuffer.wrap(nonce).getLong(offset) + 1);
	}

	private byte[] buildChunkHeader()
	{
		byte[] ad = new byte[5];

		// Header: the packet type with its top two bits set, then version, cipher id, AEAD id and
		// chunk exponent. It serves as the HKDF info, as each chunk's associated data and as the
		// start of the final tag's associated data.
		ad[0] = (byte)(getType() | 0xc0);
		ad[1] = (byte)version;
		ad[2] = cipherAlgorithm;
		ad[3] = aeadAlgorithm;
		ad[4] = chunkSizeExponent;
		return ad;
	}

	@Override
	protected void processStream()
		throws DecodeException
	{
		streamPos = 0;
		streamCount = 0;

		byte[] readBuffer = new byte[131072];

		// The batch is already last if no input remains before reading.
		boolean lastBatch = !hasMoreInput();

		int count = 0;

		do
		{
			count = readRaw(readBuffer, readBuffer.length);

			// A read that empties the remaining length makes this the last batch.
			if (!lastBatch && getRemaining() == 0)
			{
				lastBatch = true;
			}

			if (count > 0)
			{
				System.arraycopy(readBuffer, 0,
					chunkBuffer, chunkLength, count);

				chunkLength += count;
			}

			if (chunkLength > 0)
			{
				try
				{
					if (version == 1)
					{
						byte[] processedBytes;

						// Rounds down to whole blocks; e.g. 45 bytes with 16-byte blocks give 32.
						int offset = chunkLength / blockSize;

						offset *= blockSize;

						// Whole blocks are processed unless this is the last batch and offset plus
						// streamCount is below the read size; in that case all bytes go through
						// with the final flag.
						if (!(lastBatch && offset + streamCount < readBuffer.length))
						{
							if (decrypting)
							{
								processedBytes = cipher.process(chunkBuffer, 0, offset, false);
							}
							else
							{
								processedBytes = cipher.process(chunkBuffer, 0, offset, false);
							}

							// Output goes through trailerBuffer rather than straight to the stream
							// buffer.
							trailerBuffer.write(processedBytes);

							if (offset < chunkLength)
							{
								// The partial block moves to the front to join the next read.
								System.arraycopy(chunkBuffer, offset,
									chunkBuffer, 0, chunkLength - offset);

								chunkLength -= offset;
							}
							else
							{
								chunkLength = 0;
							}
						}
						else
						{
							if (decrypting)
							{
								processedBytes = cipher.process(chunkBuffer, 0, chunkLength, true);
							}
							else
							{
								processedBytes = cipher.process(chunkBuffer, 0, chunkLength, true);
							}

							chunkLength = 0;

							trailerBuffer.write(processedBytes);
						}
					}
					else
					{
						byte[] decrypted = null;

						if (decrypting)
						{
							// All staged bytes go to the chunk routine, which keeps any partial
							// chunk itself, so chunkLength returns to 0.
							decrypted = decryptChunks(chunkBuffer, 0, chunkLength, lastBatch);
						}
						else
						{
							decrypted = encryptChunks(chunkBuffer, 0, chunkLength, lastBatch);
						}

						chunkLength = 0;
						if (decrypted != null && decrypted.length > 0)
						{
							// Grow buffer if necessary
							if (decrypted.length + streamCount > streamBuffer.length)
							{
								byte[] newBuf = new byte[decrypted.length + streamCount];
								System.arraycopy(streamBuffer, 0, newBuf, 0, streamCount);
								streamBuffer = newBuf;
							}
							System.arraycopy(decrypted, 0, streamBuffer, streamCount, decrypted.length);
							streamCount += decrypted.length;
							// Returns to the caller after the first batch that produces output.
							break;
						}
					}
				}
				catch (Exception ee)
				{
					throw new DecodeException(ee,
						130,
						ErrorMessages.getMessage(130)
					);
				}
			}

		} while (!lastBatch && trailerBuffer.length() <= 22 && count > 0);

		// Releases all but the newest 22 bytes to the output and into the digest; those 22 may be
		// the trailer, and verifyIntegrity checks them. The loop above reads until more than 22
		// bytes are held.
		if (trailerBuffer.length() > 22)
		{
			System.arraycopy(trailerBuffer.getBytes(), 0, streamBuffer, streamCount,
									trailerBuffer.length() - 22);

			streamCount += trailerBuffer.length() - 22;

			try
			{
				mdcDigest.update(trailerBuffer.getBytes(), 0, trailerBuffer.length() - 22);
			}
			catch (RuntimeException ex)
			{
				throw new DecodeException(ex,
					130,
					ErrorMessages.getMessage(130)
				);
			}

			trailerBuffer.removeFirst(trailerBuffer.length() - 22);
		}
	}

	@Override
	protected void flushBuffers()
		throws DecodeException
	{
		BitOutput tempStream = new BitOutput();

		// Version 2 sends the buffered stream bytes through the chunk routine as a non-final
		// batch; any partial chunk stays buffered there.
		if (this.version == 2)
		{
			try
			{
				if (this.streamCount > 0)
				{
					byte[] decrypted = null;

					if (decrypting) {

						decrypted = decryptChunks(this.streamBuffer, 0, this.streamCount, false);

					} else {

						decrypted = encryptChunks(this.streamBuffer, 0, this.streamCount, false);
					}

					emit(decrypted, decrypted.length);
					this.streamCount = 0;
				}

				return;
			}
			catch (Exception e)
			{
				throw new DecodeException(
					e,
					123,
					ErrorMessages.getMessage(123));
			}
		}

		byte[] toProcess = this.streamBuffer;
		int toProcessLength = this.streamCount;

		// A pending version 1 prefix is processed once, ahead of the buffered bytes, and then
		// cleared.
		if (prefixBuffer.length() > 0)
		{
			tempStream.write(prefixBuffer.getBytes(),
						  prefixBuffer.length());

			prefixBuffer.reset();

			tempStream.write(this.streamBuffer, this.streamCount);

			toProcess = tempStream.getBytes();

			toProcessLength = tempStream.length();
		}

		// Only whole blocks are processed now; e.g. 45 bytes with 16-byte blocks process 32 and
		// keep 13.
		int size =
			(toProcessLength / blockSize) * blockSize;

		if (size > 0)
		{
			byte[] processedBytes = null;

			try
			{
				// The digest receives exactly the bytes handed to the cipher.
				mdcDigest.update(
							toProcess, 0,
							size);

				if (decrypting)
				{
					processedBytes = cipher.process(toProcess, 0, size, false);
				}
				else
				{
					processedBytes = cipher.process(toProcess, 0, size, false);
				}
			}
			catch (Exception e)
			{
				throw new DecodeException(
					e,
					123,
					ErrorMessages.getMessage(123));
			}

			emit(processedBytes, size);
		}

		// The remainder moves to the start of streamBuffer for the next flush or for finishStream.
		this.streamCount = toProcessLength - size;

		System.arraycopy(toProcess, size,
								this.streamBuffer, 0, this.streamCount);
	}

	@Override
	protected void finishStream()
		throws DecodeException
	{
		BitOutput tempStream
			= new BitOutput();

		try
		{
			// Last version 2 batch: when encrypting it flushes the final chunk and appends the
			// final tag; when decrypting it checks that tag.
			if (this.version == 2)
			{
				byte[] decrypted = null;

				if (decrypting) {

					decrypted = decryptChunks(this.streamBuffer, 0, this.streamCount, true);

				} else {

					decrypted = encryptChunks(this.streamBuffer, 0, this.streamCount, true);
				}

				emit(decrypted, decrypted.length);
				this.streamCount = 0;

				return;
			}

			ByteArrayUtils finalStream
				= new ByteArrayUtils();

			// The version 1 end is the leftover data, the 2-byte header and the digest over
			// everything hashed so far, processed with the final flag.
			if (this.streamCount > 0)
			{
				finalStream.write(this.streamBuffer, this.streamCount);

				mdcDigest.update(this.streamBuffer, 0,
										this.streamCount);
			}

			byte[] mdcHeader = new byte[2];

			mdcHeader[0] = -45;
			mdcHeader[1] = 20;

			mdcDigest.update(mdcHeader, 0, 2);

			finalStream.write(mdcHeader, 2);

			finalStream.write(mdcDigest.digest());

			byte[] processedBytes = null;

			if (decrypting)
			{
				processedBytes = cipher.process(
									finalStream.getBytes(),
									0,
									finalStream.length(), true);
			}
			else
			{
				processedBytes = cipher.process(
									finalStream.getBytes(),
									0,
									finalStream.length(), true);
			}

			tempStream.setBytes(processedBytes);
		}
		catch (Exception e)
		{
			throw new DecodeException(
				e,
				123,
				ErrorMessages.getMessage(123));
		}

		emit(tempStream.getBytes(), tempStream.length());
	}

	@Override
	public String toString()
	{
		super.toString();

		output.appendString("\r\n\tVersion: ");

		output.appendInt(getVersion());

		output.appendString("\r\n\tEncrypted Data: ");

		// Stream packets do not hold their full data, so only a placeholder is shown, plus the
		// remaining length for input.
		if (!isStreamInput()
			&& !isStreamOutput())
		{

			ValueCodec.appendHex(
			getEncryptedData(),
			getEncryptedLength(),
			output);

			if (version  == 2)
			{
				// Add salt and algorithms to output
				output.appendString("\r\n\tCipher Algorithm: ");
				output.appendString(ValueCodec.cipherName(this.cipherAlgorithm));
				output.appendString("\r\n\tAEAD Algorithm: ");
				output.appendString(ValueCodec.aeadName(this.aeadAlgorithm));
				output.appendString("\r\n\tChunk Size: ");
				output.appendInt(chunkSizeExponent);

				output.appendString("\r\n\tSalt: ");
				ValueCodec.appendHex(salt.getBytes(), salt.length(), output);
			}

		}
		else
		{
			output.appendString("[Dynamic Data]");

			if (isStreamInput())
			{
				output.appendString(", len = ");

				output.appendInt(getRemaining());
			}
		}

		return output.getString();
	}
}
