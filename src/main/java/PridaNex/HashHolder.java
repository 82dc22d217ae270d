/*
 * Creates one MD5, SHA-1, SHA-256 and SHA-512 MessageDigest each at construction and exposes them
 * as public fields. Construction fails with NoSuchAlgorithmException if any algorithm is
 * unavailable. Each digest keeps running state between update and digest calls.
 */
package PridaNex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashHolder
{
    public MessageDigest md5;

    public MessageDigest sha1;

    public MessageDigest sha256;

    public MessageDigest sha512;

    HashHolder() throws NoSuchAlgorithmException
    {
        this.md5 = MessageDigest.getInstance("MD5");

        this.sha1 = MessageDigest.getInstance("SHA-1");

        this.sha256 = MessageDigest.getInstance("SHA-256");

        this.sha512 = MessageDigest.getInstance("SHA-512");
    }
}
