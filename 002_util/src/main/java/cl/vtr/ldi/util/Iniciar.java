/*
 * Command-line entry point that encrypts or decrypts the second argument with the fixed key
 * "CLAVE", choosing by the first argument, then prints the input, the mode and the result.
 */
package cl.vtr.ldi.util;

public class Iniciar {
	
	static Encriptacion encriptacion=new Encriptacion();
 	static String salida;
	public static void main(String[] args) {
		String metodo=args[0];
		String passEncrip=args[1];
		try {
 			System.out.println(passEncrip);
 			System.out.println(metodo);
			// Matching is case-sensitive; any mode other than "E" or "D" leaves salida unset, so
			// null is printed.
			if(metodo.equals("E")) {			
				salida=encriptacion.Encriptar(passEncrip, "CLAVE");
 				System.out.println("Tu password encriptada es :");
			}
			if(metodo.equals("D")) {
				salida=encriptacion.Desencriptar(passEncrip, "CLAVE");
 			System.out.println("Tu passweord DESencriptada es :");
			}				      
 				System.out.println(salida);	 
 				
		} catch (Exception e) {
			System.out.println("ha ocurrido un error al momento de encriptar");
			e.printStackTrace();
		}
		
		
		
	}
	


}
