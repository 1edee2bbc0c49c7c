/*
 * Standalone entry point that appends a fixed suffix to a fixed string, hashes the combined value
 * with EncriptarUtil.encriptarMD5 and prints the hash to standard output.
 */
package security.view.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

import security.view.util.EncriptarUtil;

public class Lanzador {

	public static void main(String[] args) {

		Date fechaActual = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
		formateador.format(fechaActual);

		String nacl = "SALT_PLACEHOLDER";

		nacl = nacl + "DIRSEO";

		String naclEncode = EncriptarUtil.encriptarMD5(nacl);

		System.out.println("naclencode " + naclEncode);


	}

}
