package cl.vtr.ldi.conexion;

import cl.vtr.ldi.util.Encriptacion;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ResourceBundle;

/**********************************************************************************************************************************************/
public class Conexion {

	// Abre la conexion a la BD con los datos del properties; la clave viene encriptada con Iniciar E
	public Connection getConnection() {
		ResourceBundle prop = ResourceBundle.getBundle("ObtenerDatosClienteLDI");
		String clave = new Encriptacion().Desencriptar(prop.getString("DB_PASSWORD"), "CLAVE");
		try {
			return DriverManager.getConnection(prop.getString("DB_URL"), prop.getString("DB_USER"), clave);
		} catch (SQLException e){
			e.printStackTrace();
			System.exit(103);
			return null;
		}
	}
}
