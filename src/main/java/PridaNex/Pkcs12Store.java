package PridaNex;

import java.util.Vector;

class Pkcs12Store {
	  public Vector certificates = new Vector();
	  public Vector certLocalKeyIds = new Vector();
	  public Vector certFriendlyNames = new Vector();
	  public Vector keys = new Vector();
	  public Vector keyLocalKeyIds = new Vector();
	  public Vector keyFriendlyNames = new Vector();
	  public byte data[] = ByteConstants.EMPTY_BYTES;
	  public CertificateEntry certEntry = null;
	  public KeyMaterial privateKey = null;
	  
	  private String password = "";
	  private String keyAlgorithm = "";
	  
	  public void load(byte[] data, String password) throws DecodeException {
	    if ((data == null) || (data.length == 0))
	      return;
	    
	    if (!ByteUtils.isBinary(data))
	      data = ByteUtils.convert(1, data);
	    
	    // Save password.
	    this.password = password;
	    
	    Pfx pfx = new Pfx();
	    pfx.decode(data);
	    
	    AuthenticatedSafe authenticatedSafe = new AuthenticatedSafe();
	    if (pfx.authSafe.content.value instanceof EncapsulatedOctets) {
	      byte[] content = ((EncapsulatedOctets)pfx.authSafe.content.value).content;
	      // The integrity MAC must match; an empty password is also tried in its other form, as in decryptWithFallback.
	      boolean empty = password.equals("") || password.equals("\0");
	      if (!pfx.macMatches(content, password) && !(empty && pfx.macMatches(content, password.equals("") ? "\0" : "")))
	        throw new DecodeException(271, "Cannot open certificate store: The specified password is not correct, or the store was altered.");
	      authenticatedSafe.decode(new Asn1Input(content));
	    }
	    
	    for (int i = 0; i < authenticatedSafe.contents.size(); i++) {
	      SafeContentEntry contentEntry = authenticatedSafe.contents.get(i);
	      
	      if (contentEntry.plainData != null) {
	        parseBags(contentEntry.plainData);
	      } else if (contentEntry.encrypted != null) {
	        EncryptedData enc = contentEntry.encrypted;
	        parseBags(decryptWithFallback(enc.content.encryptedContent.toBytes(), enc.content.algorithm));
	      }
	    }
	    
	    this.data = data;
	    
	    this.certEntry = (this.certificates.size() == 0 ? null : new CertificateEntry((CertificateValue)this.certificates.get(0)));
	    
	    if (this.certEntry == null) {
	      throw new DecodeException("error");
	    } else {
	      for (int i = 0; i < this.certLocalKeyIds.size(); i++) {
	        if (!ByteUtils.isEmpty(getKeyByLocalKeyId((String)this.certLocalKeyIds.get(i)))) {
	          this.privateKey = new KeyMaterial();
	          CryptoUtils.importKey(this.privateKey, getKeyByLocalKeyId((String)this.certLocalKeyIds.get(i)));
	          break;
	        }
	      }
	    }
	  }
	  
	  public void selectPrivateKey() {
	    if ((privateKey == null) && (keys.size() > 0)) {
	      privateKey = new KeyMaterial();
	      CryptoUtils.importKey(privateKey, (String)keys.get(0));
	    }
	  }
	  
	  public KeyMaterial getPrivateKey() {
	    if (privateKey != null)
	      return privateKey;
	    return (certEntry != null) ? certEntry.key : null;
	  }
	  
	  private void parseBags(byte[] data) {
	    SafeContents bags = new SafeContents();
	    bags.decode(data);
	    
	    for (int i = 0; i < bags.size(); i++) {
	      SafeBag safeBag = bags.get(i);
	      
	      if (safeBag.bagValue.inner instanceof CertBag) {
	        CertBag cb = (CertBag)safeBag.bagValue.inner;
	        
	        if (cb.certId.dottedForm.equals("1.2.840.113549.1.9.22.1")) {
	          CertificateValue c = new CertificateValue();
	          c.decode(((CertValueOctets)cb.certValue.inner).content);
	          
	          certLocalKeyIds.add(getBagAttribute(safeBag.bagAttributes.elements, "1.2.840.113549.1.9.21")); // pkcs-9-at-localKeyId
	          certFriendlyNames.add(getBagAttribute(safeBag.bagAttributes.elements, "1.2.840.113549.1.9.20")); // pkcs-9-at-friendlyName
	          
	          certificates.add(c);
	        }
	      }
	      else if (safeBag.bagValue.inner instanceof DefaultPlaceholder) {
	          keyLocalKeyIds.add(getBagAttribute(safeBag.bagAttributes.elements, "1.2.840.113549.1.9.21")); // pkcs-9-at-localKeyId
	          keyFriendlyNames.add(getBagAttribute(safeBag.bagAttributes.elements, "1.2.840.113549.1.9.20")); // pkcs-9-at-friendlyName
	          keys.add(ByteUtils.bytesToString(ByteUtils.toPem(decodeKey(safeBag.bagValue.inner.encode()), "PRIVATE KEY")));
	      }
	    }
	  }
	  
	  private String getBagAttribute(Vector set, String oid) {
	    for (int i = 0; i < set.size(); i++) {
	      BagAttribute attr = (BagAttribute)set.get(i);
	      
	      if (attr.attrType.dottedForm.equals(oid)) {
	        Asn1Node val = attr.attrValues.get(0);
	        byte v[] = val.content;
	        
	        if (oid.equals("1.2.840.113549.1.9.21") && (val.tag == 4)) // pkcs-9-at-localKeyId
	          return ByteUtils.toHex(v, 0, v.length);
	        else if (oid.equals("1.2.840.113549.1.9.20") && (val.tag == 30)) { // pkcs-9-at-friendlyName
	          String s = ByteUtils.decodeString(v, "UTF-16BE");
	          
	          while (s.length() > 0 && s.charAt(s.length() - 1) == '\u0000')
	            s = s.substring(0, s.length() - 1);
	          
	          return s;
	        }
	      }
	    }
	    
	    return "";
	  }
	  
	  private byte[] decryptWithFallback(byte[] encryptedData, AlgorithmSpec encryptionAlgorithm) {
	    byte ret[] = null;
	    Exception firstException = null;
	    
	    try {
	      ret = decryptPbe(encryptedData, encryptionAlgorithm);
	    } catch (Exception ex) {
	    	firstException = ex;
	      // If a non-empty password was specified, rethrow the exception.
	      if (!(password.equals("") || password.equals("\0")))
	        throw ex;
	    }
	    
	    // If an empty password was specified, retry using different zero character
	    if ((password.equals("") || password.equals("\0")) && ((ret == null) || !DerCodec.looksLikeDer(ret))) {
	      String oldPassword = password;
	      
	      try {
	        password = password.equals("") ? "\u0000" : "";
	        
	        byte[] ret1 = decryptPbe(encryptedData, encryptionAlgorithm);
	        
	        if (DerCodec.looksLikeDer(ret1))
	          ret = ret1;
	      } catch (Exception ex) { 
	    	  	if (firstException == null) firstException = ex;
	    	  	if(firstException instanceof DecodeException)
	    	  		throw (DecodeException) firstException; 
	    	  	else
	    	  		throw new DecodeException(firstException); 
	    	  }
	      finally {
	        password = oldPassword;
	      }
	    }
	    
	    return ret;
	  }

	  // Decrypts the data using Password-Based Encryption (PBE) and returns result.
	  private byte[] decryptPbe(byte[] data, AlgorithmSpec algo) {
	    String algoId = algo.algorithmId;
	    
	    if (algoId.equals("1.2.840.113549.1.5.13")) { // pkcs-5-pbes2 
	        Pbes2Params params = (Pbes2Params)algo.parameters;
	        
	        // Password-based encryption algorithm and parameters.
	        byte[] aeSalt = params.kdf.salt;
	        int aeIterationCount = params.kdf.iterationCount;

	        String aeHash = params.kdf.prf.algorithmId;
	        String ceID = params.encScheme.algorithmId;

	        DerCodec ivReader = new DerCodec(params.encScheme.rawParameters);
	        byte[] ceIV = ivReader.readOctets();
	        
	        // Convert hash algorithm name to java format
	        if (aeHash.equals("1.2.840.113549.2.9")) // rfc-mac-hmac-sha256
	          aeHash = "hmacsha256";
	        else
	            throw new DecodeException(271, "Cannot open certificate store: The specified hash algorithm is not supported for PBES2, oid=" + aeHash);

	        // Convert cipher algorithm name identifier to java format
	        if (ceID.equals("2.16.840.1.101.3.4.1.42"))
	          ceID = "AES-256-CBC";
	        else if (ceID.equals("2.16.840.1.101.3.4.1.2"))
	          ceID = "AES-128-CBC";
	        else if (ceID.equals("1.2.840.113549.3.7"))
	          ceID = "DES-EDE3-CBC";
	        else
	          throw new DecodeException(271, "Cannot open certificate store: The specified encryption algorithm is not supported for PBES2, oid=" + ceID);
	        
	        return CryptoUtils.pbes2Decrypt(data, password, ceID, aeSalt, false, aeHash, aeIterationCount, ceIV);
	    }

	   // Disable PBES1 in FIPS mode
	   if(ByteConstants.FIPS_MODE) throw new DecodeException(9999, "PBES1 algorithm " + algoId + " is not supported in FIPS mode.");

	    int keySize = 0;
	    
	    if (algoId.equals("1.2.840.113549.1.12.1.1")) // pkcs-12-PBE-SHA1-RC4-128
	      keySize = 128;
	    else if (algoId.equals("1.2.840.113549.1.12.1.2")) // pkcs-12-PBE-SHA1-RC4-40
	      keySize = 40;
	    else if (algoId.equals("1.2.840.113549.1.12.1.3")) // pkcs-12-PBE-SHA1-3DES-192
	      keySize = 192;
	    else if (algoId.equals("1.2.840.113549.1.12.1.4")) // pkcs-12-PBE-SHA1-3DES-128
	      keySize = 128;
	    else if (algoId.equals("1.2.840.113549.1.12.1.5")) // pkcs-12-PBE-SHA1-RC2-128
	      keySize = 128;
	    else if (algoId.equals("1.2.840.113549.1.12.1.6")) // pkcs-12-PBE-SHA1-RC2-40
	      keySize = 40;
		
	    Pbes1Params params = (Pbes1Params)algo.parameters;
	    
	    Pkcs12KeyGenerator keyGen = new Pkcs12KeyGenerator();
	    keyGen.setSalt(params.salt);
	    keyGen.setHash("SHA1");
	    keyGen.setPassword(password);
	    
	    try {
	      byte key[] = keyGen.deriveKey(params.iterations, keySize / 8);
	      byte iv[] = keyGen.deriveIv(params.iterations, 8);
	      
	      CipherEngine cipher = new CipherEngine();
	      String algorithm;
	      
	      if (algoId.equals("1.2.840.113549.1.12.1.1") /* pkcs-12-PBE-SHA1-RC4-128 */ ||
	          algoId.equals("1.2.840.113549.1.12.1.2")) /* pkcs-12-PBE-SHA1-RC4-40 */

	        algorithm = "rc4";
	      else if (algoId.equals("1.2.840.113549.1.12.1.3") /* pkcs-12-PBE-SHA1-3DES-192 */ ||
	               algoId.equals("1.2.840.113549.1.12.1.4")) /* pkcs-12-PBE-SHA1-3DES-128 */

	        algorithm = "tripledes";
	      else if (algoId.equals("1.2.840.113549.1.12.1.5") /* pkcs-12-PBE-SHA1-RC2-128 */ ||
	               algoId.equals("1.2.840.113549.1.12.1.6")) /* pkcs-12-PBE-SHA1-RC2-40 */

	    	  	algorithm = "rc2";
	      else
	    	  	return ByteConstants.EMPTY_BYTES;
	      
	      cipher.init(algorithm, key, iv, true, 1, 2);
	      
	      return cipher.process(data, 0, data.length, true);        
	    } catch(Exception d) {
	    		if(d instanceof DecodeException
	    			&& ((DecodeException) d).getCode() == 9999)
	    			throw (DecodeException)d;
	    		
	    		throw new DecodeException(d, 271, "Cannot open certificate store: The specified password is not correct.");
	    }
	  }
	   
	  public String getKeyByLocalKeyId(String localKeyId) {
		  
		for (int i=0; i < keyLocalKeyIds.size(); i++){
			if(((String)keyLocalKeyIds.get(i)).equals(localKeyId))
				return (String) keys.get(i);
		}
		
		return "";
	  }
	  	  	  
	  // Unmarshal the bytes which is a pkcs8PrivateKey as specified in PKCS-#8.
	  // @param data: The encoded data.
	  // @returns the key.
	  private byte[] decodeKey(byte[] data) {
	    byte key[] = null;
	    
	    if(data != null){
		    // Unmarshal EncryptedPrivateKeyInfo
		    EncryptedKeyData encKey = new EncryptedKeyData();
		    encKey.decode(new Asn1Input(data));

	        // Decrypt key
		    key = decryptWithFallback(encKey.encryptedData, encKey.algorithm);
	    }

	    // Unmarshal PrivateKeyInfo
	    PrivateKeyData ki = new PrivateKeyData();
	    
	    try
	    {
	    	ki.decode(key);
	    }
	    catch (Exception r)
	    {
	    	throw new DecodeException(500, "Private key could not be parsed.");
	    }
	    
	    keyAlgorithm = ki.algorithm.oid.dottedForm;

	    if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) // pkcs1-rsaEncryption
	    {
	      byte privKeyData[] = ByteUtils.cloneBytes(ki.privateKey.content);
	      
	      // Create RSAPrivateKey
	      PrivateKeyData pk = new PrivateKeyData();
	      pk.version.value = 0;
	      pk.algorithm.oid.dottedForm = keyAlgorithm;
	      pk.privateKey.content = privKeyData;
	      
	      return ByteUtils.cloneBytes(pk.encode());
	    }
	    else if (keyAlgorithm.equals("1.2.840.10040.4.1")) // US-DSA
	    {
	      byte privKeyData[] = ByteUtils.cloneBytes(ki.privateKey.content);
	      
	      // Create UnderlyingDSAPrivateKey
	      PrivateKeyData pk = new PrivateKeyData();
	      pk.version.value = 0;
	      pk.algorithm = ki.algorithm;
	      pk.privateKey.content = privKeyData;
	      
	      return ByteUtils.cloneBytes(pk.encode());
	    }
	    else if (keyAlgorithm.equals("1.2.840.10045.2.1")) // ansi-X9-62
	    {
	      byte privKeyData[] = ByteUtils.cloneBytes(ki.privateKey.content);
	      
	      // Create ec-PrivateKey 
	      PrivateKeyData pkata = new PrivateKeyData();
	      pkata.version.value = 0;
	      pkata.algorithm = ki.algorithm;
	      pkata.privateKey.content = privKeyData;
	      
	      return ByteUtils.cloneBytes(pkata.encode());
	    }
	    else if (keyAlgorithm.equals("1.3.101.112") /* id-Ed25519 */ ||
	             keyAlgorithm.equals("1.3.101.113")) /* id-Ed448 */ 
	    {
	      byte privKeyData[] = ByteUtils.cloneBytes(ki.privateKey.content);
	      
	      // Create Ed25519PrivateKey/Ed448PrivateKey
	      PrivateKeyData pk = new PrivateKeyData();
	      pk.version.value = 1;
	      pk.algorithm = ki.algorithm;
	      pk.privateKey.content = privKeyData;
	      
	      if ((ki.publicKey == null) || (ki.publicKey.length == 0)) {
	        // Build EdXXXPublicKey from the private key and algorithm identifier
	        EdKeyPair pkd = new EdKeyPair();
	        pkd.setCurve(ki.algorithm.oid.dottedForm);
	        pkd.privateKey = new DerCodec(privKeyData).readOctets();
	        pkd.computePublicKey();
	        
	        // Encode public key
	        DerCodec enc = new DerCodec();
	        enc.writeTagged(org.bouncycastle.util.Arrays.prepend(pkd.publicKey, (byte)0), 0x81); // BIT STRING: no unused bits
	        ki.publicKey = enc.toByteArray();
	      }
	      
	      pk.publicKey = ki.publicKey;
	      
	      return ByteUtils.cloneBytes(pk.encode());
	    }
	    else if (keyAlgorithm.equals("1.3.101.110") /* id-X25519 */ ||
	             keyAlgorithm.equals("1.3.101.111")) /* id-X448 */ 
	    {
	      byte privKeyData[] = ByteUtils.cloneBytes(ki.privateKey.content);
	      
	      // Create X25519PrivateKey/X448PrivateKey
	      PrivateKeyData pk = new PrivateKeyData();
	      pk.version.value = 1;
	      pk.algorithm = ki.algorithm;
	      pk.privateKey.content = privKeyData;
	      
	      if ((ki.publicKey == null) || (ki.publicKey.length == 0)) {
	        // Build the public key from the private key and algorithm identifier
	        EdKeyPair pkd = new EdKeyPair();
	        pkd.setCurve(ki.algorithm.oid.dottedForm);
	        pkd.privateKey = new DerCodec(privKeyData).readOctets();
	        pkd.computePublicKey();
	        
	        // Encode public key
	        DerCodec enc = new DerCodec();
	        enc.writeTagged(org.bouncycastle.util.Arrays.prepend(pkd.publicKey, (byte)0), 0x81); // BIT STRING: no unused bits
	        ki.publicKey = enc.toByteArray();
	      }
	      
	      pk.publicKey = ki.publicKey;
	      
	      return ByteUtils.cloneBytes(pk.encode());
	    }
	    
	    return null;
	  }
}
