/*
 * Tells whether the app is signed with the standard Android debug certificate by comparing each
 * signing certificate's subject with a fixed debug name.
 */
package ng.echurch.mobile.android.misc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class Miscellaneous {

    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Returns true as soon as one signature's subject equals DEBUG_DN. A missing package or an
     * unparsable certificate returns false.
     */
    public static boolean isDebugVersion(Context context){
        boolean debuggable = false;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for ( int i = 0; i < signatures.length;i++)
            {   
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        catch (CertificateException e) {
        }
        return debuggable;
    }
}
