/*
 * Builds a fixed-width text file of customer records (sales with VENTAS, cancellations with BAJAS)
 * from a database query over a date range passed on the command line. main validates the three
 * arguments, adds a WHERE clause to a query taken from the ObtenerDatosClienteLDI bundle, and
 * hands it to composicionArchivo. That method turns each result row into one line via
 * procesoDetalleDatos, advances a sequence counter kept in a separate properties file, then builds
 * header and trailer lines and writes the file once, or twice when a second copy is enabled. The
 * methods share static state (connection, result set, accumulated body, header), so they must run
 * in this order within a single run, and failures end the process with distinct exit codes.
 */
package cl.vtr.ldi;

import cl.vtr.ldi.conexion.Conexion;
import cl.vtr.ldi.util.Encriptacion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**********************************************************************************************************************************************/
public class ObtenerDatosClienteLDI {
	
	// Variable de conexion a la BD 
	static Conexion conexion = new Conexion();	
	/**
	 * Opened in main and closed in the finally block of composicionArchivo; res and stat follow
	 * the same lifetime.
	 */
	static Connection con = null;
    static Statement stat = null;
    
    static ResourceBundle prop = null; //Variable para instanciar el archivo properties
    /**
     * Grows one line per result row; countRegistros later counts its newlines to get the record
     * total.
     */
    static String contenido = "";
    /**
     * detalle and value are scratch arrays shared by several methods, and each call overwrites
     * them.
     */
    static String[] detalle;
	static String[] value;
	static ResultSet res = null;
	/**
	 * Must still be empty when the header is built, because countRegistros adds it to the body
	 * before counting newlines.
	 */
	static String cabecera = "";
	static String cola = "";
	static String tipoArgumento = "";
	/**
	 * Both stamps come from the moment the class loads: ddMMyyyy becomes the file-name suffix and
	 * yyyyMMdd fills the header field "Fecha Creacion".
	 */
	static DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
	static Date dat = new Date();
	static String fechaNameFile = dateFormat.format(dat);
	static DateFormat	dateFormato = new SimpleDateFormat("yyyyMMdd");// formato que queremos
	static String fechaCreacionFile = dateFormato.format(dat);
	static String inFechaInicio = "";
	static String inFechaTermino = "";
	/**
	 * Appended to the two input dates so the range covers each whole day, from 000000 to 235959.
	 */
	static String horaIni = "000000";
	static String horaTer = "235959";
	static String pass = "PASSWORD_PLACEHOLDER";
	static String passEncrip = "";
	/**
	 * Replaced by the bundle value in composicionArchivo; only the exact text TRUE enables the
	 * second copy.
	 */
	static String SW_ACTIVAR_RESP = "FALSE";
	static Encriptacion encriptacion = new Encriptacion();
    
 /**********************************************************************************************************************************************/ 
/**********************************************************************************************************************************************/
	// Valida los argumentos, arma la consulta segun el tipo (VENTAS o BAJAS) y genera el archivo
	public static void main(String[] args) {
		
		String querySql = "";
		String campoFechaWhere = "";
		// Runs before any args index is read, so missing arguments end with exit 100 rather than
		// an exception.
		ValidarParametros(args);		
		
		// Kept in a static field so getNumeroSecuencia can choose which counter to advance.
		tipoArgumento = args[0];
		// Se escapan las comillas simples porque las fechas se concatenan como literales SQL
		inFechaInicio = args[1].replace("'", "''") +' '+horaIni;
		inFechaTermino = args[2].replace("'", "''") +' '+horaTer;
		
		// Logs the raw arguments, before escaping and before the time is added.
		System.out.println("Argumento : "+ args[0]+ " inFechaInicio:"+args[1]+" inFechaTermnino:"+args[2]);
			
		// Loaded from the classpath; any key used below that is missing throws
		// MissingResourceException.
		prop = ResourceBundle.getBundle("ObtenerDatosClienteLDI");	
		/*********** Encripta la Clave *********/
			passEncrip = encriptacion.Encriptar(pass, "z1");			
    	/*********** Encripta la Clave *********/
			
		if(args[0].equals("VENTAS")){
			con = conexion.getConnection();			
			campoFechaWhere	= prop.getString("DB_QUERY_VENTA_FECHA");
			// Each bound becomes the eight-character date, a space, then the time, and is parsed
			// by TO_DATE with the YYYYMMDDHH24MISS mask.
			querySql = " WHERE " +campoFechaWhere+" BETWEEN  TO_DATE( '"+inFechaInicio+"', 'YYYYMMDDHH24MISS') and TO_DATE( '" +inFechaTermino+"', 'YYYYMMDDHH24MISS')";			
			querySql = prop.getString("DB_QUERY_VENTA")+querySql;
    		composicionArchivo(querySql , prop.getString("DETALLE_VENTA") , prop.getString("CABECERA_VENTA"), prop.getString("COLA_VENTA"), prop.getString("PATH_DESTINO_VENTA"), prop.getString("FILE_NAME_VENTA"), prop.getString("PATH_DESTINO_RESP")	);	    	
    	} else if(args[0].equals("BAJAS")){
    		con = conexion.getConnection();    		
			campoFechaWhere	= prop.getString("DB_QUERY_BAJA_FECHA");			
			querySql = " WHERE " +campoFechaWhere+" BETWEEN  TO_DATE( '"+inFechaInicio+"', 'YYYYMMDDHH24MISS') and TO_DATE( '" +inFechaTermino+"', 'YYYYMMDDHH24MISS')";			
			querySql = prop.getString("DB_QUERY_BAJA")+querySql;	    		    	    	
    		composicionArchivo(querySql , prop.getString("DETALLE_BAJA") , prop.getString("CABECERA_BAJA"), prop.getString("COLA_BAJA"), prop.getString("PATH_DESTINO_BAJA"), prop.getString("FILE_NAME_BAJA"), prop.getString("PATH_DESTINO_RESP") );
    	}
    	else{
    		// Any type other than VENTAS or BAJAS ends here with the same code as too few
    		// arguments.
    		System.exit(100);
    	}
	}
/**********************************************************************************************************************************************/
	private static void ValidarParametros(String[] args) {
		if(args.length <3){
    		System.exit(100);
    	}
		
    	// Only the length is checked, so eight characters that are not digits pass and reach the
    	// SQL.
    	if(args[1].length() != 8){
    		System.exit(105);
    	}
    	
    	if(args[2].length() != 8){
    		System.exit(106);
    	}		
		
	}
	/**********************************************************************************************************************************************/
	public static void composicionArchivo(String query, String cuerpoDetalle, String cabeceraDetalle , String colaDetalle, String pathDestino, String fileName, String pathDestinoResp){			
		String numSecuencia = "";
		try {		
			// Assigned to the static fields so procesoDetalleDatos can read columns from the
			// current row.
			stat	= con.createStatement();
		    res	= stat.executeQuery(query);
		        
		    while(res.next()){
		    	procesoDetalleDatos(cuerpoDetalle);
		    	// Every row ends with a newline, so the body holds exactly one newline per record.
		    	contenido = contenido + "\n";
		    }//Termina while
		    
		    // Advances and saves the counter file before any output file is written.
		    numSecuencia = getNumeroSecuencia(); 
		    																											    
		    // Header first: cabecera is still empty here, so both header and trailer see a count
		    // of only the body lines.
		    cabecera = procesoCabColDatos(cabeceraDetalle, numSecuencia);    
		    cola = procesoCabColDatos(colaDetalle, numSecuencia);
		    
		    //Arma la cadena con encabezado y detalle con sus fines de lineas y pasa a crear archivo
		    writeFile(cabecera + "\n" + contenido + cola , pathDestino, fileName);
		    
		    
		    //Parametro para activar que el archivo sea copiado en una ruta especifica
		    SW_ACTIVAR_RESP = prop.getString("SW_ACTIVAR_RESP");
		    // The copy gets the same content and name, but under the alternate destination path.
		    if(SW_ACTIVAR_RESP.equals("TRUE")) {
		    	writeFile(cabecera + "\n" + contenido + cola , pathDestinoResp, fileName);
		    }
			 
		} catch (SQLException e){
			e.printStackTrace();
			System.exit(103);
		}  finally{
			try {
				// Closes in the order statement, result set, connection; an SQLException here also
				// exits with 103.
				stat.close();
				res.close();
				con.close();
			} catch (SQLException e){
				e.printStackTrace();
				System.exit(103);
			}
		}	
	}
							
	/**********************************************************************************************************************************************/
    // Proceso para escribir el archivo de salida
	public static void writeFile (String data, String pathFile, String fileName){		
		FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            	// Path and name are joined as plain text, so pathFile must end with a separator;
            	// an existing file is overwritten.
            	fichero = new FileWriter(pathFile+fileName+fechaNameFile+".txt");
                pw = new PrintWriter(fichero);                
                // println adds a line separator after the trailer.
                pw.println(data);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(61);
            } finally {
               try {
               // Nuevamente aprovechamos el finally para 
               // asegurarnos que se cierra el fichero.
               if (null != fichero)
                  fichero.close();
               } catch (Exception e2) {
            	   e2.printStackTrace();
                   System.exit(61);
               }
       }
    }
	/**********************************************************************************************************************************************/
	public static void procesoDetalleDatos(String data){	
	String nombreCalle = "";
	String numeroCalle = "";
	String comunaHomologada = "";
	String ciudadHomologada = "";
	
		
		// The layout has the form name:width;name:width, where each name is a column label of the
		// result set.
		detalle = data.split(";");
		
		    	 
		for(String val : detalle){
			
			value = val.split(":");
			// Parsed outside the try, so a bad width is not turned into blank padding.
			int cant = Integer.parseInt(value[1]);
			String nombre = value[0];
			
			try {
				
				// This field is not a column: it keeps only the digits of "Nombre Calle", so "Av
				// Central 742" gives "742"; a null street leaves it blank.
				if(nombre.equals("Numero Calle")){

					if(res.getString("Nombre Calle") != null){
						nombreCalle = res.getString("Nombre Calle").trim();
						numeroCalle = getNumeroCalle(nombreCalle).trim();
					}
					
					// Se corta al ancho cant y se rellena con espacios hasta el ancho.
					contenido = contenido + (StringUtils.rightPad(StringUtils.left(numeroCalle.trim(), cant), cant));
				} else if(nombre.equals("Ciudad")){
					// Replaces the city with its mapped value from LISTA_CIUDADES, then cuts or
					// pads it to the width.
					ciudadHomologada = replaceValorCampo(res.getString(nombre).trim() ,"LISTA_CIUDADES");
					contenido = contenido + (StringUtils.rightPad(StringUtils.left(ciudadHomologada, cant), cant));
				} else if(nombre.equals("Comuna")){
					comunaHomologada = replaceValorCampo(res.getString(nombre).trim() ,"LISTA_COMUNAS");
					contenido = contenido + (StringUtils.rightPad(StringUtils.left(comunaHomologada, cant), cant));
				} else if(res.getString(nombre) != null  && res.getString(nombre).trim().length() > cant){
					contenido = contenido + res.getString(nombre).trim().substring(0,cant);
				} else if( res.getString(nombre) != null && res.getString(nombre).trim().length() > cant){
					contenido = contenido + res.getString(nombre).trim().substring(0,cant);
				} else if(res.getString(nombre) != null){
					contenido = contenido + (StringUtils.rightPad(res.getString(nombre).trim(), cant));
				} else{
					// A null column still fills its full width with spaces, so later fields keep
					// their positions.
					contenido = contenido + (StringUtils.rightPad("", cant));
				}
							
			} catch(Exception e){
				System.out.println(e);
				// Any failure, such as an unknown column label, writes blanks of the field's width
				// and moves on to the next field.
				contenido = contenido + (StringUtils.rightPad("", cant));
			   				  
			 }  
		   }			
		}
	
	/**********************************************************************************************************************************************/	
		public static String procesoCabColDatos(String data,String numeroSecuencia){	
		String cadena = "";
		
			
		detalle = data.split(";");
			
		for(String val : detalle){
						
					// Header and trailer layouts use name:width:value, where the third part is the
					// fixed text for fields with no special rule.
					value = val.split(":");	
					int cant = Integer.parseInt(value[1]);
					String nombre = value[0];
					String valor = value[2];
										
					if(nombre.equals("Fecha Creacion")){
						valor = fechaCreacionFile;
					}  else if(nombre.equals("Cantidad de Registros")){
						// Zero-padded on the left to the width, so three records with width 6 give
						// "000003".
						valor = countRegistros().toString();
						String cero = "";
						for(int i = valor.trim().length();i < cant;i++){
							cero= cero + "0";		 	
						}
						valor = cero + valor;
					}  else if(nombre.equals("Numero Secuencia")){
						valor = numeroSecuencia;
					}
					
					try {
						
						// Shorter values are padded with spaces on the right and longer ones are
						// cut, so each field is exactly width characters.
						if(valor.trim().length() <= cant){
							cadena = cadena + valor.trim();
							for(int i = valor.trim().length();i < cant;i++){
								cadena= cadena + " ";		 	
							}
						}//Termina if
						else{
							cadena = cadena + valor.trim().substring(0,cant) ;
						}//Termina else
					} catch(Exception e){
						System.out.println(e);
						for(int i = 0;i < cant;i++){
							cadena= cadena + " ";		 	
						}
					}  
				}//Termina for			
				
			// No newline is added; composicionArchivo adds the line breaks around header and body.
			return cadena;
		}
		/**********************************************************************************************************************************************/
		public static Integer countRegistros(){			
			// Counts every newline in header plus body; the header has none unless a fixed value
			// contains one, so the result is the row count.
			String registro = cabecera + contenido;
			int saltoLinea = 0;
			for(int i=0; i<registro.length(); i++){
		        if(registro.charAt(i)=='\n'){
		            saltoLinea++;
		        }
		    }
			return saltoLinea;
		}
	/**********************************************************************************************************************************************/	
		public static String getNumeroCalle(String nombreCalle){
			// Drops every character that is not a digit, so "Calle 12 B 5" gives "125".
			return nombreCalle.replaceAll("[\\D]", "").trim();
		}
		
/**********************************************************************************************************************************************/
		 //Proceso para levantar y actualizar archivo .properties de los números de secuencia
		 public static String getNumeroSecuencia(){
				String numeroSecuencia = "";
				String cadenaSecuencia = "";
				Properties properties = new Properties();

				try{	
	//1. Levantamos el archivo properties de secuencia	
					File file = new File(prop.getString("FILE_NUM_SECUENCIA"));
					FileInputStream fileInput = new FileInputStream(file);
					properties.load(fileInput);

	//2. Dependiendo el tipo de argumento se trabaja sobre la propiedad de las ventas o de las bajas
					if(tipoArgumento.equals("VENTAS")){
						// The stored value is read, incremented and left-padded to four digits:
						// "0041" becomes "0042", and 9999 becomes "10000" with no padding.
						numeroSecuencia = Integer.toString(Integer.parseInt(properties.getProperty("NUMERO_SECUENCIA_VENTA")) + 1);

						for(int i = numeroSecuencia.length(); i < 4; i++){
							cadenaSecuencia= cadenaSecuencia + "0";		 	
						}			
						cadenaSecuencia = cadenaSecuencia + numeroSecuencia; 		
					//Setea la propiedad del numero de secuencia actualiza el properties
						properties.setProperty("NUMERO_SECUENCIA_VENTA",cadenaSecuencia);
					}else if(tipoArgumento.equals("BAJAS")){
						numeroSecuencia = Integer.toString(Integer.parseInt(properties.getProperty("NUMERO_SECUENCIA_BAJA")) + 1);

						for(int i = numeroSecuencia.length(); i < 4; i++){
							cadenaSecuencia= cadenaSecuencia + "0";		 	
						}			
						cadenaSecuencia = cadenaSecuencia + numeroSecuencia; 		
					//Setea la propiedad del numero de secuencia actualiza el properties
						properties.setProperty("NUMERO_SECUENCIA_BAJA",cadenaSecuencia);
					}//termina el IF

					// The input stream is closed before the same file is opened again for writing.
					fileInput.close();

				//3. Actualizamos el archivo properties
					File f = new File(prop.getString("FILE_NUM_SECUENCIA"));
					FileOutputStream fileOut = new FileOutputStream(f);
					// Rewrites the whole file with the new counter, so the next run continues from
					// it.
					properties.store(fileOut, "");
					fileOut.close();
				} catch (IOException e){
					e.printStackTrace();
					System.exit(104);
				}
			// Returns the padded number that was saved, or an empty string if the type matched
			// neither branch.
			return cadenaSecuencia;
		}	
		
/**********************************************************************************************************************************************/		
//Busca el valor homologado en la lista del archivo properties; si no existe devuelve el valor original
	public static String replaceValorCampo(String valorSiebelBuscar ,String nombreLista){
		
		ResourceBundle propListas = ResourceBundle.getBundle("ObtenerDatosClienteLDI");
		
		// The list has the form original:mapped;original:mapped.
		String dat = propListas.getString(nombreLista);
		String cadena = valorSiebelBuscar;
			
			
			String[] detalleLista = dat.split(";");
			
				for(String val : detalleLista){
					
					value = val.split(":");	
					String valorSiebel = value[0];
					String valorNuevo = value[1];

					// Matching is exact and case-sensitive, and the first matching entry wins;
					// with no match the input comes back unchanged.
					if(valorSiebel.equals(valorSiebelBuscar)){
						cadena = valorNuevo;
						return cadena;
					}
				}//Termina for
				
			
		return cadena;
	}
/**********************************************************************************************************************************************/
}//Termina clase
