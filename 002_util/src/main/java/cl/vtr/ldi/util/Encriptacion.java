package cl.vtr.ldi.util;

public class Encriptacion {

	  private String tabla; 


	  public Encriptacion() {
	    tabla = 
	    "abcdefghijklmnñopqrstuvwxyzáéíóú" +
	    "ABCDEFGHIJKLMNÑOPQRSTUVWXYZÁÉÍÓÚ" +
	    "1234567890" + ".,;_:+-*/ @$€#¿?!¡=()[]{}\\\"";  
	  }


	  // Cifrado por desplazamiento sobre la tabla, usando la clave de forma cíclica.
	  public String Encriptar(String texto, String clave) {
	    String texto_limpio = Limpiar_texto(texto); 
	    String cifrado = ""; int t = 0, k = 0;
	    while (t < texto_limpio.length()) {
	      int posicion = (tabla.indexOf(texto_limpio.charAt(t)) +
	        tabla.indexOf(clave.charAt(k))) % tabla.length();
	      cifrado = cifrado + tabla.charAt(posicion);
	      t++;
	      k = (k + 1) % clave.length();
	    }

	    return cifrado;
	  }


	  // Quita saltos de línea y cambia por espacios los caracteres que no están en la tabla.
	  private String Limpiar_texto(String texto) {
	    texto = texto.replaceAll("\n", "");
	    for (int x = 0; x < texto.length(); x++) {
	      int posicion = tabla.indexOf(texto.charAt(x));
	      if (posicion == -1) {
	        texto = texto.replace(texto.charAt(x), ' ');
	      }
	    }

	    return texto;
	  }


	  public String Desencriptar(String texto, String clave) {
	    String texto_limpio = Limpiar_texto(texto); 
	    String descifrado = ""; int t = 0, c = 0;
	   
	    while (t < texto_limpio.length()) {
	     
	      int posicion = tabla.indexOf(texto_limpio.charAt(t)) -
	         tabla.indexOf(clave.charAt(c));
	      posicion = (posicion < 0) ? posicion + tabla.length() : posicion;
	        
	      descifrado = descifrado + tabla.charAt(posicion);
	      t++;
	      c = (c + 1) % clave.length();
	    }

	    return descifrado; //Devolvemos el texto descifrado desde la función.
	  }

	}
