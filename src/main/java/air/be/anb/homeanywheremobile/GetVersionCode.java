/*
 * Prints the fixed version string 1.29 to standard output when run.
 */
package air.be.anb.homeanywheremobile;

public class GetVersionCode {

	public static void main(String[] args){
		System.out.println("1.29");

	}

}
