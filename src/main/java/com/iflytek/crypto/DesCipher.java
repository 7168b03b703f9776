/*
 * Encrypts and decrypts byte arrays with DES in ECB mode through the standard javax.crypto Cipher
 * API. Each call builds its own Cipher, so the two static methods share no state and can be called
 * in any order. Every failure is logged under one tag and becomes a null return, so callers must
 * check for null rather than catch exceptions.
 */
package com.iflytek.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.iflytek.util.log.DebugLog;

public final class DesCipher 
{
    /**
     * Encrypt data
     */
	public static byte[] encrypt(byte[] data, byte[] key)
    {
        byte[] encryptData = null;
        
        // A null or zero-length key stops here with a log line and null, before any provider
        // lookup.
        if (key == null || key.length == 0)
        {
        	DebugLog.log("DESEncrypter", "Encrypt key is empty");
        	return encryptData;
        }
        
        SecretKeySpec skeySpec = new SecretKeySpec(key, "DES/ECB/PKCS7Padding");
        
        // Creating, initialising and running the cipher share one try, so any of the five checked
        // failures leaves encryptData null. doFinal pads the input to whole 8-byte blocks and
        // always adds padding: 16 bytes in give 24 bytes out.
        try
        {
            // create cipher object
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
            
            // init cipher object
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            
            // operate cipher
            encryptData = cipher.doFinal(data);
        } 
        catch (NoSuchAlgorithmException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (NoSuchPaddingException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (InvalidKeyException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (IllegalBlockSizeException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (BadPaddingException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        
        // Null here means either a rejected key or a caught exception; only the log tells which.
        return encryptData;
    }

    /**
     * Decrypt data
     */
    public static byte[] decrypt(byte[] data, byte[] key)
    {
        byte[] decryptData = null;
        // Same key check as encrypt, so an empty key never reaches the cipher.
        if (key == null || key.length == 0)
        {
        	DebugLog.log("DESEncrypter", "Decrypt key is empty");
        	return decryptData;
        }
        
        SecretKeySpec skeySpec = new SecretKeySpec(key, "DES/ECB/PKCS7Padding");
        
        // ECB uses no IV, so the same key alone reverses encrypt; a wrong key or corrupted input
        // usually surfaces as BadPaddingException and so as a null result.
        try
        {
            // create cipher object
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
            
            // init cipher object
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            
            // operate cipher
            decryptData = cipher.doFinal(data);
        } 
        catch (NoSuchAlgorithmException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (NoSuchPaddingException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (InvalidKeyException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (IllegalBlockSizeException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        catch (BadPaddingException e) 
        {
        	DebugLog.logThrowable("DESEncrypter", "", e);
		}
        
        return decryptData;
    }
}
