// Stand-in for the app factory, another program that builds apps from an exported project and makes
// keystores. It is not rebuilt here: this activity runs the two commands whose work a plain JVM can
// do, "k" (make a BKS keystore with a self-signed certificate, its bytes returned in "result") and
// "f" (write a file it was handed under the out dir it was given), and skips the rest (unpacking its
// own app copy, aapt, signing, aligning), then answers RESULT_OK as the factory does.
package net.ixletro.android.appfactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;

public class Factory extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent out = new Intent();
        int result = RESULT_OK;
        try
        {
            ArrayList<String> commands = in.getStringArrayListExtra("commands");
            Bundle files = in.getBundleExtra("files");
            for (String command : commands)
            {
                String[] v = command.substring(1).split("____", -1);
                if (command.charAt(0) == 'k')
                    out.putExtra("result", makeKeystore(v));
                else if (command.charAt(0) == 'f')
                    write(new File(in.getStringExtra("outDir"), v[0]), files.getByteArray(v[0]));
            }
        }
        catch (Exception e)
        {
            result = RESULT_CANCELED;
        }
        setResult(result, out);
        finish();
    }

    /** v: type, storepass, alias, keypass, CN, OU, O, L, ST, C, key algorithm, signature algorithm, key size. */
    private static byte[] makeKeystore(String[] v) throws Exception
    {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator gen = KeyPairGenerator.getInstance(v[10]);
        gen.initialize(Integer.parseInt(v[12]));
        KeyPair pair = gen.generateKeyPair();
        X500Name dn = new X500Name("CN=" + v[4] + ",OU=" + v[5] + ",O=" + v[6] + ",L=" + v[7] + ",ST=" + v[8] + ",C=" + v[9]);
        long now = System.currentTimeMillis();
        Certificate cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(
                new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(now), new Date(now),
                        new Date(now + 25L * 365 * 24 * 3600 * 1000), dn, pair.getPublic())
                        .build(new JcaContentSignerBuilder(v[11]).setProvider(bc).build(pair.getPrivate())));
        KeyStore ks = KeyStore.getInstance(v[0], bc);
        ks.load(null, null);
        ks.setKeyEntry(v[2], pair.getPrivate(), v[3].toCharArray(), new Certificate[]{cert});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ks.store(bytes, v[1].toCharArray());
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception
    {
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try
        {
            os.write(data);
        }
        finally
        {
            os.close();
        }
    }
}
