/*
 * XORs b2 into b1 in place over the shorter length and returns b1 itself, or null if either array
 * is null; with a 4-byte b1 and a 2-byte b2, only b1[0] and b1[1] change.
 */
package com.iflytek.crypto;

public final class ByteXor 
{
	/**
	 * return the xor result of two byte array, written into b1.if one of byte array is null,will return null.
	 * if two byte array length is not equal,will use the shorter one.
	 */
	public static final byte[] xor(byte[] b1, byte[] b2)
	{
		byte[] result = null;
		
		if (b1 == null || b2 == null)
		{
			return result;
		}
		
		int len = b1.length > b2.length ? b2.length : b1.length;
		
		for (int i = 0; i < len; ++i)
	    {
	    	b1[i] ^= b2[i];
	    }
		
		result = b1;
		
		return result;	
	}
}
