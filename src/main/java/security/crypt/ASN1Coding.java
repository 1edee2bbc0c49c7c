/*
 * Runs a standalone Bouncy Castle demo that builds three DER values, streams a local file into a
 * CMS enveloped-data structure encrypted for the public key of a loaded X.509 certificate, and
 * finally writes the DER values as one sequence to a file. The certificate has to be parsed before
 * the recipient generator is built from it.
 */
package security.crypt;

import java.io.ByteArrayOutputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ASN1Coding {
	public static void main(String args[]) throws Exception {
        try {
        	FileOutputStream outputStream = new FileOutputStream(
                    "D:\\temp\\cert\\asn1test.der");
            DEROutputStream derOutputStream = new DEROutputStream(outputStream);
            ASN1EncodableVector encodableVector = new ASN1EncodableVector();
            encodableVector.add(new DERPrintableString("PP"));
            encodableVector.add(new DERUTCTime(new Date()));
            encodableVector.add(new DERNull());
            
            // Registering the provider first is what lets the later "BC" lookups in the
            // certificate factory and encryptor builder succeed.
            Security.addProvider(new BouncyCastleProvider());
            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509","BC");

            InputStream bais = new FileInputStream("D:\\temp\\cert\\test.cer");
            X509Certificate recipientCert = (X509Certificate)
            		certificatefactory.generateCertificate(bais);
            
            FileInputStream in = new FileInputStream("D:\\temp\\cert\\pom.xml");
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
       	
            CMSEnvelopedDataStreamGenerator edStrGen = new CMSEnvelopedDataStreamGenerator();
            edStrGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipientCert).setProvider("BC"));
          	// open returns a stream that encrypts everything written to it under a fresh AES-128
          	// CBC content key, which is wrapped for the certificate's key.
          	OutputStream edOut = edStrGen.open(out, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build());
          	
          	byte[] buffer = new byte[1024];
          	int r;
          	
          	// read returns -1 at end of file, ending the loop; each chunk of up to 1024 bytes goes
          	// through the encryptor.
          	while((r = in.read(buffer)) >= 0){
          		edOut.write(buffer,0,r);
          		edOut.flush();
          	}
          	
            bais.close();
            in.close();
          	// Closing the enveloped stream writes the final padded block and the closing CMS
          	// structure into out.
          	edOut.close();
          	
            DERSequence t = new DERSequence(encodableVector);
            derOutputStream.writeObject(t);
            derOutputStream.flush();
            derOutputStream.close();
            
        } catch (Exception e) {
            // Any failure is printed and swallowed, so main returns normally even if nothing was
            // written.
            e.printStackTrace();
        }
	}
	
}
