/*
 * Encrypts and decrypts byte arrays with AES, using a key read from a raw app resource. The
 * constructor loads the key and sets up one cipher for each direction in static fields. Building a
 * new instance therefore replaces the ciphers that every instance uses, and destory clears them.
 */
package com.torvetra.android.tvme.remotecontroller.security;

import android.content.Context;
import android.util.Log;

import com.torvetra.android.tvme.remotecontroller.ClientConfig;
import com.torvetra.android.tvme.remotecontroller.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class AESEncryptor extends Encryptor {
	private static final String TAG = AESEncryptor.class.getSimpleName();

	/**
	 * Stays null if setting it up failed or after destory, and encrypt then returns null;
	 * decryptor behaves the same way for decrypt.
	 */
	private static Cipher encryptor=null;
	private static Cipher decryptor=null;

	AESEncryptor() {
		super();
		SecretKey skeySpec=getKey(getContext());
		try {
			encryptor= Cipher.getInstance("AES");
			encryptor.init(Cipher.ENCRYPT_MODE, skeySpec);
		} catch (Exception e) {
			if(ClientConfig.debug())
				Log.e(TAG, "初始化加密器失败！", e);
		}
		try {
			decryptor= Cipher.getInstance("AES");
			decryptor.init(Cipher.DECRYPT_MODE, skeySpec);
		} catch (Exception e) {
			if(ClientConfig.debug())
				Log.e(TAG, "初始化解密器失败！", e);
		}
	}

	@Override
	public byte[] encrypt(byte[] clear) {
		if(encryptor != null) {
			try {
				// doFinal processes the whole array in one call and resets the cipher, so the same
				// cipher serves the next message. Any failure is logged, and the method falls
				// through to return null.
				return encryptor.doFinal(clear);
			} catch (Exception e) {
				if (ClientConfig.debug())
					Log.e(TAG, "加密失败！", e);
			}
		}
		return null;
	}

	@Override
	public byte[] decrypt(byte[] encrypted) {
		if(decryptor != null) {
			try {
				return decryptor.doFinal(encrypted);
			} catch (Exception e) {
				if (ClientConfig.debug())
					Log.e(TAG, "解密失败！", e);
			}
		}
		return null;
	}

	private SecretKeySpec getKey(Context context) {
		InputStream is=null;
		ByteArrayOutputStream baos=null;
		try
		{
			// The resource is copied in 1024-byte chunks until read returns -1, and its full
			// length becomes the key. Cipher set-up fails and is logged unless that length is one
			// AES accepts: 16, 24 or 32 bytes.
			is=ClientConfig.getContext().getResources().openRawResource(R.raw.secret_key);
			baos=new ByteArrayOutputStream();
			int rlen;
			byte[] buffer=new byte[1024];
			while((rlen=is.read(buffer))!=-1)
			{
				baos.write(buffer,0,rlen);
			}
		} catch (Exception e) {
			if(ClientConfig.debug())
				Log.e(TAG, "获取密钥失败！ ", e);
		}
		finally {
			if(is!=null)
			{
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(baos!=null)
			{
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
		return new SecretKeySpec(baos.toByteArray(), "AES");
	}

	@Override
	public void destory() {
		decryptor = null;
		encryptor = null;
	}
}
