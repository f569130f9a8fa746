/*
 * Checks the Tvmi packet codec and the AES wrapper against explicit bytes. It covers
 * PacketBuilder.pack output, PacketBuilder.unpack of a TV login reply and of malformed or
 * phone-type packets, and the header-only Hisense scan packet. It also checks that Encryptor,
 * after RemoteControllerClient.init with AES, matches a JCE AES cipher keyed with raw/secret_key
 * and decrypts back.
 */
package com.torvetra.android.tvme.remotecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.torvetra.android.catchpacket.CatchpacketPacket;
import com.torvetra.android.catchpacket.CatchpacketPacketBuilder;
import com.torvetra.android.tvme.remotecontroller.packet.TVLoginReply;
import com.torvetra.android.tvme.remotecontroller.security.Encryptor;
import com.torvetra.android.tvme.remotecontroller.security.Encryptor.Encryption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Tvmi 协议的包：3 字节包头（类型、其后字节数）、手机发偶数类型、电视回奇数类型；AES 用 raw/secret_key；海信等的扫描包 */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {

	@After
	public void leave() {
		// init is called on the client's static entry point in the test, so dispose after it keeps
		// the AES setup from carrying into later tests.
		RemoteControllerClient.dispose();
	}

	@Test
	public void packetsKeepTheirLayoutAndSurviveAnAesRoundTrip() throws Exception {
		// Expected bytes traced: type 2, length 0,7 for the seven bytes after the header, a
		// one-byte string length 2, then 'a' and 'b', then the int 7 as four big-endian bytes.
		byte[] login = PacketBuilder.pack((byte) 2, "ab", 7);
		assertArrayEquals(new byte[] { 2, 0, 7, 2, 'a', 'b', 0, 0, 0, 7 }, login);
		// Byte 1 then short 23 as 0,23 gives three body bytes, hence length 0,3.
		assertArrayEquals(new byte[] { 8, 0, 3, 1, 0, 23 }, PacketBuilder.pack((byte) 8, (byte) 1, (short) 23));
		// Type 3 is odd, a TV reply type, so pack gives null.
		assertNull(PacketBuilder.pack((byte) 3));
		// 海信等电视的扫描包只有包头
		assertArrayEquals(new byte[] { 60, 0, 0 }, CatchpacketPacketBuilder.pack(CatchpacketPacket.M0_SCAN_HisenceTV));

		InetAddress tv = InetAddress.getByName("127.0.0.1");
		// Reply body: name length 2, "TV", then 0x0780 = 1920 for the width and 0x0438 = 1080 for
		// the height.
		TVLoginReply reply = (TVLoginReply) PacketBuilder.unpack(tv,
				new byte[] { 3, 0, 7, 2, 'T', 'V', 0x07, (byte) 0x80, 0x04, 0x38 });
		assertEquals("TV", reply.getName());
		assertEquals(1920, reply.getTVWidth());
		assertEquals(1080, reply.getTVHeight());
		// 长度不符、偶数类型都不是电视的包
		assertNull(PacketBuilder.unpack(tv, new byte[] { 5, 0, 1 }));
		assertNull(PacketBuilder.unpack(tv, new byte[] { 4, 0, 0 }));

		ClientConfig config = new ClientConfig();
		config.encryption = Encryption.AES;
		RemoteControllerClient.init(Robolectric.buildActivity(Activity.class).setup().get(), config);
		byte[] sealed = Encryptor.getEncryptor().encrypt(login);
		// Plain "AES" takes the provider's default transformation, so matching bytes show
		// Encryptor uses that same mode with the key file's bytes as the key.
		Cipher aes = Cipher.getInstance("AES");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
				Files.readAllBytes(new File("src/main/res/raw/secret_key").toPath()), "AES"));
		assertArrayEquals(aes.doFinal(login), sealed);
		assertArrayEquals(login, Encryptor.getEncryptor().decrypt(sealed));
	}
}
