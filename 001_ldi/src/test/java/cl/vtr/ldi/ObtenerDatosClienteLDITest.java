/*
 * Tests run the batch program end to end. Each test seeds rows in ldi_venta or ldi_baja through
 * Conexion and launches the program in a separate JVM whose working directory is a temporary
 * folder. It then checks the exit code, the fixed-width file under salida, its copy under respaldo
 * and the sequences left in secuencia/NumeroSecuencia.properties. preparar runs before every test,
 * so each one starts with the folders, the sequences 0041 and 0007, and an emptied 2030 date
 * range.
 */
package cl.vtr.ldi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cl.vtr.ldi.conexion.Conexion;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Corre el programa en una JVM hija (una corrida por JVM, y System.exit) sobre la BD de reemplazo
public class ObtenerDatosClienteLDITest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Before
	public void preparar() throws Exception {
		carpeta.newFolder("salida");
		carpeta.newFolder("respaldo");
		carpeta.newFolder("secuencia");
		Files.write(new File(carpeta.getRoot(), "secuencia/NumeroSecuencia.properties").toPath(),
				"NUMERO_SECUENCIA_VENTA=0041\nNUMERO_SECUENCIA_BAJA=0007\n".getBytes(StandardCharsets.ISO_8859_1));
		// Deleting every row dated from 2030-01-01 on removes rows left by earlier runs, so the
		// counts asserted below see only the rows each test inserts.
		sql("DELETE FROM ldi_venta WHERE fecha_venta >= ?", java.sql.Date.valueOf("2030-01-01"));
		sql("DELETE FROM ldi_baja WHERE fecha_baja >= ?", java.sql.Date.valueOf("2030-01-01"));
	}

	/**
	 * Binds each value by position starting at 1, as JDBC requires, and closes the statement and
	 * connection even when the update fails.
	 */
	private static void sql(String sentencia, Object... valores) throws Exception {
		try (Connection con = new Conexion().getConnection(); PreparedStatement stat = con.prepareStatement(sentencia)) {
			for (int i = 0; i < valores.length; i++) {
				stat.setObject(i + 1, valores[i]);
			}
			stat.executeUpdate();
		}
	}

	private int ejecutar(String... args) throws Exception {
		List<String> comando = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ObtenerDatosClienteLDI.class.getName()));
		comando.addAll(Arrays.asList(args));
		// The child's working directory is the temporary folder, so the program's relative paths
		// land there; waitFor returns the child's exit status, which the tests assert.
		return new ProcessBuilder(comando).directory(carpeta.getRoot()).inheritIO().start().waitFor();
	}

	private List<String> leer(String ruta) throws Exception {
		return Files.readAllLines(new File(carpeta.getRoot(), ruta).toPath(), StandardCharsets.ISO_8859_1);
	}

	private String secuencia(String clave) throws Exception {
		Properties secuencias = new Properties();
		try (FileInputStream entrada = new FileInputStream(new File(carpeta.getRoot(), "secuencia/NumeroSecuencia.properties"))) {
			secuencias.load(entrada);
		}
		return secuencias.getProperty(clave);
	}

	private static String hoy(String formato) {
		return new SimpleDateFormat(formato).format(new Date());
	}

	@Test
	public void ventasEscribeArchivoConCabeceraDetalleColaYRespaldo() throws Exception {
		String insertar = "INSERT INTO ldi_venta (rut, nombre_calle, ciudad, comuna, fecha_venta) VALUES (?, ?, ?, ?, ?)";
		sql(insertar, "90000001-1", "Calle 5 Norte 1234567", "PUERTO MONTT", "PUERTO VARAS", java.sql.Date.valueOf("2030-01-01"));
		sql(insertar, "90000002-2", "Los Aromos", "SANTIAGO", "PROVIDENCIA", java.sql.Date.valueOf("2030-01-31"));
		// Dated 2030-02-01, one day past the requested range, so it must not be exported and the
		// count stays at 2.
		sql(insertar, "90000003-3", "Fuera 9", "SANTIAGO", "PROVIDENCIA", java.sql.Date.valueOf("2030-02-01"));

		assertEquals(0, ejecutar("VENTAS", "20300101", "20300131"));

		String archivo = "VENTAS_LDI_" + hoy("ddMMyyyy") + ".txt";
		List<String> lineas = leer("salida/" + archivo);
		assertEquals(4, lineas.size());
		// The header is 01, today's date, the sequence 0041 incremented to 0042, and the detail
		// count padded to six digits.
		assertEquals("01" + hoy("yyyyMMdd") + "0042" + "000002", lineas.get(0));
		// Detail order is not asserted, only that both rows sit between header and trailer, each
		// field padded or cut to widths 10, 30, 6, 10 and 10 (PUERTO MONTT becomes PUERTO MON).
		assertTrue(lineas.subList(1, 3).contains(String.format("%-10s%-30s%-6s%-10s%-10s", "90000001-1", "Calle 5 Norte 1234567", "512345", "PUERTO MON", "PUERTO VAR")));
		assertTrue(lineas.subList(1, 3).contains(String.format("%-10s%-30s%-6s%-10s%-10s", "90000002-2", "Los Aromos", "", "STGO", "PROVI")));
		assertEquals("99" + "0042" + "000002", lineas.get(3));
		assertEquals("0042", secuencia("NUMERO_SECUENCIA_VENTA"));
		// respaldo must hold an identical copy under the same name.
		assertEquals(lineas, leer("respaldo/" + archivo));
	}

	@Test
	public void bajasUsaSusClavesYSuSecuencia() throws Exception {
		sql("INSERT INTO ldi_baja (rut, fecha_baja) VALUES (?, ?)", "90000004-4", java.sql.Date.valueOf("2030-03-15"));

		assertEquals(0, ejecutar("BAJAS", "20300301", "20300331"));

		// A baja detail is the rut followed directly by the date as yyyyMMdd, and the sequence
		// 0007 becomes 0008.
		assertEquals(Arrays.asList("01" + hoy("yyyyMMdd") + "0008" + "000001", "90000004-420300315", "99" + "0008" + "000001"),
				leer("salida/BAJAS_LDI_" + hoy("ddMMyyyy") + ".txt"));
		assertEquals("0008", secuencia("NUMERO_SECUENCIA_BAJA"));
		// Running BAJAS must leave the venta sequence untouched.
		assertEquals("0041", secuencia("NUMERO_SECUENCIA_VENTA"));
	}

	@Test
	public void argumentosInvalidosTerminanConSuCodigo() throws Exception {
		// Only two arguments, an unknown type, a seven-digit start date and a nine-digit end date
		// must each end the run with the exit code asserted for that case.
		assertEquals(100, ejecutar("VENTAS", "20300101"));
		assertEquals(100, ejecutar("OTRAS", "20300101", "20300131"));
		assertEquals(105, ejecutar("VENTAS", "2030011", "20300131"));
		assertEquals(106, ejecutar("BAJAS", "20300101", "203001310"));
	}
}
