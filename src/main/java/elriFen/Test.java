/*
 * Declares an empty class whose constructor only calls the Object constructor.
 */
package elriFen;

public class Test {

	public Test() {
		super();
	}

}
