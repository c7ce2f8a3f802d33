package a.a;

/**
 * The JSON exception: wraps org.json's.
 */
public class b extends Exception {

	b(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
