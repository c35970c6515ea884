package com.fendavel.tools.utils.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * RSA公钥加密
     * 
     * @param str
     *            加密字符串
     * @return 密文
     */
    public static String encryptByPublic(String str,String publicKeyStr)
    {
        try
        {
            // Expects a Base64 X.509 (SubjectPublicKeyInfo) key. Any failure returns null instead
            // of throwing.
            PublicKey publicKey = getPublicKeyFromX509(publicKeyStr);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The whole string is encrypted in one doFinal. PKCS#1 padding limits the input to the
            // key size in bytes minus 11, for example 117 bytes for a 1024-bit key. Longer input
            // fails and returns null.
            byte[] bt = cipher.doFinal(str.getBytes("UTF-8"));
            return Base64Utils.encode(bt);
        } catch (Exception e)
        {
            return null;
        }

    }

    public static PrivateKey getPrivateKey(String privateKeyStr) throws Exception {
        byte[] keyBytes;
        // Expects a Base64 PKCS#8 private key.
        keyBytes = Base64Utils.decode(privateKeyStr);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    private static PublicKey getPublicKeyFromX509(String pubKeyStr) throws NoSuchAlgorithmException, Exception {
        byte[] keyBytes;
        keyBytes = Base64Utils.decode(pubKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 私钥解密过程
     *
     * @param privateKey
     *            私钥
     * @param cipherData
     *            密文数据
     * @return 明文
     * @throws Exception
     *             解密过程中的异常信息
     */
    public static String decrypt(String cipherData, String privateKey, String charset) throws Exception {
        PrivateKey prikey = getPrivateKey(privateKey);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, prikey);
        InputStream ins = new ByteArrayInputStream(Base64Utils.decode(cipherData));
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        // Split the ciphertext into blocks of the key's size in bytes and decrypt each one
        byte[] buf = new byte[(((RSAKey) prikey).getModulus().bitLength() + 7) / 8];
        int bufl;

        while ((bufl = ins.read(buf)) != -1) {
            byte[] block = null;

            // A full read reuses buf directly; a short final read is copied so doFinal sees only
            // the valid bytes.
            if (buf.length == bufl) {
                block = buf;
            } else {
                block = new byte[bufl];
                for (int i = 0; i < bufl; i++) {
                    block[i] = buf[i];
                }
            }

            writer.write(cipher.doFinal(block));
        }

        // Plaintext blocks are joined before decoding, so a multi-byte character split across
        // blocks is still decoded correctly.
        return new String(writer.toByteArray(), charset);
    }

    /**
     * 公钥解密过程
     *
     * @param cipherData
     *            密文数据
     * @return 明文
     * @throws Exception
     *             解密过程中的异常信息
     */
    public static String decryptPublic(String cipherData, String publicKey, String charset) throws Exception {

        PublicKey pubkey = getPublicKeyFromX509(publicKey);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // This decrypts data that was encrypted with the matching private key. The same block rule
        // applies.
        cipher.init(Cipher.DECRYPT_MODE, pubkey);
        InputStream ins = new ByteArrayInputStream(Base64Utils.decode(cipherData));
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        // Split the ciphertext into blocks of the key's size in bytes and decrypt each one
        byte[] buf = new byte[(((RSAKey) pubkey).getModulus().bitLength() + 7) / 8];
        int bufl;

        while ((bufl = ins.read(buf)) != -1) {
            byte[] block = null;

            if (buf.length == bufl) {
                block = buf;
            } else {
                block = new byte[bufl];
                for (int i = 0; i < bufl; i++) {
                    block[i] = buf[i];
                }
            }

            writer.write(cipher.doFinal(block));
        }

        return new String(writer.toByteArray(), charset);
    }

}
