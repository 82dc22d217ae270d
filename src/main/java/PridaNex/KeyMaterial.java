package PridaNex;

import java.security.PrivateKey;

/** A private key imported for use with the JDK's crypto. */
class KeyMaterial {
  PrivateKey key;
}
