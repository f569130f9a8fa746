/*
 * Declares encrypt, decrypt and destory, and keeps one instance for the whole process, chosen by
 * ClientConfig's default encryption setting. getEncryptor builds an AES or pass-through instance
 * when needed and swaps it when the setting changes. init stores the context that getContext
 * returns to AESEncryptor, and dispose destroys and drops the current instance.
 */
package com.torvetra.android.tvme.remotecontroller.security;

import android.content.Context;

import com.torvetra.android.tvme.remotecontroller.ClientConfig;

public abstract class Encryptor {

    public enum Encryption {
        AES, NONE
    }

    public abstract byte[] encrypt(byte[] clear);

    public abstract byte[] decrypt(byte[] encrypted);

    public abstract void destory();

    /**
     * Used when encryption is NONE; both directions return the very array they receive.
     */
    private static class DummyEncryptor extends Encryptor {
        @Override
        public byte[] encrypt(byte[] clear) {
            return clear;
        }

        @Override
        public byte[] decrypt(byte[] encrypted) {
            return encrypted;
        }

        @Override
        public void destory() {

        }
    }


    private static Encryptor encryptor;
    private static Context sContext;

    Encryptor() {
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static void dispose() {
        if (encryptor != null) {
            encryptor.destory();
            encryptor = null;
        }
    }

    protected static Context getContext() {
        return sContext;
    }

    public static boolean needEncrypt() {
        return (ClientConfig.getDefaultConfig().encryption!=Encryption.NONE);
    }

    public static Encryptor getEncryptor() {
        Encryption e = ClientConfig.getDefaultConfig().encryption;
        if(Encryption.AES.equals(e)) {
            // An existing instance of the right kind is reused. An instance of the other kind is
            // destroyed before it is replaced.
            if(encryptor == null || !(encryptor instanceof AESEncryptor)) {
                if(encryptor != null)
                    encryptor.destory();
                encryptor = new AESEncryptor();
            }
        } else if(Encryption.NONE.equals(e)) {
            if(encryptor == null || !(encryptor instanceof DummyEncryptor)) {
                if(encryptor != null)
                    encryptor.destory();
                encryptor = new DummyEncryptor();
            }
        }
        // If the setting is null, neither branch runs, and the current instance is returned
        // unchanged, which may be null.
        return encryptor;
    }

}
