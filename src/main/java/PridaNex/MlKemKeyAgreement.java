/*
 * Performs an ML-KEM key exchange whose role follows from whether a key pair was generated. The
 * side with a key pair sends its encapsulation key, takes the peer's ciphertext through setInput
 * and decapsulates it. The other side takes the peer's encapsulation key through setInput and
 * encapsulates, keeping the resulting shared secret.
 */
package PridaNex;

import java.math.BigInteger;

class MlKemKeyAgreement extends KeyShareAlgorithm {
    private int keyLength = 0;
    private byte[] decapsulationKey = null;
    private byte[] encapsulationKey = null;
    private byte[] ciphertextInput = null;
    private byte[] sharedSecret = null;

    @Override
    public byte[] encapsulate() {
        if (this.hasKeyPair()) {
            return this.encapsulationKey;
        }

        // Each call encapsulates again and replaces sharedSecret, so the ciphertext sent must come
        // from the same call whose secret is used.
        try {
            byte[][] encapsulationResult =
                    MlKem.encapsulateKey(this.encapsulationKey);
            this.sharedSecret = encapsulationResult[1];
            return encapsulationResult[0];
        } catch (CryptoException exc) {
            throw new EngineException(exc);
        }
    }

    @Override
    public byte[] getCiphertext() {
        return this.encapsulate();
    }

    @Override
    public void setPrivateExponent(BigInteger pv) {
    }

    @Override
    public void setPublicExponent(BigInteger pub) {
    }

    @Override
    public void reset() {
    }

    @Override
    public byte[] decapsulate() {
        // With a key pair, the secret is recomputed from the stored ciphertext on every call;
        // otherwise the one saved by encapsulate is returned, which is null before encapsulate
        // runs.
        if (this.hasKeyPair()) {
            try {
                return MlKem.decapsulateKey(
                        this.decapsulationKey, this.ciphertextInput);
            } catch (CryptoException exc) {
                throw new EngineException(exc);
            }
        }
        return this.sharedSecret;
    }

    @Override
    public byte[] getSharedSecret() {
        return this.decapsulate();
    }

    @Override
    public void setInput(byte[] input) {
        if (this.hasKeyPair()) {
            this.ciphertextInput = input;
        } else {
            this.encapsulationKey = input;
        }
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    /**
     * Sets ML-KEM parameter based on the KeyShareEntry NamedGroup code.
     * 
     * @param group
     *            if 512, it is mlkem512; if 513, it is mlkem768; if 514, it is
     *            mlkem1024.
     */
    public void setGroup(int group) {
        // Example: group 513 selects a key length of 768; unknown ids throw before groupId is
        // changed.
        if (group == 512) {
            this.keyLength = 512; // mlkem512
        } else if (group == 513) {
            this.keyLength = 768; // mlkem768
        } else if (group == 514) {
            this.keyLength = 1024; // mlkem1024
        } else {
            throw new EngineException("Unknown ML-KEM group id.");
        }

        // Record the group id in the parent class.
        this.groupId = group;
    }

    /**
     * Uses the key length set by setGroup or setKeyLength, which is 0 until one of them runs.
     */
    public void generateKeyPair() throws CryptoException {
        byte[][] keys =
                MlKem.generateKeys(this.keyLength);
        this.decapsulationKey = keys[0];
        this.encapsulationKey = keys[1];
    }

    public boolean hasKeyPair() {
        return (decapsulationKey != null);
    }
}
