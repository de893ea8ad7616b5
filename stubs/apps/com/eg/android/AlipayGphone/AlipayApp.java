// Stand-in for the Alipay app (com.eg.android.AlipayGphone) under Robolectric: installed with the key that the
// SDK expects, its pay service logs each order and answers unpaid (6001, user cancelled).
package com.eg.android.AlipayGphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.*;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.math.BigInteger;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

public class AlipayApp extends IAlixPay.Stub {
    private static final BlockingQueue<String> orders = new LinkedBlockingQueue<>();

    public static void install() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.eg.android.AlipayGphone";
        info.versionCode = 73;
        info.signatures = new Signature[] { new Signature(certificate()) };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent pay = new Intent(info.packageName + ".IAlixPay").setPackage(info.packageName);
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        app.setComponentNameAndServiceForBindServiceForIntent(pay, new ComponentName(info.packageName, "IAlixPay"), new AlipayApp());
        // PayTask refuses a call within 3 s of device uptime after its last one, which starts at 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    /** An unsigned certificate that holds the SDK's own Alipay public key, the one part of it that the SDK reads. */
    private static byte[] certificate() throws Exception {
        AlgorithmIdentifier rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
        ASN1Encodable name = new X500Name("CN=Alipay"), time = new Time(new Date());
        ASN1Encodable key = new SubjectPublicKeyInfo(rsa, new RSAPublicKey(new BigInteger(com.alipay.sdk.m.n.a.m, 16), BigInteger.valueOf(65537)));
        ASN1Encodable tbs = new DERSequence(new ASN1Encodable[] { new ASN1Integer(1), rsa, name, new DERSequence(new ASN1Encodable[] { time, time }), name, key });
        return new DERSequence(new ASN1Encodable[] { tbs, rsa, new DERBitString(new byte[0]) }).getEncoded();
    }

    public static String awaitOrder() throws InterruptedException {
        return orders.poll(10, TimeUnit.SECONDS);
    }

    public String Pay(String order) {
        Log.i("Alipay", order);
        orders.add(order);
        return "resultStatus={6001};memo={};result={}";
    }

    /**
     * Only Pay acts here. The other IAlixPay methods ignore their arguments and give null, false
     * or 0, which the Alipay app's own service does not.
     */
    public String test() { return null; }
    public void registerCallback(IRemoteServiceCallback c) {}
    public void unregisterCallback(IRemoteServiceCallback c) {}
    public String prePay(String order) { return null; }
    public void deployFastConnect() {}
    public boolean manager(String s) { return false; }
    public int getVersion() { return 0; }
    public String pay02(String order, Map m) { return null; }
    public void r03(String a, String b, Map m) {}
    public void registerCallback03(IRemoteServiceCallback c, String s, Map m) {}
}
