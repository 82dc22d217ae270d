package PridaNex;

import java.math.BigInteger;

/** A TLS key share: one side's key material in, the ciphertext/key to send and the shared secret out. */
abstract class KeyShareAlgorithm {
  /** The NamedGroup code of the key share. */
  protected int groupId;

  public abstract byte[] encapsulate();

  public abstract byte[] getCiphertext();

  public abstract byte[] decapsulate();

  public abstract byte[] getSharedSecret();

  public abstract void setInput(byte[] input);

  public abstract void setPrivateExponent(BigInteger pv);

  public abstract void setPublicExponent(BigInteger pub);

  public abstract void reset();
}
