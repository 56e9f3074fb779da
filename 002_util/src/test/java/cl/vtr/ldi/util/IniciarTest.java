/*
 * Checks that Iniciar's command-line mode round-trips a password through E and D, and that
 * Encriptacion turns a character outside its table into a space.
 */
package cl.vtr.ldi.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class IniciarTest {

	// Ejecuta Iniciar.main y devuelve la ultima linea impresa (el resultado)
	private static String ejecutar(String metodo, String texto) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true, "UTF-8"));
		try {
			Iniciar.main(new String[] { metodo, texto });
		} finally {
			// Restoring in finally keeps later tests printing to the real console even if main
			// throws.
			System.setOut(original);
		}
		// split drops trailing empty strings, so the final element is the last non-empty printed
		// line.
		String[] lineas = salida.toString("UTF-8").split(System.lineSeparator());
		return lineas[lineas.length - 1];
	}

	@Test
	public void encriptaYDesencriptaLaPassword() throws Exception {
		String encriptada = ejecutar("E", "secreto1");
		// Encryption must keep the length and change the text.
		assertEquals("secreto1".length(), encriptada.length());
		assertEquals(false, encriptada.equals("secreto1"));
		assertEquals("secreto1", ejecutar("D", encriptada));
	}

	@Test
	public void caracterFueraDeLaTablaVuelveComoEspacio() {
		Encriptacion encriptacion = new Encriptacion();
		assertEquals("a b", encriptacion.Desencriptar(encriptacion.Encriptar("a~b", "CLAVE"), "CLAVE"));
	}
}
