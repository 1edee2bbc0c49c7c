/*
 * Runs two end-to-end demonstrations, first on a string and then on a file, each pairing
 * EnvelopeUtil built with "AES128_CBC" and SignUtil built with "SHA1withRSA". Each one envelopes
 * the data with the receive-side .cer file, signs it with the send-side .p12 file, opens the
 * envelope with the receive-side .p12 file, and verifies with the send-side .cer file. Paths and
 * passwords are fixed in the code, and each step prints its inputs and its result.
 */
package security.crypt;

import java.io.FileInputStream;

public class TestCode {

	/**
	 * The opened text is only printed; the signature is checked against the original sourceData,
	 * not against openedData.
	 */
	public static void StringEncript() throws Exception {

		System.out.println("StringEncript");

		String cryptAlgrorithm = "AES128_CBC";
		EnvelopeUtil envelopeUtil = new EnvelopeUtil(cryptAlgrorithm);
		String signAlgrorithm = "SHA1withRSA";
		SignUtil signUtil = new SignUtil(signAlgrorithm);

		System.out.println("cryptAlgrorithm: " + cryptAlgrorithm);
		System.out.println("signAlgrorithm: " + signAlgrorithm + "\n");

		String sourceData = "plain source";
		String encryptCertFile = "D:\\temp\\cert\\demoreceive.cer";
		// The enveloped result is a String, and it is passed unchanged to openEnvelope below.
		String envelopedData = envelopeUtil.envelopeMessage(sourceData, encryptCertFile);
		System.out.println("encryptCertFile: " + encryptCertFile);
		System.out.println("sourceData: " + sourceData);
		System.out.println("Enveloped Data: " + envelopedData + "\n");

		String signP12File = "D:\\temp\\cert\\demosend.p12";
		String signP12FilePassword = "<SEND_P12_PASSWORD>";
		String signedData = signUtil.signData(sourceData, signP12File, signP12FilePassword);
		System.out.println("sourceData: " + sourceData);
		System.out.println("signP12File: " + signP12File);
		System.out.println("signP12FilePassword: ******");
		System.out.println("SignedData: " + signedData + "\n");

		String decryptP12File = "D:\\temp\\cert\\demoreceive.p12";
		String decryptP12FilePassword = "<RECEIVE_P12_PASSWORD>";
		String openedData = envelopeUtil.openEnvelope(envelopedData, decryptP12File, decryptP12FilePassword);
		System.out.println("decryptP12File: " + decryptP12File);
		System.out.println("decryptP12FilePassword: ******");
		System.out.println("Open Envelope Data(sourceData): " + openedData + "\n");

		String verifySignedCertFile = "D:\\temp\\cert\\demosend.cer";
		if (signUtil.verifySignedData(sourceData, signedData, verifySignedCertFile)) {
			System.out.println("Verify Signature success.\n");
		} else {
			System.out.println("Verify Signature failed.\n");
		}

	}

	/**
	 * Works on file paths: the enveloped output goes to envelopedFile and is opened into
	 * envelopedFile + ".decrypted".
	 */
	public static void FileEncript() throws Exception {

		System.out.println("FileEncript");

		String cryptAlgrorithm = "AES128_CBC";
		EnvelopeUtil envelopeUtil = new EnvelopeUtil(cryptAlgrorithm);
		String signAlgrorithm = "SHA1withRSA";
		SignUtil signUtil = new SignUtil(signAlgrorithm);

		System.out.println("cryptAlgrorithm: " + cryptAlgrorithm);
		System.out.println("signAlgrorithm: " + signAlgrorithm + "\n");

		String sourceFile = "D:\\temp\\cert\\pom.xml";
		String envelopedFile = "D:\\temp\\cert\\pom.xml.encrypted";
		String encryptCertFile = "D:\\temp\\cert\\demoreceive.cer";
		envelopeUtil.envelopeStreamMessage(sourceFile, envelopedFile, encryptCertFile);
		System.out.println("encryptCertFile: " + encryptCertFile);
		System.out.println("Source File: " + sourceFile);
		System.out.println("Enveloped File: " + envelopedFile + "\n");

		String signP12File = "D:\\temp\\cert\\demosend.p12";
		String signP12FilePassword = "<SEND_P12_PASSWORD>";
		String signedData;
		// try-with-resources closes the source stream as soon as signing returns.
		try (FileInputStream sourceFileIn = new FileInputStream(sourceFile)) {
			signedData = signUtil.signData(sourceFileIn, signP12File, signP12FilePassword);
		}
		System.out.println("sourceFile: " + sourceFile);
		System.out.println("signP12File: " + signP12File);
		System.out.println("signP12FilePassword: ******");
		System.out.println("SignedData: " + signedData + "\n");

		String openEnvelopedFile = envelopedFile + ".decrypted";
		String decryptP12File = "D:\\temp\\cert\\demoreceive.p12";
		String decryptP12FilePassword = "<RECEIVE_P12_PASSWORD>";
		envelopeUtil.openStreamEnvelope(envelopedFile, openEnvelopedFile, decryptP12File, decryptP12FilePassword);
		System.out.println("decryptP12File: " + decryptP12File);
		System.out.println("decryptP12FilePassword: ******");
		System.out.println("Open Enveloped File: " + openEnvelopedFile + "\n");

		String verifySignedCertFile = "D:\\temp\\cert\\demosend.cer";
		// Verification reads the opened file, not sourceFile, so it depends on openStreamEnvelope
		// having written that file in the step above.
		FileInputStream openEnvelopedFileIn = new FileInputStream(openEnvelopedFile);
		if (signUtil.verifySignedData(openEnvelopedFileIn, signedData, verifySignedCertFile)) {
			System.out.println("Verify Signature success.\n");
		} else {
			System.out.println("Verify Signature failed.\n");
		}
		openEnvelopedFileIn.close();

	}

	/**
	 * The string demo runs first; an exception thrown there stops the file demo from running.
	 */
	public static void main(String[] args) throws Exception {

		StringEncript();

		FileEncript();

	}

}
