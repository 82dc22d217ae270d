package PridaNex;

public class SymmetricIntegrityPacket
    extends hgb
{
    private int				        version;
	private pla plainBuffer = new pla();
	private int					blockSize;
	private boolean					encrypting;
	private lbb		cipher;
	private pla prefixBuffer = new pla();
	private pla trailerBuffer = new pla();
	private byte[]                  chunkBuffer = new byte[262144];
	private int                     chunkLength;
	private byte                    cipherAlgorithm;
	private byte                    aeadAlgorithm;
	private byte                    chunkSizeExponent;
	private pla salt = new pla();
	private byte[]                  key;
	private byte[]                  nonce;
	private byte[]                  plainChunk;
	private int                     bufferedLength;
	private long                    totalProcessed;

	public SymmetricIntegrityPacket()
	{
		b(18);

		version         = 1;
		encrypting      = false;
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
		w();

		return version;
	}

	/**
	 * Returns the encrypted data contained by the packet.
	 * @return the encrypted data
	 */
	public byte[] getDecryptedData()
	{
		w();

		return plainBuffer.c();
	}

	/**
	 * Returns the length of the encrypted data contained by the packet.
	 * @return the length of the encrypted data
	 */
	public int getDecryptedLength()
	{
		w();

		return plainBuffer.e();
	}

	@Override
	public int getPacketTag()
	{
		return 1;
	}

	public void initDecryption(byte[] key, int key_pos, int symm_alg_id)
		throws vla
	{
		try
		{
			encrypting = true;

			if (this.getVersion() == 2)
			{
				// Chunk size octets range from 0 to 16 (64 bytes up to 4 MiB chunks).
				if (chunkSizeExponent < 0 || chunkSizeExponent > 16)
				{
					throw new vla(
						130,
						"Invalid AEAD chunk size.");
				}

				deriveKeys(key, cipherAlgorithm, aeadAlgorithm);

				// Prepare buffer (chunk size + tag size)
				plainChunk = new byte[(1 << (chunkSizeExponent + 6)) + reb.e(aeadAlgorithm)];
				bufferedLength = 0;
				totalProcessed = 0;
				blockSize = reb.c(cipherAlgorithm) / 8;
				return;
			}

			blockSize = reb.c(symm_alg_id) / 8;

			cipher = reb.a(symm_alg_id, key, new byte[blockSize], true, 4, 1);

			pla first_bytes = new pla();

			int length = blockSize + 2;

			int read_length = blockSize * 2;

			byte[] read_bytes = new byte[read_length];

			int extra_count = 0;

			if (I())
			{
				int count = f(read_bytes, read_bytes.length);

				if (count < read_bytes.length && H())
				{
					extra_count = count;

					byte[] more_bytes = new byte[read_bytes.length];

					while (extra_count < read_bytes.length
						&& H()
						&& count > 0)
					{
						count = f(more_bytes, read_bytes.length - extra_count);

						if (count <= 0)
						{
							break;
						}

						reb.a(more_bytes, 0, read_bytes,
										  extra_count, count);

						extra_count += count;
					}

					count = extra_count;
				}

				extra_count = reb.a(read_length, count);
			}
			else
			{
				extra_count = reb.a(read_length, e());

				reb.a(d(), 0, read_bytes, 0, extra_count);
			}

			if (extra_count < length)
			{
				throw new vla(
					130,
					"Not enough data."
				);
			}

			byte[] first_data = cipher.d(read_bytes, 0, extra_count, false);

			first_bytes.c(first_data);

			if (first_bytes.f(length - 3) !=
				first_bytes.f(length - 1)
				||
				first_bytes.f(length - 4) !=
				first_bytes.f(length - 2))
			{
				throw new vla(
					130,
					"The key is invalid."
				);
			}

			verifyCipher = reb.b(2);

			reb.a(verifyCipher, first_bytes.c(), length);

			prefixBuffer.a(first_bytes);

			prefixBuffer.h(length);

			if (I())
			{
				trailerBuffer.a(prefixBuffer);

				prefixBuffer.d();
			}
		}
		catch (Exception e)
		{
			throw new vla(e,
				130,
				reb.d(130)
			);
		}
	}

	public void decryptToStream(
		byte[] key, int key_pos, int symm_alg_id, qla output_stream)
		throws vla
	{
		try
		{
			initDecryption(key, key_pos, symm_alg_id);

			if (version == 1)
			{
				int offset = prefixBuffer.e() + blockSize + 2;

				output_stream.a(prefixBuffer);

				byte[] second_data;

				second_data = cipher.d(getDecryptedData(), offset, getDecryptedLength() - offset, true);

				output_stream.a(second_data);

				reb.a(verifyCipher, output_stream.b(), output_stream.e() - 22);

				trailerBuffer.b(output_stream.c(output_stream.e() - 22), 22);

				output_stream.e(output_stream.e() - 22);

			}
			else
			{
				byte[] decoded = decryptChunks(getDecryptedData(), 0, getDecryptedLength(), true);

				output_stream.b(decoded);
			}
		}
		catch (Exception e)
		{
			throw new vla(e,
				130,
				reb.d(130)
			);
		}
	}

	public void initEncryption(byte[] key, int key_pos, int symm_alg_id, int aead_alg_id, int chunk_exponent)
	{
		if (aead_alg_id != 0)
		{
			this.version            = 2;
			this.cipherAlgorithm    = (byte)symm_alg_id;
			this.aeadAlgorithm      = (byte)aead_alg_id;
			this.chunkSizeExponent  = (byte)chunk_exponent;
		}


		encrypting = false;

		blockSize = reb.c(symm_alg_id) / 8;

		if (this.version == 2) {

			this.salt.d();
			reb.b(this.salt, 32);

			try
			{
				deriveKeys(key, symm_alg_id, aead_alg_id);
			}
			catch (Exception ex)
			{
				throw new vla(ex, 123, reb.d(123));
			}

			// Prepare buffer for one chunk
			plainChunk = new byte[(1 << (chunk_exponent + 6) )];
			bufferedLength = 0;
			totalProcessed = 0;
			return;
		}

		pla prefix_bytes = new pla();

		reb.b(prefix_bytes, blockSize + 2);

		prefix_bytes.a(prefix_bytes.e() - 1, prefix_bytes.f(prefix_bytes.e() - 3));

		prefix_bytes.a(prefix_bytes.e() - 2, prefix_bytes.f(prefix_bytes.e() - 4));

		prefixBuffer.a(prefix_bytes);

		cipher = reb.a(symm_alg_id, key, new byte[blockSize], false, 4, 1);

		verifyCipher = reb.b(2);
	}


	public void encryptToBuffer(byte[] key, int key_pos, int symm_alg_id, int aead_alg_id, int chunk_exponent, byte[] plain, int plain_pos)
	{
		try
		{
			initEncryption(key, key_pos, symm_alg_id, aead_alg_id, chunk_exponent);
			byte[] encrypt_buffer;

			if (version == 1)
			{
				reb.a(verifyCipher, prefixBuffer.c(), prefixBuffer.e());

				reb.a(verifyCipher, plain, plain_pos);

				byte[] mdc_bytes = new byte[2];

				mdc_bytes[0] = -45;
				mdc_bytes[1] = 20;

				reb.b(verifyCipher, mdc_bytes, 2);

				qla temp_stream = new qla();

				temp_stream.a(prefixBuffer.c(), prefixBuffer.e());

				temp_stream.a(plain, plain_pos);

				temp_stream.a(mdc_bytes, 2);

				reb.a(verifyCipher, temp_stream);

				encrypt_buffer = temp_stream.b();

				plainBuffer.c(cipher.c(encrypt_buffer, 0, temp_stream.e(), true));
			}
			else
			{
				byte[] encrypted = encryptChunks(plain, 0, plain_pos, true);
				plainBuffer.c(encrypted);
			}
		}
		catch (Exception e)
		{
			throw new vla(e,
				130,
				reb.d(130)
			);
		}
	}

	public void verifyIntegrity()
		throws vla
	{
		boolean flag = false;

		if (getVersion() == 2)
		{
			return;
		}

		if (trailerBuffer.e() != 22 ||
			trailerBuffer.f(0) != 211 ||
			trailerBuffer.f(1) != 20)
		{
			flag = true;
		}

		if (!flag)
		{
			try
			{
				reb.b(verifyCipher, trailerBuffer.c(), trailerBuffer.e() - 20);
			}
			catch (Exception e)
			{
				throw new vla(e,
					130,
					reb.d(130)
				);
			}

			trailerBuffer.h(2);

			qla temp_stream
				= new qla();

			reb.a(verifyCipher, temp_stream);

			flag
				= !temp_stream.c(
						trailerBuffer.c(),
						trailerBuffer.e());
		}

		if (flag)
		{
			throw new vla(
				123,
				"The decrypted data was modified."
			);
		}

		trailerBuffer.d();
	}

	@Override
	protected void writeBody(pla output_stream)
		throws vla
	{
		a(output_stream, version, 1);

		if (!J() && plainBuffer.e() <= 0)
		{
			throw new vla(
				113,
				reb.d(113)
			);
		}

		if (version == 1) {
			output_stream.a(plainBuffer.c(), plainBuffer.e());

		} else if (version == 2) {

			a(output_stream, cipherAlgorithm, 1);
			a(output_stream, aeadAlgorithm, 1);
			a(output_stream, chunkSizeExponent, 1);

			output_stream.a(salt.c(), salt.e());

			output_stream.a(plainBuffer.c(), plainBuffer.e());
		}
	}

	@Override
	protected void readHeader()
		throws vla
	{
		version = g(1);

		if (version == 1)
		{
			plainBuffer.d();
			a(plainBuffer,-1);
		}
		else if (version == 2)
		{
			if (I())
			{
				// Read the algorithms, the chunk size and the salt.
				byte[] cache  = new byte[35];

				int count = f(cache, cache.length);

				if (count < cache.length)
				{
					throw new vla(
						130,
						"Not enough data.");
				}

				cipherAlgorithm = cache[0];
				aeadAlgorithm   = cache[1];
				chunkSizeExponent = cache[2];
				salt.c(ByteUtils.a(cache, 3, 32));
				// Clear the data buffer.
				plainBuffer.d();

			}
			else
			{
				cipherAlgorithm = (byte)g(1);
				aeadAlgorithm   = (byte)g(1);
				chunkSizeExponent = (byte)g(1);

				salt.d();
				a(salt,32);

				plainBuffer.d();
				a(plainBuffer,-1);
			}

		}
		else
		{
			pla error_message =
				new pla();

			error_message.b(
				"Do not support version "
			);

			error_message.a(version);

			error_message.a(
				" symmetrically encrypted integrity protected data packet."
			);

			throw new vla(
				108,
				error_message.b()
			);
		}
	}

	lbb    verifyCipher;


	/* ──────────────── OpenPGP V2 (AEAD) ──────────────── */

	private void deriveKeys(byte[] sessionKey, int cipherAlgo, int aeadAlgo) throws Exception
	{
		int ivSize  = reb.f(aeadAlgo);
		byte[] info = buildChunkHeader();
		int keyLen  = reb.h(cipherAlgo) / 8;

		byte[] derived = reb.a(
			3, info, salt.c(), sessionKey, keyLen + ivSize - 8);

		// Split into data enc key and nonce
		key   = new byte[keyLen];
		System.arraycopy(derived, 0, key, 0, keyLen);

		nonce = new byte[ivSize];
		System.arraycopy(derived, keyLen, nonce, 0, ivSize - 8);
	}

	private byte[] encryptChunks(byte[] input, int offset, int inputLength, boolean isLast) throws Exception
	{
		ByteArrayUtils output = new ByteArrayUtils();
		int chunkSize   = 1 << (chunkSizeExponent + 6);
		int tagSize     = reb.e(aeadAlgorithm);
		int inputPos    = 0;

		while (inputPos < inputLength)
		{
			if (bufferedLength == 0)
			{
				byte[] ad = buildChunkHeader();

				cipher = reb.a(
					cipherAlgorithm, aeadAlgorithm, key, nonce, ad, tagSize, false);
			}

			int inputRemaining = inputLength - inputPos;
			int roomInBuffer = chunkSize - bufferedLength;

			if (bufferedLength < chunkSize)
			{
				int toCopy = (roomInBuffer <= inputRemaining)
					? roomInBuffer : inputRemaining;
				System.arraycopy(input, offset + inputPos, plainChunk, bufferedLength, toCopy);
				bufferedLength += toCopy;
				inputPos       += toCopy;
				inputRemaining -= toCopy;
			}

			boolean lastChunk = isLast && inputRemaining < chunkSize;
			if (bufferedLength == chunkSize || lastChunk)
			{
				byte[] enc = cipher.e(plainChunk, 0, bufferedLength, true);
				output.c(enc);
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
				byte[] enc = cipher.e(plainChunk, 0, bufferedLength, true);
				output.c(enc);
				totalProcessed += bufferedLength;
				bufferedLength  = 0;
				incrementChunkCounter();
			}

			input = computeFinalTag();

			output.c(input);
		}

		return output.c();
	}

	private byte[] decryptChunks(byte[] buffer, int offset, int bufferLength, boolean isLast) throws Exception
	{
		ByteArrayUtils output = new ByteArrayUtils();
		int inputPos    = 0;
		int inputRemaining = bufferLength;
		int chunkSize   = plainChunk.length;
		int tagSize     = reb.e(aeadAlgorithm);

		while (inputPos < inputRemaining)
		{
			if (bufferedLength == 0)
			{
				byte[] ad = buildChunkHeader();

				cipher = reb.a(
					cipherAlgorithm, aeadAlgorithm, key, nonce, ad, tagSize, true);
			}

			int r = inputRemaining - inputPos;

			if (bufferedLength < chunkSize)
			{
				int spaceLeft = chunkSize - bufferedLength;
				int toCopy = (spaceLeft <= r) ? spaceLeft : r;
				System.arraycopy(buffer, offset + inputPos, plainChunk, bufferedLength, toCopy);
				bufferedLength += toCopy;
				inputPos       += toCopy;
				r              -= toCopy;
			}

			boolean lastChunk = isLast && (bufferedLength <= chunkSize) && (r < tagSize);
			if (bufferedLength == chunkSize || lastChunk)
			{
				byte[] tag = new byte[tagSize];
				if (lastChunk)
				{
					int missing = tagSize - r;
					bufferedLength -= missing;
					System.arraycopy(plainChunk, bufferedLength, tag, 0, missing);
					System.arraycopy(buffer, offset + inputPos, tag, missing, r);
				}
				if (bufferedLength > 0)
				{
					byte[] dec = cipher.f(plainChunk, 0, bufferedLength, true);
					totalProcessed += dec.length;
					output.c(dec);
					bufferedLength = 0;
					incrementChunkCounter();
				}
				if (lastChunk)
				{
					if (!ByteUtils.b(computeFinalTag(), tag))
					{
						throw new vla(
							130,
							"Invalid final AEAD authentication tag.");
					}
					break;
				}
			}
		}
		return output.c();
	}

	private byte[] computeFinalTag() throws Exception
	{
		int tagSize = reb.e(aeadAlgorithm);
		byte[] ada  = buildChunkHeader();
		byte[] ad = new byte[13];
		System.arraycopy(ada, 0, ad, 0, ada.length);
		ByteUtils.a(totalProcessed, ad, 5, 8);
		cipher = reb.a(
			cipherAlgorithm, aeadAlgorithm, key, nonce, ad, tagSize, false);
		return cipher.e(ByteConstants.bC, 0, 0, true);
	}

	private void incrementChunkCounter()
	{
		int offset = nonce.length - 8;
		ByteUtils.a(ByteUtils.j(nonce, offset, 8) + 1, nonce, offset, 8);
	}

	private byte[] buildChunkHeader()
	{
		byte[] ad = new byte[5];

		ad[0] = (byte)(s() | 0xc0);
		ad[1] = (byte)version;
		ad[2] = cipherAlgorithm;
		ad[3] = aeadAlgorithm;
		ad[4] = chunkSizeExponent;
		return ad;
	}

	@Override
	protected void processStream()
		throws vla
	{
		f = 0;
		g = 0;

		byte[] temp_bytes = new byte[131072];

		boolean last_batch = !H();

		int count = 0;

		do
		{
			count = f(temp_bytes, temp_bytes.length);

			if (!last_batch && G() == 0)
			{
				last_batch = true;
			}

			if (count > 0)
			{
				reb.a(temp_bytes, 0,
					chunkBuffer, chunkLength, count);

				chunkLength += count;
			}

			if (chunkLength > 0)
			{
				try
				{
					if (version == 1)
					{
						byte[] second_data;

						int offset = chunkLength / blockSize;

						offset *= blockSize;

						if (!(last_batch && offset + g < temp_bytes.length))
						{
							if (encrypting)
							{
								second_data = cipher.d(chunkBuffer, 0, offset, false);
							}
							else
							{
								second_data = cipher.c(chunkBuffer, 0, offset, false);
							}

							trailerBuffer.a(second_data);

							if (offset < chunkLength)
							{
								reb.a(chunkBuffer, offset,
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
							if (encrypting)
							{
								second_data = cipher.d(chunkBuffer, 0, chunkLength, true);
							}
							else
							{
								second_data = cipher.c(chunkBuffer, 0, chunkLength, true);
							}

							chunkLength = 0;

							trailerBuffer.a(second_data);
						}
					}
					else
					{
						byte[] decrypted = null;

						if (encrypting)
						{
							decrypted = decryptChunks(chunkBuffer, 0, chunkLength, last_batch);
						}
						else
						{
							decrypted = encryptChunks(chunkBuffer, 0, chunkLength, last_batch);
						}

						chunkLength = 0;
						if (decrypted != null && decrypted.length > 0)
						{
							// Grow buffer if necessary
							if (decrypted.length + g > e.length)
							{
								byte[] newBuf = new byte[decrypted.length + g];
								System.arraycopy(e, 0, newBuf, 0, g);
								e = newBuf;
							}
							System.arraycopy(decrypted, 0, e, g, decrypted.length);
							g += decrypted.length;
							break;
						}
					}
				}
				catch (Exception ee)
				{
					throw new vla(ee,
						130,
						reb.d(130)
					);
				}
			}

		} while (!last_batch && trailerBuffer.e() <= 22 && count > 0);

		if (trailerBuffer.e() > 22)
		{
			reb.a(trailerBuffer.c(), 0, e, g,
									trailerBuffer.e() - 22);

			g += trailerBuffer.e() - 22;

			try
			{
				reb.a(verifyCipher, trailerBuffer.c(), trailerBuffer.e() - 22);
			}
			catch (cma ex)
			{
				throw new vla(ex,
					130,
					reb.d(130)
				);
			}

			trailerBuffer.h(trailerBuffer.e() - 22);
		}
	}

	@Override
	protected void flushBuffers()
		throws vla
	{
		pla temp_stream = new pla();

		if (this.version == 2)
		{
			try
			{
				if (this.g > 0)
				{
					byte[] decrypted = null;

					if (encrypting) {

						decrypted = decryptChunks(this.e, 0, this.g, false);

					} else {

						decrypted = encryptChunks(this.e, 0, this.g, false);
					}

					g(decrypted, decrypted.length);
					this.g = 0;
				}

				return;
			}
			catch (Exception e)
			{
				throw new vla(
					e,
					123,
					reb.d(123));
			}
		}

		byte[] to_process = this.e;
		int buffered_length = this.g;

		if (prefixBuffer.e() > 0)
		{
			temp_stream.a(prefixBuffer.c(),
						  prefixBuffer.e());

			prefixBuffer.d();

			temp_stream.a(this.e, this.g);

			to_process = temp_stream.c();

			buffered_length = temp_stream.e();
		}

		int size =
			(buffered_length / blockSize) * blockSize;

		if (size > 0)
		{
			byte[] decrypted_bytes = null;

			try
			{
				reb.a(verifyCipher,
							to_process,
							size);

				if (encrypting)
				{
					decrypted_bytes = cipher.d(to_process, 0, size, false);
				}
				else
				{
					decrypted_bytes = cipher.c(to_process, 0, size, false);
				}
			}
			catch (Exception e)
			{
				throw new vla(
					e,
					123,
					reb.d(123));
			}

			g(decrypted_bytes, size);
		}

		this.g = buffered_length - size;

		reb.a(to_process, size,
								this.e, 0, this.g);
	}

	@Override
	protected void finishStream()
		throws vla
	{
		pla temp_stream
			= new pla();

		try
		{
			if (this.version == 2)
			{
				byte[] decrypted = null;

				if (encrypting) {

					decrypted = decryptChunks(this.e, 0, this.g, true);

				} else {

					decrypted = encryptChunks(this.e, 0, this.g, true);
				}

				g(decrypted, decrypted.length);
				this.g = 0;

				return;
			}

			qla temp_decrypted_stream
				= new qla();

			if (this.g > 0)
			{
				temp_decrypted_stream.a(this.e, this.g);

				reb.a(verifyCipher, this.e,
										this.g);
			}

			byte[] mdc_bytes = new byte[2];

			mdc_bytes[0] = -45;
			mdc_bytes[1] = 20;

			reb.b(verifyCipher, mdc_bytes, 2);

			temp_decrypted_stream.a(mdc_bytes, 2);

			reb.a(verifyCipher, temp_decrypted_stream);

			byte[] decrypted_bytes = null;

			if (encrypting)
			{
				decrypted_bytes = cipher.d(
									temp_decrypted_stream.b(),
									0,
									temp_decrypted_stream.e(), true);
			}
			else
			{
				decrypted_bytes = cipher.c(
									temp_decrypted_stream.b(),
									0,
									temp_decrypted_stream.e(), true);
			}

			temp_stream.c(decrypted_bytes);
		}
		catch (Exception e)
		{
			throw new vla(
				e,
				123,
				reb.d(123));
		}

		g(temp_stream.c(), temp_stream.e());
	}

	@Override
	public String toString()
	{
		super.toString();

		a.a("\r\n\tVersion: ");

		a.a(getVersion());

		a.a("\r\n\tEncrypted Data: ");

		if (!I()
			&& !J())
		{

			reb.b(
			getDecryptedData(),
			getDecryptedLength(),
			a);

			if (version  == 2)
			{
				// Add salt and algorithms to output
				a.a("\r\n\tCipher Algorithm: ");
				a.a(reb.u(this.cipherAlgorithm));
				a.a("\r\n\tAEAD Algorithm: ");
				a.a(reb.w(this.aeadAlgorithm));
				a.a("\r\n\tChunk Size: ");
				a.a((int)chunkSizeExponent);

				a.a("\r\n\tSalt: ");
				reb.b(salt.c(), salt.e(), a);
			}

		}
		else
		{
			a.a("[Dynamic Data]");

			if (I())
			{
				a.a(", len = ");

				a.a(G());
			}
		}

		return a.b();
	}
}
